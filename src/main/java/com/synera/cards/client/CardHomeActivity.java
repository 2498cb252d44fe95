/*
 * Shows the home screen for one card. It reads the card id, requested tab and flags from the
 * launch intent or saved state, queries the local card provider, and then either builds the tabbed
 * UI at once or asks the server through OnlineDescriptionTask and builds it when the description
 * callback arrives. The tabs come from a fixed list of eleven tab ids, filtered by whether the
 * card id starts with "OL". They are shown in a bottom navigation bar, with an overflow popup past
 * five, and backed by a ViewPager whose fragments are found again by their pager tag. Task results
 * in handleTaskResult, broadcasts registered in onResume and QR scan results in onActivityResult
 * reload the two shared cursors and refresh the matching fragments.
 */
package com.synera.cards.client;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.synera.cards.client.adapters.CardPagerAdapter;
import com.synera.cards.client.fragments.BaseCommentFragment;
import com.synera.cards.client.fragments.CardFeedFragment;
import com.synera.cards.client.fragments.CardHomeFragment;
import com.synera.cards.client.fragments.CardPointFragment;
import com.synera.cards.client.fragments.CommentFragment;
import com.synera.cards.client.fragments.CreditsFragment;
import com.synera.cards.client.fragments.FeedFragment;
import com.synera.cards.client.fragments.InformationFragment;
import com.synera.cards.client.fragments.InformationListener;
import com.synera.cards.client.fragments.MessageFragment;
import com.synera.cards.client.interfaces.CardInformationInterface;
import com.synera.cards.client.models.ApiResult;
import com.synera.cards.client.models.SearchSettings;
import com.synera.cards.client.newhome.CouponList;
import com.synera.cards.client.newhome.CreditList;
import com.synera.cards.client.newhome.HelpdeskList;
import com.synera.cards.client.newhome.PointList;
import com.synera.cards.client.newhome.ShopList;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.receiver.PaymentReceiver;
import com.synera.cards.client.tasks.AddPointTicketTask;
import com.synera.cards.client.tasks.DeleteCardListener;
import com.synera.cards.client.tasks.OnlineDescriptionListener;
import com.synera.cards.client.tasks.OnlineDescriptionTask;
import com.synera.cards.client.tasks.SubscribeListener;
import com.synera.cards.client.tasks.SubscribePrivateCardTask;
import com.synera.cards.client.tasks.SubscribeTicketCardTask;
import com.synera.cards.client.tasks.TaskCallback;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ImageLoader;
import com.synera.cards.client.utils.KeyboardPaddingHelper;
import com.synera.cards.client.utils.NavigationDrawerHelper;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.client.view.HomeScrollingBehavior;
import com.synera.cards.megold.R;

import helpers.StringUtils;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

/**
 * Serves as the callback target for the card fragments, the description, subscribe and delete
 * tasks, and generic task results, so most of its public methods are called back from other
 * classes rather than from this one.
 */
public class CardHomeActivity extends AppCompatActivity implements CardInformationInterface, InformationListener, TaskCallback,DeleteCardListener, OnlineDescriptionListener,SubscribeListener{

    static {
        // allow vector drawables to be loaded from resources on older platforms
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Static, so it is shared by every instance. loadCardState sets it to the card just loaded,
     * and onDestroy sets it back to null.
     */
    private static String currentCardId;
    /**
     * The same key is used for the launch-intent extra and for the saved-state entry, so both
     * paths in loadCardState read the online status under one name.
     */
    public static String onlineStatusKey = "onlinestatus";

    CollapsingToolbarLayout collapsingToolbar;
    private ImageView coverImage;
    ImageButton dotMenuButton;
    View notificationBadge;
    /**
     * Filled only from the "qrarg" intent extra on a fresh start and handed out by getQrArg. It is
     * not restored from saved state.
     */
    private String qrArg;
    private ActionBar actionBar;

    private Snackbar snackbar;
    Context context;
    /**
     * Broadcast action strings loaded in onCreate. onResume adds both to the update receiver's
     * filter, so they must be set before the first resume.
     */
    public String updateCardAction;
    public String logoutAction;
    public MenuItem starMenuItem;
    private MenuItem locationMenuItem;
    /**
     * Remembered here so that onCreateOptionsMenu can apply a visibility that setLocationVisible
     * set before the menu existed.
     */
    private boolean locationVisible = false;
    /**
     * Restored only from saved state. On a fresh start it stays false, which sends a card with no
     * local details down the "checkflag" server path in loadCardState.
     */
    private boolean checkFlag;

    /**
     * Set from the "argverify" intent extra. When true, the card image is opened as soon as the
     * card is known to be loaded and not expired.
     */
    private boolean verifyArg = false;

    /**
     * Replaced on every onResume and unregistered in onDestroy, so at most one instance of it is
     * registered at a time.
     */
    BroadcastReceiver updateReceiver;
    /**
     * Created by onSubscribeRetry and unregistered in onDestroy.
     */
    PaymentReceiver smsReceiver;
    ContentResolver contentResolver;
    com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig;

    /**
     * The visible tabs in pager order. A tab's index in this list is also its bottom-menu item id
     * and its ViewPager position, and the tab's pointCount holds its tab id.
     */
    final ArrayList<CardHomeData> tabs = new ArrayList<>();
    ViewPager viewPager;

    protected CardPagerAdapter pagerAdapter;

    /**
     * Starts as true. When false, onCreate, initViews and onCreateOptionsMenu skip the fullscreen
     * flags, the touch and click listeners and the menu inflation.
     */
    protected boolean enabled = true;

    ImageLoader imageLoader;

    /**
     * Indexed by tab id 0 to 10 together with tabIcons. addTab reads both arrays with the same
     * index, so they must keep the same length and order.
     */
    String[] tabTitles;

    /**
     * Icon for each tab id. Ids 7 and 9 share an icon, and addTab stores the chosen entry in the
     * tab's index field.
     */
    int[] tabIcons = {
            R.drawable.ic_home,
            R.drawable.ic_feed,
            R.drawable.ic_note,
            R.drawable.ic_coupon,
            R.drawable.ic_point,
            R.drawable.ic_credit,
            R.drawable.ic_order,
            R.drawable.ic_info,
            R.drawable.ic_helpdesk,
            R.drawable.ic_info,
            R.drawable.ic_qrscan
    };

    /**
     * Pin state from the card row. setStarred writes 0 when unpinned and the current epoch seconds
     * when pinned, so a freshly loaded value can be any positive number until onCreateOptionsMenu
     * calls setStarred, which turns it into 1.
     */
    int pinState = 0;
    private NavigationDrawerHelper menuHelper;

    /**
     * Both cursors are kept open and positioned on their first row by loadCardInfoCursor and
     * loadSubscriptionCursor. getInfoString and getSubscriptionString read from them, and
     * onDestroy closes them.
     */
    private Cursor subscriptionCursor = null;
    private Cursor cardInfoCursor = null;

    /**
     * Points, ticket id and remark passed in by the launch intent. getExtras2 hands them out once
     * and then clears pendingPoints.
     */
    private Integer pendingPoints = null;
    private String tid = null;
    private String remark = null;

    /**
     * Created in initViews. getCoverImageUrl uses it to append a token and device uuid for cards
     * without a local image row.
     */
    private CardRepository tokenProvider;

    /**
     * Ids that start with "OL" mark online cards. isOnlineCard dereferences this field, so it must
     * be non-null from loadCardState onward.
     */
    protected String cardId = null;
    /**
     * A tab id, not a pager position. Use getPositionForTab to convert it. It defaults to 1 on a
     * fresh start and to 0 when restored without a stored value.
     */
    int tabId = 0;

    /**
     * Set to true by the first onDescriptionLoaded call. After that, checkCardFromServer starts no
     * further description task from this activity.
     */
    private boolean refreshing = false;
    private int onlineStatus = 0;

    /**
     * Holds the last unrecognised QR text shown in the "open it?" dialog in onActivityResult.
     */
    String lastQrCode = "";

    /**
     * navigateToTab pushes the pager position it leaves.
     */
    Deque<Integer> tabHistory = new ArrayDeque<>();

    PopupMenu moreMenu = null;

    boolean moreMenuOpen = false;

    boolean skipHistoryPush = false;

    /**
     * Static access to the card id loaded most recently by any instance. It is null after that
     * instance's onDestroy.
     */
    public static String getCurrentCardId() {
        return currentCardId;
    }

    /**
     * Returns the requested tab id, not the current pager position.
     */
    public int getTabId() {
        return tabId;
    }

    public String getQrArg() {
        return qrArg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        long currentTime = System.currentTimeMillis();

        super.onCreate(savedInstanceState);

        // Remote config is set up before any view. The minimum fetch interval of 3600 seconds
        // means repeated fetches within an hour are served from the cache.
        remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();

        com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings.Builder configSettingsBuilder = new com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings.Builder();
        configSettingsBuilder.setMinimumFetchIntervalInSeconds(3600L);
        com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings configSettings = configSettingsBuilder.build();
        remoteConfig.setConfigSettingsAsync(configSettings);

        // imageLoader must be ready before initViews, which uses it for the cover and background
        // images.
        imageLoader = ImageLoader.getInstance(this);

        contentResolver = getContentResolver();

        // Entries are in tab-id order, matching tabIcons and the switch in buildTabs. Ids 3 and 7
        // show the same coupons title.
        tabTitles = new String[]{
                getResources().getString(R.string.tab_home),
                getResources().getString(R.string.tab_feed),
                getResources().getString(R.string.tab_notes),
                getResources().getString(R.string.tab_coupons),
                getResources().getString(R.string.tab_point),
                getResources().getString(R.string.tab_credit),
                getResources().getString(R.string.tab_order),
                getResources().getString(R.string.tab_coupons),
                getResources().getString(R.string.tab_helpdesk),
                getResources().getString(R.string.tab_info),
                getResources().getString(R.string.action_qr)
        };

        // Also reset in initViews. The dialogs and broadcasts in onActivityResult and
        // getCoverImageUrl use this field.
        context = this;

        updateCardAction = getResources().getString(R.string.action_update_card);
        logoutAction = getResources().getString(R.string.action_logout);

        // The layout-stable and layout-fullscreen flags let the content draw under the status bar.
        // The insets listener attached below adjusts for that.
        if (enabled) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        long time1 = System.currentTimeMillis() - currentTime;

        // Must come before every findViewById below, because the toolbar, coordinator and
        // collapsing toolbar all come from this layout.
        setContentView(R.layout.activity_testandroidtab);

        long time2 = System.currentTimeMillis() - currentTime;

        Toolbar mToolbar = (Toolbar) findViewById(R.id.mToolbar);
        if (enabled) {
            mToolbar.setOnTouchListener(new CardHomeTouchListener(this));
        }
        View coordinatorLayout = findViewById(R.id.coordinatorlayout);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        // getSupportActionBar only returns the toolbar after this call, so the order with the
        // assignment below matters.
        setSupportActionBar(mToolbar);

        // The insets listener receives the system-window insets that the fullscreen flags above
        // make the layout handle itself.
        ViewCompat.setOnApplyWindowInsetsListener(coordinatorLayout, new CardHomeInsetsListener(this));

        long time3 = System.currentTimeMillis() - currentTime;

        actionBar = getSupportActionBar();

        // Runs after actionBar, contentResolver and tabTitles are set, because loadCardState can
        // call initViews at once, and that uses all three.
        loadCardState(savedInstanceState);

        // Only debug-shop builds get the navigation drawer and the profile snackbar check.
        // menuHelper stays null otherwise, which changes how the home button behaves in
        // onOptionsItemSelected.
        if (CardUtils.isDebugShop(this) && enabled) {
            menuHelper = new NavigationDrawerHelper(this);
            menuHelper.install(LayoutInflater.from(this));
            checkConnectivity();
        }

        // in developer mode the cache expiration is 0, so each fetch retrieves values from the service;
        // otherwise 1 hour in seconds
        long cacheExpiration = remoteConfig.getInfo().getConfigSettings().getMinimumFetchIntervalInSeconds() == 0L ? 0L : 3600L;

        long time4 = System.currentTimeMillis() - currentTime;

        // The completion listener is registered with this activity, so Play Services removes it
        // when the activity stops and it is not called after the screen is gone.
        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(this, new CardHomeShareCompleteListener(this));

        String timings = time1 + ";" + time2 + ";" + time3 + ";" + time4 + ";" + (System.currentTimeMillis() - currentTime);
    }

    /**
     * Returns the pending point extras only once. For example, an intent with confirm "50" gives a
     * bundle with point=50, remark and tid on the first call, then null on every later call
     * because pendingPoints is cleared.
     */
    @Override
    public Bundle getExtras2(){
        Bundle extras = null;
        if (pendingPoints != null) {
            extras = new Bundle();
            extras.putString("remark", remark);
            extras.putString("tid", tid);
            extras.putInt("point", pendingPoints);
            pendingPoints = null;
        }
        return extras;
    }

    protected void buildTabs() {
        // Locked on the list itself, so other code that locks tabs never sees it half rebuilt.
        synchronized (tabs) {
            tabs.clear();
            // Walks every tab id in order, so list order equals tab-id order. For an online card,
            // ids 0, 1, 9 and 10 end up at positions 0 to 3. For an offline card, only id 2 is
            // added, at position 0.
            for (int i = 0, l = tabTitles.length; i < l; i++) {
                switch (i) {
                    case 0:
                        addTab(shouldShowHomeTab(),0);
                        break;
                    case 1:
                        addTab(shouldShowFeedTab(), i);
                        break;
                    case 2:
                        addTab(shouldShowNoteTab(), i);
                        break;
                    case 3:
                        // Ids 3 to 8 are passed false here, so the list never holds them.
                        // setupBottomNavigation instead opens separate list screens for ids 3, 4,
                        // 5, 6 and 8.
                        addTab(false, i);
                        break;
                    case 4:
                        addTab(false, i);
                        break;
                    case 5:
                        addTab(false, i);
                        break;
                    case 6:
                        addTab(false, i);
                        break;
                    case 7:
                        addTab(false, i);
                        break;
                    case 8:
                        addTab(false, i);
                        break;
                    case 9:
                        addTab(shouldShowInfoTab(), i);
                        break;
                    case 10:
                        // The last id is shown only for online cards. initViews gives the pager
                        // one page fewer than the tab count for online cards, so this tab has a
                        // menu entry but no page.
                        addTab(isOnlineCard(), i);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Rebuilds the bottom bar from tabs, then either opens a separate screen for list-type tab ids
     * or selects the requested tab. It must run after buildTabs.
     */
    private void setupBottomNavigation() {
        int tabCount = tabs.size();
        BottomNavigationView bottomBar = (BottomNavigationView) findViewById(R.id.bottom_bar);
        // Checked items use the accent colour and unchecked ones grey. The same two-state list is
        // used for both icons and labels.
        bottomBar.setItemIconTintList(new ColorStateList(new int[][]{{android.R.attr.state_checked},
                {-android.R.attr.state_checked}},
                new int[]{ResourcesCompat.getColor(getResources(), R.color.accent, null),
                        Color.parseColor("#929292")}));
        bottomBar.setItemTextColor(new ColorStateList(new int[][]{{android.R.attr.state_checked},
                {-android.R.attr.state_checked}},
                new int[]{ResourcesCompat.getColor(getResources(), R.color.accent, null),
                        Color.parseColor("#929292")}));
        // Menu item ids are tab positions, so the listener can map a selection straight to a pager
        // page.
        bottomBar.setOnNavigationItemSelectedListener(new CardHomeNavigationListener(this));
        Menu menu = bottomBar.getMenu();
        // Clearing first keeps repeated calls from adding duplicate items.
        menu.clear();
        dotMenuButton = (ImageButton) findViewById(R.id.dotmenu);
        // The overflow popup is anchored to the dot button. With five or fewer tabs it is built
        // but never shown, because the button is hidden.
        moreMenu = new PopupMenu(this, dotMenuButton, 0);
        Menu moreMenuItems = moreMenu.getMenu();
        if (tabCount <= 5) {
            dotMenuButton.setVisibility(View.GONE);
        } else {
            moreMenuItems.clear();
            moreMenu.setOnMenuItemClickListener(new CardHomeMenuItemListener(this));
            dotMenuButton.setOnClickListener(new CardHomeOverflowClickListener(this));
        }
        // with more than five tabs, the fifth tab onwards go into the overflow popup
        for (int i = 0; i < tabCount; i++) {
            CardHomeData tab = tabs.get(i);
            // Example: with 7 tabs, positions 0 to 3 go to the bar and 4 to 6 to the popup. With
            // exactly 5 tabs, all five stay in the bar.
            if (tabCount > 5 && i >= 4) {
                // tab.index holds the icon resource chosen in addTab, and the item id is the tab's
                // list position.
                moreMenuItems.add(0, i, 0, tab.label).setIcon(tab.index);
            } else {
                menu.add(0, i, 0, tab.label).setIcon(tab.index).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }
        // Must run after the items exist, because it walks the menu view's item children.
        disableShiftMode(bottomBar);
        // An offline card has only the note tab, so its bar is hidden and no badge is attached.
        if (tabs.size() < 2) {
            bottomBar.setVisibility(View.GONE);
        } else {
            // The badge is attached to the item at position 1, which is the feed tab on an online
            // card.
            FrameLayout secondItem = (BottomNavigationItemView) ((BottomNavigationMenuView) bottomBar.getChildAt(0))
                    .getChildAt(1);
            if (secondItem != null) {
                notificationBadge = LayoutInflater.from(context).inflate(R.layout.notification_badge, bottomBar, false);
                notificationBadge.setVisibility(View.GONE);
                secondItem.addView(notificationBadge);
            }
        }
        // Tab ids 3, 4, 5, 6 and 8 never have a page, so they open their own activities with the
        // card id instead. Every other id is mapped to a position and selected.
        switch (tabId) {
            case 3: {
                Intent intent = new Intent(this, CouponList.class);
                intent.putExtra("card_id", cardId);
                startActivity(intent);
                break;
            }
            case 4: {
                Intent intent = new Intent(this, PointList.class);
                // Copies every launch extra into the point list intent first. The card_id put
                // after it overrides any copied value.
                intent.putExtras(getIntent());
                intent.putExtra("card_id", cardId);
                startActivity(intent);
                break;
            }
            case 5: {
                Intent intent = new Intent(this, CreditList.class);
                intent.putExtra("card_id", cardId);
                startActivity(intent);
                break;
            }
            case 6: {
                Intent intent = new Intent(this, ShopList.class);
                // The shop list receives the card id under "card_arg", unlike the "card_id" key
                // used by the other list screens.
                intent.putExtra("card_arg", cardId);
                startActivity(intent);
                break;
            }
            case 8: {
                Intent intent = new Intent(this, HelpdeskList.class);
                intent.putExtra("card_id", cardId);
                startActivity(intent);
                break;
            }
            default: {
                // Example: on an online card with tabs for ids 0, 1, 9 and 10, tab id 9 gives
                // position 2 and tab id 4 gives -1. On an offline card every id gives 0.
                int position = getPositionForTab(tabId);
                if (position == -1) {
                    CardUtils.showToast("You are not member of this card.", this);
                } else {
                    // This works because each menu item id equals its tab position.
                    bottomBar.setSelectedItemId(position);
                }
                break;
            }
        }
        // Queries the card's unread count and leaves the badge hidden.
        refreshUnreadBadge();
    }

    /**
     * Overridable hooks. Here each tab choice depends only on whether the card id starts with
     * "OL".
     */
    protected boolean canShowStar() {
        return true;
    }

    protected boolean shouldShowInfoTab() {
        return isOnlineCard();
    }

    protected boolean shouldShowHomeTab() {
        return isOnlineCard();
    }

    protected boolean shouldShowNoteTab() {
        return !isOnlineCard();
    }

    protected boolean shouldShowFeedTab() {
        return isOnlineCard();
    }

    /**
     * Precondition: cardId is non-null. Every tab, URL and position decision in this class
     * branches on this prefix test.
     */
    protected boolean isOnlineCard(){
        return cardId.startsWith("OL");
    }

    /**
     * Finds an existing pager fragment by the tag form that FragmentPagerAdapter gives its pages:
     * the pager id and the adapter's item id. Returns null before the pager exists, when no
     * fragment has that tag, or when the fragment there is another class.
     */
    protected Fragment findFragment(int position, Class klass) {
        Fragment fragment = null;
        if (viewPager != null) {
            try {
                // klass.cast throws ClassCastException for a fragment of another type, which the
                // catch below turns into a null result.
                fragment = (Fragment) klass.cast(getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + pagerAdapter.getItemId(position)));
            } catch (ClassCastException e) {
                // the tab at this position holds a different fragment type
            }
        }
        return fragment;
    }

    private void refreshFeedTab() {
        refreshTab(1);
    }

    /**
     * Tab id 5 is never in the tab list, so on an online card the position is -1 and nothing
     * happens. On an offline card the position is 0, and the cast check in findFragment returns
     * null unless that page is a CreditsFragment.
     */
    final void refreshCreditTab() {
        int position = getPositionForTab(5);
        if (position >= 0) {
            CreditsFragment fragment;
            fragment = (CreditsFragment) findFragment(position, CreditsFragment.class);
            if (fragment != null) {
                fragment.onRefresh();
            }
        }
    }

    /**
     * The fragment is looked up before the position check, but it is only used when the position
     * is valid.
     */
    final void refreshPointTab() {
        int position = getPositionForTab(4);
        CardPointFragment fragment = null;
        fragment = (CardPointFragment) findFragment(position, CardPointFragment.class);
        if (position >= 0) {
            if (fragment != null) {
                fragment.reloadHistory();
            }
        }
    }

    final void refreshHomeTab() {
        int position = getPositionForTab(0);
        CardHomeFragment fragment = null;

        fragment = (CardHomeFragment) findFragment(position, CardHomeFragment.class);

        if (position >= 0) {
            if (fragment != null) {

                fragment.onRefresh();
            }
        }
    }

    /**
     * Calls refreshList on the FeedFragment for the given tab id, if that page exists. A
     * ClassCastException is swallowed, so a page of another type is simply skipped.
     */
    final void refreshTab(int id) {

        int position = getPositionForTab(id);
        FeedFragment fragment = null;
        try {
            fragment = (FeedFragment) findFragment(position, FeedFragment.class);
            if (position >= 0) {
                if (fragment != null) {
                    fragment.refreshList();
                }
            }
        }
        catch(java.lang.ClassCastException ce)
        {

        }
    }

    /**
     * Fully reloads the CardFeedFragment on tab 1 through onRefresh. refreshLikeTab below only
     * rebinds its adapter data.
     */
    public void refreshFeedFragment()
    {

        int position = getPositionForTab(1);
        CardFeedFragment fragment = null;

        try {
            fragment = (CardFeedFragment) findFragment(position, CardFeedFragment.class);
            if (position >= 0) {
                if (fragment != null) {
                    fragment.onRefresh();
                }
            }
        }
        catch(java.lang.ClassCastException ce)
        {

        }
    }

    /**
     * Used after a like task finishes. Calling reloadAdapterData avoids a full refresh of the feed
     * page.
     */
    public void refreshLikeTab()
    {
        int position = getPositionForTab(1);
        CardFeedFragment fragment = null;

        try {
            fragment = (CardFeedFragment) findFragment(position, CardFeedFragment.class);
            if (position >= 0) {
                if (fragment != null) {
                    fragment.reloadAdapterData();
                }
            }
        }
        catch(java.lang.ClassCastException ce)
        {

        }
    }

    /**
     * Used after comment changes, which affect both the note tab (2) and the feed tab (1).
     */
    private void refreshFeedTabs() {

        refreshTab(2); // refresh note tab
        refreshTab(1); // refresh feed tab
    }

    /**
     * Reads the card's unread_feeds value, using the sort clause to limit the query to one row,
     * and closes the cursor on every path. The badge ends up hidden whatever the query returns.
     */
    final void refreshUnreadBadge() {
        Cursor cursor = contentResolver.query(CardProvider.cardsUri, new String[]{"unread_feeds"}, "card_id LIKE ?", new String[]{cardId}, "card_id asc limit 1");
        if (cursor != null && cursor.moveToNext()) {
            cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        if (notificationBadge != null) {
            notificationBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Appends a tab only when shouldShow is true. The id given as pointCount picks both the icon
     * and the title, so it must be within 0 to 10.
     */
    protected void addTab(boolean shouldShow, int pointCount) {
        if (shouldShow) {
            CardHomeData tab = new CardHomeData(this);
            tab.index = tabIcons[pointCount];
            tab.pointCount = pointCount;
            tab.label = tabTitles[pointCount];
            tabs.add(tab);
        }
    }

    @Override
    public void onSubscribeStarted() {

    }

    @Override
    public void onWaiting(){

    }

    /**
     * Called when the server description task for this card finishes. The task name picks one of
     * three paths: refreshing the information and home pages, the verify flow, or the first load
     * that builds the views.
     */
    @Override
    public void onDescriptionLoaded(String objid, boolean status, boolean isOnline, String task, SearchSettings searchSettings) {
        // Set before anything else, so checkCardFromServer starts no second description task while
        // this result is being handled.
        refreshing = true;

        // Stops the information page's refresh spinner and redraws it. refreshHomeFragment then
        // either builds the views, if none exist yet, or reloads the home feed.
        if(task.contentEquals("fragmentrefresh")){

            InformationFragment fragment = null;
            fragment = (InformationFragment) findFragment(getPositionForTab(9), InformationFragment.class);

            if (fragment != null) {
                fragment.setRefreshing(false);
                fragment.refreshView();
            }

            refreshHomeFragment();

        }
        else if(task.contentEquals("verify")){
            // The verify path acts only when the launch asked for verification and the card is not
            // past its expire date. A known card opens its image, and an unknown one goes to
            // InformationActivity while this screen closes.
            boolean expired = isCardExpired();
            if(verifyArg && !expired) {
                if (status) {
                    loadSubscriptionCursor();
                    openCardImage();
                }
                else {
                    Intent intent = new Intent(this, InformationActivity.class);
                    intent.putExtra(InformationActivity.cardIdKey, objid);
                    intent.putExtra(InformationActivity.flagKey, isOnline);
                    startActivity(intent);
                    if (!isOnline) {
                        CardUtils.showToast("You are not member of this card.", this);
                    }
                    finish();
                }
            }
        }
        else {

            // The first-load path: the subscription row is reloaded because the server task may
            // have just written it.
            loadSubscriptionCursor();
            if (status) {
                // With status true, a further CardHomeActivity for the same card is started on tab
                // 9. This instance still continues to initViews below.
                if (enabled) {
                    Intent intent = new Intent(this, CardHomeActivity.class);
                    intent.putExtra("card_id", objid);
                    intent.putExtra("tab_id", 9);
                    startActivity(intent);
                }
            } else if (isOnlineCard()) {
                // An online card the server did not confirm is shown in InformationActivity
                // instead, and this screen finishes. An offline card with status false goes
                // straight on to initViews.
                Intent intent = new Intent(this, InformationActivity.class);
                intent.putExtra(InformationActivity.cardIdKey, objid);
                intent.putExtra(InformationActivity.flagKey, isOnline);
                startActivity(intent);
                if (!isOnline) {
                    CardUtils.showToast("You are not member of this card.", this);
                }
                finish();
            }

            // Builds the tabs and pager from the cursors that were just reloaded.
            initViews();
        }
    }

    /**
     * For a pull-to-refresh, only the information page's spinner is stopped. Any other failed load
     * closes the screen, since the card could not be shown.
     */
    @Override
    public void onDescriptionFailed(String objid, String task, ApiResult result) {

        if(task.contentEquals("fragmentrefresh")){
            InformationFragment fragment = null;
            fragment = (InformationFragment) findFragment(getPositionForTab(9), InformationFragment.class);

            if (fragment != null) {
                fragment.setRefreshing(false);
            }
        }
        else {

            CardUtils.showToast("Cannot load this card", this);
            finish();
        }
    }

    @Override
    public void onCardDeleted(String result) {
        finish();
    }

    @Override
    public void onSubscribeFinished() {

    }

    /**
     * Broadcasts the card's new status "a" under the account authority category so card lists can
     * update, then records the subscription through a fresh CardRepository.
     */
    @Override
    public void onSubscribeSucceeded(String objId, String storeId) {
        String action = getResources().getString(R.string.action_update_online);

        Intent intent = new Intent();
        intent.setAction(action);

        intent.putExtra("id", objId);
        intent.putExtra("status", "a");

        intent.addCategory(getString(R.string.account_authority));

        sendBroadcast(intent);

        // A separate repository instance is used here, so this works even if initViews has not yet
        // created tokenProvider.
        CardRepository onlineCardTokenProvider = new CardRepository(this, ServerUrls.baseUrl);

        onlineCardTokenProvider.markSubscribed(objId);
    }

    /**
     * Cancels the pending payment alarm and swaps in a new SMS receiver. The old receiver is
     * unregistered first, so only one listens for SMS_RECEIVED at a time.
     */
    @Override
    public void onSubscribeRetry(String objId, String storeName, String keyword) {

        CardUtils.cancelPaymentAlarm(this);

        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
        smsReceiver = new PaymentReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // Requests the highest priority value for the SMS broadcast. onDestroy unregisters the
        // receiver.
        filter.setPriority(Integer.MAX_VALUE);

        registerReceiver(smsReceiver, filter);
    }

    /**
     * Asks the user for the SMS code in a dialog. The positive button's listener gets the ids, the
     * confirm code and the shop name, and the negative button uses the plain dialog listener.
     */
    @Override
    public void onSmsCodeRequested(String objId, String lime, String shopName, String confirmCode) {
        String MSG_SMS_CONFIRM_TITLE = getString(R.string.MSG_SMS_CONFIRM_TITLE);
        String MSG_SMS_CONFIRM_MSG = getString(R.string.MSG_SMS_CONFIRM_MSG, shopName);
        String ok = getString(R.string.ok);
        String cancel = getString(R.string.cancel);

        EditText inputSms = new EditText(this);
        // The text-password variation masks the code as it is typed.
        inputSms.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(MSG_SMS_CONFIRM_TITLE).setMessage(MSG_SMS_CONFIRM_MSG).setView(inputSms)
                .setPositiveButton(ok, new CardHomeConfirmListener(this, objId, lime, confirmCode, shopName))
                .setNegativeButton(cancel, new CardHomeDialogListener(this)).show();
    }

    /**
     * Any button of the SMS code dialog ends the subscription flow.
     */
    final void onDialogConfirmed() {
        onSubscribeFinished();
    }

    /**
     * Pushes the position being left before switching, so tabHistory holds the previous page. An
     * id with no tab gives -1, which ViewPager clamps to the first page.
     */
    public void navigateToTab(int tabId) {
        if (viewPager != null) {
            tabHistory.push(viewPager.getCurrentItem());
            viewPager.setCurrentItem(getPositionForTab(tabId), true);
        }
    }

    /**
     * Shows the pager page for tab id 0. On offline cards getPositionForTab returns 0 for every
     * id.
     */
    public void scrollToHomeTab() {
        if (viewPager != null) {
            viewPager.setCurrentItem(getPositionForTab(0), true);
        }
    }

    /**
     * Builds the visible screen: action bar, tabs, bottom bar, pager, listeners, title and images.
     * Any exception is printed and the partly built screen is left as it is.
     */
    protected void initViews() {
        try {
            View progress = (View) findViewById(R.id.activity_home_progress);
            progress.setVisibility(View.GONE);

            if (actionBar != null) {
                // enabling action bar app icon and behaving it as toggle button
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);
            }
            tokenProvider = new CardRepository(this, ServerUrls.baseUrl);

            // buildTabs must come first, because setupBottomNavigation and the pager count below
            // both read the tab list.
            buildTabs();

            // Runs before the pager is created, so selecting a bottom item here happens while
            // viewPager may still be null.
            setupBottomNavigation();
            View navigationBarBehavior = findViewById(R.id.create_bar);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)navigationBarBehavior.getLayoutParams();
            // Attaches the scrolling behaviour to the bar in code rather than in the layout.
            params.setBehavior(new HomeScrollingBehavior());

            // set the view pager with its pager adapter
            viewPager = (ViewPager) findViewById(R.id.home_viewpager);

            new KeyboardPaddingHelper(this, viewPager).registerLayoutListener();

            // The adapter gets the card id and this activity, so its pages can call back through
            // the information and listener interfaces.
            pagerAdapter = new CardPagerAdapter(getSupportFragmentManager(), this, cardId);
            if (isOnlineCard()) {
                // Online cards get one page fewer than their tab count. Example: tabs for ids 0,
                // 1, 9 and 10 give 3 pages, and the last tab (id 10) has no page.
                pagerAdapter.setCount(tabs.size() - 1);
            }
            else {
                pagerAdapter.setCount(tabs.size());
            }
            viewPager.setAdapter(pagerAdapter);
            // Only the pages next to the current one are kept created, so findFragment can return
            // null for pages further away that were never created.
            viewPager.setOffscreenPageLimit(1);
            // Translates the requested tab id into a pager position. An id of -1 is clamped to the
            // first page by ViewPager.
            int newTabId = getPositionForTab(tabId);
            viewPager.setCurrentItem(newTabId);
            viewPager.addOnPageChangeListener(new CardHomePageListener(this));

            final View mainContentView = findViewById(R.id.home_content_block);
            mainContentView.addOnLayoutChangeListener(new HomeContentLayoutListener(this));
            mainContentView.getViewTreeObserver().addOnGlobalLayoutListener(new CardHomeLayoutListener(this));

            viewPager.setVisibility(View.VISIBLE);

            // The title is the card name returned by getToken. It can be null when neither cursor
            // holds a name.
            actionBar.setTitle(getToken());

            context = this;

            coverImage = (ImageView) findViewById(R.id.iv_cover);

            if (enabled) {
                findViewById(R.id.v_cover_click).setOnClickListener(new CardHomeCoverClickListener(this));
            }
            // Runs after tokenProvider is set above, because getCoverImageUrl may need its token
            // for offline cards.
            loadCoverImage();
            ImageView background = (ImageView) findViewById(R.id.home_background);
            if (background != null && imageLoader != null) {
                imageLoader.loadImage(getBackgroundUrl(), background, ResourcesCompat.getDrawable(getResources(), R.drawable.home_bg_android, null), 0, 0);
            }
            progress.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadCoverImage() {
        if (imageLoader != null) {
            imageLoader.loadImage(getCoverImageUrl(), coverImage, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cover_waiting, null), 0, 0);
        }
    }

    /**
     * The snackbar depends on CardUtils.isProfileComplete, not on a network test, and only applies
     * to debug-shop builds with enabled set.
     */
    final void checkConnectivity() {
        if (CardUtils.isDebugShop(this) && enabled) {
            if (CardUtils.isProfileComplete(getApplicationContext())) {
                hideSnackbar();
            } else {
                showNetworkSnackbar();
            }
        }
    }

    public void hideSnackbar(){
        if(snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    /**
     * Builds an indefinite snackbar that stays until hideSnackbar or its OK action dismisses it.
     * Nothing is shown when the layout has no myCoordinatorLayout.
     */
    public void showNetworkSnackbar(){
        if(findViewById(R.id.myCoordinatorLayout) != null) {
            snackbar = Snackbar.make(findViewById(R.id.myCoordinatorLayout), R.string.prevent, Snackbar.LENGTH_INDEFINITE);
            snackbar.setActionTextColor(ResourcesCompat.getColor(this.getResources(), R.color.main_tab_indicator_color, null));
            snackbar.setAction(android.R.string.ok, new CardHomeProfileClickListener(this));
            View snackbarView = snackbar.getView();
            snackbarView.setPadding(0, 0, 0, 0);

            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)snackbarView.getLayoutParams();
            params.gravity = Gravity.BOTTOM;      // displays snackbar at bottom of screen
            snackbarView.setLayoutParams(params); // causes snackbar to appear from below instead of above

            snackbar.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Opens the full-size image screen for this card. handleTaskResult calls it after a
     * "fullimage" task succeeds.
     */
    public void openFullImage() {
        Intent intent = new Intent(CardHomeActivity.this, ImageFullActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("card_id", cardId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent result) {
        // Request 10220 comes from the edit action in onOptionsItemSelected. The cover is reloaded
        // whatever the result code, since the photo may have changed even on cancel.
        if(requestCode == 10220){
            loadCoverImage();
        }

        // The edit screen can ask this screen to close too, by returning "finish" set to true.
        if (requestCode == 10220 && resultCode == RESULT_OK) {
            Bundle bundle = result.getExtras();
            if (bundle != null && bundle.getBoolean("finish")) {
                finish();
            }
        }
        else if (requestCode == 100 && resultCode == RESULT_OK) {
            Bundle bundle = result.getExtras();

            if (bundle != null){
                String imagePath = bundle.getString("url");
                // The user name is taken from the eighth slash-separated piece of the returned
                // URL. Example: "a/b/c/d/e/f/g/h" gives "h". Shorter paths change nothing.
                String[] imagePathArray = imagePath.split("/");
                if (imagePathArray.length > 7) {
                    CardUtils.setUsername(this, imagePathArray[7]);
                }
                if(menuHelper != null){
                    menuHelper.refreshUserInfo();
                }
            }
        }
        else if (requestCode == 13320 && resultCode == RESULT_OK && result != null) {
            Bundle extras = result.getExtras();
            if (extras != null) {
                // The scheme is rewritten to "ldcd" first, so every prefix test below works with
                // one scheme.
                String qrResult = extras.getString("result").replace(getString(R.string.default_scheme), "ldcd");
                String qrArg = extras.getString("code");
                // A "code" extra from the scanner is sent as a ticket serial for this card
                // straight away, independently of how the text below is handled.
                if (qrArg != null) {
                    // apply the scanned ticket serial to this card
                    AsyncTask addPointTicketTask = new AddPointTicketTask(this, this);
                    Bundle bundle = StringUtils.bundleWithString("serial", qrArg);
                    bundle.putString("cardId", cardId);
                    addPointTicketTask.execute(new Bundle[]{bundle});
                }
                // Every failure in this block, such as a missing piece or a non-numeric id in
                // Integer.valueOf, falls through to the catch, which shows "Wrong QR".
                try {
                    if (qrResult != null && !qrResult.isEmpty()) {
                        // BP codes are handled only for cards with a plastic card. Without one,
                        // the text reaches the final else branch.
                        if (qrResult.startsWith("ldcd://BP") && hasPlastic()) { // plastic card binding
                            String[] listQrValue = qrResult.split(":");
                            int iCardID = Integer.valueOf(listQrValue[2].substring(1));
                            String sCode = listQrValue[3];
                            Intent intent = new Intent(this, BindPlasticActivity.class);
                            Bundle bundle = new Bundle();
                            if (cardId.contentEquals("OL" + iCardID)) {
                                bundle.putString("card_id", "OL" + iCardID);
                                bundle.putString("code", sCode);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                CardUtils.showMessageDialog("Invalid Card", context);
                            }
                        } else if (qrResult.startsWith("ldcd://UP")) {
                            // UP codes must name this card (see isValidQr). The point list screen
                            // then receives the full QR text to use.
                            if (isValidQr(qrResult)) {
                                getPositionForTab(4);

                                Intent intent = new Intent(this, PointList.class);
                                intent.putExtra("card_id", cardId);
                                intent.putExtra("arg_use_qr", qrResult);
                                startActivity(intent);
                            } else {
                                CardUtils.showMessageDialog("Invalid Card", context);
                            }
                        } else if (qrResult.startsWith("ldcd://ybatqbpneq:UC") || qrResult.startsWith("ldcd://UC")) {
                            // Short UC codes are rewritten to the long "ybatqbpneq:" form, so
                            // CouponActivity always receives one format as its data URI.
                            if (!qrResult.contains("ybatqbpneq"))
                                qrResult = qrResult.replace("ldcd://UC", "ldcd://ybatqbpneq:UC");
                            if (isValidQr(qrResult)) {
                                Intent intent = new Intent(this, CouponActivity.class);
                                // With FLAG_ACTIVITY_NO_HISTORY, the coupon screen leaves the back
                                // stack as soon as the user moves away from it.
                                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.setData(Uri.parse(qrResult));
                                startActivity(intent);
                            } else {
                                CardUtils.showMessageDialog("Invalid Card", context);
                            }
                        } else if (qrResult.startsWith("ldcd://UD")) {
                            if (isValidQr(qrResult)) {
                                String[] listQrValue = qrResult.split(":");
                                String sCardID = "OL" + Integer.valueOf(listQrValue[2].substring(1));
                                String sCDID = listQrValue[3];
                                Intent intent = new Intent(context, CreditsActivity.class);
                                intent.putExtra("cardid", sCardID);
                                intent.putExtra("cdid", sCDID);
                                intent.putExtra("code", qrResult);
                                context.startActivity(intent);
                            } else {
                                CardUtils.showMessageDialog("Invalid Card", context);
                            }
                        } else if (qrResult.startsWith("ldcd://ybatqbpneq:MC") || qrResult.startsWith("ldcd://MC")) {
                            // MC codes are normalised to the long form in the same way, and then
                            // the scheme is stripped before splitting.
                            if (!qrResult.contains("ybatqbpneq"))
                                qrResult = qrResult.replace("ldcd://MC", "ldcd://ybatqbpneq:MC");
                            // Example: "ybatqbpneq:MC:X5:..." splits into "ybatqbpneq", "MC",
                            // "X5", ..., so piece 2 gives card 5, which must match "OL5" to open
                            // the card image.
                            String[] listQrValue = qrResult.replace("ldcd://", "").split(":");
                            int iCardID = Integer.valueOf(listQrValue[2].substring(1));
                            if (cardId.contentEquals("OL" + String.valueOf(iCardID))) {
                                openCardImage();
                            } else {
                                CardUtils.showMessageDialog("Invalid Card", context);
                            }
                        } else if (qrResult.startsWith("ldcd://ybatqbpneq:PC") || qrResult.startsWith("ldcd://PC:")) {
                            // PC codes are normalised and split like MC codes. Piece 5 is the
                            // one-time code, so the text needs at least six colon-separated
                            // pieces.
                            if (!qrResult.contains("ybatqbpneq")) {
                                qrResult = qrResult.replace("ldcd://PC", "ldcd://ybatqbpneq:PC");
                            }
                            qrResult = qrResult.replace("ldcd://", "");
                            String[] listQrValue = qrResult.split(":");
                            String sCardID = "OL" + Integer.valueOf(listQrValue[2].substring(1));
                            if (cardId.contentEquals(sCardID)) {
                                // Runs the private-card subscription with the card id and the
                                // one-time code. Its result comes back as "privatecardsub" in
                                // handleTaskResult.
                                String sOTP = listQrValue[5];
                                AsyncTask task = new SubscribePrivateCardTask(this, this);
                                Bundle arg = new Bundle();
                                arg.putString("CardID", sCardID);
                                arg.putString("otp", sOTP);
                                task.execute(new Bundle[]{arg});
                            } else {
                                CardUtils.showMessageDialog("Invalid Card", context);
                            }
                        } else if (qrResult.startsWith("ldcd://ybatqbpneq:GO") || qrResult.startsWith("ldcd://GO:")) {
                            if ("FlavorOne".contentEquals("FlavorTwo")) {
                                String query = URLEncoder.encode(qrResult.split(":")[2], "utf-8");
                                String userlevel = "&userlevel=" + getUserLevel();
                                String client = "&client=" + getString(R.string.default_app_name);

                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://search.example/?" +
                                                "search=" + query +
                                                userlevel +
                                                client)));
                            }

                        } else if (qrResult.startsWith("MT")) {
                            // The serial is the piece after the first colon. Example: "MT:S1"
                            // gives "S1". The result comes back as "ticketcardsub".
                            String sSerial = qrResult.split(":")[1];
                            AsyncTask task = new SubscribeTicketCardTask(this, this);
                            Bundle bundle = new Bundle();
                            bundle.putString("serial", sSerial);
                            task.execute(new Bundle[]{bundle});
                        } else if (qrResult.startsWith("TK")) { /* ticket code */
                            // Takes the ticket serial in the same way as MT codes and adds its
                            // points to this card. The result comes back as "addpointticket".
                            String serial = qrResult.split(":")[1];

                            AsyncTask addPointTicketTask = new AddPointTicketTask(this, this);
                            Bundle bundle = new Bundle();
                            bundle.putString("serial", serial);
                            bundle.putString("cardId", cardId);
                            addPointTicketTask.execute(new Bundle[]{bundle});
                        } else {
                            // Any other text is taken as a plastic-card code for this card when it
                            // has one, and passed on trimmed.
                            if (hasPlastic()) { // default plastic binding
                                Intent intent = new Intent(this, BindPlasticActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("card_id", cardId);
                                bundle.putString("code", qrResult.trim());
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                if (CardUtils.isDebugShop(this)) {
                                    // Debug-shop builds compare the text with the app link built
                                    // from the debug app id, and only offer to open other texts.
                                    if (qrResult.equalsIgnoreCase(ServerUrls.appUrl + CardUtils.getDebugAppId(this))) {
                                        CardUtils.showMessageDialog("You have already installed the app!", context);
                                    } else {

                                        // Saved before the dialog is shown, so the dialog's
                                        // listeners can use the scanned text later.
                                        lastQrCode = qrResult;

                                        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
                                        dialog.setTitle("QR Code")
                                                .setMessage(qrResult + "\n\nDo you want to open it?")
                                                .setPositiveButton(getResources().getString(R.string.yes),
                                                        new CardHomeOpenUrlListener(this))
                                                .setNegativeButton(getResources().getString(R.string.no),
                                                        new CardHomeDismissListener(this));

                                        dialog.show();
                                    }
                                } else {
                                    // Builds that are not debug-shop builds reject any text no
                                    // branch above recognised.
                                    CardUtils.showMessageDialog("Wrong QR", context);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // The stack trace is logged, but the user only sees the generic "Wrong QR"
                    // dialog.
                    e.printStackTrace();
                    e.getMessage();
                    CardUtils.showMessageDialog("Wrong QR", context);
                }
            }
        }
        // Called last, so the framework still forwards results of requests that fragments started.
        super.onActivityResult(requestCode, resultCode, result);
    }

    /**
     * Back first returns to page 0. Only on page 0, or before the pager exists, does it leave the
     * screen. The slide animation is overridden either way.
     */
    @Override
    public void onBackPressed() {
        if (viewPager != null && viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0, true);
        }
        else {
            super.onBackPressed();
        }
        overridePendingTransition(R.anim.left_to_right_re, R.anim.left_to_right);
    }

    /**
     * Reads a column from the card-info row. A null cursor, a cursor with no row, or a column
     * missing from the projection throws inside the try, and the method returns null.
     */
    protected String getInfoString(String key) {
        String result = null;
        try
        {
            // getColumnIndex returns -1 for a name outside the projection (name, cat_id,
            // card_description, thumb_id), and getString(-1) then throws.
            result = cardInfoCursor.getString(cardInfoCursor.getColumnIndex(key));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same pattern for the subscription row, whose projection is subscribed, price and publish.
     */
    protected String getSubscriptionString(String key) {
        String result = null;
        try
        {
            result = subscriptionCursor.getString(subscriptionCursor.getColumnIndex(key));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(enabled) {
            // The whole menu is skipped when enabled is false, so starMenuItem and
            // locationMenuItem then stay null.
            getMenuInflater().inflate(R.menu.detailcard, menu);

            // Get the MenuItem for the action item
            starMenuItem = menu.findItem(R.id.action_star);
            // Set the initial state
            setStarred(pinState);

            // The star icon was set just above from pinState through setStarred. Because pinState
            // equals its own argument there, that call writes nothing to the provider.
            MenuItem editMenuItem;
            editMenuItem = menu.findItem(R.id.action_edit);
            locationMenuItem = menu.findItem(R.id.action_location);
            // Re-applies a location visibility that may have been set before this menu existed.
            setLocationVisible(locationVisible);
            if (isOnlineCard()) {
                editMenuItem.setVisible(false);
            }
            MenuItem qrScan = menu.findItem(R.id.action_qr);
            MenuItem starred = menu.findItem(R.id.action_star);

            // When the star is allowed, the QR item is hidden in both builds and the star is
            // hidden only in debug-shop builds. Otherwise only the star is hidden, and the QR item
            // keeps its visibility from the menu resource.
            if (canShowStar()) {
                if (CardUtils.isDebugShop(this)) {
                    starred.setVisible(false);
                    qrScan.setVisible(false);
                } else {
                    starred.setVisible(true);
                    qrScan.setVisible(false);
                }

                if (!enabled) {
                    starred.setVisible(false);
                }
            } else {
                starred.setVisible(false);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Safe to call before the menu exists. The value is stored and applied when
     * onCreateOptionsMenu runs.
     */
    public void setLocationVisible(boolean visible){
        locationVisible = visible;
        if (locationMenuItem != null) {
            locationMenuItem.setVisible(visible);
        }
    }

    /**
     * Opens the scanner with request code 13320, whose result is handled in onActivityResult. On
     * API 23 and later, the camera permission is checked first.
     */
    final void openQrScanner() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(CardHomeActivity.this, QrScannerActivity.class), 13320);
            } else if (shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
                // After an earlier refusal, a settings snackbar is shown instead of asking again.
                // A first request uses code 1223, which onRequestPermissionsResult turns into a
                // scanner launch.
                CardUtils.showSettingsSnackbar(findViewById(R.id.home_content_block), "For qr scan please allow camera permission", this);
            } else {
                requestPermissions(new String[] {android.Manifest.permission.CAMERA}, 1223);
            }
        }
        else { // API < 23
            startActivityForResult(new Intent(CardHomeActivity.this, QrScannerActivity.class), 13320);
        }
    }

    /**
     * Handles the camera request codes: 1235 starts a scan inside the points page, and 1223 starts
     * the scanner activity. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as when the request is interrupted, is ignored completely,
        // including for codes that would go to super.
        if (grantResults != null && grantResults.length > 0) {
            if (requestCode == 1235) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    int position = getPositionForTab(4);
                    if (position >= 0) {
                        CardPointFragment fragment = (CardPointFragment) findFragment(position, CardPointFragment.class);
                        if (fragment != null) {
                            fragment.startQrScan();
                        }
                    }
                } else {
                    CardUtils.showToast(getString(R.string.ask_qr_permission), this);
                }
            } else if (requestCode == 1223) {
                // Code 1223 comes from openQrScanner. Once granted, the scanner starts with the
                // same request code 13320 as a direct launch.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(this, QrScannerActivity.class), 13320);
                } else {
                    CardUtils.showToast(getString(R.string.ask_qr_permission), this);
                }
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.action_edit:

                // Started for a result with request code 10220, so onActivityResult reloads the
                // cover when editing ends.
                intent = new Intent(this, PhotoCardEdit.class);
                Bundle bundle = new Bundle();
                bundle.putString("card_id", cardId);
                intent.putExtras(bundle);
                startActivityForResult(intent, 10220);
                break;
            case R.id.action_star:
                // Toggles between 0 and 1. setStarred stores the change and broadcasts the card
                // update.
                if (pinState == 1) {
                    setStarred(0);
                }
                else {
                    setStarred(1);
                }
                break;
            case R.id.action_qr:

                openQrScanner();
                break;
            case android.R.id.home:
                // With a drawer helper, the home button is passed to the helper. Without one, it
                // closes the screen with the back animation. true is returned either way, so the
                // superclass never sees this item.
                if (menuHelper != null) {
                    if (menuHelper.handleOptionsItem(item)) {
                        return true;
                    }
                }
                else {
                    finish();
                    overridePendingTransition(R.anim.left_to_right_re, R.anim.left_to_right);
                }
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Applies a pin state to the star icon and, when the state changes, writes it to the card row
     * and broadcasts a card update.
     */
    public void setStarred(int lastState) {
        // Computed before pinState is overwritten. Example: pinState 0 and argument 1 gives a
        // change, while a stored pin of 12345 passed back in does not, and is simply normalised to
        // 1.
        boolean changed = (lastState != pinState);
        // The in-memory state and icon change only when the menu exists. The provider write below
        // still happens without a menu.
        if (starMenuItem != null) {
            if (lastState == 0) {
                pinState = 0;
                starMenuItem.setIcon(R.drawable.ic_star_menu);
            } else
            {
                pinState = 1;
                starMenuItem.setIcon(R.drawable.ic_star_active);
            }
        }
        if (changed) {
            ContentValues cv = new ContentValues();
            // Epoch seconds, truncated to int. A pinned card stores this time in pin, and every
            // change stores it in changed.
            int now = (int) (System.currentTimeMillis() / 1000);
            if (lastState == 0) {
                cv.put("pin", 0);
                cv.put("flag", "U");
            } else {
                cv.put("pin", now);
                cv.put("flag", "P");
            }
            cv.put("changed", now);
            // Updates every card row whose id matches cardId. The LIKE pattern is the raw id.
            contentResolver.update(CardProvider.cardsUri, cv, "card_id like ?", new String[]{cardId});
            Intent intent = new Intent();
            intent.setAction(getString(R.string.action_update_card));
            intent.addCategory(getString(R.string.account_authority));
            // Sends the action that this activity's own update receiver also listens for, so the
            // broadcast reaches this screen too.
            sendBroadcast(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs an app activation event with the Facebook SDK on each resume.
        AppEventsLogger.activateApp(getApplication(), null);
        supportInvalidateOptionsMenu();

        if (menuHelper != null) {
            menuHelper.refreshUserInfo();
        }

        // Lists every update action the receiver handles, including the two action strings loaded
        // in onCreate. Only broadcasts that carry the account authority category match.
        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction("updatehelpdesk");
        updateFilter.addAction("updatecoupon");
        updateFilter.addAction("updatepoint");
        updateFilter.addAction("updatecredit");
        updateFilter.addAction("updateinformation");
        updateFilter.addAction("dismiss_point");
        updateFilter.addAction("confirm_point");
        updateFilter.addAction("update_profile");
        updateFilter.addAction(updateCardAction);
        updateFilter.addAction(logoutAction);
        updateFilter.addCategory(getString(R.string.account_authority));

        // drop the receiver from an earlier resume so only one stays registered
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }

        // A new receiver is made each time. It stays registered through onPause and is only
        // replaced here or removed in onDestroy.
        updateReceiver = new CardHomeBroadcastReceiver(this);

        registerReceiver(updateReceiver, updateFilter);

    }

    /**
     * The drawer toggle is synced here, after the restored state has been applied.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (menuHelper != null) {
            menuHelper.syncToggle();
        }
    }

    /**
     * Reads the card's level from the online card table. It returns null when there is no row, and
     * the caller then appends "null" as text.
     */
    public String getUserLevel(){
        String sLevel = null;
        ContentResolver contentResolver = getContentResolver();
        Cursor c = contentResolver.query(CardProvider.cardsOnlineUri, new String[]{"level"}, "_id like ? ", new String[]{cardId}, null);
        if (c != null && c.moveToFirst()) {
            sLevel = c.getString(0);
        }
        if (c != null) {
            c.close();
        }
        return sLevel;
    }

    /**
     * Clears the static card id and releases both receivers and both cursors. The receiver fields
     * are nulled so nothing is unregistered twice.
     */
    @Override
    public void onDestroy() {
        currentCardId = null;
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
        if (cardInfoCursor != null) {
            cardInfoCursor.close();
        }
        if (subscriptionCursor != null) {
            subscriptionCursor.close();
        }
        super.onDestroy();
    }

    /**
     * Starts the welcome screen, logs out of the Facebook login session, and closes this screen.
     */
    public void logout(){
        startActivity(new Intent(this, WelcomeActivity.class));
        LoginManager.getInstance().logOut();
        finish();
    }

    /**
     * A card counts as having a plastic card only when its has_plastic column is exactly 1. A
     * missing row or any other value gives false.
     */
    public boolean hasPlastic(){
        boolean hasPlastic = false;
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(CardProvider.cardsUri, new String[]{"has_plastic"}, "card_id like ? ", new String[]{cardId}, null);
        if(cursor != null && cursor.moveToFirst()){
            int value = cursor.getInt(0);
            hasPlastic = (value == 1) ? true : false;
        }
        if (cursor != null) {
            cursor.close();
        }
        return hasPlastic;
    }

    /**
     * Nothing is saved when no card id is loaded. The keys must match those read in loadCardState,
     * including the "chcekflagarg" spelling.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        if (cardId != null) { // save previous state
            savedInstanceState.putString("card_id", cardId);
            savedInstanceState.putInt(onlineStatusKey, onlineStatus);
            savedInstanceState.putInt("tab_id", tabId);
            savedInstanceState.putBoolean("chcekflagarg", checkFlag);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Collapses the app bar. It is public, so pages can call it.
     */
    public void collapseAppBar(){
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);
        appBarLayout.setExpanded(false);
    }

    /**
     * Moves the app bar to the given scroll offset; 0 shows it fully expanded.
     */
    final void changeToolbarScroll(int offset) {
        // Shifts the app bar through its CoordinatorLayout behaviour. This requires appbarlayout's
        // layout params to carry an AppBarLayout.Behavior.
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
        behavior.setTopAndBottomOffset(offset);
    }

    /**
     * Online cards open OnlineCardImageActivity with the slide animation, and other cards open
     * PhotoFullActivity. Both receive the id under "cardid".
     */
    final void openCardImage() {
        Intent intent;
        if (isOnlineCard()) {
            intent = new Intent(CardHomeActivity.this, OnlineCardImageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("cardid", cardId);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left_re, R.anim.right_to_left);
        } else {
            intent = new Intent(CardHomeActivity.this, PhotoFullActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("cardid", cardId);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * The TaskCallback lifecycle methods do nothing. Results reach this class through onResult
     * instead.
     */
    @Override
    public void onTaskStarted() {
    }

    @Override
    public void onTaskCancelled() {
    }

    @Override
    public void onReattached() {

    }

    @Override
    public void onTaskResult(Bundle d) {
    }

    @Override
    public void onProgress(Bundle values) {
    }

    /**
     * A deletion of a feed post marks it "D" and refreshes the feed tab. A deletion of a comment
     * marks it "D" in both the feed and comment-feed tables and refreshes the note and feed tabs.
     */
    @Override
    public void onSelect(String tag, String id) {

        if(tag.contentEquals(CardFeedFragment.FEED_TASK_NAME)){
            updateFeedStatus(id, "D", CardProvider.feedsUri);
            refreshTab(1);
        }
        else if(tag.contentEquals(CommentFragment.TASK_COMMENT_TYPE)){
            updateFeedStatus(id, "D", CardProvider.feedsUri);
            updateFeedStatus(id, "D", CardProvider.commentFeedsUri);
            refreshFeedTabs();
        }

    }

    /**
     * Sets the status column of every row whose feed_id matches the given id.
     */
    private void updateFeedStatus(String id, String status, Uri uri) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        contentResolver.update(uri, cv, StringUtils.concatPair("feed_id", " like ?"), new String[]{id});
    }

    /**
     * Only online cards can expire. expire_date is in epoch seconds, and 0 or a missing row means
     * no expiry. Example: expire 1000 and now 2000 gives true.
     */
    private boolean isCardExpired() {
        long currentDate = System.currentTimeMillis()/1000;
        long expireDate = 0;
        if(isOnlineCard()) {
            Cursor cursor = contentResolver.query(CardProvider.cardsUri, new String[]{"expire_date"}, "card_id LIKE ?", new String[]{cardId}, "card_id asc limit 1");
            if(cursor != null && cursor.moveToNext()) {
                expireDate = cursor.getLong(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        // isOnlineCard is checked again here, so offline cards return false even though expireDate
        // stays 0.
        return (isOnlineCard() && expireDate > 0 && expireDate < currentDate);
    }

    /**
     * Online cards use the cover built by buildImageUrl. Offline cards use their first image row,
     * otherwise the card's thumbnail from the server.
     */
    public String getCoverImageUrl() {
        if (isOnlineCard()) {
            return buildImageUrl("cover");
        }
        else {
            String imageUrl = null;
            String defaultCardImage = cardId;
            // The ordering puts rows with the highest defaultOrder first and, among equal ones,
            // the lowest img_order. Only the first row is used.
            Cursor cursor = contentResolver.query(CardProvider.imagesUri, new String[]{"img_url"}, "card_id like ? ", new String[]{defaultCardImage}, "defaultOrder desc, img_order asc");
            if (cursor != null && cursor.moveToNext()) {
                imageUrl = cursor.getString(cursor.getColumnIndex("img_url"));
            }
            if (cursor != null) {
                cursor.close();
            }

            // Without a local image, the thumbnail id from the card row is turned into a full-size
            // server URL.
            if (imageUrl == null) {
                try {
                    cursor = contentResolver.query(CardProvider.cardsUri, new String[]{"thumb_id"}, "card_id LIKE ?", new String[]{cardId}, null);
                    if (cursor != null && cursor.moveToNext()) {
                        try {
                            // "crop" in the thumbnail path becomes "full", and the token and
                            // device uuid are appended as query parameters.
                            imageUrl = ServerUrls.baseUrl + cursor.getString(cursor.getColumnIndex("thumb_id")).replace("crop", "full");
                            imageUrl += "&token=" + tokenProvider.getToken() + "&uuid=" + tokenProvider.getDeviceUuid();
                            cursor.close();
                        } catch (NullPointerException e) {
                            // a temporary card without a thumbnail is discarded
                            if (cardId.startsWith("TMP")) {
                                // A null thumbnail throws here. A card whose id starts with "TMP"
                                // is then removed with its images, the card list is told to
                                // update, and the screen closes. Every card in this case gets
                                // "error" as its URL.
                                contentResolver.delete(CardProvider.imagesUri, " card_id like ?", new String[]{cardId});
                                contentResolver.delete(CardProvider.cardsUri, " card_id like ?", new String[]{cardId});
                                CardUtils.sendBroadcast(context, context.getResources().getString(R.string.action_update_card));
                                finish();
                            }
                            cursor.close();
                            return "error";
                        }
                    } else if (cursor != null) {
                        cursor.close();
                    }
                }catch (Exception e){
                    // Any other exception while building the URL deletes the card and its images,
                    // broadcasts the update and closes the screen.
                    contentResolver.delete(CardProvider.cardsUri, "card_id like ?", new String[]{cardId});
                    contentResolver.delete(CardProvider.imagesUri, "card_id like ?", new String[]{cardId});
                    CardUtils.sendBroadcast(context, context.getResources().getString(R.string.action_update_card));
                    finish();
                }
            }
            return imageUrl;
        }
    }

    /**
     * Always uses the online-card image table, so offline cards get the server fallback URL built
     * from their id.
     */
    public String getBackgroundUrl(){
        return buildImageUrl("background");
    }

    /**
     * Starts the server description task only while refreshing is false. Its result comes back
     * through onDescriptionLoaded or onDescriptionFailed with the same task name.
     */
    private void checkCardFromServer(boolean status, String task)
    {

        if(!refreshing) {
            OnlineDescriptionTask subTask = new OnlineDescriptionTask(this, cardId, status, task);
            subTask.execute(new Integer[]{0});
        }
    }

    /**
     * For online cards, returns the card's icon URL through buildImageUrl. For other cards it
     * returns null.
     */
    @Override
    public String getTransactionId() {
        if (isOnlineCard()) {
            return buildImageUrl("icon");
        }
        return null;
    }

    /**
     * Returns the card's display name, which initViews uses as the title. It falls back to the
     * subscription cursor when the card-info cursor gives null.
     */
    @Override
    public String getToken() {
        String result = getInfoString("name");
        if (result == null) {
            result = getSubscriptionString("name");
        }
        return result;
    }

    @Override
    public int getOnlineStatus() {
        return onlineStatus;
    }

    /**
     * Task results arrive here as Bundles. Any other object type would fail the cast.
     */
    @Override
    public void onResult(Object result) {
        handleTaskResult((Bundle) result);
    }

    /**
     * Replaces the card-info cursor, closing the old one first so it is not leaked.
     */
    final void loadCardInfoCursor() {
        if (cardInfoCursor != null) {
            cardInfoCursor.close();
        }

        // The sort argument also carries "limit 1", so at most one row is returned.
        cardInfoCursor = contentResolver.query(CardProvider.cardsUri, new String[]{"name", "cat_id", "card_description", "thumb_id"}, "card_id LIKE ?", new String[]{cardId }, "card_id asc limit 1");
        // Moves onto the first row. With no row, the cursor stays past the end and getInfoString
        // returns null.
        cardInfoCursor.moveToNext();
    }

    /**
     * Same for the online-card row, keyed by _id instead of card_id.
     */
    final void loadSubscriptionCursor() {
        if (subscriptionCursor != null) {
            subscriptionCursor.close();
        }

        subscriptionCursor = contentResolver.query(CardProvider.cardsOnlineUri, new String[]{"subscribed", "price", "publish"}, "_id LIKE ?", new String[]{cardId }, "_id asc limit 1");
        subscriptionCursor.moveToNext();
    }

    /**
     * Builds an image URL for the given type from the online-card row, with a density bucket taken
     * from the screen density.
     */
    private String buildImageUrl(String typeInput) {
        int density = 1;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float dpi = metrics.density;
        // Example: density 3.5 gives 4, 2.625 gives 3, 2.0 gives 2, 1.5 gives 2, and 1.0 gives 1.
        // Each bound is exclusive.
        if (dpi > 3) {
            density = 4;
        }
        else if (dpi > 2) {
            density = 3;
        }
        else if (dpi > 1) {
            density = 2;
        }
        String sCardID = cardId;
        Cursor c = getContentResolver().query(CardProvider.cardsOnlineUri, new String[]{"image", "img_updated", "level", "level_id"}, "_id like ?", new String[]{sCardID}, null);
        String url;
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            // Example: image "img/full/42", type "cover", density 3 and img_updated "7" give
            // hostUrl + "img/cover/42/3/7".
            url = ServerUrls.hostUrl + c.getString(0).replace("full", typeInput) + "/" + density + "/" + c.getString(1);
            String level = c.getString(2);
            String level_id = c.getString(3);
            // The level_id parameter is added only when the level column is non-empty.
            if (level != null && !level.isEmpty()) {
                url = StringUtils.concatTriple(url, "?level=", level_id);
            }
            c.close();
        } else {
            if (c != null) {
                c.close();
            }
            // Without a row, a server URL is built from the id with "OL" removed. Example: "OL42"
            // gives "client/getcardimg/42/cover/3/".
            url = ServerUrls.baseUrl +"client/getcardimg/"+ cardId.replace("OL","") +"/" + typeInput + "/" + density + "/";
        }
        return url;
    }

    /**
     * Maps a tab position back to its tab id.
     */
    public int getTabIdAt(int index) {
        return tabs.get(index).pointCount;
    }

    /**
     * Converts a tab id to a pager or menu position.
     */
    public int getPositionForTab(int id) {
        if (isOnlineCard()) {
            // Linear search over the tabs. Returns -1 when the id is not shown, for example ids 3
            // to 8 on any online card.
            for (int i = 0, l = tabs.size(); i < l; ++i) {
                if (tabs.get(i).pointCount == id) {
                    return i;
                }
            }
            return -1;
        } else {
            // offline cards only have the note tab
            return 0;
        }
    }

    public boolean isValidQr(String qrResult) {
        if (qrResult.startsWith("ldcd://")) {
            // The "ybatqbpneq:" marker is removed first, so long and short forms split the same
            // way.
            String[] listQrValue = qrResult.replace("ybatqbpneq:", "").split(":");
            // Fewer than three pieces would leave no card piece to read.
            if (listQrValue.length < 3) {
                return false;
            }
            int iCardID = Integer.valueOf(listQrValue[2].substring(1));
            if (cardId.contentEquals("OL" + iCardID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches a finished task's Bundle by its "task" name and "status" flag. Success reloads
     * the cursors and refreshes the matching pages, and failure re-enables forms or shows the
     * server message.
     */
    public void handleTaskResult(Bundle data) {
        String task = data.getString("task");
        boolean success = data.getBoolean("status");
        // Results that arrive while the screen is finishing are dropped.
        if (!isFinishing()) {
            if (success) {
                // Both cursors are reloaded first, so the title and information readers see what
                // the task wrote to the provider.
                loadCardInfoCursor();
                loadSubscriptionCursor();
                if (task.contentEquals("getfeeds")) {

                    // Stops the refresh spinner of the page that matches "apps" before that page
                    // is reloaded.
                    refreshTabsByTask(task, Integer.valueOf(data.getInt("apps")));

                    // "apps" 0 is the feed tab (1), 1 covers the note and feed tabs with paging
                    // state kept on tab 8, and 2 is the coupons tab (3).
                    switch (data.getInt("apps")) {
                        case 0:
                            refreshFeedTab();
                            refreshTabFromBundle(data, 1);
                            break;
                        case 1:
                            refreshFeedTabs();
                            refreshTabFromBundle(data, 8);
                            break;
                        case 2:
                            refreshTab(3);
                            refreshTabFromBundle(data, 3);
                            break;
                        default:
                            break;
                    }
                } else if (task.contentEquals("getcoupons")) {
                    // The coupons page has no tab on either card type here. getFragmentAt then
                    // returns null or a fragment of another type, and the null check skips it.
                    FeedFragment fragment = getFragmentAt(3);
                    if(fragment != null){
                        fragment.updateRefreshState(false);
                    }
                    refreshTab(3);
                    refreshTabFromBundle(data, 3);
                } else if (task.contentEquals("msg")) {

                    refreshTabsByTask(task, null);

                    // The message tab id 8 is not in the tab list. Its position is -1 on online
                    // cards, and on offline cards it resolves to the note page.
                    refreshTab(8);
                    MessageFragment fragment = (MessageFragment) getFragmentAt(8);
                    if (fragment != null) {
                        // with no earlier data, scroll to the end of the first loaded batch
                        if (fragment.lastLoadedId == 0L) {
                            fragment.scrollToEnd();
                        }
                        // The first successful load scrolls to the end. Every load then stores the
                        // server timestamp as the last loaded id.
                        fragment.lastLoadedId = data.getLong("timestamp");
                    }
                } else if (task.contentEquals("fullimage")) {

                    refreshTabsByTask(task, null);

                    openFullImage();

                } else if (task.contains("addcomments")) {

                    // Matched with contains, so any task name that includes "addcomments" takes
                    // this branch.
                    refreshTabsByTask(task, null);

                    FeedFragment fragment = getFragmentAt(2);
                    if (fragment != null) {
                        fragment.onRefresh();
                    }
                    // also refresh the wall
                    refreshTab(1);
                    if (!isOnlineCard()) {
                        FeedFragment wallFragment = getFragmentAt(1);
                        if (wallFragment != null) {
                            wallFragment.onRefresh();
                        }
                    }
                    CommentFragment commentFragment = (CommentFragment) getFragmentAt(2);
                    if (commentFragment != null) {
                        commentFragment.sendButton.setEnabled(true);
                        commentFragment.resetCommentForm();
                        commentFragment.scrollToLatest();
                        commentFragment.hideProgress();
                    }

                } else if (task.contains("Like")) {

                    // Only the feed adapter data is rebound, without reloading from the server.
                    refreshLikeTab();

                } else if (task.contains("postsmsg")) {

                    refreshTabsByTask(task, null);

                    FeedFragment fragment = getFragmentAt(8);
                    if(fragment != null) {
                        fragment.onRefresh();
                    }
                    BaseCommentFragment messageFragment = (MessageFragment) getFragmentAt(8);

                    messageFragment.sendButton.setEnabled(true);

                    messageFragment.resetCommentForm();

                    messageFragment.hideProgress();

                } else if (task.contains("onlinedescription")) {

                    refreshTabsByTask(task, null);

                    refreshInformationFragment();
                    refreshHomeFragment();

                }
                else if(data.getString("task").contentEquals("privatecardsub")){
                    if(data.getBoolean("status")){
                        CardUtils.showMessageDialog("Subscribe success", this);
                    }else {
                        CardUtils.showMessageDialog(data.getString("msg"), this);
                    }
                }else if(data.getString("task").contentEquals("addpointticket")){
                    if (data.getBoolean("status")) {

                        String pointCardId = data.getString("card_id");

                        // The message shows the new point value from "new" and the card name.
                        String sMessage = getString(R.string.add_point_success_alert, data.get("new"), getToken());
                        refreshPointTab();
                        // The dialog's listener receives the card id returned by the task, which
                        // can differ from the card shown here.
                        CardUtils.showDialogWithListener(sMessage, this, new OpenPointListListener(this, pointCardId));
                    }
                    else {
                        CardUtils.showMessageDialog(data.getString("msg"), this);
                    }
                }
                else if(data.getString("task").contentEquals("ticketcardsub")){
                    if(data.getBoolean("status")){
                        CardUtils.showMessageDialog("Subscribe success", this);
                    }else {
                        CardUtils.showMessageDialog(data.getString("msg"), this);
                    }
                }
            }else {
                // On failure, the comment form gets its send button back and its progress hidden,
                // so the user can try again.
                if (task.contains("addcomments")) {
                    CardUtils.showMessageDialog(data.getString("msg"), this);

                    BaseCommentFragment fragment = (CommentFragment) getFragmentAt(2);
                    if (fragment != null) {
                        fragment.sendButton.setEnabled(true);
                        fragment.hideProgress();
                    }

                }else if (task.contains("addpointticket") || task.contains("cardsub")) {
                    // This test comes before the "msg" and other contains tests. It covers both
                    // "privatecardsub" and "ticketcardsub".
                    CardUtils.showMessageDialog(data.getString("msg"), this);
                }
                else if (task.contains("postsmsg")) {
                    // This test must stay before the contains("msg") test below, because
                    // "postsmsg" also contains "msg".
                    BaseCommentFragment fragment = (MessageFragment) getFragmentAt(8);
                    fragment.sendButton.setEnabled(true);
                    fragment.hideProgress();
                }
                else if(task.contains("getcoupons")){

                    FeedFragment fragment = getFragmentAt(3);
                    if(fragment != null){
                        fragment.updateRefreshState(false);
                    }
                }
                else if(task.contains("msg")){
                    // Stops the spinner on the message page after a failed load.
                    FeedFragment fragment = getFragmentAt(8);
                    if(fragment != null){
                        fragment.updateRefreshState(false);
                    }
                }
            }
        }
    }

    /**
     * Sets the card fields from the intent or the saved state, loads the cursors and pin, then
     * decides whether to redirect, build the views, or ask the server.
     */
    private void loadCardState(Bundle savedInstanceState) {
        // A fresh start reads the intent, including the verify, QR and point extras. A restore
        // reads only the four values saved in onSaveInstanceState.
        boolean mustInit = savedInstanceState == null;
        if (mustInit) {
            Intent intent = getIntent();
            this.cardId = intent.getStringExtra("card_id");
            this.onlineStatus = intent.getIntExtra(onlineStatusKey, 0);
            // The intent default is tab 1, while a restore without a stored value gives 0.
            this.tabId = intent.getIntExtra("tab_id", 1);
            verifyArg = intent.getBooleanExtra("argverify", false);
            qrArg = intent.getStringExtra("qrarg");
            String strPoints = intent.getStringExtra("confirm");
            remark = intent.getStringExtra("remark");
            tid = intent.getStringExtra("tid");
            if (strPoints != null) {
                // "confirm" must be a decimal integer string, or Integer.valueOf throws here.
                pendingPoints = Integer.valueOf(strPoints);
            }
        }
        else {
            // Restores the flag saved under the same misspelled key.
            checkFlag = savedInstanceState.getBoolean("chcekflagarg",false);
            this.cardId = savedInstanceState.getString("card_id");
            this.onlineStatus = savedInstanceState.getInt(onlineStatusKey);
            this.tabId = savedInstanceState.getInt("tab_id");
        }

        loadCardInfoCursor();
        loadSubscriptionCursor();

        // An online card needs exactly one row in both the card and the online-card tables. An
        // offline card needs only the card row.
        boolean hasDetail = false;
        if (isOnlineCard()) {
            hasDetail = cardInfoCursor != null && cardInfoCursor.getCount() == 1 && subscriptionCursor != null && subscriptionCursor.getCount() == 1;
        }
        else {
            hasDetail = cardInfoCursor != null && cardInfoCursor.getCount() == 1;
        }

        // Set before the pin query, which uses this static value as its argument.
        currentCardId = cardId;

        int currentPin = 0;
        Cursor cards = contentResolver.query(CardProvider.cardsUri, new String[]{"pin"}, "card_id LIKE ?", new String[]{currentCardId}, null);
        if (cards != null && cards.getCount() > 0) {
            cards.moveToPosition(0);
            // Reads the raw pin column, which can be 0, 1 or a pinned-time timestamp (see
            // pinState).
            currentPin = cards.getInt(cards.getColumnIndex("pin"));
        }
        if (cards != null) {
            cards.close();
        }
        pinState = currentPin;

        // Expiry is checked before anything else. An expired card goes to InformationActivity and
        // this screen finishes.
        boolean expired = isCardExpired();
        if(expired) {
            Intent intent = new Intent(CardHomeActivity.this, InformationActivity.class);
            intent.putExtra(InformationActivity.cardIdKey, cardId);
            CardHomeActivity.this.startActivity(intent);
            CardHomeActivity.this.finish();
        }
        else if (hasDetail && verifyArg && !expired) {
            // A card with local details is built at once, and with verify set its image is opened
            // on top.
            loadSubscriptionCursor();
            initViews();
            openCardImage();
        }
        else if (hasDetail) {
            loadSubscriptionCursor();
            initViews();
        }
        else if (verifyArg) {
            checkCardFromServer(true, "verify");
        }
        else if (!checkFlag && !hasDetail) {
            // Without local details, the verify flag picks the "verify" task first. Otherwise
            // "checkflag" is used when checkFlag is false, which is always the case on a fresh
            // start.
            checkCardFromServer(true, "checkflag");
        }
        else if (!hasDetail) {
            // Reached only for a restore whose saved checkFlag is true.
            checkCardFromServer(true, "loadauto");
        }
    }

    /**
     * Builds the whole screen if the pager was never set up, as after a server load. Otherwise it
     * reloads the home page's feed.
     */
    private void refreshHomeFragment(){

        if(enabled){
            ActionBar bar = actionBar;
        }

        // pagerAdapter is assigned only in initViews, so null here means the views have not been
        // built yet.
        if (pagerAdapter == null) {
            initViews();
        }
        else {
            CardHomeFragment fragment = null;
            int position = getPositionForTab(0);
            fragment = (CardHomeFragment) findFragment(position, CardHomeFragment.class);

            if (fragment != null) {
                fragment.reloadFeed();
            }
        }
    }

    /**
     * Same build-or-refresh choice for the information page (tab id 9).
     */
    final void refreshInformationFragment(){

        if (enabled) {
            ActionBar bar = actionBar;
        }
        if (pagerAdapter == null) {
            initViews();
        }
        else {
            InformationFragment fragment = null;
            int position = getPositionForTab(9);
            fragment = (InformationFragment) findFragment(position, InformationFragment.class);
            if (fragment != null) {
                // Gives the page the current card id with the true flag before it redraws.
                fragment.setCardId(cardId, true);
                fragment.refreshView();
            }
        }
    }

    /**
     * Stops the refresh spinner on the page that the named task refreshed.
     */
    private void refreshTabsByTask(String task, Integer completedApp){

        if(task.contentEquals("getfeeds")){
            // For getfeeds, completedApp must be non-null, since these == tests unbox it. 0 maps
            // to tab 1, 1 to tab 2, and 2 to tab 3.
            if(completedApp == 1){
                FeedFragment fragment = getFragmentAt(2);
                if(fragment != null){
                    fragment.updateRefreshState(false);
                }
            }
            else if(completedApp == 2){
                FeedFragment fragment = getFragmentAt(3);
                if(fragment != null){
                    fragment.updateRefreshState(false);
                }
            }
            else if(completedApp == 0){
                FeedFragment fragment = getFragmentAt(1);
                if(fragment != null) {
                    fragment.updateRefreshState(false);
                }
            }
        }
        else if(task.contentEquals("msg")){
            FeedFragment fragment = getFragmentAt(8);
            if(fragment != null){
                fragment.updateRefreshState(false);
            }
        }
        else if (task.contains("addcomments")){
            FeedFragment fragment = getFragmentAt(2);
            if(fragment != null){
                fragment.updateRefreshState(false);
            }
        }
        else if (task.contains("postsmsg")){
            FeedFragment fragment = getFragmentAt(8);
            if(fragment != null){
                fragment.updateRefreshState(false);
            }
        }
    }

    /**
     * Returns the FeedFragment for a tab id, or null when the tab is absent, not created yet, or
     * of another type.
     */
    protected FeedFragment getFragmentAt(int id){
        int position = getPositionForTab(id);
        FeedFragment fragment = null;
        if (position >= 0) {
            fragment = (FeedFragment) findFragment(position, FeedFragment.class);
        }

        return fragment;
    }

    /**
     * Copies the server's paging position into a feed page and asks it to load more when the batch
     * was short.
     */
    private void refreshTabFromBundle(Bundle d, int id) {

        int position = getPositionForTab(id);
        FeedFragment fragment = null;

        fragment = (FeedFragment) findFragment(position, FeedFragment.class);

        if (position >= 0) {
            if (fragment != null) {
                // "to" is the id the server stopped at. It becomes the page's last loaded id for
                // the next request.
                long lastLoadedIdFromServer = d.getLong("to");

                fragment.lastLoadedId = lastLoadedIdFromServer;

                // Example: a batch with length 4 calls startLoading, while a full batch of 10 does
                // not.
                if (d.getInt("length") < 10) {
                    fragment.startLoading();
                }
            }
        }
    }

    // turns off the shifting mode through reflection; ignored when the field is missing
    public void disableShiftMode(BottomNavigationView view) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            // Turns shifting off on every item view and re-applies each item's checked state from
            // its menu item.
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                item.setShifting(false);
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
        }
    }
}
