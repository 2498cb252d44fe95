/*
 * Shows one feed post with its comments and a composer for a text comment with an optional image.
 * onCreate takes the post and card ids from the intent or saved state, then calls populateFeed.
 * populateFeed reads the post and its comments from the content provider, fills a list header and,
 * on its first call only, attaches header and adapter and starts loader 1. Loader 1 builds a
 * CardCursorLoader for a comment page, and any other id builds a FeedSyncLoader from the "msg"
 * argument and the chosen image. Both results go through onCommentsLoaded, which resets the
 * composer after a send and repopulates. A multi-choice action mode lets comments the adapter
 * reports as own be selected and deleted.
 */
package com.synera.cards.client;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.bumptech.glide.Glide;
import com.facebook.appevents.AppEventsLogger;
import com.synera.cards.client.fragments.TaskFragment;
import com.synera.cards.client.listeners.IdListener;
import com.synera.cards.client.loaders.CardCursorLoader;
import com.synera.cards.client.loaders.FeedSyncLoader;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.tasks.TaskCallback;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ImageLoader;
import com.synera.cards.client.utils.PhotoDecoder;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.megold.R;
import com.synera.imagepickercropper.PickActivity;

import java.io.File;
import java.util.Locale;

public class TestCommentActivity extends AppCompatActivity implements
		LoaderManager.LoaderCallbacks, 
		IdListener,
		 AbsListView.MultiChoiceModeListener,
		TaskCallback {
	

	/**
	 * These keys serve both as intent extras and as saved-state keys, so both paths read the same
	 * names.
	 */
	public static final String PARAM_POST_ID="pid";
	public static final String PARAM_CARD_ID="cardid";
	public static final String PARAM_CARD_NAME = "cardname";
	/**
	 * Request code that onActivityResult matches to pick out the image picker's result.
	 */
	public static final int ITEM_PICKER = 3473;
	CommentAdapter commentAdapter;
	TaskFragment taskFragment;
	String cardId;
	private String cardName;
	String postId;
	View headerView;
	AppCompatActivity activity;

	ListView feedList;
	ImageButton sendButton;
	ImageButton addImageButton;
	EditText commentText;
    ImageLoader imageLoader;
    private ShareFeedListener shareListener;
    private LikeClickListener likeListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this;
		setContentView(R.layout.activity_comment_post);
		Toolbar myToolbar = (Toolbar) findViewById(R.id.mToolbar);
		setSupportActionBar(myToolbar);

		ColorStateList stateColorList = new ColorStateList(
				new int[][] {
						new int[]{android.R.attr.state_selected},
						new int[]{-android.R.attr.state_selected},
				},
				new int[] {
						ResourcesCompat.getColor(getResources(), R.color.main_color,null),
						Color.parseColor("#929292")
				}
		);
		
		boolean isNewInstance=savedInstanceState==null;
		
		// A fresh start reads the ids from the intent and looks up the card name. A restore reads
		// all three from the bundle written in onSaveInstanceState.
		if(isNewInstance){
			Intent in=getIntent();
			postId=in.getStringExtra(PARAM_POST_ID);
			cardId=in.getStringExtra(PARAM_CARD_ID);
			// The title comes from the first matching card row; with no row or no cursor it is the
			// empty string.
			Cursor c=getContentResolver().query(CardProvider.cardsUri, new String[]{"name"}, "card_id like ? ", new String[]{cardId},null);
			if(c!=null&&c.moveToNext()){
				cardName=c.getString(0);
			}else{
				cardName="";
			}
			if(c!=null){ c.close(); }
		}else{
			postId=savedInstanceState.getString(PARAM_POST_ID);
			cardId=savedInstanceState.getString(PARAM_CARD_ID);
			cardName=savedInstanceState.getString(PARAM_CARD_NAME);
			String imageUri=savedInstanceState.getString("currentImageUri");
			if(imageUri!=null){
				// setPendingImage writes into addImageButton, which is otherwise only assigned
				// further down, so it must be found before that call.
				addImageButton=(ImageButton)findViewById(R.id.msg_add_image);
				PhotoDecoder photo=new PhotoDecoder(this,imageUri);
				setPendingImage(photo);
			}
			// This key must stay identical to the one written in onSaveInstanceState.
			tempImagePath=savedInstanceState.getString("currrentTempImage");
			if(tempImagePath!=null){
				if(addImageButton==null){
					addImageButton=(ImageButton)findViewById(R.id.msg_add_image);
				}
				if(addImageButton!=null){
					Glide.with(this).load(new File(tempImagePath)).into(addImageButton);
				}
			}
		}
		
		feedList=(ListView)findViewById(R.id.feedlist);
		sendButton=(ImageButton)findViewById(R.id.msg_send_button);
		addImageButton=(ImageButton)findViewById(R.id.msg_add_image);
		commentText=(EditText)findViewById(R.id.msg_comment_text);
		// Send starts disabled. Within this class it is re-enabled when a temp image is restored
		// below or when a load returns null.
		sendButton.setEnabled(false);
		commentText.addTextChangedListener(new CommentTextWatcher(this));
		// Cards whose has_commentpost flag is not 1 hide the whole composer.
		if(!hasCommentPost(cardId)){
			sendButton.setVisibility(View.GONE);
			addImageButton.setVisibility(View.GONE);
			commentText.setVisibility(View.GONE);
		}
		
		// The flag is consumed once, on the first successful load in onCommentsLoaded.
		if(savedInstanceState==null && getIntent()!=null){
                //Show the keyboard if the caller asked for it
			showKeyboard=getIntent().getBooleanExtra("showkeyarg",false);
		}
		
		if(savedInstanceState!=null){
                //Rehydrate pendingImage if activity stopped/started with pending image
				 String imageUri=savedInstanceState.getString("currentImageUri");
	    			String.valueOf(imageUri);
				 if(imageUri!=null){
					 PhotoDecoder photo=new PhotoDecoder(activity,imageUri);
					 setPendingImage(photo);
				 }
	    		
				 tempImagePath=savedInstanceState.getString("currrentTempImage");
				 if(tempImagePath!=null){
					 sendButton.setEnabled(true);
					 Glide.with(this).load(new File(tempImagePath)).into(addImageButton);
				 }
		 }
		 
		 	// The fragment is looked up by its "task" tag first, so a recreated activity does not
		 	// add a second one.
		 	final FragmentManager fm = getSupportFragmentManager();
			taskFragment= (TaskFragment)fm.findFragmentByTag("task");

			if (taskFragment == null) {
				taskFragment = new TaskFragment();
				fm.beginTransaction().add(taskFragment, "task").commit();
			}

			ActionBar ab = getSupportActionBar();
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setTitle(cardName);

			if (headerView != null) {
				TextView titleText = (TextView) headerView.findViewById(R.id.item_feed_title);
				titleText.setText(cardName);
			}

			// populateFeed loads images through imageLoader, so it must be set before the call
			// below.
			imageLoader = ImageLoader.getInstance(this);
			populateFeed();
			addImageButton.setOnClickListener(new CommentClickListener(this));
			sendButton.setOnClickListener(new CommentSendClickListener(this));
	}
	
	@Override
	public Loader onCreateLoader(int id, Bundle savedArgs) {
		// Bundle.getLong returns 0 when "to" is missing, which the comment loader gets as its
		// starting id.
		String pid = savedArgs.getString(PARAM_POST_ID);
        long to = savedArgs.getLong("to");
        
        if(id==1){
        	
            return new CardCursorLoader(this,pid,to);
        }else{
        	// Send stays disabled while a send is in flight. onCommentsLoaded treats a loader 2
        	// result arriving with send disabled as a finished send.
        	sendButton.setEnabled(false);
        	String msg=savedArgs.getString("msg");
        	// Image choice: a pendingImage is scaled and saved to a file, which is then used.
        	// Otherwise the picker's tempImagePath is used. Otherwise no image is sent.
        	if(pendingImage==null){
        		if(tempImagePath==null){
        			return new FeedSyncLoader(this,pid,msg,null);
        		}else{
        			return new FeedSyncLoader(this,pid,msg,tempImagePath);
        		}
        	}else{
        		    String imagePath=pendingImage.saveScaledPhoto();
            		return new FeedSyncLoader(this,pid,msg,imagePath);
        	}
        }
	}
	
	
	@Override
	public void onLoadFinished(Loader loader, Object cursor) {
		 // Both loaders' results are passed on as a Cursor; null signals failure to
		 // onCommentsLoaded.
		 onCommentsLoaded(loader, (Cursor)cursor);
		
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}
	
	/**
	 * restartLoader drops any earlier loader 1 result and fetches the first page again ("to" = 0),
	 * which initLoader would not do.
	 */
	final void restartCommentLoader(){
		 Bundle args= new Bundle();
	     args.putString(PARAM_POST_ID, postId);
	     args.putLong("to", 0L);
		 getSupportLoaderManager().restartLoader(1, args, this);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a successful picker result changes the image. The Uri's path is taken as a file
		// path, stored as tempImagePath and shown in addImageButton. A cancelled pick keeps the
		// previous image.
		if(requestCode == ITEM_PICKER) {
			  if(resultCode == RESULT_OK) {
				 imageUri = intent.getData();
				 tempImagePath= imageUri.getPath();
				 Glide.with(this).load(new File(imageUri.getPath())).into(addImageButton);
			  }
		  }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the Up button is handled here, and it closes the activity.
		if(item.getItemId()!=android.R.id.home){
			return super.onOptionsItemSelected(item);
		}
		finish();
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this, getString(R.string.facebook_adid));
	}

    private Cursor cursor;
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	 // The ids are saved only when postId is set; otherwise a restore reads null for all
    	 // three.
    	 if(postId!=null){
    		 outState.putString(PARAM_POST_ID, postId);
    		 outState.putString(PARAM_CARD_ID, cardId);
    		 outState.putString(PARAM_CARD_NAME, cardName);
    	 }
    	 if(pendingImage!=null){
    		 // On restore this string is passed back to the PhotoDecoder constructor, so it must
    		 // be something that constructor accepts.
    		 String imageUri=pendingImage.toString();
    		 outState.putString("currentImageUri",imageUri);
    	 }else{
    		 outState.putString("currentImageUri",null);
    	 }
    	 
    	 if(tempImagePath!=null){
    		 outState.putString("currrentTempImage",tempImagePath);
    	 }
	     super.onSaveInstanceState(outState);
    }
    
    boolean firstLoad=true;
    
    
    public void onCommentsLoaded(Loader loader,Cursor cursor){
    	
        // On failure the error dialog is shown and send is re-enabled so the user can retry. The
        // typed text and chosen image are kept.
        if(cursor==null){
        	CardUtils.showMessageDialog((String)getResources().getString(R.string.MSG_NETWORK_ERROR), this);
        	if(!sendButton.isEnabled()){
        		sendButton.setEnabled(true);
        	}
        	
        }else{
        	int id=loader.getId();
        	// A send result is recognised by id 2 together with a disabled send button. The
        	// composer is then cleared, the keyboard hidden, the camera icon restored and both
        	// image sources dropped, so the next send carries no image.
        	if(id==2&&!sendButton.isEnabled()){
        		 commentText.setText("");
        		 
        		 InputMethodManager inputMgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                 inputMgr.hideSoftInputFromWindow(sendButton.getWindowToken(), 0);
                 
        		sendButton.setEnabled(false);
        		addImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera_holo_light));
        		tempImagePath=null;
        		pendingImage=null;
        	}
        	// populateFeed re-queries the provider and swaps the adapter's cursor. The two notify
        	// calls then make the list rebuild from it.
        	populateFeed();
        	commentAdapter.notifyDataSetInvalidated();
        	
            	commentAdapter.notifyDataSetChanged();
            
        	
        	
        	// Posting to a Handler created on this thread defers showing the keyboard until the
        	// current list update has run.
        	if(showKeyboard){
        		Handler handler = new Handler();
        		handler.post(new KeyboardShowRunnable(this));
        		
        		showKeyboard=false;
        	}
        }
        // Runs after every send result, so the next send builds a new loader from the current args
        // instead of reusing the last result. A comment page arriving meanwhile leaves the send be.
        if (loader.getId() == 2) {
            getSupportLoaderManager().destroyLoader(2);
        }
    }
    boolean showKeyboard=false;
    /**
     * Comments are queried for postId, excluding rows with mdelete set, newest first. The existing
     * adapter is kept and only given the new cursor.
     */
    private void populateFeed(){
    	Locale locale=getResources().getConfiguration().locale;
    	Cursor localCursor=getContentResolver().query(CardProvider.postCommentUri, new String[]{"_id","created","comment","name","image","uid"},"feed_id like ? and mdelete = 0", new String[] {String.valueOf(postId)}, "created desc");
    	
    	if(commentAdapter==null){
    		commentAdapter=new CommentAdapter(this,this,localCursor,true);
    	}else{
    		commentAdapter.changeCursor(localCursor);
    	}


		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// The first call inflates a new header. Later calls refill the one already stored and
    	// attached.
    	View headerView = this.headerView != null ? this.headerView : inflater.inflate(R.layout.header_comment_post,null);


		TextView detailText=(TextView)headerView.findViewById(R.id.item_feed_detail);
        TextView dateText=(TextView)headerView.findViewById(R.id.item_feed_date);
        ImageView mainImage=(ImageView)headerView.findViewById(R.id.item_feed_image);
    	
        ImageView iconView=(ImageView)headerView.findViewById(R.id.item_feed_icon);

        Button likeButton = (Button) headerView.findViewById(R.id.feed_like_button);
        ImageButton shareButton = (ImageButton) headerView.findViewById(R.id.feed_share_button);

		Button commentButton = (Button) headerView.findViewById(R.id.feed_comment_button
		);
		// On later calls this looks up the same id in the same header, so it is the same button as
		// commentButton and gets its state set twice.
		Button topCommentButton = null;
		if (this.headerView != null) {
			topCommentButton = (Button) this.headerView.findViewById(R.id.feed_comment_button);
			if (cardName != null) {
				TextView titleText = (TextView) this.headerView.findViewById(R.id.item_feed_title);
				titleText.setText(cardName);
			}
		}

    	// Every "OL" is removed from the card id; for example card id "OL123" gives baseUrl +
    	// "client/getcardimg/123/icon".
    	String iconUrl=ServerUrls.baseUrl+"client/getcardimg/"+cardId.replace("OL","")+"/icon";
    	// The post row is kept in the field and handed to the share and like listeners. Existing
    	// listeners get the new cursor on each call.
    	Cursor cursor=this.cursor=getContentResolver().query(CardProvider.feedsUri, new String[]{"mliked","liked","commented","comment_count","like_count","detail","created","image_url","link","feed_id"},"feed_id like ?", new String[] {postId}, null);
    	// shareListener is null only on the first call, so populList marks the one-time list setup
    	// at the end.
    	boolean populList=false;
    	if(shareListener!=null){
    		shareListener.setCursor(cursor);
    	}else{
			shareListener = new ShareFeedListener(this, cursor, this);
			populList=true;
    	}

		if(likeListener!=null){
			likeListener.setCursor(cursor);
		}else{
			likeListener=new LikeClickListener(this, cursor, likeButton);
		}
		likeButton.setOnClickListener(likeListener);
		shareButton.setOnClickListener(shareListener);

    	if(cursor.moveToFirst()){


    		String detail=cursor.getString(cursor.getColumnIndex("detail"));

    		detailText.setText(detail);
    		int timeStamp=cursor.getInt(cursor.getColumnIndex("created"));
			dateText.setText(CardUtils.formatRelativeTime(timeStamp, locale));
    		
    		String imageUrl=cursor.getString(cursor.getColumnIndex("image_url"));
    		String link=cursor.getString(cursor.getColumnIndex("link"));

    		// mliked overrides the server flag. A value of 2 means liked, 0 defers to liked, and
    		// any other value means not liked. For example, liked 1 with mliked 1 gives 0, and
    		// liked 0 with mliked 2 gives 1.
    		int liked=cursor.getInt(cursor.getColumnIndex("liked"))==1?1:0;
    		int mliked=cursor.getInt(cursor.getColumnIndex("mliked"));
    		liked=(mliked==0&&liked!=0)||mliked==2?1:0;
    		
    		int commented=cursor.getInt(cursor.getColumnIndex("commented"))==1?1:0;
    		int likes=cursor.getInt(cursor.getColumnIndex("like_count"));
    		int comments=cursor.getInt(cursor.getColumnIndex("comment_count"));
    		
    		
    		
    		if(liked==1){
    			showLikeActive(likeButton);
    		}else{
    			showLikeIdle(likeButton);
    		}
    		
    		// The comment button in the header is hidden for cards without a comment post; this
    		// runs a further provider query on each call.
    		if(!hasCommentPost(cardId)){
    			commentButton.setVisibility(View.GONE);
    		}
    		
    		if(commented==1){
    			showCommentActive(commentButton);
    		}else{
    			showCommentIdle(commentButton);
    		}
    		
    		if(topCommentButton!=null){
    			if(commented==1){
    				showCommentActive(topCommentButton);
    			}else{
    				showCommentIdle(topCommentButton);
    			}
    		}
    		
    		
    		showLikeCount(likeButton, likes);
    		showCommentCount(commentButton, comments);
    		if(topCommentButton!=null){
    			showCommentCount(topCommentButton, comments);
    		}
    		
    		String iUrl=imageUrl+";";
    		// Only a non-null URL longer than two characters counts as an image. Anything shorter
    		// hides the image view and removes its click listener.
    		if(imageUrl!=null&&!imageUrl.isEmpty()&&imageUrl.length()>2){
    			// buildImageUrl adds the token, uuid and screen density; the click listener
    			// receives that full URL.
    			imageUrl=buildImageUrl(imageUrl);
    			iUrl=imageUrl+";";
    			imageLoader.loadImage(imageUrl, mainImage, getResources().getDrawable(R.drawable.ic_cover_waiting),600, 600);
    			mainImage.setOnClickListener(new CommentMainImageClickListener(this, link, imageUrl, this));
    			
    		}else{
    			mainImage.setOnClickListener(null);
    			mainImage.setVisibility(View.GONE);
        	}
    		imageLoader.loadImage(iconUrl, iconView, getResources().getDrawable(
	                R.drawable.app_comment_active),0,0);
    		}
    	
    	// First call only: loader 1 starts on the first page, and the header is added before
    	// setAdapter, which older platform versions require.
    	if(populList){
	        Bundle args=new Bundle();
	        args.putString(PARAM_POST_ID, postId);
	        args.putLong("to",0L);
	        
	    	getSupportLoaderManager().initLoader(1, args, this);
    		if(this.headerView!=null){
        		feedList.removeHeaderView(this.headerView);
        	}
        	this.headerView=headerView;
			if (cardName != null) {
				TextView titleText = (TextView) headerView.findViewById(R.id.item_feed_title);
				titleText.setText(cardName);
			}
        	feedList.addHeaderView(headerView);

	        feedList.setAdapter(commentAdapter);
	        feedList.setOnItemClickListener(new ImageClickListener(this));
	        feedList.setSelection(0);
			// Long-press selection uses the modal multi-choice mode; its listener is only set on
			// API 11 and up.
			feedList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				feedList.setMultiChoiceModeListener(this);
			}

    	}
    }
    
    /**
     * Each show* helper sets the icon and the selected flag together, so a button's icon and
     * selected state always match.
     */
    public void showLikeIdle(Button button){
    	setButtonIcon(button,ResourcesCompat.getDrawable(getResources(),R.drawable.ic_like_gbutton,null));
    	button.setSelected(false);
    }
    
    public void showLikeActive(Button button){
    	setButtonIcon(button,ResourcesCompat.getDrawable(getResources(),R.drawable.ic_like_cbutton,null));
    	button.setSelected(true);
    }
    
    public void showCommentIdle(Button button){
    	setButtonIcon(button,ResourcesCompat.getDrawable(getResources(),R.drawable.ic_comment_gbutton,null));
    	button.setSelected(false);
    }
    
    public void showCommentActive(Button button){
    	setButtonIcon(button,ResourcesCompat.getDrawable(getResources(),R.drawable.ic_comment_cbutton,null));
    	button.setSelected(true);
    }
    
    void setButtonIcon(Button button, Drawable d){
    	// The drawable goes left of the button text at its intrinsic size, replacing any other
    	// compound drawables.
    	button.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
    }
    
    /**
     * When set, this image wins over tempImagePath at send time and is saved under
     * "currentImageUri".
     */
    protected PhotoDecoder pendingImage=null;
    /**
     * The bitmap is decoded right away on the calling thread, and addImageButton must already be
     * assigned.
     */
    public void setPendingImage(PhotoDecoder photo){
    	this.addImageButton.setImageBitmap(photo.loadBitmap());
    	pendingImage=photo;
    }
    
    final void showLikeCount(Button button, int count){
    	
    	// A count of zero or less leaves the button without text instead of showing a zero.
    	if(count<=0){
    		button.setText("");
    	}else{
    		button.setText(getResources().getQuantityString(R.plurals.like, count, count));
    	}
    }
    
    private void showCommentCount(Button button,int count){
    	
    	if(count<=0){
    		button.setText("");
    	}else{
    		button.setText(getResources().getQuantityString(R.plurals.comment, count, count));
    	}
    }

	/**
	 * File path from the picker's result Uri; it is used for a send only when pendingImage is
	 * null.
	 */
	protected String tempImagePath=null;
	

	
	@Override
	public void onId(long id) {
		Bundle args= new Bundle();
	     args.putString(PARAM_POST_ID, postId);
	     args.putLong("to", id);
		getSupportLoaderManager().restartLoader(1, args, this);
	}
	
	
	

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.delete_menu, menu);
        return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the framework the menu built in onCreateActionMode needs no
		// update.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch(item.getItemId()) {
        case R.id.action_delete:
        	// Finishing the mode triggers onDestroyActionMode, which clears the adapter's
        	// selection.
        	commentAdapter.deleteSelected();
        	mode.finish();
            return true;
       
        default:
            return false;
    }
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		mode.getMenu().toString();
		if(commentAdapter!=null){
			commentAdapter.clearSelection();
		}
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position,
			long id, boolean checked) {
		// A checked item that is not an own comment is unchecked at once. That calls back here
		// with checked false, and the own-comment test then skips deselection.
		if(checked){
        	if(commentAdapter.isOwnComment(position)){
        		commentAdapter.selectItem(position);
        	}else{
        		feedList.setItemChecked(position, false);
        	}
        }else if(commentAdapter.isOwnComment(position)){
        	commentAdapter.deselectItem(position);
        }
	}
	
	
	
	
     private Uri imageUri = null;
	@Override
	public void onTaskCancelled() {
	}

	@Override
	public void onProgress(Bundle b) {
	}

	@Override
	public void onResult(Object o) {
		// The task result must be a Bundle; onPostStatus refreshes the header and comments from
		// the provider.
		onPostStatus((Bundle) o);
	}

	@Override
	public void onWaiting() {
	}

	@Override
	public void onTaskStarted() {
	}

	@Override
	public void onReattached() {
	}
	
	
	
	
	protected void openImagePicker(){
		// The keyboard is hidden before the picker opens.
		InputMethodManager inputMgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(sendButton.getWindowToken(), 0);
		
		Intent i = new Intent(this, PickActivity.class);
		 startActivityForResult(i, ITEM_PICKER);
	}
	
	private boolean hasCommentPost(String cardId){
		ContentResolver cResolve = this.getContentResolver();
		 // Appending "limit 1" to the sort order reads just one card row. has_commentpost counts
		 // as true only when exactly 1; no row or no cursor gives false.
		 Cursor c = cResolve.query(CardProvider.cardsUri, new String[] {"has_commentpost"}, "card_id LIKE ?", new String[]{cardId}, "card_id asc limit 1");
		 boolean hasCommentPost=false;
		 
		 if(c!=null&&c.getCount()>0){
			 c.moveToFirst();
			 if(c.getInt(0)==1){
				 hasCommentPost=true;
			 }
		 }
		 if(c!=null){
			 c.close();
		 }
		 String key=cardId+";"+hasCommentPost;
		 
		 return hasCommentPost;
	}
	
	public void onPostStatus(Bundle args){
		boolean status=args.getBoolean("status");
		populateFeed();
	}

	/**
	 * Example at 480 dpi with token T and uuid U: "img/post/a.jpg" gives baseUrl +
	 * "img/post/480/a.jpg?token=T&uuid=U". "img/x.jpg?time=5" first becomes
	 * "...x.jpg?time=5?token=T...". The second "?" is then turned into "&", and "/480/" is put
	 * before "?time=", giving baseUrl + "img/x.jpg/480/?time=5&token=T&uuid=U".
	 */
	public String buildImageUrl(String imageUrl){
		String urls= ServerUrls.baseUrl+"%s?token=%s&uuid=%s";
		String token=CardRepository.getAccountToken(this);
		String uuid=CardRepository.loadOrCreateUuid(this);

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(metrics);
		int i=metrics.densityDpi;

		// The match is anywhere in the string, not only a whole path segment; the density goes in
		// front of the last segment.
		if(imageUrl.contains("post")){
			String[] latestArray =imageUrl.split("/");
			int pos=latestArray.length-1;
			String val=latestArray[pos];
			val=i+"/"+val;
			latestArray[pos]=val;
			imageUrl=TextUtils.join("/", latestArray);
		}
		String url=String.format(urls, imageUrl,token,uuid);
		if(url.contains("?time=")){url=url.replace("?token=", "&token=");}
		url=url.replace("?time=", "/"+i+"/?time=");

		return url;
	}
}
