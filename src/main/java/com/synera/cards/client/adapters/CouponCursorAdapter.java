/*
 * Binds rows of a database Cursor to a RecyclerView as feed or coupon cards. Before use, callers
 * supply the cursor, the URL format, the layout ids and optionally the type names, placeholder,
 * markers and an ItemRenderer. getItemViewType matches the string in column 4 against typeNames,
 * and that index picks the layout in onCreateViewHolder. onBindViewHolder moves the cursor to the
 * row and fills text, image, marker and grayscale, then lets the renderer customise the row and
 * request more data near the list edge. Many helpers read the cursor's current row, so call order
 * matters.
 */
package com.synera.cards.client.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ImageLoader;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.client.view.CardListView;
import com.synera.cards.client.view.CouponListView;
import com.synera.cards.megold.R;

import java.util.Locale;

public class CouponCursorAdapter extends RecyclerView.Adapter implements CardListView, CouponListView{

    /**
     * Last adapter index, recomputed by every getItemCount call; onBindViewHolder compares against
     * it for paging.
     */
    int lastPosition = -1;
    private boolean allLoaded = false;
    protected int itemWidth;
    private int dpiBucket;
    private boolean emptyState = false;
    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemLongClickListener itemLongClickListener;

    Context context;
    protected Cursor cursor;

    private ItemRenderer listener;
    private View emptyView;

    private final ImageLoader imageLoader;
    LayoutInflater inflater;
    protected  String urlFormat;
    protected  String uuid;
    protected  String token;
    protected long nowSeconds;
    boolean showMarkers = false;

    /**
     * Indexed by view type; a false entry skips loading the placeholder icon for that type.
     */
    private Boolean[] enabledStates = null;
    private boolean reversed = false;
    private final Locale locale;
    CardRepository imageCache;

    /**
     * Sets each colour channel to the same weighted sum of red, green and blue (0.3, 0.3, 0.33)
     * and keeps alpha, producing a gray image.
     */
    float[] grayscaleMatrix = new float[]{
            0.3f, 0.3f, 0.33f, 0, 0,
            0.3f, 0.3f, 0.33f, 0, 0,
            0.3f, 0.3f, 0.33f, 0, 0,
            0, 0, 0,1, 0
    };
    private ColorFilter grayscaleFilter = new ColorMatrixColorFilter(grayscaleMatrix);


    /**
     * Moves the cursor to k as a side effect and returns column 4; on any failure it returns
     * "NOTYPE", which maps to view type 0 unless typeNames contains it.
     */
    public String getCouponType(int k){
        String ret = "NOTYPE";
        try {
            cursor.moveToPosition(k);
            ret = cursor.getString(4);
        }catch (IllegalStateException e){

        }catch (Exception ignored){

        }
        return ret;
    }
    public void setReversed(boolean reversed){
        this.reversed = reversed;
    }

    public CouponCursorAdapter(Context context) {
        this.context = context;
        // Snapshot taken once; marker age and expiry checks compare against this, not the current
        // time at bind.
        nowSeconds = System.currentTimeMillis() / 1000;
        imageCache = new CardRepository(context, ServerUrls.BASE_URL);
        imageLoader = ImageLoader.getInstance(context);
        float density = context.getResources().getDisplayMetrics().density;
        locale = CardUtils.getCurrentLocale(context);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        token = imageCache.getToken();
        uuid= imageCache.getDeviceUuid();
        itemWidth = (int)(density * 240 );

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(metrics);
        // Screen width in pixels; image loads ask for this width and twice it as height.
        itemWidth = metrics.widthPixels;
        // map the screen density to the image size bucket used in image urls
        dpiBucket = metrics.densityDpi;
        // Examples: 120 and 160 dpi map to 1, 240 maps to 2, and any other density, such as 320 or
        // 480, maps to 3.
        if(dpiBucket == 120){
            dpiBucket = 1;
        }else if(dpiBucket == 160){
            dpiBucket = 1;
        }else if(dpiBucket == 240){
            dpiBucket = 2;
        }else{
            dpiBucket = 3;
        }
    }

    /**
     * For paths containing "post", the bucket goes before the file name, e.g. bucket 2 turns
     * "post/a/b.jpg" into "post/a/2/b.jpg". The path, token and uuid then fill the three
     * placeholders of urlFormat, so setUrlFormat must run first. If the result has "?time=",
     * "?token=" becomes "&token=" so only one "?" remains, and "/2/" is placed before "?time=".
     */
    public String resolveUrl(String imgUrl){
        if(imgUrl.contains("post")){
            String[] paths = imgUrl.split("/");
            paths[paths.length-1] = dpiBucket + "/" + paths[paths.length-1];
            imgUrl = TextUtils.join("/", paths);
        }
        String url = String.format(urlFormat, imgUrl, token, uuid);
        if(url.contains("?time=")) {
            url = url.replace("?token=", "&token=");
        }
        return url.replace("?time=", "/" + dpiBucket + "/?time=");
    }
    public void setUrlFormat(String url){
        urlFormat = url;
    }
    /**
     * Moves the cursor and returns column 0 of that row.
     */
    public Object getItem(int i) {
        cursor.moveToPosition(i);
        return cursor.getString(0);
    }
    @Override
    public int getItemCount() {
        // With no cursor or zero rows, the empty view is shown and the count becomes 1 with
        // emptyState set, so one hidden row is bound.
        int size = 0;
        if(cursor != null){
            size = cursor.getCount();
        }
        boolean isEmpty = size == 0;
        if(emptyView != null ) {
            if (isEmpty) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }

        if(size == 0){
            this.emptyState = true;
            size = 1; //empty feed, simulate one item access
        }else {
            this.emptyState = false;
        }
        this.lastPosition = size - 1;
        return size;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    private String[] typeNames = null;
    @Override
    public int getItemViewType(final int position) {
        // Returns the index of the first type name equal to column 4; no names or no match gives
        // 0. The result indexes layoutIds, so every index must have a layout.
        String currType = getCouponType(position);
        if( typeNames != null ) {
            for( int typeNameIdx = 0; typeNameIdx < typeNames.length; typeNameIdx++){
                if( currType.contentEquals(typeNames[typeNameIdx])){
                    return typeNameIdx;
                }
            }
        }
        return 0;
    }
    /**
     * Icon settings written together by setPlaceholder.
     */
    int fallbackImageRes = -1;
    String imageUrl = null;
    public boolean imageUnavailable = true;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FeedViewHolder feedHolder = (FeedViewHolder) holder;

        String key = position +";";
        // The empty-state row never touches the cursor, which has no rows to move to.
        if(this.emptyState){
            feedHolder.rootView.setVisibility(View.GONE);
            return;
        }else{
            feedHolder.rootView.setVisibility(View.VISIBLE);
        }

        feedHolder.position = position;
        // getImageUrl, isLimited and the marker checks read the current row, so they depend on
        // this move.
        this.cursor.moveToPosition(position);
        feedHolder.detailView.setText(this.cursor.getString(1));
        String date = CardUtils.formatRelativeTime(this.cursor.getInt(2), locale);
        feedHolder.dateView.setText(date);

        String imgUrl = getImageUrl();
        // A value of one character or less counts as no image.
        if(imgUrl != null && imgUrl.length() > 1) {
            feedHolder.imageView.setVisibility(View.VISIBLE);
            imgUrl = resolveUrl(imgUrl);
            int imgRes = waitingImageRes;
            if(getCouponType(feedHolder.position).contentEquals("post")){
                imgRes = postLoadImageRes;
            }
            this.imageLoader.loadImage(imgUrl, feedHolder.imageView, ContextCompat.getDrawable(context, imgRes), itemWidth, itemWidth * 2);
            boolean isLimited = false;
            // Column 5 is read only when the cursor has at least six columns.
            if(cursor.getColumnCount() >= 6) {
                //check if coupon is used or not
                feedHolder.usedView.setVisibility(View.GONE);
                if(isLimited()){
                    feedHolder.usedView.setVisibility(View.VISIBLE);
                    isLimited = true;
                }
            }
            // Checks run in order: limited (column 6 is 1), expiring within a week, expired, new
            // within a day, otherwise hidden. Column 6 is read here, so cursors used with markers
            // need seven columns. Example: nowSeconds 1,000,000 and expiry 1,300,000 gives 300,000
            // < 604,800, so the expiring marker shows.
            if(showMarkers) {
                feedHolder.expiredView.setVisibility(View.VISIBLE);
                if(cursor.getInt(6) == 1){
                    setMarkerIcon(feedHolder, R.drawable.ic_marker_limited_coupon); //check limited first
                    isLimited = true;
                }else if( cursor.getLong(4) > nowSeconds && (cursor.getLong(4) - nowSeconds) < 60 * 60 * 24 * 7 && !isLimited()) { //expiring within a week
                    setMarkerIcon(feedHolder, R.drawable.ic_marker_expiring_coupon);
                }else if( cursor.getLong(4) < nowSeconds){
                    setMarkerIcon(feedHolder, R.drawable.ic_marker_expired_coupon);
                    isLimited = true;
                }else if((nowSeconds - cursor.getLong(2)) < 60 * 60 * 24 ){
                    setMarkerIcon(feedHolder, R.drawable.ic_marker_new_coupon);
                }else{
                    feedHolder.expiredView.setVisibility(View.GONE);
                }
            }
            // Used, limited and expired rows are grayed; the else branch replaces the filter so a
            // recycled holder doesn't stay gray.
            if(isLimited){
                feedHolder.imageView.setColorFilter(grayscaleFilter);
            }else{
                feedHolder.imageView.setColorFilter(0);
            }

        }else{
            feedHolder.imageView.setVisibility(View.GONE);
        }

        // Without a placeholder URL, the fallback resource is shown; otherwise the URL loads
        // unless enabledStates turns it off for this view type.
        if(this.imageUnavailable){
            feedHolder.iconView.setImageResource(this.fallbackImageRes);
        }else{
            if(enabledStates == null || enabledStates[feedHolder.viewType]) {
                this.imageLoader.loadImage(this.imageUrl, feedHolder.iconView, ContextCompat.getDrawable(context, this.loadingImageRes), 0, 0);
            }
        }


        // Listeners are copied only when set, so holders keep any earlier listener.
        if(this.itemClickListener != null){
            feedHolder.itemClickListener = itemClickListener;
        }
        if(this.itemLongClickListener != null){
            feedHolder.itemLongClickListener = itemLongClickListener;
        }
        if(CouponCursorAdapter.this.listener != null){
            listener.bindView(position, getCouponType(position), feedHolder.rootView);
        }



        // Reversed lists ask for more when row 1 binds; others only when the last row binds and
        // there are at least 10 rows. E.g. with 25 rows, position 24 triggers it; a 6-row list
        // never does.
        if(!allLoaded) { // load more when reaching the end of the list
            if (reversed) {
                if (position == 1 && CouponCursorAdapter.this.listener != null) {
                    listener.refresh();
                }
            } else {
                if (position == lastPosition && position >= 9 && CouponCursorAdapter.this.listener != null) {
                    listener.refresh();
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // layoutIds must be set before rows are created, with an entry for every index
        // getItemViewType can return.
        View view = inflater.inflate(this.layoutIds[viewType], parent, false);
        return new FeedViewHolder(this, view, viewType);
    }
    private void setMarkerIcon(FeedViewHolder feedHolder, int drawableId) {
        feedHolder.expiredView.setImageDrawable(ContextCompat.getDrawable(context, drawableId));
    }
    protected Integer[] layoutIds = null;

    public void setEnabledStates(Boolean[] enabledStates) {
        this.enabledStates = enabledStates;
    }
    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;

    }
    /**
     * Unlike swapCursor, this neither closes the previous cursor nor refreshes the list.
     */
    public void setCursorData(Cursor cursor) {
        this.cursor = cursor;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener  = itemLongClickListener;
    }

    public void setAllLoaded(boolean allLoaded) {
        this.allLoaded = allLoaded;
    }

    protected int loadingImageRes = R.drawable.feed_loading;
    protected int waitingImageRes = R.drawable.ic_cover_waiting;
    protected int postLoadImageRes = R.drawable.post_load;


    public void setShowMarkers(boolean showMarkers) {
        this.showMarkers = showMarkers;
    }

    /**
     * Reads column 5 of the current row; "U" marks a used coupon.
     */
    private boolean isLimited() {
        return cursor.getString(5).equals("U");
    }


    public void setListener(ItemRenderer listener) {
        this.listener = listener;
    }
    public void setEmptyView(View rssEmptyLayout) {
        this.emptyView = rssEmptyLayout;
    }


    /**
     * Column 3 of the current row, or null if the read throws.
     */
    private String getImageUrl(){
        String imgUrl = null;
        try {
            imgUrl = cursor.getString(3);
        }catch (Exception e) {

        }
        return imgUrl;
    }

    /**
     * Moves the cursor, then returns the resolved URL, or null for a missing or one-character
     * path.
     */
    public String getImageUrlAt(int k) {
        cursor.moveToPosition(k);
        String imgUrl = null;
        try {
            imgUrl = cursor.getString(3);
        }catch (Exception e){

        }
        if( imgUrl == null || imgUrl.length() <= 1) return null;
        imgUrl = resolveUrl(imgUrl);
        return imgUrl;
    }

    /**
     * Closes the previous cursor unless it is already closed, then refreshes; callers must not use
     * the old cursor afterwards.
     */
    public void swapCursor(Cursor cursor) {
        if(this.cursor != null && !this.cursor.isClosed()) {
            this.cursor.close();
        }
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    /**
     * A non-null URL enables icon loading; a null URL switches to the given resource.
     */
    public void setPlaceholder(String placeholder, int imgRes) {
        if(placeholder != null) {
            this.imageUrl = placeholder;
            this.imageUnavailable = false;
            this.fallbackImageRes = -1;
        }else{
            this.imageUrl = null;
            this.imageUnavailable = true;
            this.fallbackImageRes = imgRes;
        }
    }

    public void setLayoutIds(Integer[] layoutIds) {
        this.layoutIds = layoutIds;
    }

    public void setTypeNames(String[] typeNames) {
        this.typeNames =  typeNames;
    }


}
