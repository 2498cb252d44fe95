/*
 * Drives BranchesActivity against a map-search answer set up in @Before; ShadowOutsideCall records
 * each request URL in mapSearches. The answer depends on the tag, offset and keyword query
 * parameters. Rows are read by laying the RecyclerView out at a fixed size and joining each row's
 * name, detail and, when visible, tel text. The tests poll on those rows through AppTest.waitUntil
 * so the activity's background loads can land. One test checks paging and the tap through to
 * MapActivity; the other checks the keyword search and its reset.
 */
package com.synera.cards.client;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.megold.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A card's branches come from the outside map search server, answered here as it answers: by tag
 * (and keyword), ten a page from offset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOutsideCall.class, instrumentedPackages = "okhttp3")
public class BranchesTest {
    /**
     * The second branch has an empty tel, and its expected row has no tel part: its tel view is
     * expected to be hidden.
     */
    private static final String SIAM = "{\"id\":\"b1\",\"name\":\"Tea House Siam\",\"address\":\"1 Rama I Rd\",\"tel\":\"021111111\",\"lat\":13.74,\"lon\":100.53}";
    private static final String SILOM = "{\"id\":\"b2\",\"name\":\"Tea House Silom\",\"address\":\"2 Silom Rd\",\"tel\":\"\",\"lat\":13.72,\"lon\":100.52}";

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void signedInWithAMapSearch() {
        AppTest.signIn(app, "alice", "alice1234");
        ShadowOutsideCall.reset();
        // Only offset 0 of tag tea has results: any later page or other tag gets an empty data
        // array, and the keyword silom narrows page one to the second branch.
        ShadowOutsideCall.mapSearch = url -> {
            if (!"tea".equals(url.queryParameter("tag")) || !"0".equals(url.queryParameter("offset"))) {
                return "{\"data\":[]}";
            }
            return "silom".equals(url.queryParameter("keyword")) ? "{\"data\":[" + SILOM + "]}"
                    : "{\"data\":[" + SIAM + "," + SILOM + "]}";
        };
    }

    /** BranchesActivity as the store map's search opens it. */
    private BranchesActivity openBranches() {
        Intent intent = new Intent(app, BranchesActivity.class).putExtra("tags", "tea").putExtra("cardid", "OL2");
        return Robolectric.buildActivity(BranchesActivity.class, intent).setup().get();
    }

    private static List<String> rows(RecyclerView list) {
        // Laying out is also what binds rows, so each call can itself set off the last row's
        // next-page request. A RecyclerView only creates children for rows that fit, hence the
        // tall fixed height.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView tel = row.findViewById(R.id.item_tel);
            rows.add(((TextView) row.findViewById(R.id.item_name)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.item_detail)).getText()
                    + (tel.getVisibility() == View.VISIBLE ? " | " + tel.getText() : ""));
        }
        return rows;
    }

    private static List<String> awaitRows(RecyclerView list, List<String> expected) {
        // Polls until the rows match, then reads them once more for the caller; a timeout fails
        // the test inside waitUntil.
        AppTest.waitUntil(() -> rows(list).equals(expected));
        return rows(list);
    }

    private static Set<String> offsets() {
        // A TreeSet drops repeated offsets and sorts them, so the check ignores how often and in
        // what order pages were asked for.
        return ShadowOutsideCall.mapSearches.stream().map(u -> u.queryParameter("offset")).collect(Collectors.toCollection(TreeSet::new));
    }

    @Test
    public void theTagsBranchesAreListedUntilAnEmptyPageAndOpenOnTheMap() {
        BranchesActivity branches = openBranches();
        RecyclerView list = branches.findViewById(R.id.branches_list);
        awaitRows(list, Arrays.asList("Tea House Siam | 1 Rama I Rd | \uD83D\uDCDE 021111111", "Tea House Silom | 2 Silom Rd"));
        HttpUrl first = ShadowOutsideCall.mapSearches.get(0);
        assertEquals("/mapsearch/json/search", first.encodedPath());
        // The first request is page one: locale th, tag tea, ten per page, offset 0 and no keyword
        // parameter at all.
        assertEquals(Arrays.asList("th", "tea", "10", "0", null), Arrays.asList(first.queryParameter("locale"),
                first.queryParameter("tag"), first.queryParameter("limit"), first.queryParameter("offset"), first.queryParameter("keyword")));
        // the last row asks for the next page; it comes back empty, so no more are asked for
        AppTest.waitUntil(() -> offsets().contains("2"));
        // After the two first-page rows the next request goes out at offset 2. Another layout and
        // idle give a further request the chance to go out; the set must still hold only 0 and 2.
        rows(list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new TreeSet<>(Arrays.asList("0", "2")), offsets());

        // Tapping the first row starts MapActivity; its WebView URL must carry the intent's card
        // id and that branch's id as ooi.
        list.getChildAt(0).performClick();
        Intent map = shadowOf(branches).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        MapActivity mapActivity = Robolectric.buildActivity(MapActivity.class, map).setup().get();
        String url = shadowOf((WebView) mapActivity.findViewById(R.id.maplayout)).getLastLoadedUrl();
        assertTrue(url, url.contains("store_map.php?card_id=OL2&ooi=b1&"));
    }

    @Test
    public void searchFiltersTheBranchesByKeywordAndClosingItShowsAllAgain() {
        BranchesActivity branches = openBranches();
        RecyclerView list = branches.findViewById(R.id.branches_list);
        List<String> all = awaitRows(list, Arrays.asList("Tea House Siam | 1 Rama I Rd | \uD83D\uDCDE 021111111", "Tea House Silom | 2 Silom Rd"));

        branches.searchItem.expandActionView();
        branches.searchView.setQuery("silom", false);
        // idleFor also runs main-looper tasks posted with up to a second's delay, so a search
        // started after a delay can go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        awaitRows(list, Arrays.asList("Tea House Silom | 2 Silom Rd"));
        assertTrue(ShadowOutsideCall.mapSearches.stream().anyMatch(u -> "silom".equals(u.queryParameter("keyword"))));

        // Collapsing the search must bring back exactly the rows read before searching.
        branches.searchItem.collapseActionView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        awaitRows(list, all);
    }
}
