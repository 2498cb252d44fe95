/*
 * Sets the toolbar title to the username and fills a category spinner from CardNavigationAdapter.
 * A receiver stays registered from onCreate to onDestroy for sync start, finish and error, logout,
 * update_profile and update_fullname. onSyncStarted, onSyncFinished, onSyncError and onLogout
 * drive the CardlistFragment's refresh indicator and content, or leave the screen. Category and
 * card choices arrive through onItemSelected and onCardSelected. The menu connects search, the
 * updates action view, and the store, settings and sign-out items.
 */
package com.synera.cards.client;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.google.android.material.snackbar.Snackbar;
import com.synera.cards.client.adapters.CardNavigationAdapter;
import com.synera.cards.client.fragments.CardlistFragment;
import com.synera.cards.client.fragments.OnCardsSelectedListener;
import com.synera.cards.client.newhome.PointList;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.megold.R;

/**
 * The "my cards" screen: the user's cards (CardlistFragment in headlines_fragment) with a category
 * spinner, search, sync feedback, and a menu to the store, the updates feed, settings and sign-out.
 */
public class MycardsActivity extends AppCompatActivity implements OnCardsSelectedListener,
        AdapterView.OnItemSelectedListener {

    /**
     * This activity, used as the context for intents and CardUtils calls.
     */
    Context context;
    String syncFinishAction, syncStartAction, syncErrorAction, logoutAction;
    MenuItem searchMenuItem;
    SearchView searchView;
    /**
     * Decides in onSyncFinished whether the reload keeps the search query; this class only reads
     * it, and the search listeners get this activity.
     */
    boolean searchExpanded = false;
    /**
     * Read by CardlistFragment.onRefresh: true while offline, when no sync can run.
     */
    public boolean skipRefreshIndicator = false;
    /**
     * The url of the card last shown in the locked-card dialog, opened by OpenUrlClickListener.
     */
    String externalUrl;

    private CardNavigationAdapter navigationAdapter;
    private Spinner categorySpinner;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        syncStartAction = getString(R.string.mycards_action_sync_start);
        syncFinishAction = getString(R.string.mycards_action_sync_finish);
        syncErrorAction = getString(R.string.mycards_action_sync_error);
        logoutAction = getString(R.string.action_logout);

        setContentView(R.layout.activity_mycards);
        Toolbar toolbar = (Toolbar) findViewById(R.id.mycards_toolbar);
        setSupportActionBar(toolbar);
        // updateFullname needs the action bar, so it runs after setSupportActionBar.
        updateFullname();

        categorySpinner = (Spinner) findViewById(R.id.mycards_category);
        navigationAdapter = new CardNavigationAdapter(this, CardUtils.getUsername(this));
        categorySpinner.setAdapter(navigationAdapter);
        // With the listener set, the spinner's first selection calls onItemSelected, which loads
        // the starting category.
        categorySpinner.setOnItemSelectedListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(syncStartAction);
        filter.addAction(syncFinishAction);
        filter.addAction(syncErrorAction);
        filter.addAction(logoutAction);
        filter.addAction("update_profile");
        filter.addAction("update_fullname");
        filter.addCategory(getString(R.string.account_authority));
        // Registered in onCreate rather than onResume, so sync and logout broadcasts still reach
        // the screen while it is paused or stopped; onDestroy releases it.
        receiver = new MycardsBroadcastReceiver(this);
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A network type of -1 sets the flag, so a sync start while offline shows no indicator.
        skipRefreshIndicator = CardUtils.getNetworkType(context) == -1;
    }

    @Override
    protected void onDestroy() {
        // The null check and reset mean unregisterReceiver is never called on a receiver that was
        // already released.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mycards, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(new MycardsQueryListener(this));
        searchView.setOnCloseListener(new MycardsCloseListener(this));
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MycardsSearchExpandListener(this));
        // Updates uses a custom action view, so its clicks go to this listener rather than
        // onOptionsItemSelected.
        menu.findItem(R.id.action_updates).getActionView().setOnClickListener(new UpdateClickListener(this));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_store:
                startActivity(new Intent(context, StoreActivity.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(context, PreferencesActivity.class));
                // The transition applies to the activity just started, so it must follow
                // startActivity.
                overridePendingTransition(R.anim.right_to_left_re, R.anim.right_to_left);
                return true;
            case R.id.action_sign_out:
                // Signing out happens only on Yes, through LogoutClickListener; No just closes the
                // dialog.
                new AlertDialog.Builder(this)
                        .setMessage(R.string.confirm_signing_out)
                        .setPositiveButton(R.string.yes, new LogoutClickListener(this))
                        .setNegativeButton(R.string.no, null)
                        .show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The adapter gets the selected index first, then the list switches to that position's
        // category id.
        navigationAdapter.setSelectedIndex(position);
        getCardlistFragment().setCategoryId(navigationAdapter.getCategoryId(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * A search row (a card not yet added) opens the card's info page; an expired card offers its
     * info page, its points and its link; any other card opens its home screen.
     */
    @Override
    public void onCardSelected(int position, String cardId, String cardName,
                               boolean isOnline, boolean locked, int type) {
        // isOnline is checked first, so an online card opens on tab 9 even when locked is also
        // true.
        if (isOnline) {
            Intent intent = new Intent(context, CardHomeActivity.class);
            intent.putExtra("card_id", cardId);
            intent.putExtra("tab_id", 9);
            startActivity(intent);
        } else if (locked) {
            // Replaced on each locked-card tap; null when the card has no row.
            externalUrl = getCardUrl(cardId);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(cardName)
                    .setMessage(R.string.activity_coupon_expired)
                    .setPositiveButton(R.string.card_info_renew, new CardHomeClickListener(this, cardId))
                    .setNegativeButton(R.string.tab_point, new PointListClickListener(this, cardId));
            // The link button appears only for a non-empty url; a null or empty url leaves just
            // renew and points.
            if (externalUrl != null && externalUrl.length() > 0) {
                builder.setNeutralButton(R.string.mycards_open_link, new OpenUrlClickListener(this));
            }
            builder.show();
        } else {
            Intent intent = new Intent(context, CardHomeActivity.class);
            intent.putExtra("card_id", cardId);
            startActivity(intent);
        }
    }

    private String getCardUrl(String cardId) {
        String url = null;
        // Takes the url column of the first row whose card_id matches with like; with no row or a
        // null cursor the result stays null.
        Cursor cursor = getContentResolver().query(CardProvider.cardsUri, new String[]{"url"},
                "card_id like ?", new String[]{cardId}, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                url = cursor.getString(0);
            cursor.close();
        }
        return url;
    }

    private CardlistFragment getCardlistFragment() {
        // Callers here use the result without a null check, so the layout must hold a
        // CardlistFragment in headlines_fragment.
        return (CardlistFragment) getSupportFragmentManager().findFragmentById(R.id.headlines_fragment);
    }

    void updateFullname() {
        getSupportActionBar().setTitle(CardUtils.getUsername(context));
    }

    /**
     * Requests a sync of the user's cards.
     */
    void refreshCards() {
        // The offline flag is worked out again just before the refresh, so onRefresh sees the
        // current network state.
        skipRefreshIndicator = CardUtils.getNetworkType(context) == -1;
        getCardlistFragment().onRefresh();
    }

    void onSyncStarted() {
        // skipRefreshIndicator is set in onResume and refreshCards; while it is true a sync start
        // leaves the list as it is.
        if (!skipRefreshIndicator)
            getCardlistFragment().showRefresh();
    }

    /**
     * Reloads the list (keeping the search while it is open) and the category counts.
     */
    void onSyncFinished() {
        CardlistFragment fragment = getCardlistFragment();
        fragment.stopRefresh();
        // Example: with search open and query "cof", the reload repeats "cof"; with search closed
        // or an empty query, the list returns to the spinner's selected category.
        if (searchExpanded && fragment.suggestQuery != null && fragment.suggestQuery.length() > 0)
            fragment.setSuggestQuery(fragment.suggestQuery);
        else
            fragment.setCategoryId(navigationAdapter.getCategoryId(categorySpinner.getSelectedItemPosition()));
        navigationAdapter.reloadCursors();
    }

    void onSyncError() {
        getCardlistFragment().stopRefresh();
        // The indicator is stopped before the snackbar shows, and its retry action goes to
        // RefreshClickListener.
        Snackbar.make(findViewById(R.id.myCoordinatorLayout), R.string.MSG_NETWORK_ERROR, Snackbar.LENGTH_LONG)
                .setAction(R.string.mycards_retry, new RefreshClickListener(this))
                .show();
    }

    /**
     * The account was removed: back to the welcome screen.
     */
    void onLogout() {
        startActivity(new Intent(context, WelcomeActivity.class));
        // finish takes this screen off the stack, so Back from the welcome screen does not return
        // to the card list.
        finish();
    }
}
