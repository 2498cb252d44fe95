/*
 * Tests the helpdesk message screen of card OL1, opened with a given intent after
 * CardHomeTest.start and ready once its three seeded messages show. messages reads the detail text
 * of each row, and send fills the input and clicks send. The tests cover sending text, sending an
 * image picked as a file URI, an initial text from an order, a failed send that keeps the form,
 * and a long press on a message.
 */
package com.synera.cards.client;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.newhome.HelpdeskList;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.megold.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static com.synera.cards.client.CardHomeTest.app;
import static com.synera.cards.client.CardHomeTest.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpdeskTest {
    /** HelpdeskList as the Home menu, tab id 8 and the helpdesk push open it, once its messages are in. */
    static HelpdeskList helpdesk(Intent intent) {
        // card_id is added to whatever intent the caller built, so every entry point opens OL1.
        HelpdeskList list = Robolectric.buildActivity(HelpdeskList.class, intent.putExtra("card_id", "OL1")).setup().get();
        AppTest.waitUntil(() -> messages(list).size() >= 3);
        return list;
    }

    static List<String> messages(HelpdeskList list) {
        RecyclerView view = list.findViewById(R.id.feedlist);
        // Before the list view exists this returns an empty list, so the waits above keep polling
        // instead of failing.
        return view == null ? Arrays.asList() : texts(view, R.id.item_feed_detail);
    }

    static void send(HelpdeskList list, String text) {
        ((EditText) list.findViewById(R.id.comment_input)).setText(text);
        // Sending is asynchronous, so callers wait on the message count afterwards.
        list.findViewById(R.id.comment_send).performClick();
    }

    @Test
    public void helpdeskShowsTheCardsMessagesAndSendsTextAndImage() throws Exception {
        CardHomeTest.start();
        HelpdeskList list = helpdesk(new Intent(app(), HelpdeskList.class));
        assertEquals(Arrays.asList("Welcome! Ask us anything here.", "Do you have oat milk?", "Yes, every day."), messages(list));

        send(list, "Is the shop open on Sunday?");
        AppTest.waitUntil(() -> messages(list).size() == 4);
        assertEquals("Is the shop open on Sunday?", messages(list).get(3));
        // A successful send clears the input.
        assertEquals("", ((EditText) list.findViewById(R.id.comment_input)).getText().toString());

        // a picked image arrives in the input as its file URI
        File photo = new File(app().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        byte[] bytes = Files.readAllBytes(photo.toPath());
        ((EditText) list.findViewById(R.id.comment_input)).setText("file://" + photo.getAbsolutePath());
        // Setting the file URI text leaves the input empty, so the URI is held as the pending
        // image rather than as message text.
        assertEquals("", ((EditText) list.findViewById(R.id.comment_input)).getText().toString());
        send(list, "Here is my receipt");
        AppTest.waitUntil(() -> messages(list).size() == 5);
        // The picked file is deleted once the message with the image has been sent.
        assertFalse(photo.exists());
        // The local provider keeps the message's image column. like with no wildcards matches only
        // this exact text (ignoring ASCII case).
        Cursor c = app().getContentResolver().query(CardProvider.msgsUri, new String[]{"image"}, "msg like ?",
                new String[]{"Here is my receipt"}, null);
        assertTrue(c.moveToFirst());
        String image = c.getString(0);
        c.close();
        // The stored image path is relative to the server's base URL. Downloading it must return
        // exactly the JPEG bytes written above.
        try (InputStream in = new URL(TestApp.server.baseUrl() + image).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void helpdeskOpenedFromAnOrderStartsWithItsText() {
        CardHomeTest.start();
        HelpdeskList list = helpdesk(new Intent(app(), HelpdeskList.class).putExtra("initstring", "Order #1001: "));
        assertEquals("Order #1001: ", ((EditText) list.findViewById(R.id.comment_input)).getText().toString());
        // With the initial text filled in, the send button is already enabled.
        assertTrue(list.findViewById(R.id.comment_send).isEnabled());
    }

    @Test
    public void aMessageThatFailsToSendStaysInTheForm() {
        CardHomeTest.start();
        HelpdeskList list = helpdesk(new Intent(app(), HelpdeskList.class));
        // With the server stopped, the send fails. The test then expects the send button enabled
        // again, the progress hidden, the text kept and still 3 messages.
        TestApp.server.stop();
        send(list, "Anyone there?");
        AppTest.waitUntil(() -> list.findViewById(R.id.comment_send).isEnabled());
        assertEquals(View.GONE, list.findViewById(R.id.comment_progress).getVisibility());
        assertEquals("Anyone there?", ((EditText) list.findViewById(R.id.comment_input)).getText().toString());
        assertEquals(3, messages(list).size());
    }

    @Test
    public void aLongPressOnAMessageOnlyAsksToRemoveIt() throws Exception {
        CardHomeTest.start();
        HelpdeskList helpdesk = helpdesk(new Intent(app(), HelpdeskList.class));
        File photo = new File(app().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ((EditText) helpdesk.findViewById(R.id.comment_input)).setText("file://" + photo.getAbsolutePath());
        send(helpdesk, "Here is my receipt");
        AppTest.waitUntil(() -> messages(helpdesk).size() == 4);
        RecyclerView list = helpdesk.findViewById(R.id.feedlist);
        FeedTest.layoutAll(list);
        // Position 3 is the fourth message: the three seeded ones plus the one just sent.
        View row = list.findViewHolderForAdapterPosition(3).itemView; // the message with the image
        long t = SystemClock.uptimeMillis();
        // The main looper advances a second between DOWN and UP, longer than the long-press
        // timeout, so the long press fires before the release.
        row.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Remove", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // No activity was started, so the long press only brought up the remove prompt.
        assertNull(shadowOf(helpdesk).getNextStartedActivity());
    }
}
