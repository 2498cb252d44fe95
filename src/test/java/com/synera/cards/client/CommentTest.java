/*
 * Tests the comment screen of a feed post and the notes tab of a photo card against the test
 * server. The helpers are built on FeedTest and AppTest and are shared: openComments reaches
 * TestCommentActivity through the feed tab's comment button, shown reads what the list renders,
 * serverComments fetches the server's copy through v2_get_post_comments, and send types and
 * submits a comment. Each post test starts from openComments on post 111 and compares the screen
 * with the server. The notes test instead uses InformationTest's multi-card setup and card home's
 * notes tab.
 */
package com.synera.cards.client;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.adapters.CouponCursorAdapter;
import com.synera.cards.megold.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A post's comments (TestCommentActivity) and the photo card's notes tab (CommentFragment). */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {
    /** Opens the post's comments from its comment button on the feed tab. */
    static TestCommentActivity openComments(String feedId) {
        // A one-element array lets FeedTest.openFeed hand back the CardHomeActivity it built as
        // well as the list it returns.
        CardHomeActivity[] home = new CardHomeActivity[1];
        RecyclerView list = FeedTest.openFeed(home);
        // The comment screen is built from the intent the tap really started, so it gets the
        // extras the app sets.
        Intent intent = FeedTest.tap(home[0], FeedTest.row(list, feedId).findViewById(R.id.feed_comment_button));
        TestCommentActivity activity = Robolectric.buildActivity(TestCommentActivity.class, intent).setup().get();
        // Waits for the first load, so callers can read rows at once.
        AppTest.waitUntil(() -> activity.commentAdapter.getCount() > 0);
        return activity;
    }

    /** The comment texts the list shows, newest first (binding the last row asks for older ones). */
    static List<String> shown(TestCommentActivity activity) {
        android.widget.ListAdapter adapter = activity.feedList.getAdapter();
        List<String> texts = new ArrayList<>();
        // Starts after the header rows, where the post itself sits, so only comment rows are read.
        for (int i = activity.feedList.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, activity.feedList);
            texts.add(((TextView) row.findViewById(R.id.post_comment)).getText().toString());
        }
        return texts;
    }

    /** The comments the server holds for the post. */
    static JSONArray serverComments(String feedId) {
        // Checked JSON errors are wrapped so the helper can be used inside waitUntil lambdas and
        // tests without a throws clause.
        try {
            return FeedTest.server("v2_get_post_comments", "pid=" + feedId).getJSONArray("comments");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void send(TestCommentActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.msg_comment_text)).setText(text);
        // The send button must be enabled once the text is set, so the test fails here rather than
        // clicking a disabled button to no effect.
        assertTrue(activity.sendButton.isEnabled());
        activity.sendButton.performClick();
        EditText input = activity.findViewById(R.id.msg_comment_text);
        // The new row and the cleared input box together show that the send round trip finished.
        AppTest.waitUntil(() -> shown(activity).contains(text) && input.length() == 0);
    }

    @Test
    public void commentsOfAPostAreListedAndSent() throws Exception {
        TestCommentActivity activity = openComments("111");
        assertEquals("Congratulations", shown(activity).get(0));
        send(activity, "Lovely colour");
        // Index 0 on the server is also the newest comment.
        assertEquals("Lovely colour", serverComments("111").getJSONObject(0).optString("comment"));
    }

    @Test
    public void commentWithAnImage() throws Exception {
        TestCommentActivity activity = openComments("111");
        // The image button starts a picker, and the picked photo comes back through receiveResult
        // as a file URI.
        activity.findViewById(R.id.msg_add_image).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        File photo = new File(activity.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40x30 JPEG is written so the app has an actual image to read and upload.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        send(activity, "Our table");
        // The length check only proves that the server stored some image value with the comment.
        assertTrue(serverComments("111").getJSONObject(0).optString("image").length() > 8);
        // The first row after the headers is the newest comment, which is the one just sent.
        View row = activity.feedList.getAdapter().getView(activity.feedList.getHeaderViewsCount(), null, activity.feedList);
        assertEquals(View.VISIBLE, row.findViewById(R.id.post_image).getVisibility());
    }

    @Test
    public void ownCommentsAreDeletedOthersStay() throws Exception {
        TestCommentActivity activity = openComments("111");
        send(activity, "Typo here");
        // newest first: 1 = own comment, 2 = alice's
        activity.feedList.setItemChecked(2, true);
        // Checking another user's comment does not stick, so only the user's own comments can be
        // selected.
        assertFalse(activity.feedList.isItemChecked(2));
        activity.feedList.setItemChecked(1, true);
        // The list keeps its action mode in the private field mChoiceActionMode, and
        // onActionItemClicked needs that mode object.
        android.view.ActionMode mode = ReflectionHelpers.getField(activity.feedList, "mChoiceActionMode");
        activity.onActionItemClicked(mode, new RoboMenuItem(R.id.action_delete));
        // Deletion finishes asynchronously, so the test waits until the server holds a single
        // comment.
        AppTest.waitUntil(() -> serverComments("111").length() == 1);
        assertEquals("Congratulations", serverComments("111").getJSONObject(0).getString("comment"));
        assertEquals(List.of("Congratulations"), shown(activity));
    }

    @Test
    public void likeThePostFromItsComments() throws Exception {
        TestCommentActivity activity = openComments("111");
        TextView like = activity.headerView.findViewById(R.id.feed_like_button);
        like.performClick();
        assertTrue(like.isSelected());
        // The shown count already reads 13 right after the click, before the server answers; the
        // wait below then checks that the server's like_count agrees.
        assertTrue(like.getText().toString().contains("13"));
        AppTest.waitUntil(() -> {
            try {
                return FeedTest.server("v2_get_post_comments", "pid=111").getInt("like_count") == 13;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void notesTabPostsANote() {
        InformationTest.multiCard();
        AppTest.signIn(InformationTest.app(), "demo", "demo1234");
        InformationTest.api().syncCards(); // the card list sync brings the photo card
        Intent intent = new Intent(InformationTest.app(), CardHomeActivity.class).putExtra("card_id", "5001");
        CardHomeActivity home = Robolectric.buildActivity(CardHomeActivity.class, intent).setup().get();
        // The input only exists once the card's notes tab is built, which happens after an
        // asynchronous load.
        AppTest.waitUntil(() -> home.findViewById(R.id.comment_input) != null);
        ((EditText) home.findViewById(R.id.comment_input)).setText("Return the books by Friday");
        home.findViewById(R.id.comment_send).performClick();
        RecyclerView list = home.findViewById(R.id.feedlist);
        AppTest.waitUntil(() -> {
            try {
                // getItem(0) throws while the adapter has no rows yet, which is treated as not
                // ready.
                return ((CouponCursorAdapter) list.getAdapter()).getItem(0) != null;
            } catch (RuntimeException empty) {
                return false;
            }
        });
        // The list is laid out so that position 0 has a view holder to read.
        FeedTest.layoutAll(list);
        TextView detail = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_feed_detail);
        assertEquals("Return the books by Friday", detail.getText().toString());
        // After posting, the input box is cleared.
        assertEquals("", ((EditText) home.findViewById(R.id.comment_input)).getText().toString());
    }
}
