/*
 * Shows feed items in a swipe-refreshable MyRecyclerView backed by a CouponCursorAdapter. The host
 * activity must implement PaymentActionListener, which receives delete choices from long-clicks,
 * while a tap opens the item's image full screen. Data arrives through swapCursor and reaches the
 * adapter only when the view is created. A pull-to-refresh shows loading text in the empty view,
 * and updateRefreshState(false) puts the earlier text back.
 */
package com.synera.cards.client.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.synera.cards.client.CardHomeActivity;
import com.synera.cards.client.adapters.CouponCursorAdapter;
import com.synera.cards.client.listeners.PaymentActionListener;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.client.view.MyRecyclerView;
import com.synera.cards.megold.R;

public class FeedFragment extends TaskFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * When this is -1, showRefreshing leaves the spinner off.
     */
    public long lastLoadedId = 0;
    private String emptyText;
    /**
     * DeleteItemListener sends this with each delete choice to PaymentActionListener.onSelect.
     * setTaskName changes it.
     */
    String taskName = "FEED_TASK";
    /**
     * Held until onCreateView hands it to the adapter. swapCursor closes the cursor it replaces.
     */
    private Cursor cursor;
    private SwipeRefreshLayout refreshLayout;
    protected CouponCursorAdapter adapter;
    private TextView emptyView;
    /**
     * Both layouts are read only in onCreateView, so setLayoutRes and setItemLayoutRes take effect
     * only when called before the view is created.
     */
    private int layoutRes = R.layout.fragment_mfeed;
    private int itemLayoutRes = R.layout.item_feeds;
    protected long offset = 0;
    protected PaymentActionListener listener2;
    protected String cardId;
    protected MyRecyclerView recyclerView;
    protected Context context;
    /**
     * Rows placed ahead of the data. FeedImageClickListener subtracts this from a clicked position
     * to get the adapter index.
     */
    int headerCount = 0;
    /**
     * Copied into the adapter's setShowMarkers in onCreateView, so it must be set before then.
     */
    private boolean showProgress=false;
    protected float density = 0;

    protected void setTaskName(String name) {
        taskName = name;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time with ClassCastException if the host activity does not implement
        // PaymentActionListener.
        try {
            listener2 = (PaymentActionListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implements CardInformationInterface");
        }
        if (activity instanceof CardHomeActivity) {
            CardHomeActivity parent = (CardHomeActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is stored as context. FeedImageClickListener later casts it back to
        // Activity to run its transition.
        context = getActivity();
        density = context.getResources().getDisplayMetrics().density;
        Bundle bundle = getArguments();
        if (bundle != null) {
            cardId = bundle.getString("card_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutRes, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(R.color.b_active_pressed, R.color.b_active_focused, R.color.b_disabled_default,
                android.R.color.white);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = (MyRecyclerView) view.findViewById(R.id.feedlist);
        ViewCompat.setNestedScrollingEnabled(recyclerView, true);
        CouponCursorAdapter feedsCursorAdapter = new CouponCursorAdapter(getActivity());
        // After the base URL, the format has three %s slots, for a path, a token and a uuid, as
        // the query names show.
        String url = ServerUrls.baseUrl + "%s?token=%s&uuid=%s";
        feedsCursorAdapter.setShowMarkers(showProgress);
        feedsCursorAdapter.setUrlFormat(url);
        // This may be null if no cursor has been swapped in yet.
        feedsCursorAdapter.swapCursor(cursor);
        feedsCursorAdapter.setLayoutIds(new Integer[]{itemLayoutRes});
        adapter = feedsCursorAdapter;
        emptyView = view.findViewById(R.id.feed_empty);
        // The layout's first empty text is saved here so that updateRefreshState can restore it
        // after loading.
        emptyText = emptyView.getText().toString();
        adapter.setEmptyView(emptyView);
        recyclerView.setItemClickListener(new FeedImageClickListener(this));
        bindLongClick();
        return view;
    }

    @Override
    public void onRefresh() {
        // Clears the adapter's all-loaded flag before it shows the spinner and the loading text.
        adapter.setAllLoaded(false);
        updateRefreshState(true);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    protected void bindLongClick() {
        recyclerView.setItemLongClickListener(new FeedLongClickListener(this));
    }

    public void scrollToEnd() {
        if (recyclerView != null) {
            // Uses the RecyclerView's current adapter. A count of 0 skips the scroll, because
            // position count-1 would then be -1.
            int count = recyclerView.getAdapter().getItemCount();
            if (count > 0) {
                recyclerView.scrollToPosition(count-1);
            }
        }
    }
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    public void startLoading() {
        adapter.setAllLoaded(true);
    }

    protected void showRefreshing() {
        if (lastLoadedId != -1) {
            refreshLayout.setRefreshing(true);
        }
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void updateRefreshState(boolean isRefreshing) {
        String refresh = "yo" + isRefreshing;
        // Does nothing before onCreateView sets refreshLayout. Starting a refresh saves the
        // current empty text and shows R.string.loading. Stopping puts the saved text back, or
        // R.string.no_feed if none was saved.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(isRefreshing);
            if (isRefreshing) {
                emptyText = emptyView.getText().toString();
                emptyView.setText(getString(R.string.loading));
            } else {
                if (emptyText == null) {
                    emptyText = getString(R.string.no_feed);
                }
                emptyView.setText(emptyText);
            }
        }
    }

    /**
     * Closes the previous cursor and only stores the new one. Because the adapter reads it in
     * onCreateView, a swap after the view exists does not change the list.
     */
    protected void swapCursor(Cursor cr) {
        if (cursor != null) {
            cursor.close();
        }
        this.cursor = cr;
    }

    public void setItemLayoutRes(int itemLayoutRes) {
        this.itemLayoutRes = itemLayoutRes;
    }

    protected void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }
}
