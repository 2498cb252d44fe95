/*
 * Hosts the store's card list fragment and a search action that filters it. While the activity is
 * resumed, StoreBroadcastReceiver listens for logout, online-update and progress-dismiss
 * broadcasts and calls back into the package-private fields and methods here. The query and expand
 * listeners both reach the same fragment through getCurrentFragment. Description results open the
 * card in that fragment or show a toast, and the subscribe callbacks show and dismiss a progress
 * dialog.
 */
package com.synera.cards.client;

import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

import com.synera.cards.client.fragments.FragmentCallback;
import com.synera.cards.client.fragments.OnlineCardFragment;
import com.synera.cards.client.models.ApiResult;
import com.synera.cards.client.models.SearchSettings;
import com.synera.cards.client.tasks.OnlineDescriptionListener;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.view.ToolAppActivity;
import com.synera.cards.megold.R;

/**
 * The online card store: OnlineCardFragment (tag "storefragment") with a search action that
 * filters it by keyword. Opened from the My cards menu.
 */
public class StoreActivity extends ToolAppActivity implements FragmentCallback, OnlineDescriptionListener {
    /**
     * Read from resources in onCreate, before onResume builds its filter from them.
     */
    String logoutAction;
    String updateAction;
    /**
     * A fixed literal rather than a resource, so the sender of the dismiss broadcast must use
     * exactly this string.
     */
    String progressDismissAction = "progress_demiss";
    MenuItem searchMenuItem;
    SearchView searchView;

    private StoreBroadcastReceiver receiver;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        logoutAction = getString(R.string.action_logout);
        updateAction = getString(R.string.action_update_online);
        // After recreation the fragment manager restores the tagged fragment, so this check avoids
        // adding a second list.
        if (getSupportFragmentManager().findFragmentByTag("storefragment") == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.store_container, new OnlineCardFragment(), "storefragment").commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(logoutAction);
        filter.addAction(updateAction);
        filter.addAction(progressDismissAction);
        filter.addCategory(getString(R.string.account_authority));
        // Each resume registers a new receiver that onPause unregisters, so these broadcasts reach
        // the store only while it is in the foreground.
        receiver = new StoreBroadcastReceiver(this);
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.store, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(new StoreQueryListener(this));
        searchMenuItem.setOnActionExpandListener(new StoreSearchExpandListener(this));
        return true;
    }

    /**
     * Returns null until the tagged fragment has been added; onDescriptionLoaded checks for that
     * case.
     */
    public OnlineCardFragment getCurrentFragment() {
        return (OnlineCardFragment) getSupportFragmentManager().findFragmentByTag("storefragment");
    }

    void closeActivity() {
        finish();
    }

    /**
     * The "show all" footer of the featured list: the list reloads with every card.
     */
    public void showAllCards() {
        OnlineCardFragment fragment = getCurrentFragment();
        // Leaving near mode switches the fragment away from the featured list, and reloadList then
        // fetches the list in that mode.
        fragment.setNearMode(false);
        fragment.reloadList();
    }

    /**
     * The payment SMS has gone out: wait until the server's answer (or the payment alarm) sends
     * progressDismissAction.
     */
    public void startPayment(String cardId, String cdId, String unit) {
        // Reuses the subscribe progress dialog, which onSubscribeFinished dismisses.
        onSubscribeStarted();
    }

    /**
     * Shows the "msg" of a progressDismissAction broadcast, when it has one.
     */
    void showConfirmDialog(Bundle bundle) {
        if (bundle != null && bundle.getString("msg") != null) {
            CardUtils.showMessageDialog(bundle.getString("msg"), this);
        }
    }

    @Override
    public void onDescriptionLoaded(String cardId, boolean subscribed, boolean self, String tag, SearchSettings model) {
        OnlineCardFragment fragment = getCurrentFragment();
        if (fragment != null) {
            // A null model opens the card with status 0.
            fragment.openCard(cardId, model != null ? model.status : 0);
        }
    }

    @Override
    public void onDescriptionFailed(String cardId, String tag, ApiResult result) {
        CardUtils.showToast("Cannot load this card", this);
    }

    @Override
    public void onSubscribeStarted() {
        // The reference is kept so onSubscribeFinished can dismiss this dialog.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.onlinecard_progress));
    }

    @Override
    public void onSubscribeFinished() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the reference makes a repeated finish call do nothing.
            progressDialog = null;
        }
    }
}
