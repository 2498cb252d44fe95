/*
 * Shows a credit's history fragment. From the buy menu item it stacks the buy fragment over it on
 * the back stack. The buy item's visibility depends on canBuy, which updateCredit sets, and on an
 * empty back stack. It is worked out again when the menu is made, when the credit updates and
 * whenever the back stack changes. While resumed, a CreditsReceiver listens for logout,
 * dismiss_credit and updatecredit. dismissProgress closes the static progress dialog held by
 * CreditsBuyFragment.
 */
package com.synera.cards.client;

import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.synera.cards.client.fragments.CreditsBuyFragment;
import com.synera.cards.client.fragments.CreditsHistoryFragment;
import com.synera.cards.megold.R;

/**
 * One credit of a card: its balance and history (CreditsHistoryFragment, tag "storefragment"),
 * and from the buy menu item its price list (CreditsBuyFragment). Extras "cardid" and "cdid".
 */
public class CreditsActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener {
    /**
     * Set when a payment return link opens a new CreditsActivity, so the one that started the
     * payment finishes on its result.
     */
    public static boolean active = false;
    boolean confirming = false;
    String logoutAction;
    String dismissAction = "dismiss_credit";
    private String cardId;
    private String cdId;
    private String unit;
    private boolean canBuy = false;
    private MenuItem buyItem;
    private CreditsReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credits);
        // The up arrow arrives as android.R.id.home and is handled as Back in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        logoutAction = getString(R.string.action_logout);
        cardId = getIntent().getStringExtra("cardid");
        cdId = getIntent().getStringExtra("cdid");
        // The listener is added before any transaction, so every later back-stack change updates
        // the buy item.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        if (getSupportFragmentManager().findFragmentByTag("storefragment") == null) {
            Fragment fragment = new CreditsHistoryFragment();
            Bundle args = new Bundle();
            args.putString("cardid", cardId);
            args.putString("cdid", cdId);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.credits_container, fragment, "storefragment").commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(logoutAction);
        filter.addAction(dismissAction);
        filter.addAction("updatecredit");
        filter.addCategory(getString(R.string.account_authority));
        receiver = new CreditsReceiver(this);
        // Registered on each resume and released in onPause, so these broadcasts are handled only
        // while the screen is in front.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.credits, menu);
        buyItem = menu.findItem(R.id.credits_buy);
        // buyItem is null until this point, so a canBuy set earlier by updateCredit takes effect
        // here.
        updateBuyMenuItem();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.credits_buy) {
            showBuy();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showBuy() {
        Fragment fragment = new CreditsBuyFragment();
        Bundle args = new Bundle();
        args.putString("cardid", cardId);
        args.putString("cdid", cdId);
        // unit stays null until updateCredit has run.
        args.putString("unit", unit);
        fragment.setArguments(args);
        // The history stays, hidden with its view and adapter, for Back.
        getSupportFragmentManager().beginTransaction().hide(getSupportFragmentManager().findFragmentByTag("storefragment"))
                .add(R.id.credits_container, fragment).addToBackStack(null).commit();
        // Running the commit now makes the back-stack count 1 before updateBuyMenuItem, so the
        // item hides at once instead of reading the old count of 0.
        getSupportFragmentManager().executePendingTransactions();
        updateBuyMenuItem();
    }

    /**
     * The buy item shows while the history is shown and the credit can be bought.
     */
    public void updateBuyMenuItem() {
        if (buyItem != null) {
            // Example: canBuy true with the buy fragment shown gives a count of 1, so the item
            // hides; after Back the count is 0 and it shows again.
            buyItem.setVisible(canBuy && getSupportFragmentManager().getBackStackEntryCount() == 0);
        }
    }

    @Override
    public void onBackStackChanged() {
        updateBuyMenuItem();
    }

    public void updateCredit(double value, String now, String name, String unit, boolean canBuy) {
        this.unit = unit;
        this.canBuy = canBuy;
        getSupportActionBar().setTitle(name);
        // The subtitle joins now and unit with a space, so "120" and "pts" give "120 pts".
        getSupportActionBar().setSubtitle(now + " " + unit);
        updateBuyMenuItem();
    }

    public boolean isCanBuy() {
        return canBuy;
    }

    public void dismissProgress() {
        // The dialog is a static field of CreditsBuyFragment and may be null; only a non-null one
        // is dismissed.
        ProgressDialog dialog = CreditsBuyFragment.progressDialog;
        if (dialog != null) {
            // An IllegalArgumentException from dismiss is caught and its stack trace printed, so
            // it does not end the screen.
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public void close() {
        finish();
    }
}
