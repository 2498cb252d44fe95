/*
 * Robolectric tests for NewsActivity's news grid, read from a ListView whose rows are groups of
 * cells. cells() lays the list out and flattens each row's children in order, and title() reads a
 * cell's headline. One test checks that a cell opens its link, or the information screen of a card
 * the user does not hold. The other stops the server to bring up the reconnect view, then restarts
 * it on the same port and retries.
 */
package com.synera.cards.client;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.synera.cards.megold.R;
import com.synera.cards.stubserver.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** NewsActivity: the news grid from /v2_get_news; a tap opens the link or the card. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /** The news cells, laid out by the list. */
    static List<View> cells(ListView list) {
        // Laid out at 720 by 4000 pixels so every row is created. Each row is a ViewGroup whose
        // children are its cells, so an item that fills a row is the only cell of it.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) cells.add(row.getChildAt(j));
        }
        return cells;
    }

    static String title(View cell) {
        return ((TextView) cell.findViewById(R.id.news_title)).getText().toString();
    }

    /**
     * Three cells, the full-width one first. Tapping a cell with a link must fire ACTION_VIEW on
     * its URL, while the cell found by title must open InformationActivity with OL3 under
     * cardIdKey.
     */
    @Test
    public void newsGridOpensTheLinkOrTheCard() {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        ListView list = news.findViewById(R.id.activity_news_listview);
        // cells() is read only once an adapter is set.
        AppTest.waitUntil(() -> list.getAdapter() != null);
        List<View> cells = cells(list);
        List<String> titles = new ArrayList<>();
        for (View cell : cells) titles.add(title(cell));
        assertEquals(3, cells.size());
        assertEquals("Coffee Corner", titles.get(0)); // "full": a row of its own
        View coffee = cells.get(0), bakery = cells.get(titles.indexOf("Bakery Club"));

        coffee.performClick();
        Intent link = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/coffee/news", link.getDataString());

        bakery.performClick(); // a card the user holds not
        Intent card = shadowOf(news).getNextStartedActivity();
        assertEquals(InformationActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("OL3", card.getStringExtra(InformationActivity.cardIdKey));
    }

    /**
     * The port is kept so the restarted server answers at the address the app already uses. While
     * the server is down, both the reconnect view and the message must show. After the restart a
     * tap must hide reconnect and load the same three cells. TestApp.server is replaced, so later
     * code sees the new instance.
     */
    @Test
    public void serverDownShowsReconnectWhichRetries() throws Exception {
        int port = TestApp.server.port();
        TestApp.server.stop();
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        View reconnect = news.findViewById(R.id.activity_news_reconnect);
        AppTest.waitUntil(() -> reconnect.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, news.findViewById(R.id.activity_news_msg).getVisibility());
        TestApp.server = Server.start(port);
        reconnect.performClick();
        ListView list = news.findViewById(R.id.activity_news_listview);
        AppTest.waitUntil(() -> list.getAdapter() != null);
        assertEquals(View.GONE, reconnect.getVisibility());
        assertEquals(3, cells(list).size());
    }
}
