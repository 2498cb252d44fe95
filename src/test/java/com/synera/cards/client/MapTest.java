/*
 * Robolectric tests for a card's store map. Each test signs in through AppTest, opens card OL2's
 * info tab in CardHomeActivity, taps its map view and builds the MapActivity that tap started.
 * Checks read the URL the map's WebView last loaded: the page address, its locale or location
 * parameters, and the javascript call behind sharing. Other checks follow the intents started for
 * sharing and branch search. The config installs ShadowOutsideCall and instruments okhttp3 so that
 * shadow can apply to it, and its recorded map searches drive the opening-hours test.
 */
package com.synera.cards.client;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.synera.cards.client.fragments.StoreMapFragment;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.megold.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store map of a card: alice holds Tea House (OL2), whose place id is P0000201 and tag "tea". */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOutsideCall.class, instrumentedPackages = "okhttp3")
public class MapTest {
    /**
     * Application context of the Robolectric environment; preferences, system services and string
     * lookups in every test go through it.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        // commit() writes synchronously, so the flag is stored before sign-in and before any
        // activity reads it.
        app.getSharedPreferences("debugconfig", Context.MODE_PRIVATE).edit().putBoolean("debugisshop", false).commit();
        AppTest.signIn(app, "alice", "alice1234");
        // Clears what earlier tests recorded, so mapSearches.get(0) below is this test's own first
        // search.
        ShadowOutsideCall.reset();
    }

    /** The card's info tab, once it has shown the card's place. */
    private CardHomeActivity infoTab() {
        // tab_id 9 is the same tab id MycardsTest expects when a card's info is opened.
        Intent intent = new Intent(app, CardHomeActivity.class).putExtra("card_id", "OL2").putExtra("tab_id", 9);
        CardHomeActivity home = Robolectric.buildActivity(CardHomeActivity.class, intent).setup().get();
        // Waits for the map view to exist and to have a click listener, which the javadoc above
        // ties to the place being shown; a click before that could start nothing.
        AppTest.waitUntil(() -> home.findViewById(R.id.fragment_info_map) != null
                && home.findViewById(R.id.fragment_info_map).hasOnClickListeners());
        return home;
    }

    private MapActivity openMap() {
        CardHomeActivity home = infoTab();
        // Robolectric records started activities rather than running them, so the intent is taken
        // from the shadow, checked, and used to build MapActivity.
        home.findViewById(R.id.fragment_info_map).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MapActivity.class, next).setup().get();
    }

    private static String loadedUrl(MapActivity map) {
        // Reports only the latest loadUrl, so each check sees whatever was most recently sent to
        // the WebView.
        return shadowOf((WebView) map.findViewById(R.id.maplayout)).getLastLoadedUrl();
    }

    private void simulateFix() {
        // A GPS fix at latitude 13.75, longitude 100.5 with the current time; the shadow
        // LocationManager hands it to registered listeners and idling the main looper runs what
        // they post.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(13.75);
        fix.setLongitude(100.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Permissions are granted before the map opens, so no request is needed. The first URL is the
     * page for card OL2 and place P0000201 plus the locale; after the fix the same page must end
     * with &lat=13.75&lon=100.5 instead of the locale parameter.
     */
    @Test
    public void infoTabMapOpensTheCardsStoreMapAndALocationFixAddsLatLon() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MapActivity map = openMap();
        String page = ServerUrls.baseUrl + "sites/all/modules/membercard/card_v2/store_map.php?card_id=OL2&ooi=P0000201";
        assertEquals(page + "&locale=" + CardUtils.getLanguage2(app), loadedUrl(map));

        simulateFix();
        // Polled rather than asserted once, so a reload that lands after simulateFix still passes.
        AppTest.waitUntil(() -> loadedUrl(map).equals(page + "&lat=13.75&lon=100.5"));
    }

    /**
     * Without permissions the location item requests them with code 1236. Once they are granted in
     * the shadow application and both are reported as granted, a fix must reach the page. Only the
     * URL's ending is checked here.
     */
    @Test
    public void theLocationActionAsksForPermissionThenUsesTheFix() {
        MapActivity map = openMap();
        shadowOf(map).clickMenuItem(R.id.action_location);
        ShadowActivity.PermissionsRequest asked = shadowOf(map).getLastRequestedPermission();
        assertEquals(1236, asked.requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        map.onRequestPermissionsResult(1236, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        simulateFix();
        String url = loadedUrl(map);
        assertTrue(url, url.endsWith("&lat=13.75&lon=100.5"));
    }

    /**
     * Sharing must load a javascript URL that calls the page's getStore() and passes the result to
     * onData. The fragment's onData is called here with the store JSON, and its id P0000201 must
     * appear in the link sent as EXTRA_TEXT inside an ACTION_CHOOSER intent.
     */
    @Test
    public void shareAsksThePageForTheStoreAndOffersItsLink() {
        MapActivity map = openMap();
        shadowOf(map).clickMenuItem(R.id.action_share);
        assertEquals("javascript:android.onData(getStore())", loadedUrl(map));

        // the page answers through the "android" interface (no script runs here)
        StoreMapFragment fragment = (StoreMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.mapcontainer);
        fragment.onData("{\"lat\":\"13.74\",\"lon\":\"100.53\",\"name\":\"Tea House Siam\",\"id\":\"P0000201\"}");
        Intent chooser = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://map.example/p/P0000201", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * The search item must start BranchesActivity with the card's tag as tags and its id as
     * cardid.
     */
    @Test
    public void searchOpensTheBranchesOfTheCardsTag() {
        MapActivity map = openMap();
        shadowOf(map).clickMenuItem(R.id.action_search);
        Intent branches = shadowOf(map).getNextStartedActivity();
        assertEquals(BranchesActivity.class.getName(), branches.getComponent().getClassName());
        assertEquals("tea", branches.getStringExtra("tags"));
        assertEquals("OL2", branches.getStringExtra("cardid"));
    }

    @Test
    public void infoTabShowsTheOpeningHoursTheMapSearchFinds() {
        ShadowOutsideCall.mapSearch = url -> "{\"data\":[{\"id\":\"P0000201\",\"tel\":\"021111111\",\"working_hours\":{\"hours\":["
                + "{\"day\":\"mon\",\"start\":\"08:00\",\"end\":\"20:00\"},{\"day\":\"sun\",\"start\":\"10:00\",\"end\":\"18:00\"}]}}]}";
        CardHomeActivity home = infoTab();
        assertEquals("search.synera.com", ShadowOutsideCall.mapSearches.get(0).host());
        assertEquals("P0000201", ShadowOutsideCall.mapSearches.get(0).queryParameter("keyword"));
        assertEquals("1", ShadowOutsideCall.mapSearches.get(0).queryParameter("limit"));

        TextView hours = home.findViewById(R.id.fragment_info_hidetime);
        // The hours appear only after the answer is handled, so the test waits for non-empty text
        // before splitting it on newlines.
        AppTest.waitUntil(() -> hours.getText().length() > 0);
        String[] days = hours.getText().toString().split("\n");
        assertEquals(7, days.length);
        assertTrue(days[0], days[0].endsWith("\t08:00 - 20:00"));
        assertTrue(days[1], days[1].endsWith("\tClosed"));
        assertTrue(days[6], days[6].endsWith("\t10:00 - 18:00"));
        assertTrue(((TextView) home.findViewById(R.id.fragment_info_contact)).getText().toString().contains("021111111"));
    }
}
