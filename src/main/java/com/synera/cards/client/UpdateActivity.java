/*
 * Hosts a feed list fragment under the tag "container" and gets background task results through
 * TaskCallback. A successful result moves the list to the returned id and reloads it, and every
 * result clears the refresh state. The other callback and payment-listener methods do nothing or
 * return null.
 */
package com.synera.cards.client;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.synera.cards.client.fragments.FeedListFragment;
import com.synera.cards.client.listeners.PaymentActionListener;
import com.synera.cards.client.tasks.TaskCallback;
import com.synera.cards.megold.R;

public class UpdateActivity extends AppCompatActivity implements TaskCallback, PaymentActionListener {
    @Override
    public void onReattached() {

    }

    @Override
    public void onResult(Object object) {
        // The callback payload must be a Bundle, or the cast throws ClassCastException.
        Bundle result = (Bundle) object;
        handleResult(result);
    }

    public void handleResult(Bundle result) {
        result.getString("task");
        // Bundle.getBoolean returns false when "status" is absent, so a result without it counts
        // as a failure.
        Boolean status = result.getBoolean("status");

        // Looked up by the tag given in onCreate, and null if the fragment is not attached.
        FeedListFragment presenter = (FeedListFragment) getSupportFragmentManager().findFragmentByTag("container");
        // On success, move the list to the returned position and reload it
        if (status && presenter != null) {
            // getLong returns 0 if "to" is missing.
            presenter.lastLoadedId = result.getLong("to");
            presenter.refreshList();
        }
        if (presenter != null) {
            presenter.updateRefreshState(false);
        }
    }

    @Override
    public void onTaskCancelled() {

    }

    @Override
    public String getToken() {
        return null;
    }

    @Override
    public void onProgress(Bundle bundle) {

    }

    @Override
    public void onTaskStarted() {

    }

    @Override
    public void onSelect(String key, String id) {

    }

    @Override
    public String getTransactionId() {
        return null;
    }

    @Override
    public Bundle getExtras2() {
        return null;
    }

    @Override
    public void onWaiting() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // here would put a second copy in the container.
        if (savedInstanceState != null) return;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        FeedListFragment feedListFragment = new FeedListFragment();
        Bundle args = new Bundle();
        args.putString("card_id", "");
        feedListFragment.setArguments(args);
        ft.add(R.id.update_container, feedListFragment, "container").commit();
    }

}
