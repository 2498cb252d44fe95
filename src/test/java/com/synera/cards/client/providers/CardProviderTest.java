/*
 * Tests of CardProvider through the ContentResolver cover inserting, replacing, querying, updating
 * and deleting a card. They also cover a join of feeds with cards whose cursor is told when a feed
 * changes. Observers are registered with a main-looper Handler, so the looper is idled before
 * their notifications are counted.
 */
package com.synera.cards.client.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's tables through the ContentResolver, as every screen and the sync use them. */
@RunWith(RobolectricTestRunner.class)
public class CardProviderTest {
    /**
     * Field initialisers run for each test instance, inside that test's Robolectric application.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Test
    public void cardIsInsertedQueriedUpdatedAndDeleted() {
        // Registered before the first insert, so every change that follows is recorded.
        List<Uri> changes = observe(CardProvider.cardsUri);
        resolver.insert(CardProvider.cardsUri, card("OL7", "Shoe Shop"));
        assertEquals("Shoe Shop", name("OL7"));
        // a card sent again by the server replaces the stored one
        resolver.insert(CardProvider.cardsUri, card("OL7", "Shoe Shop Plus"));
        assertEquals("Shoe Shop Plus", name("OL7"));

        ContentValues pin = new ContentValues();
        pin.put("pin", "1735700000");
        assertEquals(1, resolver.update(CardProvider.cardsUri, pin, "card_id like ?", new String[]{"OL7"}));
        // Selecting count(*) alongside pin checks in one query that exactly one OL7 row exists
        // after the two inserts.
        Cursor c = resolver.query(CardProvider.cardsUri, new String[]{"pin", "count(*)"}, "card_id like ?",
                new String[]{"OL7"}, null);
        assertTrue(c.moveToFirst());
        assertEquals("1735700000", c.getString(0));
        assertEquals(1, c.getInt(1));
        c.close();

        assertEquals(1, resolver.delete(CardProvider.cardsUri, "card_id like ?", new String[]{"OL7"}));
        c = resolver.query(CardProvider.cardsUri, null, "card_id like ?", new String[]{"OL7"}, null);
        assertFalse(c.moveToFirst());
        c.close();
        // lists showing the cards are told of each change
        shadowOf(Looper.getMainLooper()).idle();
        // Four notifications come from two inserts, one update and one delete; onChange runs only
        // once the Handler's looper is idled.
        assertEquals(4, changes.size());
    }

    @Test
    public void feedsJoinedWithTheirCardFollowFeedChanges() {
        resolver.insert(CardProvider.cardsUri, card("OL7", "Shoe Shop"));
        ContentValues feed = new ContentValues();
        feed.put("feed_id", "301");
        feed.put("card_id", "OL7");
        feed.put("type", "post");
        feed.put("status", "A");
        feed.put("detail", "New shoes");
        resolver.insert(CardProvider.feedsUri, feed);

        // The join URI takes columns qualified by table from both feeds and card, with a selection
        // and sort order written in the same terms.
        Cursor c = resolver.query(CardProvider.feedsJoinUri, new String[]{"feeds.detail", "card.name"},
                "feeds.type like ? and feeds.status <> 'D'", new String[]{"post"}, "feeds.created desc");
        assertTrue(c.moveToFirst());
        assertEquals("New shoes", c.getString(0));
        assertEquals("Shoe Shop", c.getString(1));
        List<Boolean> changed = new ArrayList<>();
        // This observer is on the cursor, not on a URI, so it fires only through the cursor's
        // notification URI.
        c.registerContentObserver(new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                changed.add(selfChange);
            }
        });
        feed.put("status", "D");
        resolver.update(CardProvider.feedsUri, feed, "feed_id = ?", new String[]{"301"});
        shadowOf(Looper.getMainLooper()).idle();
        // A single change after the update through feedsUri shows that feed changes reach cursors
        // on the join URI.
        assertEquals(1, changed.size());
        c.close();
    }

    private List<Uri> observe(Uri uri) {
        List<Uri> changes = new ArrayList<>();
        // notifyForDescendants is true, so changes on URIs below this one count too; the
        // two-argument onChange records which URI changed.
        resolver.registerContentObserver(uri, true, new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri changed) {
                changes.add(changed);
            }
        });
        return changes;
    }

    /**
     * A minimal card row with cat_id and status fixed; only id and name vary.
     */
    private static ContentValues card(String id, String name) {
        ContentValues values = new ContentValues();
        values.put("card_id", id);
        values.put("name", name);
        values.put("cat_id", "2");
        values.put("status", "A");
        return values;
    }

    private String name(String cardId) {
        Cursor c = resolver.query(CardProvider.cardsUri, new String[]{"name"}, "card_id like ?",
                new String[]{cardId}, null);
        // Returns null when no row matches, as after a deletion.
        String name = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return name;
    }
}
