/*
 * Edits one photo card: its name, its category and its ordered list of photos, all stored through
 * CardProvider content URIs. onCreate reads card_id from the intent or saved state, loads the name
 * and category from the cards table, and wires a drag-sortable, swipe-to-dismiss list to
 * PhotoCardAdapter. On a fresh start with no photos it opens the picker at once. Picked images are
 * decoded, re-saved as JPEG files in the external cache and added to the adapter. Name and
 * category edits update the card row with status U and broadcast the update-card action. Ids
 * starting with TMP mark unsaved cards, which decides whether leaving or removing asks the user
 * first.
 */
package com.synera.cards.client;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.facebook.appevents.AppEventsLogger;
import com.synera.cards.client.adapters.CategorySpinnerAdapter;
import com.synera.cards.client.adapters.PhotoCardAdapter;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.tasks.DeleteCardListener;
import com.synera.cards.client.tasks.TaskCallback;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.PhotoDecoder;
import com.synera.cards.client.view.DragAndSwipeListView;
import com.synera.cards.megold.R;
import com.synera.imagepickercropper.PickActivity;
import com.mobeta.android.dslv.DragSortController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PhotoCardEdit extends AppCompatActivity implements
		TaskCallback,
		DeleteCardListener {
	/**
	 * Static path of the last picked image copy; saved and restored with the instance state under
	 * the tmpfile key.
	 */
	private static String tmpFilePath;
	PhotoCardAdapter photoAdapter;
	/**
	 * Key of the card in the cards and images tables. It must be non-null once onCreate has run,
	 * since several methods call startsWith on it.
	 */
	String cardId = null;
	CategorySpinnerAdapter typeAdapter;
	MenuItem removeMenuItem;
	/**
	 * Dismissed in onSubscribeFinished when it has been set.
	 */
	ProgressDialog removeProgress;
	Context context;

	/**
	 * Static, so it is shared by every instance and outlives a single activity; onCreate sets it
	 * and onDestroy resets it to null.
	 */
	private static String currentCardId;
	public static void setCurrentCardId(String id){
		currentCardId = id;
	}
	public static String getCurrentCardId(){
		return currentCardId;
	}

	private DragAndSwipeListView listView;
	private Spinner typeSpinner;
	EditText nameEdit;
	private TextWatcher nameWatcher;

	private AdapterView.OnItemSelectedListener typeSelectedListener;

	/**
	 * Drop and remove handlers for the photo list, created with the field initializers and each
	 * given this activity.
	 */
	private com.mobeta.android.dslv.DragSortListView.DropListener dragListener = new PhotoCardEditDragListener(this);

	private com.mobeta.android.dslv.DragSortListView.RemoveListener removeListener = new PhotoCardEditDragRemoveListener(this);

	private void confirmRemoveCard() {
		// If this is a completely new card and nothing is added to it then delete without
		// asking.
		if (this.cardId.startsWith("TMP") && photoAdapter.getCount() == 0) {
			photoAdapter.deleteCard();
			CardUtils.sendBroadcast(context, context.getResources().getString(R.string.action_update_card));
			finishWithResult(true);
		} else {
			// For a saved card or one with photos, the Yes button's PhotoCardEditRemoveListener
			// does the removal and No only closes the dialog.
			new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.activity_photocard_edit_alert_confirm_remove_card))
			.setMessage(getResources().getString(R.string.activity_photocard_edit_alert_confirm_remove_card_msg))
			.setPositiveButton(getResources().getString(R.string.yes), new PhotoCardEditRemoveListener(this))
			.setNegativeButton(getResources().getString(R.string.no), null)
			.show();
		}
	}

	final void pickPhoto() {
		// Caps a card at 50 photos; the same number is formatted into the alert message.
		if (photoAdapter.getCount() >= 50) {
			// show alert that max photos per card is reached
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.activity_photocard_edit_reach_max_title));
			builder.setMessage(String.format(getResources().getString(R.string.activity_photocard_edit_reach_max_msg),
					String.valueOf(50)));
			builder.setPositiveButton(getResources().getString(R.string.ok),
					new PhotoCardEditNoOpListener(this));
			builder.show();
		} else {
			Intent picker = new Intent(PhotoCardEdit.this, PickActivity.class);
			// Request code 300 is what onActivityResult matches to handle the picked image.
			startActivityForResult(picker, 300);
		}
	}

	/**
	 * Delete the temporary card and close this screen.
	 * No confirmation is asked.
	 */
	final void discardTempCard() {
		photoAdapter.deleteCard();
		// Broadcasts the update-card action before finishing with deleted set to true.
		CardUtils.sendBroadcast(context, context.getResources().getString(R.string.action_update_card));
		finishWithResult(true);
	}

	final void updateAddPhotoButton() {
		Button btAddPhoto = (Button) findViewById(R.id.bt_add_photo);
		// The add button shows only while the card has no photos. Its listener is dropped when the
		// button is hidden and re-created when it is shown.
		if (photoAdapter.getCount() > 0) {
			btAddPhoto.setVisibility(View.GONE);
			btAddPhoto.setOnClickListener(null);
		} else {
			btAddPhoto.setVisibility(View.VISIBLE);
			btAddPhoto.setOnClickListener(new PhotoCardEditClickListener(this));
		}
	}

	private void updateDiscardIcon() {
		// Called from both onCreate and onCreateOptionsMenu, so the icon gets set whichever of the
		// menu item and the list view exists last.
		if (removeMenuItem != null && listView != null) {
			// When removing temporary card only allow to remove by discarding the card.
			if (cardId.startsWith("TMP") && this.listView.getCount() == 0)
				removeMenuItem.setIcon(R.drawable.ic_action_discard);
		}
	}

	public void saveTitle(String name) {
		// A null or empty name is stored as the localized untitled name; onCreate later shows that
		// name as an empty field.
		if (name == null || name.length() < 1) {
			name = getResources().getString(R.string.activity_photocard_edit_untitled_card_name);
		}
		ContentResolver contentResolver = getContentResolver();

		ContentValues values = new ContentValues();
		getSupportActionBar().setTitle(name);
		values.put("name", name);
		// Also sets status to U, as saveCategory does; the card is matched by card_id with like.
		values.put("status", "U");
		contentResolver.update(CardProvider.cardsUri, values, "card_id like ?", new String[] { cardId });
		// Notifies observers of the cards URI, then broadcasts the update-card action.
		contentResolver.notifyChange(CardProvider.cardsUri, null);
		CardUtils.sendBroadcast(context, context.getResources().getString(R.string.action_update_card));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Pick image
		if (requestCode == 300 && data != null) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();

				Context context = getApplicationContext();
				String filePath = null;
				// Copies the picked content into a timestamp-named file in the external cache, so
				// the adapter receives a file path rather than a content URI.
				String fileName = PhotoDecoder.createTimestampFileName(context);
				try {
					InputStream in = context.getContentResolver().openInputStream(uri);
					Bitmap bitmap;
					try {
						// decodeStream returns null for data it cannot decode. The compress call
						// below then throws inside this try, and the catch leaves filePath null.
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						if (in != null)
							in.close();
					}

					File file = new File(context.getExternalCacheDir(), fileName);
					file.createNewFile();
					FileOutputStream fos = new FileOutputStream(file);
					try {
						// Re-encodes at JPEG quality 100; the finally block closes the stream even
						// if compress throws.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.flush();
					} finally {
						fos.close();
					}
					bitmap.recycle();

					filePath = file.getAbsolutePath();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any failure above leaves filePath null, so no photo is added.
				if (filePath == null) {
					return;
				}

				tmpFilePath = filePath;
				String path = tmpFilePath;
				// Adds the file to the card, refreshes the list and broadcasts the update-card
				// action.
				photoAdapter.addCard(path);
				photoAdapter.notifyDataSetChanged();
				CardUtils.sendBroadcast(this.context, this.context.getResources().getString(R.string.action_update_card));
			}
		}

	}

	@Override
	public void onBackPressed() {
		handleBack(false);
		// Plays the slide-back transition after handleBack, which may either finish the screen or
		// show a dialog.
		overridePendingTransition(R.anim.left_to_right_re, R.anim.left_to_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_photo_card_edit);
		context = this;

		// A null bundle means a fresh start. Only then is card_id read from the intent, and only
		// then may the picker open automatically.
		boolean emptyInstance = savedInstanceState == null;
		// If re-loading instance
		if (emptyInstance) {
			Intent intent = getIntent();
			cardId = intent.getStringExtra("card_id");

		} else {
			cardId = savedInstanceState.getString("card_id");
			// A restore also brings back the last picked file path.
			tmpFilePath = savedInstanceState.getString("tmpfile");
		}

		setCurrentCardId(cardId);

		// Set the title (retrieved from DB)
		// (Member variable cardId must exist)
		ActionBar actionBar = getSupportActionBar();
		String title = getCardName();
		if (title == null || title.contentEquals("")) {
			title = getResources().getString(R.string.activity_photocard_edit_untitled_card_name);
		}
		actionBar.setTitle(title);

		typeSpinner = (Spinner) findViewById(R.id.photocard_type);

		nameEdit = (EditText) findViewById(R.id.photocard_name);

		listView = (DragAndSwipeListView) findViewById(R.id.lv_images);

		nameWatcher = new PhotoCardEditNameWatcher(this);

		// Set the name (retrieved from DB)
		String name = getCardName();
		// Both a missing name and the untitled placeholder are shown as an empty field.
		if (name == null) {
			name = "";
		} else if (name.contentEquals(getResources().getString(R.string.activity_photocard_edit_untitled_card_name))) {
			name = "";
		}
		nameEdit.setText(name);
		// The watcher is attached after setText, so loading the stored name does not trigger it.
		nameEdit.addTextChangedListener(nameWatcher);

		typeAdapter = new CategorySpinnerAdapter(this, false);
		typeSpinner.setAdapter(typeAdapter);
		// Selects the spinner entry for the stored cat_id before the selection listener is
		// attached.
		typeSpinner.setSelection(typeAdapter.findPosition(getCardColumn("cat_id")));
		typeSelectedListener = new PhotoCardEditItemSelectedListener(this);

		typeSpinner.setOnItemSelectedListener(typeSelectedListener);

		photoAdapter = new PhotoCardAdapter(this, cardId);

		// The drag handle is the iv_avatar view. Removal through the controller is turned off,
		// sorting is on, and a drag starts on a drag gesture.
		DragSortController controller = new DragSortController(listView,
				0, 0, 1, 0, 0);
		controller.setDragHandleId(R.id.iv_avatar);
		controller.setRemoveEnabled(false);
		controller.setSortEnabled(true);
		controller.setDragInitMode(DragSortController.ON_DRAG);

		listView.setFloatViewManager(controller);
		listView.setOnTouchListener(controller);
		listView.setAdapter(photoAdapter);
		listView.setDragEnabled(true);

		listView.setDropListener(dragListener);
		listView.setRemoveListener(removeListener);
		// Swipes go to PhotoCardSwipeFactory through swipe-to-dismiss, in both directions on the
		// swipe_layout view, with a single undo popup.
		listView.setOnDismissCallback(new PhotoCardSwipeFactory(this));
		listView.enableSwipeToDismiss();

		listView.setUndoStyle(DragAndSwipeListView.UndoStyle.SINGLE_POPUP);
		listView.setSwipeDirection(DragAndSwipeListView.SwipeDirection.BOTH);
		listView.setSwipeViewId(R.id.swipe_layout);

		// no photos added yet
		if (photoAdapter.getCount() == 0 && emptyInstance) {
			// Only on a fresh start, so recreating the screen with no photos does not reopen the
			// picker.
			pickPhoto();
		}

		updateDiscardIcon();
		updateAddPhotoButton();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_photo_card, menu);
		// Kept so updateDiscardIcon can change the remove item's icon.
		removeMenuItem = menu.findItem(R.id.action_remove_card);

		// The home button shows a checkmark and is routed to onBackPressed in
		// onOptionsItemSelected.
		getSupportActionBar().setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_checkmark);
		updateDiscardIcon();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		// Clears the shared static id when this screen is destroyed.
		PhotoCardEdit.setCurrentCardId(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key calls handleBack(true), so a new card with photos gets the save-or-discard
		// dialog; onBackPressed passes false. The method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack(true);
		}

		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.action_add_photo:
				pickPhoto();
				break;

			case R.id.action_remove_card:
				confirmRemoveCard();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this, getString(R.string.facebook_adid));
		updateAddPhotoButton();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Both values are optional in the bundle; onCreate reads them back with getString, which
		// gives null when a key is absent.
		if (cardId != null)
			outState.putString("card_id", cardId);
		if (tmpFilePath != null)
			outState.putString("tmpfile", tmpFilePath);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Handle back navigation. If the card has photos: a new card asks
	 * whether to save or discard when addCheck is set, otherwise the screen
	 * is closed. If the card has no photos: a new card is discarded, a saved
	 * card is offered for removal. NOTE: Check for new card is done by
	 * checking if the cardId starts with "TMP"
	 * 
	 * @param addCheck
	 *            Whether or not to ask the user before leaving a new card
	 *            that has photos
	 */
	private void handleBack(boolean addCheck) {
		if (photoAdapter.getCount() > 0) {
			if (cardId.startsWith("TMP") && addCheck) {
				// warn user that card is unsaved
				new AlertDialog.Builder(this)
						.setMessage(
								getResources().getString(R.string.activity_photocard_save_card_alert)).setPositiveButton(
								getResources().getString(R.string.save), new PhotoCardEditConfirmListener(this))
						.setNeutralButton(getResources().getString(R.string.discard), new PhotoCardEditDialogListener(this))
						.setNegativeButton(getResources().getString(R.string.cancel), null).show();
			} else {
				finishWithResult(false);
			}
		} else {
			if (cardId.startsWith("TMP")) {
				// remove card because it's not been saved yet
				discardTempCard();
			} else {
				// ask before removing the saved card
				confirmRemoveCard();
			}
		}
	}

	@Override
	public void onCardDeleted(String cardId) {
		// Deletes the card row and every image row with this card_id, each matched with like, then
		// finishes with deleted set to true.
		getContentResolver().delete(CardProvider.cardsUri, " card_id like ?", new String[] { cardId });
		getContentResolver().delete(CardProvider.imagesUri, " card_id like ?", new String[] { cardId });
		finishWithResult(true);

	}

	/**
	 * Returns the named column of the first matching card row, or null when no row matches.
	 */
	protected String getCardColumn(String column) {
		Cursor cursor = getContentResolver().query(CardProvider.cardsUri, new String[] { column }, "card_id LIKE ?",
				new String[] { cardId }, null);
		String result = null;
		if (cursor != null && cursor.moveToNext())
			result = cursor.getString(cursor.getColumnIndex(column));

		cursor.close();
		return result;
	}

	@Override
	public void onResult(Object resultData) {
		handleResult((Bundle) resultData);
	}

	void finishWithResult(boolean deleted) {
		Bundle conData = new Bundle();
		// The caller receives RESULT_OK, and the finish extra tells it whether the card was
		// deleted.
		conData.putBoolean("finish", deleted);

		Intent intent = new Intent();
		intent.putExtras(conData);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Stores the category display name and id together with status U, then notifies observers and
	 * broadcasts the update-card action, as saveTitle does.
	 */
	public void saveCategory(String displayName, String catId){
		ContentResolver contentResolver = getContentResolver();

		ContentValues values = new ContentValues();
		values.put("category", displayName);
		values.put("cat_id", catId);
		values.put("status", "U");
		contentResolver.update(CardProvider.cardsUri, values, "card_id like ?", new String[] { cardId });
		contentResolver.notifyChange(CardProvider.cardsUri, null);
		CardUtils.sendBroadcast(context, context.getResources().getString(R.string.action_update_card));
	}

	private String getCardName() {
		return getCardColumn("name");
	}

	/**
	 * These task callbacks, like handleResult, do nothing; only onSubscribeFinished acts.
	 */
	@Override
	public void onWaiting() {
	}

	@Override
	public void onTaskStarted() {
	}

	@Override
	public void onProgress(Bundle progress) {
	}

	@Override
	public void onTaskCancelled() {
	}

	public void handleResult(Bundle resultData) {
	}

	@Override
	public void onSubscribeStarted() {
	}

	@Override
	public void onReattached() {
	}

	@Override
	public void onSubscribeFinished() {
		if (removeProgress != null) {
			removeProgress.dismiss();
		}
	}

}
