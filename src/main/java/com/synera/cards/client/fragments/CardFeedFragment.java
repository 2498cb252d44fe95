/*
 * Shows the feed of one card in a RecyclerView, built on FeedFragment, whose adapter,
 * recyclerView, cardId, context, listener, offset and lastLoadedId fields it uses. queryFeedCursor
 * reads the feed rows from the content provider. For cards whose id starts with "OL" it also opens
 * a wider second cursor and hands it to a FeedCursorAdapter (adapter2), which is passed to the
 * list adapter as its listener. onCreateView sets up the adapter, the row types, the click
 * handlers and the cover view, then calls attachAdapter. showRefreshing starts a paged fetch task,
 * and likeFeed sends like requests whose results come back through the shared listener.
 */
package com.synera.cards.client.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synera.cards.client.CardHomeActivity;
import com.synera.cards.client.MApplication;
import com.synera.cards.client.OnlineCardImageActivity;
import com.synera.cards.client.PhotoFullActivity;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.tasks.GetFeedsPagedTask;
import com.synera.cards.client.tasks.LikeFeedTask;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.client.view.GridSpacingDecoration;
import com.synera.cards.client.view.AspectImageView;
import com.synera.cards.megold.R;

public class CardFeedFragment extends FeedFragment implements RecyclerView.OnItemTouchListener {
    /**
     * onCreate hands this name to setTaskName.
     */
    public static String FEED_TASK_NAME = "TASK_FEED";

    // grayscale color matrix for expired or used items
    float[] grayscaleMatrix = new float[]{0.3f, 0.3f, 0.33f, 0.f, 0.f,
            0.3f, 0.3f, 0.33f, 0.f, 0.f,
            0.3f, 0.3f, 0.33f, 0.f, 0.f,
            0.f, 0.f, 0.f, 1.f, 0.f};
    /**
     * The 4x5 matrix makes each of the R, G and B outputs 0.3R+0.3G+0.33B and leaves alpha
     * unchanged, so all three channels get the same value and the image turns gray.
     * FeedCursorAdapter reuses this filter for used or expired coupons.
     */
    ColorFilter grayFilter = new ColorMatrixColorFilter(grayscaleMatrix);
    /**
     * Inflated in onCreateView. attachAdapter does nothing while this is still null.
     */
    View coverView;
    /**
     * Created lazily by queryFeedCursor. It holds the second cursor for online cards and a null
     * cursor for other cards.
     */
    protected FeedCursorAdapter adapter2;


    /**
     * Passes the current cardId under the key "cardid".
     */
    final void openOnlineCardImage() {
        Intent intent = new Intent(context, OnlineCardImageActivity.class);
        Bundle bd = new Bundle();
        bd.putString("cardid", cardId);
        intent.putExtras(bd);
        startActivity(intent);
    }


    final void openPhotoFull() {
        Intent intent = new Intent(context, PhotoFullActivity.class);
        Bundle bd = new Bundle();
        bd.putString("cardid", cardId);
        intent.putExtras(bd);
        startActivity(intent);
    }


    /**
     * A count of zero or less clears the text. Otherwise the plural resource is chosen for the
     * count and formatted with it, so 3 gives the quantity string for 3 with 3 filled in.
     */
    void setCommentCount(TextView textView, int count) {
        String countSer = count + ";";
        if (count <= 0) {
            textView.setText("");
        } else {
            textView.setText(getResources().getQuantityString(R.plurals.comment, count, count));
        }
    }

    /**
     * queryFeedCursor also swaps adapter2's cursor as a side effect, so this refreshes both
     * cursors.
     */
    public void reloadAdapterData() {

        if (adapter != null) {
            adapter.setCursorData(queryFeedCursor());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTaskName(FEED_TASK_NAME);
    }

    Cursor cursor2;
    /**
     * Read from Remote Config in onCreateView. FeedCursorAdapter logs it with every post it binds.
     */
    boolean shareColorEnabled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (FirebaseRemoteConfig.getInstance().getBoolean("share_color")) {
            shareColorEnabled = true;
        } else {
            shareColorEnabled = false;
        }

        MApplication.analytics.setUserProperty("share_color", String.valueOf(shareColorEnabled));

        // Queried before super.onCreateView. The query also creates adapter2, which is passed to
        // the adapter further down.
        swapCursor(queryFeedCursor());

        View v = super.onCreateView(inflater, container, savedInstanceState);
        // For online cards the placeholder URL drops every "OL" from the id, so card "OL42" gives
        // baseUrl + "client/getcardimg/42/icon". Other cards get a null URL.
        adapter.setPlaceholder(isOnlineCard() ? ServerUrls.baseUrl + "client/getcardimg/" + cardId.replace("OL", "") + "/icon" : null, R.drawable.app_comment_active);

        coverView = inflater.inflate(R.layout.cover_image, null);

        // Kept in seconds, the same unit as the expire_date compared below.
        long today = System.currentTimeMillis() / 1000;
        long expiredDate = 0;
        if (isOnlineCard()) {
            // cardId is used as the LIKE pattern, and only the first row is read. If there is no
            // row, expiredDate stays 0.
            Cursor cursor = getActivity().getContentResolver().query(CardProvider.CARD_URI,
                    new String[]{"expire_date"},
                    "card_id LIKE ?",
                    new String[]{cardId}, "card_id asc limit 1");
            if (cursor.moveToNext()) {
                expiredDate = cursor.getLong(0);
            }
            cursor.close();
        }
        // This is true when the card has a positive expire date that has already passed. For
        // example, expire 1000 with today 2000 is true, so rows get no ModeClickListener and the
        // cover is grayed. An expire date of 0 counts as no expiry.
        boolean isNonExpired = isOnlineCard() && expiredDate > 0 && expiredDate < today;
        if (!isNonExpired) {
            recyclerView.setRowClickListener(new ModeClickListener(this));
        } else {
            ((AspectImageView) coverView.findViewById(R.id.card_cover)).setColorFilter(grayFilter);
        }
        // These three arrays line up by index: type i uses name i, enabled state i and layout i.
        // For example, "post" is enabled and uses item_message, and "comment" uses
        // item_feeds_comment.
        adapter.setTypeNames(new String[]{"coupon", "post", "message", "comment", "credits", "point"});
        adapter.setEnabledStates(new Boolean[]{false, true, true, false, false, false});
        adapter.setLayoutIds(new Integer[]{R.layout.item_feeds, R.layout.item_message, R.layout.item_feeds, R.layout.item_feeds_comment, R.layout.item_feeds, R.layout.item_feeds});
        adapter.setListener(adapter2);
        // coverView was inflated above, so this attaches the touch listener and the adapter.
        attachAdapter();


        Context context = getContext();

        RecyclerView.ItemDecoration itemDecoration = new GridSpacingDecoration(context, 1, 10, true);


        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setItemClickListener(new ItemClickHandler(this));
        // An automatic refresh happens only when the host is a CardHomeActivity showing tab 1. Any
        // other host fails the cast and is silently skipped.
        try {
            CardHomeActivity baseActivity = (CardHomeActivity) this.context;
            if (baseActivity.getTabId() == 1)
                onRefresh();
        } catch (ClassCastException ex) {

        }
        return v;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public void onRefresh() {
        // Resetting to 0 makes showRefreshing request the first page, with "to" set to 0.
        lastLoadedId=0;
        showRefreshing();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        return false;
    }

    @Override
    public void onResume() {
        // Queried again on resume so the adapter shows rows that changed while the fragment was
        // paused.
        Cursor managedCursor = queryFeedCursor();//refresh cursor for adapter
        if (managedCursor != null && adapter != null) {
            adapter.swapCursor(managedCursor);
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        String cordinate = e.getRawX() + ";" + e.getRawY();
        if (e.getAction() == 1) {
            String cordinate2 = e.getRawX() + ";" + e.getRawY();
        }
    }


    @Override
    protected void bindLongClick() {
    }


    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            // A network type of -1 is treated as offline, so becoming visible starts a fetch only
            // when connected.
            if (CardUtils.getNetworkType(getActivity()) != -1)
                showRefreshing();

        }
    }


    @Override
    public void refreshList() {
        Cursor managedCursor = queryFeedCursor();
        if (managedCursor == null || adapter == null)
            return;

        // The same cursor goes to the list adapter and to the base class. The DATA_UPDATED
        // broadcast is sent before the list redraws.
        adapter.swapCursor(managedCursor);
        swapCursor(managedCursor);
        CardUtils.sendBroadcast(context, "com.synera.cards.client.DATA_UPDATED");
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void showRefreshing() {
        String lastId = lastLoadedId + ";";
        // Nothing happens offline. When lastLoadedId is -1, no page is requested. The refresh
        // indicator is switched off instead, and debug shops request an expedited, forced sync on
        // the first account of the app's account type.
        if (CardUtils.getNetworkType(getActivity()) != -1) {
            if (lastLoadedId != -1) {
                updateRefreshState(true);
                super.showRefreshing();
                String startId = String.valueOf(lastLoadedId);

                Bundle bundle = new Bundle();
                bundle.putString("card_id", cardId);
                // The page range goes from the base offset up to lastLoadedId.
                bundle.putLong("from", offset);
                bundle.putLong("to", lastLoadedId);
                bundle.putInt("apps", 0);
                execute(bundle, new GetFeedsPagedTask(context, listener));
            } else {
                updateRefreshState(false);
                if (CardUtils.isDebugShop(getContext())) {
                    AccountManager accountManager = AccountManager.get(context);
                    Account[] accounts = accountManager.getAccountsByType(context.getResources().getString(R.string.account_type));
                    if (accounts.length > 0) {
                        Bundle settingsBundle = new Bundle();
                        settingsBundle.putBoolean("expedited", true);
                        settingsBundle.putBoolean("force", true);
                        ContentResolver.requestSync(accounts[0], context.getResources().getString(R.string.account_authority), settingsBundle);
                    }

                }
            }
        }
    }


    /**
     * Rows with status 'D' are excluded. Online cards are read from ONLINE_FEED_URI sorted by pin,
     * along with a second cursor that adds the like, comment, link, status and expiry columns for
     * adapter2. Other cards are read from FEED_URI, newest first, and adapter2 gets a null cursor.
     * The result can be null if the provider returns null.
     */
    public Cursor queryFeedCursor() {
        Cursor managedCursor = null;
        if (cardId.startsWith("OL")) {
            managedCursor = context.getContentResolver().query(CardProvider.ONLINE_FEED_URI, new String[]{"feed_id", "detail", "created", "image_url", "type"}
                    , "card_id like ? and status <> 'D'", new String[]{cardId}, "pin asc");

            cursor2 = context.getContentResolver().query(CardProvider.ONLINE_FEED_URI, new String[]
                            {"detail", "image_url", "feed_id", "liked", "commented", "like_count", "comment_count", "link", "mliked", "status", "expired", "card_id", "source_id"}
                    , "card_id like ? and status <> 'D'", new String[]{cardId}, "pin asc");

            if (adapter2 != null) {
                adapter2.setCursor(cursor2);
            } else {
                adapter2 = new FeedCursorAdapter(this, cursor2);
            }

        } else {
            managedCursor = context.getContentResolver().query(CardProvider.FEED_URI, new String[]{"feed_id", "detail", "created", "image_url", "type"}
                    , "card_id like ? and status <> 'D'", new String[]{cardId}, "created desc");

            if (adapter2 != null) {
                adapter2.setCursor(null);
            } else {
                adapter2 = new FeedCursorAdapter(this, null);
            }

        }
        return managedCursor;
    }


    protected boolean isOnlineCard() {
        // Uses the same "OL" prefix test as queryFeedCursor.
        return cardId.startsWith("OL");
    }

    protected void attachAdapter() {
        if (coverView != null) {
            recyclerView.addOnItemTouchListener(this);
            recyclerView.setAdapter(adapter);
        }
    }


    /**
     * Works like setCommentCount but also makes the view visible for positive counts. A count of
     * zero clears the text without hiding the view.
     */
    final void setLikeCount(TextView textView, int count) {

        String countSer = count + ";";

        if (count <= 0) {
            textView.setText("");
        } else {
            textView.setText(getResources().getQuantityString(R.plurals.like, count, count));
            textView.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Sends card_id, feed_id and the like flag to LikeFeedTask.
     */
    void likeFeed(String feedId, boolean like) {

        Bundle bundle = new Bundle();
        bundle.putString("card_id", cardId);
        bundle.putString("feed_id", feedId);
        bundle.putBoolean("like", like);
        // The result comes back through listener.
        execute(bundle, new LikeFeedTask(context, listener));
    }

    /**
     * FeedCursorAdapter calls this after binding each post row. It is empty here, so subclasses
     * can add their own per-row work.
     */
    protected void onItemBound(int position, Cursor cursor, View v) {

    }
}
