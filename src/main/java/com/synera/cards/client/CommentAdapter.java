/*
 * Binds post comment rows from a cursor into list items and tracks which rows the user has
 * selected for deletion. newView inflates an item and stores a view holder on it. bindView fills
 * that holder from the created, image, comment and name columns. When the row count changes, it
 * also passes the last row's creation time to the hosting context, cast to IdListener. Selection
 * is keyed by list position, which is one more than the cursor row. deleteSelected turns the
 * selected ids into soft deletes, re-queries the comments of the activity's post and restarts its
 * loader.
 */
package com.synera.cards.client;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synera.cards.client.listeners.IdListener;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.NameFormatter;
import com.synera.cards.client.utils.QrCodeUtils;
import com.synera.cards.megold.R;

import java.util.Locale;

class CommentAdapter extends CursorAdapter{

    /**
     * Host activity that supplies the image loader, image URL building, the post id and the loader
     * restart used after deletions.
     */
    final TestCommentActivity activity;
    private final LayoutInflater inflater;
    private final Context context;
 	private Locale locale;
 	/**
 	 * Uid of the first account, compared with each row's uid by isOwnComment.
 	 */
 	String currentUid;
 	private ContentResolver contentResolver;
 	private NameFormatter nameFormatter;
 	/**
 	 * Maps list position to that row's _id string; the raw SparseArray means values are cast back
 	 * to String in deleteSelected.
 	 */
 	private SparseArray selectedIds = new SparseArray();
	/**
	 * Row count at the last IdListener report, so a report fires once per new count rather than on
	 * every rebind of the last row.
	 */
	private int lastLoadCount = 0;
    public CommentAdapter(TestCommentActivity activity, Context context, Cursor c, boolean autoQuery) {
        super(context, c, autoQuery);

        this.activity = activity;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        nameFormatter = new NameFormatter();
        locale = activity.getResources().getConfiguration().locale;
        
        // Takes index 0 of the account uid array, so at least one account must exist when the
        // adapter is built.
        currentUid = QrCodeUtils.getAccountUids(context)[0];
        contentResolver = context.getContentResolver();
    }
    
    public void selectItem(int position){
    	Cursor cursor = getCursor();
    	// Positions are one-based: position 1 maps to cursor row 0. Selecting the same position
    	// again overwrites its entry.
    	int pos = position - 1;
    	cursor.moveToPosition(pos);
    	String id = cursor.getString(cursor.getColumnIndex("_id"));
    	id = cursor.getString(cursor.getColumnIndex("_id"));
    	selectedIds.put(position, id);
    }
    
    public void deselectItem(int position){
    	// Removing a position that was never selected does nothing.
    	selectedIds.remove(position);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    	// Holds the row's created timestamp, not a list position. Example: with 20 rows, binding
    	// row 19 reports its created value and sets lastLoadCount to 20. Later rebinds of row 19
    	// stay silent until the count changes.
    	long position = cursor.getLong(cursor.getColumnIndex("created"));
    	// last row bound for this count: report its creation time
    	if(cursor.getPosition() == getCount() - 1 && lastLoadCount != getCount()){
    		lastLoadCount = getCount();
    		((IdListener) this.context).onId(position);
    	}
        
    	CommentViewHolder viewHolder = (CommentViewHolder) view.getTag();
    	
    	String imageUrl = cursor.getString(cursor.getColumnIndex("image"));
    	// A null value, or one of eight characters or fewer, counts as no image and hides the
    	// view, so a recycled item does not keep an earlier picture visible.
    	if(imageUrl == null || imageUrl.length() <= 8 ){
    		viewHolder.image.setVisibility(View.GONE);
    	}
    	else{
    		imageUrl = activity.buildImageUrl(imageUrl);
    		viewHolder.image.setVisibility(View.VISIBLE);

    		// Shows ic_cover_waiting while the loader fetches the image built from the stored
    		// value.
    		activity.imageLoader.loadImage(imageUrl, viewHolder.image, activity.getResources().getDrawable(R.drawable.ic_cover_waiting), 0, 0);
    	}
        
        // The Html.fromHtml form that takes a mode flag exists from API 24; older releases use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // API 24
     		viewHolder.comment.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndex("comment")), Html.FROM_HTML_MODE_LEGACY).toString());
 		} else {
 			viewHolder.comment.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndex("comment"))).toString());
 		}

    	viewHolder.comment.setText((cursor.getString(cursor.getColumnIndex("comment")))); 
    	String uname = cursor.getString(cursor.getColumnIndex("name"));
    	viewHolder.username.setText(nameFormatter.format(uname));
        
    	// Formats the created value with the locale captured in the constructor.
    	viewHolder.time.setText(CardUtils.formatDateTime(cursor.getInt(cursor.getColumnIndex("created")), locale));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = inflater.inflate(R.layout.item_post_comment, parent, false);
                
        // The holder is kept as the view tag so bindView can reach its four views without calling
        // findViewById again.
        CommentViewHolder viewHolder = new CommentViewHolder(this); 
    	viewHolder.username = (TextView) view.findViewById(R.id.post_username);
    	viewHolder.comment = (TextView) view.findViewById(R.id.post_comment);
    	viewHolder.time = (TextView) view.findViewById(R.id.post_comment_time);
    	viewHolder.image = (ImageView) view.findViewById(R.id.post_image);
        
       view.setTag(viewHolder);        
       return view;
    }
    
    public void clearSelection(){
        selectedIds.clear();
    }
    
    /**
     * Marks each selected comment with mdelete = 1 instead of deleting the row, matching its _id
     * with like, then empties the selection.
     */
    public void deleteSelected(){
        for(int i = 0; i < selectedIds.size(); i++){
        	int position = selectedIds.keyAt(i);
        	String id = (String) selectedIds.get(position);
         	ContentValues values = new ContentValues();
            values.put("mdelete", 1);
        	contentResolver.update(CardProvider.postCommentUri, values, " _id like ?", new String[] { id });
        }
        selectedIds.clear();
        
        ContentResolver cr = activity.getContentResolver();
        String[] projection = new String[] {
            "_id",
            "created",
            "comment",
            "name",
            "image",
            "uid"
        };

        String[] args = new String[] {
                 String.valueOf(activity.postId)
        };        
        
        // Re-queries only this post's comments that are not soft-deleted, newest first.
        // changeCursor swaps the new cursor in and closes the old one.
        String sortOrder = "created desc"	;       
        Cursor cur = cr.query(CardProvider.postCommentUri, projection,
        		"feed_id like ? and mdelete = 0", args, sortOrder);
        
        changeCursor(cur);
        activity.restartCommentLoader();
    }

    // Whether the comment at the given (1-based) position was written by the current account
    boolean isOwnComment(int position){
        // Returns false for a missing or empty cursor; otherwise it reads row position - 1, the
        // same one-based mapping selectItem uses.
        Cursor cursor = getCursor();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToPosition(position - 1);
            String uid = cursor.getString(cursor.getColumnIndex("uid"));
            return currentUid.contentEquals(uid);
        }
        return false;
    }
}
