/*
 * Hosts the branch list fragment and adds it only when none is tagged storefragment, so a
 * recreated activity does not stack a second copy. While resumed, a BranchesActionReceiver listens
 * for the logout action and dismiss_branches. The options menu connects the search view to query,
 * close and expand listeners, each given this activity.
 */
package com.synera.cards.client;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.synera.cards.client.fragments.CardBranchesFragment;
import com.synera.cards.client.view.ToolAppActivity;
import com.synera.cards.megold.R;

/**
 * A card's branches (CardBranchesFragment, tag "storefragment") found by the card's tags, with a
 * search action that filters them. Extras "tags" and "cardid".
 */
public class BranchesActivity extends ToolAppActivity {
    String logoutAction;
    String dismissAction = "dismiss_branches";
    MenuItem searchItem;
    SearchView searchView;

    private BranchesActionReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branches);
        logoutAction = getString(R.string.action_logout);
        if (getSupportFragmentManager().findFragmentByTag("storefragment") == null) {
            CardBranchesFragment fragment = CardBranchesFragment.newInstance(
                    getIntent().getStringExtra("cardid"), getIntent().getStringExtra("tags"));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.branches_container, fragment, "storefragment").commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(logoutAction);
        filter.addAction(dismissAction);
        // The filter also lists the account authority as a category, so broadcasts carrying that
        // category still match.
        filter.addCategory(getString(R.string.account_authority));
        // A new receiver is made on each resume and released in onPause, so every registration has
        // exactly one matching unregister.
        receiver = new BranchesActionReceiver(this);
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause means broadcasts are not handled while the screen is
        // in the background.
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.branches, menu);
        searchItem = menu.findItem(R.id.action_search);
        // searchItem and searchView are kept in package fields so the listeners made below can
        // reach them through the activity.
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new BranchesQueryListener(this));
        searchView.setOnCloseListener(new BranchesSearchCloseListener(this));
        MenuItemCompat.setOnActionExpandListener(searchItem, new BranchesMenuExpandListener(this));
        return true;
    }

    void close() {
        finish();
    }

    /**
     * Hides the branch list's loading indicator.
     */
    void onDismissAction() {
        CardBranchesFragment fragment = (CardBranchesFragment) getSupportFragmentManager()
                .findFragmentByTag("storefragment");
        // findFragmentByTag returns null when no fragment with the tag is added, and then nothing
        // happens.
        if (fragment != null) {
            fragment.hideProgress();
        }
    }
}
