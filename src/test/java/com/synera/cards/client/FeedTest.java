/*
 * Tests the feed tab of card OL1, opened through InformationTest.openCard on tab 1. openFeed waits
 * for the first page of 10 posts, and row lays the list out fully and finds a post's view by feed
 * id through the adapter. The tests check paging to a second page, liking and unliking a post
 * (also polled on the server), the comment and share intents, and which screen each kind of row
 * opens. The server helper posts a form directly to the test server to read its stored state.
 */
package com.synera.cards.client;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.adapters.CouponCursorAdapter;
import com.synera.cards.megold.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feed tab (CardFeedFragment) of Coffee Corner: posts from /v2_get_feeds, likes, comments, shares, row taps. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /** A stand-in server answer, read directly (what the server holds). */
    static JSONObject server(String api, String form) throws Exception {
        // The URL is built from the server's base URL plus "clientjson/" and the API name, the
        // same prefix ServerUrls.clientJsonUrl uses.
        HttpURLConnection http = (HttpURLConnection) new URL(TestApp.server.baseUrl() + "clientjson/" + api).openConnection();
        // setDoOutput turns the request into a POST, and the form is a URL-encoded body such as
        // "pid=111".
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream sends the request, and the whole reply is parsed as a single
        // JSON object.
        try (InputStream in = http.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static RecyclerView openFeed(CardHomeActivity[] home) {
        // The one-element array works as an out-parameter, so callers also get the
        // CardHomeActivity to read started intents from.
        home[0] = InformationTest.openCard("OL1", 1, R.id.feedlist);
        RecyclerView list = home[0].findViewById(R.id.feedlist);
        AppTest.waitUntil(() -> list.getAdapter().getItemCount() >= 10);
        return list;
    }

    /** Lays the list out tall enough to bind every row. */
    static void layoutAll(RecyclerView list) {
        // A 720 by 40000 exact layout is tall enough for every row to be laid out and bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 40000);
    }

    static View row(RecyclerView list, String feedId) {
        layoutAll(list);
        CouponCursorAdapter adapter = (CouponCursorAdapter) list.getAdapter();
        for (int pos = 0; pos < adapter.getItemCount(); pos++) {
            // Calling equals on feedId means a null item is skipped instead of throwing.
            if (feedId.equals(adapter.getItem(pos))) {
                // findViewHolderForAdapterPosition finds the holder only because layoutAll has
                // just bound every row.
                return list.findViewHolderForAdapterPosition(pos).itemView;
            }
        }
        throw new AssertionError("no row " + feedId);
    }

    static Intent tap(CardHomeActivity home, View view) {
        view.performClick();
        // This reads the next started intent, which may be null if the click started nothing.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void feedTabPagesThroughTheCardsPosts() {
        CardHomeActivity[] home = new CardHomeActivity[1];
        RecyclerView list = openFeed(home);
        assertEquals(10, list.getAdapter().getItemCount());
        View post = row(list, "111");
        assertEquals("Thank you for 1,000 members!", ((TextView) post.findViewById(R.id.item_feed_detail)).getText().toString());
        assertTrue(((TextView) post.findViewById(R.id.feed_like_button)).getText().toString().contains("12"));
        // binding the last row asks for the next page; a short page ends the paging
        layoutAll(list);
        // The total of 19 is the first 10 posts plus a second page of 9. Because 9 is fewer than
        // 10, no third page is requested.
        AppTest.waitUntil(() -> list.getAdapter().getItemCount() == 19);
        // Post 101 only exists once the second page has loaded.
        row(list, "101");
    }

    @Test
    public void likeAndUnlikeAPost() throws Exception {
        CardHomeActivity[] home = new CardHomeActivity[1];
        RecyclerView list = openFeed(home);
        TextView like = row(list, "111").findViewById(R.id.feed_like_button);
        // The button updates at once, becoming selected and showing 13, before the server
        // confirms.
        like.performClick();
        assertTrue(like.isSelected());
        assertTrue(like.getText().toString().contains("13"));
        // The server is updated asynchronously, so the test polls it. Checked exceptions are
        // wrapped because the lambda cannot throw them.
        AppTest.waitUntil(() -> {
            try {
                return server("v2_get_post_comments", "pid=111").getInt("like_count") == 13;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The row is looked up again because rebinding may have given the post a different view.
        like = row(list, "111").findViewById(R.id.feed_like_button);
        like.performClick();
        assertFalse(like.isSelected());
        assertTrue(like.getText().toString().contains("12"));
        AppTest.waitUntil(() -> {
            try {
                return server("v2_get_post_comments", "pid=111").getInt("like_count") == 12;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void commentAndShareButtonsOfAPost() {
        CardHomeActivity[] home = new CardHomeActivity[1];
        RecyclerView list = openFeed(home);
        Intent comment = tap(home[0], row(list, "111").findViewById(R.id.feed_comment_button));
        assertEquals(TestCommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("111", comment.getStringExtra("pid"));
        assertEquals("OL1", comment.getStringExtra("cardid"));
        // showkeyarg is true, so the comment screen opens ready for typing.
        assertTrue(comment.getBooleanExtra("showkeyarg", false));

        Intent share = tap(home[0], row(list, "111").findViewById(R.id.feed_share_button));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the post's public URL on the server.
        assertEquals(TestApp.server.baseUrl() + "onlinecard/post/111", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rowTapsOpenTheScreenOfTheirKind() {
        CardHomeActivity[] home = new CardHomeActivity[1];
        RecyclerView list = openFeed(home);
        layoutAll(list);
        // The test waits for both pages so that every row tapped below can be found.
        AppTest.waitUntil(() -> list.getAdapter().getItemCount() == 19);

        // Each tap takes its own started intent, so each assertion checks the screen that its row
        // opened.
        Intent coupon = tap(home[0], row(list, "201"));
        assertEquals(CouponActivity.class.getName(), coupon.getComponent().getClassName());
        assertEquals("201", coupon.getStringExtra("feedid"));
        Intent point = tap(home[0], row(list, "141"));
        assertEquals(com.synera.cards.client.newhome.PointList.class.getName(), point.getComponent().getClassName());
        assertEquals("OL1", point.getStringExtra("card_id"));
        Intent credits = tap(home[0], row(list, "142"));
        assertEquals(CreditsActivity.class.getName(), credits.getComponent().getClassName());
        assertEquals("CD1", credits.getStringExtra("cdid"));
        Intent post = tap(home[0], row(list, "111"));
        assertEquals(TestCommentActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("111", post.getStringExtra("pid"));
        Intent link = tap(home[0], row(list, "122"));
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/coffee/story", link.getDataString());
        Intent image = tap(home[0], row(list, "121"));
        assertEquals(ImageFullViewActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(TestApp.server.baseUrl() + "client/getfeedimg/121/full", image.getStringExtra("cardurl"));
    }
}
