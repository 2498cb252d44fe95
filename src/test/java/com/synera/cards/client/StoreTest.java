/*
 * Tests the card store as a signed-in user in multi-card mode: the featured list, the all-cards
 * list with paging, keyword search, nearby cards from a saved location, and reconnecting after the
 * server was down. openStore reaches the store through My cards' menu. rows lays the whole
 * RecyclerView out and reads each row as "[section] title" or "show all", and awaitRows polls
 * until the count matches. SubscribeTest reuses these static helpers.
 */
package com.synera.cards.client;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.megold.R;
import com.synera.cards.stubserver.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void signedInWithManyCards() {
        // Runs before each test: multi-card mode first, then the sign-in, so the store has an
        // account and its cards.
        app.getSharedPreferences("debugconfig", Context.MODE_PRIVATE).edit().putBoolean("debugisshop", false).commit();
        AppTest.signIn(app, "demo", "demo1234");
    }

    /** The store as a user opens it: My cards, menu "store". */
    static StoreActivity openStore() {
        ActivityController<MycardsActivity> myCards = Robolectric.buildActivity(MycardsActivity.class).setup();
        // Fires the options item as a tap would; the intent it starts is then used to build
        // StoreActivity.
        shadowOf(myCards.get()).clickMenuItem(R.id.action_store);
        Intent next = shadowOf(myCards.get()).getNextStartedActivity();
        // Moves My cards to the background, as it is once the store is on top.
        myCards.pause().stop();
        assertEquals(StoreActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(StoreActivity.class, next).setup().get();
    }

    static RecyclerView list(StoreActivity store) {
        return store.findViewById(R.id.fragment_onlinecard);
    }

    /** Lays the whole list out (so every row is bound, as scrolling to the end does) and reads it. */
    static List<String> rows(RecyclerView list) {
        // A 480 by 20000 pixel area holds every row, so RecyclerView creates and binds them all,
        // including the last one.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView section = list.getChildAt(i).findViewById(R.id.section_title);
            TextView title = list.getChildAt(i).findViewById(R.id.item_cards_title);
            // A section title counts only where it is visible, which is the first row of a
            // section; a row without a card title is the "show all" row.
            String header = section != null && section.getVisibility() == View.VISIBLE ? "[" + section.getText() + "] " : "";
            rows.add(header + (title == null ? "show all" : title.getText()));
        }
        return rows;
    }

    /** Waits until the laid-out list has n rows. */
    static List<String> awaitRows(RecyclerView list, int n) {
        // While the store loads, the adapter can be null or the list hidden, so all three
        // conditions are checked on every poll.
        AppTest.waitUntil(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE && rows(list).size() == n);
        return rows(list);
    }

    static StoreActivity openAllCards() {
        StoreActivity store = openStore();
        RecyclerView list = list(store);
        awaitRows(list, 3);
        // Row 2 of the three-row featured list is the "show all" row.
        list.getChildAt(2).findViewById(R.id.showall).performClick();
        awaitRows(list, 10);
        return store;
    }

    @Test
    public void featuredCardsThenAllCardsPageByPage() {
        StoreActivity store = openStore();
        RecyclerView list = list(store);
        // Two featured cards under their header, then "show all".
        assertEquals(Arrays.asList("[Featured] Coffee Corner", "Tea House", "show all"), awaitRows(list, 3));

        list.getChildAt(2).findViewById(R.id.showall).performClick();
        List<String> firstPage = awaitRows(list, 10);
        assertEquals("[Results] Coffee Corner", firstPage.get(0));
        // binding the last row asks for the next page: the 11th published card
        assertEquals("Music Store", awaitRows(list, 11).get(10));
    }

    @Test
    public void searchFromTheFeaturedListFindsCardsByKeyword() {
        StoreActivity store = openStore();
        RecyclerView list = list(store);
        awaitRows(list, 3);

        store.searchMenuItem.expandActionView();
        store.searchView.setQuery("bakery", false);
        // Advances the main looper a second so that search work the query posted with a delay gets
        // to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("[Results] Bakery Club"), awaitRows(list, 1));
    }

    @Test
    public void aSavedLocationAddsTheNearbyCardsUnderTheirHeader() {
        CardUtils.saveLocation(app, 13.75, 100.5);
        RecyclerView list = list(openStore());
        // The nearby section adds three rows, so six in all: two featured, then three nearby
        // cards, then "show all".
        List<String> rows = awaitRows(list, 6);
        assertEquals("[" + app.getString(R.string.nearby_cards) + "] Coffee Corner", rows.get(2));
        assertEquals(Arrays.asList("Tea House", "Bakery Club", "show all"), rows.subList(3, 6));
    }

    @Test
    public void storeWithoutServerOffersReconnect() throws Exception {
        // The port is kept so the restarted server answers at the same base URL the app stored in
        // debugconfig.
        int port = TestApp.server.port();
        TestApp.server.stop();
        StoreActivity store = openStore();
        View reconnect = store.findViewById(R.id.activity_store_reconnect);
        AppTest.waitUntil(() -> reconnect.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, store.findViewById(R.id.activity_store_msg).getVisibility());

        TestApp.server = Server.start(port);
        reconnect.performClick();
        // After reconnect the featured list loads normally.
        assertEquals("[Featured] Coffee Corner", awaitRows(list(store), 3).get(0));
    }
}
