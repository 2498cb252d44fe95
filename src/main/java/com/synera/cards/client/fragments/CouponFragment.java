package com.synera.cards.client.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.synera.cards.client.CouponActivity;
import com.synera.cards.client.adapters.ItemRenderer;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.tasks.GetCouponsTask;
import com.synera.cards.megold.R;

/**
 * Coupon list of one card, read from the coupon feed table and paged in from the server with
 * GetCouponsTask; the host handles the "getcoupons" result and calls refreshList. A tap opens
 * CouponActivity.
 */
public class CouponFragment extends FeedFragment implements ItemRenderer, AdapterView.OnItemClickListener {

    /**
     * In the column order CouponCursorAdapter reads: 0 feed_id, 1 detail, 2 created, 3 image_url,
     * 4 expired, 5 status, 6 limited.
     */
    private static final String[] projection = {"feed_id", "detail", "created", "image_url", "expired", "status", "limited"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutRes(R.layout.fragment_coupon);
        setItemLayoutRes(R.layout.item_coupon);
        // Turns on the limited, expiring, expired and new markers of the rows.
        setShowProgress(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cursor must be set before super.onCreateView, which hands it to the adapter.
        swapCursor(queryCoupons());
        View view = super.onCreateView(inflater, container, savedInstanceState);
        adapter.setPlaceholder(null, R.drawable.ic_coupon);
        adapter.setListener(this);
        recyclerView.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
        onRefresh();
        return view;
    }

    @Override
    protected void bindLongClick() {
    }

    @Override
    public void onRefresh() {
        // Paging starts again from the newest coupons.
        lastLoadedId = 0;
        super.onRefresh();
        showRefreshing();
    }

    @Override
    protected void showRefreshing() {
        // A lastLoadedId of -1 means the last page is already loaded.
        if (lastLoadedId != -1) {
            super.showRefreshing();
            Bundle bundle = new Bundle();
            bundle.putString("card_id", cardId);
            bundle.putLong("to", lastLoadedId);
            execute(bundle, new GetCouponsTask(context, listener));
        }
    }

    @Override
    public void refreshList() {
        if (adapter == null)
            return;
        Cursor cursor = queryCoupons();
        adapter.swapCursor(cursor);
        swapCursor(cursor);
    }

    /**
     * Called when a coupon changed elsewhere: shows the stored rows again and reloads from the
     * first page.
     */
    public void resetAndReload() {
        if (adapter == null)
            return;
        refreshList();
        onRefresh();
    }

    @Override
    public View bindView(int id, String initial, View view) {
        return view;
    }

    @Override
    public void refresh() {
        // The adapter asks for the next page when its last row is bound.
        showRefreshing();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String feedId = (String) adapter.getItem(position - headerCount);
        Intent intent = new Intent(context, CouponActivity.class);
        intent.putExtra("feedid", feedId);
        intent.putExtra("cardid", cardId);
        startActivity(intent);
    }

    private Cursor queryCoupons() {
        return context.getContentResolver().query(CardProvider.couponFeedsUri, projection,
                "card_id like ? and status <> 'D'", new String[]{cardId}, "created desc");
    }
}
