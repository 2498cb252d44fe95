/*
 * Robolectric tests for PhotoCardEdit, the editor of photo card 5001. openEditor signs in, taps
 * the card in My cards, opens its home and follows the edit action, which starts the editor for a
 * result. Edits show up at once in the local provider, read through photos() and cardColumn().
 * AppTest.runSync then pushes them, and MycardsTest.serverCard reads the server's copy. Other
 * tests insert card TMP1 straight into the provider, drive PickActivity through results, or swipe
 * list rows with synthetic touch events.
 */
package com.synera.cards.client;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.utils.CardImageStore;
import com.synera.cards.client.view.DragAndSwipeListView;
import com.synera.cards.megold.R;
import com.synera.imagepickercropper.PickActivity;
import com.yalantis.ucrop.UCrop;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoCardEditTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by openEditor or by a test's own sign-in; runSync needs it.
     */
    private Account account;

    /** demo's photo card "Library Card": its home (tapped in My cards), then its edit item. */
    private PhotoCardEdit openEditor() {
        account = MycardsTest.signInMulticard(app, "demo", "demo1234");
        MycardsActivity mycards = MycardsTest.openMycards();
        // The tapped row's intent builds CardHomeActivity, and the edit item must start
        // PhotoCardEdit for a result with code 10220. The editor is built from that intent so it
        // gets the same extras.
        MycardsTest.row(mycards, "Library Card").performClick();
        CardHomeActivity home = Robolectric.buildActivity(CardHomeActivity.class,
                shadowOf(mycards).getNextStartedActivity()).setup().get();
        MycardsTest.idle();
        shadowOf(home).clickMenuItem(R.id.action_edit);
        ShadowActivity.IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PhotoCardEdit.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(10220, edit.requestCode);
        return Robolectric.buildActivity(PhotoCardEdit.class, edit.intent).setup().get();
    }

    /** The card's photos as the editor's list orders them: fid (or file) and default flag. */
    private List<String> photos(String cardId) {
        // Leaves out rows whose status begins with D and orders the rest by img_order. Each row is
        // written as its fid, plus a star when defaultOrder is 1: the card's starting photos read
        // [9001*, 9002].
        List<String> rows = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(CardProvider.imagesUri, new String[]{"fid", "defaultOrder"},
                "card_id = ? and status not like 'D%'", new String[]{cardId}, "img_order asc")) {
            while (c.moveToNext())
                rows.add(c.getString(0) + (c.getInt(1) == 1 ? "*" : ""));
        }
        return rows;
    }

    private File jpeg(String name) throws Exception {
        // A valid 40 by 30 JPEG at quality 90 in the cache dir, so code that decodes or uploads it
        // gets real image data.
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private String cardColumn(String cardId, String column) {
        // Returns the column from the first matching card row, or null when there is none, which
        // the removal tests use to see that a card is gone.
        try (Cursor c = app.getContentResolver().query(CardProvider.cardsUri, new String[]{column},
                "card_id = ?", new String[]{cardId}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Name and category are set only in the UI. After idling, position 2 reads Shopping, and the
     * sync must send name Gym Card and cat_id 2.
     */
    @Test
    public void renameAndCategoryAreSyncedToTheServer() throws Exception {
        PhotoCardEdit edit = openEditor();
        ((EditText) edit.findViewById(R.id.photocard_name)).setText("Gym Card");
        Spinner category = edit.findViewById(R.id.photocard_type);
        category.setSelection(2);
        MycardsTest.idle();
        assertEquals("Shopping", category.getSelectedItem());

        AppTest.runSync(app, account);
        JSONObject card = MycardsTest.serverCard("5001");
        assertEquals("Gym Card", card.getString("name"));
        assertEquals("2", card.getString("cat_id"));
    }

    @Test
    public void aPickedPhotoIsAddedAndUploaded() throws Exception {
        PhotoCardEdit edit = openEditor();
        shadowOf(edit).clickMenuItem(R.id.action_add_photo);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(PickActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(300, pick.requestCode);
        shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        PickActivity picker = Robolectric.buildActivity(PickActivity.class, pick.intent).setup().get();
        Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
        Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        // The picked image then goes through UCrop's screen, which cannot start in this build
        // (ucrop 2.2.0 is built on the support library); PickActivity returns the crop as data.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg("cropped.jpg"))));
        assertEquals(3, ((DragAndSwipeListView) edit.findViewById(R.id.lv_images)).getAdapter().getCount());

        AppTest.runSync(app, account);
        JSONArray images = MycardsTest.serverCard("5001").getJSONArray("images");
        assertEquals(3, images.length());
        // The photo's row now stands for the server's image (its local file is gone).
        assertEquals(Arrays.asList("9001*", "9002", images.getJSONObject(2).getString("fid")), photos("5001"));
    }

    /**
     * A picker built without an intent starts its chooser once, and after recreate it must not
     * start a second one. A crop error result must finish it with RESULT_CANCELED, so no photo is
     * returned.
     */
    @Test
    public void thePickerRecreatedOpensNoSecondChooserAndACropErrorReturnsNoPhoto() {
        shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<PickActivity> picking = Robolectric.buildActivity(PickActivity.class).setup();
        assertNotNull(shadowOf(picking.get()).getNextStartedActivityForResult());
        PickActivity picker = picking.recreate().get();
        assertNull(shadowOf(picker).getNextStartedActivityForResult());

        picker.onActivityResult(UCrop.REQUEST_CROP, UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, new Throwable("no space")));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    /**
     * moveItem(0, 1) swaps the two rows in the provider while the star stays with 9001. The
     * default button on the new first row moves the star to 9002 and sets thumb_id to that image's
     * crop path.
     */
    @Test
    public void dragReordersAndTheDefaultButtonSetsTheCardsImage() {
        PhotoCardEdit edit = openEditor();
        assertEquals(Arrays.asList("9001*", "9002"), photos("5001"));
        DragAndSwipeListView list = edit.findViewById(R.id.lv_images);
        list.moveItem(0, 1);
        assertEquals(Arrays.asList("9002", "9001*"), photos("5001"));

        list.getChildAt(0).findViewById(R.id.bt_default).performClick();
        assertEquals(Arrays.asList("9002*", "9001"), photos("5001"));
        assertEquals("client/getphotocardimg/9002/crop", cardColumn("5001", "thumb_id"));
    }

    /**
     * After the removal is confirmed the editor must finish. The card must be gone from the
     * server, from the local cards and from the undeleted photos, and the result must be RESULT_OK
     * with finish=true.
     */
    @Test
    public void removingAServerCardDeletesItThereAndHere() throws Exception {
        PhotoCardEdit edit = openEditor();
        shadowOf(edit).clickMenuItem(R.id.action_remove_card);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTest.waitUntil(edit::isFinishing);

        assertNull(MycardsTest.serverCard("5001"));
        assertNull(cardColumn("5001", "name"));
        assertEquals(Arrays.asList(), photos("5001"));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(true, shadowOf(edit).getResultIntent().getBooleanExtra("finish", false));
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing()); // the "removing" progress
    }

    /**
     * cat_id 5 matches no spinner entry, yet the editor must open with the spinner at position 0.
     */
    @Test
    public void aCardOfAnUnknownCategoryOpensInTheEditor() {
        MycardsTest.signInMulticard(app, "demo", "demo1234");
        MycardsTest.openMycards();
        ContentValues card = new ContentValues();
        card.put("card_id", "TMP1");
        card.put("name", "Receipt");
        card.put("cat_id", "5"); // none of the server's four categories
        app.getContentResolver().insert(CardProvider.cardsUri, card);
        PhotoCardEdit edit = Robolectric.buildActivity(PhotoCardEdit.class,
                new Intent(app, PhotoCardEdit.class).putExtra("card_id", "TMP1")).setup().get();
        MycardsTest.idle();
        assertEquals(0, ((Spinner) edit.findViewById(R.id.photocard_type)).getSelectedItemPosition());
    }

    /**
     * Swiping the second row must drop 9002 from the provider and the adapter at once and show an
     * undo popup; undo restores it and closes the popup. Swiping the first row, then going back
     * and syncing, must leave the server only 9002.
     */
    @Test
    public void aSwipedPhotoIsRemovedUnlessUndoneAndTheSyncDropsIt() throws Exception {
        PhotoCardEdit edit = openEditor();
        DragAndSwipeListView list = edit.findViewById(R.id.lv_images);
        swipe(list, list.getChildAt(1));
        assertEquals(Arrays.asList("9001*"), photos("5001"));
        assertEquals(1, list.getAdapter().getCount());

        PopupWindow undo = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(undo.isShowing());
        undo.getContentView().findViewById(R.id.undo).performClick();
        assertEquals(Arrays.asList("9001*", "9002"), photos("5001"));
        assertFalse(undo.isShowing());

        swipe(list, list.getChildAt(0));
        edit.onBackPressed();
        AppTest.runSync(app, account);
        JSONArray images = MycardsTest.serverCard("5001").getJSONArray("images");
        assertEquals(1, images.length());
        assertEquals("9002", images.getJSONObject(0).getString("fid"));
    }

    /**
     * TMP1 is inserted with one local image. Removing it must finish the editor after an idle,
     * clear its card row and photos, and return finish=true.
     */
    @Test
    public void removingANewUnsavedCardDeletesItOnlyHere() throws Exception {
        account = MycardsTest.signInMulticard(app, "demo", "demo1234");
        MycardsTest.openMycards();
        ContentValues card = new ContentValues();
        card.put("card_id", "TMP1");
        card.put("name", "Receipt");
        card.put("cat_id", "8");
        app.getContentResolver().insert(CardProvider.cardsUri, card);
        new CardImageStore(app, "TMP1").addImage(jpeg("receipt.jpg").getPath());
        PhotoCardEdit edit = Robolectric.buildActivity(PhotoCardEdit.class,
                new Intent(app, PhotoCardEdit.class).putExtra("card_id", "TMP1")).setup().get();
        assertEquals(1, photos("TMP1").size());

        shadowOf(edit).clickMenuItem(R.id.action_remove_card);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MycardsTest.idle();
        assertTrue(edit.isFinishing());
        assertNull(cardColumn("TMP1", "name"));
        assertEquals(Arrays.asList(), photos("TMP1"));
        assertEquals(true, shadowOf(edit).getResultIntent().getBooleanExtra("finish", false));
    }

    /** A finger across the row, left to right, then the slide and collapse animations. */
    private static void swipe(View list, View row) {
        // Starts 10 px from the row's left edge at its vertical centre, in screen coordinates. Ten
        // moves step 8% of the list width every 20 ms: at 400 px wide that is 32 px up to 320 px
        // at 200 ms. The up event at 220 ms lands at 80% of the width. Idling 2 seconds lets the
        // slide and collapse animations end.
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        float y = at[1] + row.getHeight() / 2f, x = at[0] + 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + i * list.getWidth() * 0.08f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + list.getWidth() * 0.8f, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
