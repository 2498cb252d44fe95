/*
 * Shows a map of one card's stores in a WebView loaded from the server, building the query from
 * the card's OOI id or tags read through CardProvider, and reloads it with the device position
 * once LocationHelper reports one. onAttach starts the location request, and onCreateView reads
 * the CARDID and CARDOOI arguments set by newInstance, configures the WebView and loads the first
 * URL. Page scripts can call onData through the "android" JavaScript interface to open a chooser
 * for sharing or viewing the chosen store. onLocation appends the position to the URL and stops
 * updates after that fix.
 */
package com.synera.cards.client.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.synera.cards.client.BranchesActivity;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.LocationCallback;
import com.synera.cards.client.utils.LocationHelper;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.megold.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreMapFragment extends Fragment implements LocationCallback {
    /**
     * Last position delivered to onLocation.
     */
    double latitude, longitude;
    private String cardId;
    private LocationHelper locationHelper;
    private ContentResolver resolver;
    private static StoreMapFragment instance;
    WebView webView;
    View rootView;
    /**
     * Both are resolved in onCreateView and reused by onLocation to rebuild the map URL;
     * onPrepareOptionsMenu refreshes tags.
     */
    String tags, ooiId;
    /**
     * Reference to the {@link ProgressBar} of map layout.
     */
    ProgressBar progressBar;
    /**
     * Set to true by pauseLocationUpdates.
     */
    boolean isPaused;
    /**
     * OOI passed in through newInstance; when non-null it takes priority over the stored ooiId and
     * tags in both URL builders.
     */
    String cardOoi = null;
    /**
     * Activity context captured in onAttach; WebTouchListener reads it to get the touch slop.
     */
    Context context;
    /**
     * Looks up the card's tags, first in the online cards table by _id and then, if that gives
     * null, the text "null" or an empty string, in the cards table by card_id. When several rows
     * match, the last row's value wins. With no match at all the result is an empty string, but a
     * null stored in the fallback table is returned as null. Needs resolver, which onCreateView
     * sets.
     */
    private String loadTags()
    {
        String tagsTmp = "";
        Cursor cursor = resolver.query(
                CardProvider.cardsOnlineUri,
                new String[]{"tags"},
                String.format("%s like ?", "_id"),
                new String[]{cardId},
                null
        );
        while (cursor.moveToNext()) {
            tagsTmp = cursor.getString(0);
        }
        cursor.close();

        // The text "null" is treated as missing, the same as a real null or an empty string.
        if (tagsTmp == null || tagsTmp.contentEquals("null")
                || tagsTmp.length() < 1) {
            // Fall back to the cards table.
            tagsTmp = "";
            cursor = resolver.query(
                    CardProvider.cardsUri,
                    new String[]{"tags"},
                    String.format("%s like ?", "card_id"),
                    new String[]{cardId},
                    null
            );
            while (cursor.moveToNext())
                tagsTmp = cursor.getString(0);
            cursor.close();
        }
        return tagsTmp;
    }

    /**
     * Any helper left from an earlier attach is stopped before the new one is created. The request
     * starts before any view exists, and onLocation returns early while webView is null, so a fix
     * that arrives before onCreateView is dropped.
     */
    @Override
    public void onAttach(Activity activity)
    {
        // initialize
        context = activity;
        if (locationHelper != null)
        {
            locationHelper.stopLocationUpdates();
        }

        locationHelper = new LocationHelper(context, this);
        locationHelper.requestLocation();

        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onPrepareOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Gets fragment's rootView, map layout and progressbar.
     * If rootView is already available and is attached to a parent, remove rootview from that
     * parent. Creates a webView and loads the map from server with appropriate url.
     *
     * @param inflater LayoutInflator.
     * @param container ViewGroup to which the map will attach to.
     * @param savedInstanceState Bundle.
     * @return rootView of the fragment's layout.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        resolver = getActivity().getContentResolver();

        // A rootView kept from an earlier call and still attached is detached from its old parent
        // so it can be returned again; in every other case the layout is inflated.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        } else {
            rootView = inflater.inflate(R.layout.fragment_mmap, container, false);
        }
        // Requires the arguments bundle that newInstance sets.
        cardId = getArguments().getString("CARDID");
        cardOoi = getArguments().getString("CARDOOI");

        String cardId = this.cardId;
        
        // WebView setup and the first load run only while webView is null, so later calls reuse
        // the configured view.
        if (webView == null) {
            webView = rootView.findViewById(R.id.maplayout);
            progressBar = rootView.findViewById(R.id.ProgressBarWeb);
            // Remote WebView debugging is switched on only on KitKat or newer, and only when the
            // app is debuggable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setUseWideViewPort(false);
            webSettings.setSupportZoom(false);
            webSettings.setSupportMultipleWindows(false);
            webSettings.setDomStorageEnabled(true);

            // Exposes this fragment to page scripts as "android", which the share menu item uses
            // to reach onData.
            webView.addJavascriptInterface(this, "android");

            tags = loadTags();

            // query OOI id
            Cursor cursor = resolver.query(
                    CardProvider.cardsOnlineUri,
                    new String[]{"ooi_id"},
                    String.format("%s like ?", "_id"),
                    new String[]{cardId},
                    null
            );
            // The OOI id is resolved the same way as loadTags: the online table first, then the
            // cards table when the value is missing or "null".
            String ooiStr = null;
            while (cursor.moveToNext()) {
                ooiStr = cursor.getString(0);
            }
            cursor.close();
            if (ooiStr == null || ooiStr.contentEquals("null")
                    || ooiStr.length() < 1) {
                // Fall back to the cards table.
                ooiStr = "";
                cursor = resolver.query(
                        CardProvider.cardsUri,
                        new String[]{"ooi_id"},
                        String.format("%s like ?", "card_id"),
                        new String[]{cardId},
                        null
                );
                while (cursor.moveToNext())
                    ooiStr = cursor.getString(0);
                cursor.close();
            }
            ooiId = ooiStr;

            // URL priority is the CARDOOI argument, then a stored ooiId longer than four
            // characters, then tags longer than two characters, each Uri-encoded and followed by
            // the app locale. For example, a null cardOoi, ooiId "abc" (three characters) and tags
            // "food" give a tag query. When nothing applies, urlstr stays empty and that empty
            // string is what gets loaded.
            String urlstr = "";
            String locstr = CardUtils.getLanguage2(this.getContext());
            if (cardOoi != null) {
                urlstr = ServerUrls.baseUrl + "sites/all/modules/membercard/card_v2/store_map.php?card_id=" + Uri.encode(cardId) + "&ooi=" + Uri.encode(cardOoi) + "&locale=" + locstr;
            } else if (ooiId != null && ooiId.length() > 4
                    && !ooiId.contentEquals("null")) {
                urlstr = ServerUrls.baseUrl + "sites/all/modules/membercard/card_v2/store_map.php?card_id="
                        + Uri.encode(cardId) + "&ooi=" + Uri.encode(ooiId) + "&locale=" + locstr;
            } else if (tags != null && tags.length() > 2
                    && !tags.contentEquals("null")) {
                urlstr = ServerUrls.baseUrl + "sites/all/modules/membercard/card_v2/store_map.php?card_id="
                        + Uri.encode(cardId) + "&tag=" + Uri.encode(tags) + "&locale=" + locstr;
            }
            // Keeps geolocation permission data in the app's files directory.
            webSettings.setGeolocationDatabasePath(getActivity().getFilesDir().getPath());
            String ua = "Mozilla/5.0 (Linux; U; Android 4.0.3; de-ch; HTC Sensation Build/IML74K) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";
            webSettings.setUserAgentString(ua);
            webView.loadUrl(urlstr);
            webView.setWebChromeClient(new MapChromeClient(this));
            webView.setWebViewClient(new MapWebViewClient(this));
            // Lets the map keep horizontal drags instead of parent views taking them.
            webView.setOnTouchListener(new WebTouchListener(this));
        }

        return rootView;
    }

    /**
     * Called from page JavaScript with a JSON store object holding lat, lon, name and id, and
     * optionally showlevel and name_en. It builds a geo: URI, adding a zoom parameter when
     * showlevel is present, and opens a chooser that offers a plain-text share of the store's web
     * link along with each installed app that can view the geo URI.
     */
    @JavascriptInterface
    public void onData(String jsonOoiStr)
    {
        if (jsonOoiStr == null || jsonOoiStr.isEmpty())
            return;
        String geoUri;
        try {
            JSONObject storeJson = new JSONObject(jsonOoiStr);
            if (!storeJson.has("showlevel"))
                geoUri = String.format("geo:%s,%s?q=%s&ooiid=%s",
                        storeJson.getString("lat"), storeJson.getString("lon"),
                        Uri.encode(storeJson.getString("name")),
                        storeJson.getString("id"));
            else
                geoUri = String.format("geo:%s,%s?q=%s&z=%s&ooiid=%s",
                        storeJson.getString("lat"), storeJson.getString("lon"),
                        Uri.encode(storeJson.getString("name")),
                        storeJson.getString("showlevel"),
                        storeJson.getString("id"));


            String webUri = String.format("https://map.example/p/%s", storeJson.getString("id"));

            Uri gmmIntentUri;

             // When name_en exists and the app language is not "th", the geo URI is rebuilt from
             // the coordinates and the English name only, which drops the zoom and ooiid
             // parameters. For example, lat 13.7, lon 100.5 and name_en "Central" give
             // geo:13.7,100.5?q=Central.
             if (storeJson.has("name_en") &&
                     !CardUtils.getLanguage2(this.getContext()).equalsIgnoreCase("th"))
                 geoUri = String.format("geo:%s,%s?q=%s",
                        storeJson.getString("lat"), storeJson.getString("lon"),
                        Uri.encode(storeJson.getString("name_en")));
             gmmIntentUri = Uri.parse(geoUri);

            // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

            PackageManager pm = getActivity().getPackageManager();

            // sharing the URL.
            Intent share = new Intent(Intent.ACTION_SEND);

            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, webUri);

            // Each activity that handles the geo intent is wrapped in a LabeledIntent with its own
            // label and icon and added as an extra initial choice; with none installed, the
            // chooser offers only sharing.
            List<ResolveInfo> resInfo = pm.queryIntentActivities(mapIntent, 0);
            Intent[] intentArray = new Intent[resInfo.size()];
            for (int i = 0; i < resInfo.size(); i++) {
                // Wrap each map app in a LabeledIntent so it shows up in the chooser
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;
                Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                CharSequence label = ri.loadLabel(pm);
                intentArray[i] = new LabeledIntent(intent, packageName, label, ri.icon);
            }

            Intent chooserIntent = Intent.createChooser(share, "Share");
            chooserIntent.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS,
                    intentArray);
            startActivity(chooserIntent);
        }
        catch (JSONException e)
        {
            // JSON errors, such as a missing lat, lon, name or id, and any other failure are only
            // logged, so nothing visible happens.
            e.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Handles the search and share menu items.
     *
     * @param item Menu item reference.
     * @return false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Search opens BranchesActivity with freshly loaded tags and the card id; share asks the
        // page to run getStore() and pass its result back into onData through the "android"
        // bridge.
        switch(item.getItemId()) {
            case R.id.action_search:
                Intent tagSearch = new Intent(getContext(),
                        BranchesActivity.class);
                Bundle tagBundle = new Bundle();
                tagBundle.putString("tags",
                        loadTags());
                tagBundle.putString("cardid", cardId);

                tagSearch.putExtras(tagBundle);
                startActivity(tagSearch);
                break;
            case R.id.action_share:
                webView.loadUrl("javascript:android.onData(getStore())");
                break;
        }
        // Returns false even for handled items.
        return false;
    }

    /**
     * Stops location updates when the fragment is paused.
     */
    @Override
    public void onPause() {
        if (locationHelper != null)
            locationHelper.stopLocationUpdates();
        super.onPause();
    }

    /**
     * Hides the search menu item when the card has no tags.
     *
     * @param menu Reference to the menu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_search);

        // Tags are reloaded each time the menu is prepared, so the search item follows the current
        // data; it is hidden for null, "null" or tags shorter than two characters.
        tags = loadTags();

        if (tags == null ||  tags.length() < 2 || tags.contentEquals("null"))
            item.setVisible(false);
    }

    /**
     * Calls for a request for location updates and sets isPaused value.
     */
    public void pauseLocationUpdates()
    {
        if (locationHelper != null)
            locationHelper.requestLocation();
        isPaused = true;
    }

    /**
     * param2 may be null,
     * in which case onCreateView falls back to the stored OOI id or tags.
     */
    public static StoreMapFragment newInstance(String param1, String param2) {
        // onCreateView reads these back under the same CARDID and CARDOOI keys.
        StoreMapFragment instance = new StoreMapFragment();
        Bundle args = new Bundle();
        args.putString("CARDID", param1);
        args.putString("CARDOOI", param2);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Uses the same URL priority as onCreateView but without the locale, and appends the fix. For
     * example, lat 13.75 and lon 100.5 add "&lat=13.75&lon=100.5". Does nothing while webView is
     * null.
     */
    @Override
    public void onLocation(double lat, double lon) {
        if (webView == null)
            return;
        String urlstr = "";
        if (cardOoi != null)
            urlstr = ServerUrls.baseUrl + "sites/all/modules/membercard/card_v2/store_map.php?card_id=" + Uri.encode(cardId) + "&ooi=" + Uri.encode(cardOoi);
        else if (ooiId != null && ooiId.length() > 4
                && !ooiId.contentEquals("null"))
            urlstr = ServerUrls.baseUrl + "sites/all/modules/membercard/card_v2/store_map.php?card_id="
                    + Uri.encode(cardId) + "&ooi=" + Uri.encode(ooiId);
        else if (tags != null && tags.length() > 2
                && !tags.contentEquals("null"))
            urlstr = ServerUrls.baseUrl + "sites/all/modules/membercard/card_v2/store_map.php?card_id="
                    + Uri.encode(cardId) + "&tag=" + Uri.encode(tags);
        // If no OOI or tags apply, the map is not reloaded.
        if (!urlstr.isEmpty()) {
            // Doubles use Java's default string form, so a value below 0.001 in magnitude is
            // written in E notation, for example 1.0E-4.
            urlstr += "&lat=" + lat + "&lon=" + lon;
            webView.loadUrl(urlstr);
        }
        this.latitude = lat;
        this.longitude = lon;
        // Updates stop after each fix handled here, so each request yields at most one map reload
        // from this method.
        if (locationHelper != null)
            locationHelper.stopLocationUpdates();
    }
}
