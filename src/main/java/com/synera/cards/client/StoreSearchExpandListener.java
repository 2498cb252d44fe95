package com.synera.cards.client;

import android.view.MenuItem;

/**
 * Opening the store's search leaves the featured list for the list of all cards, which the
 * keyword searches: the featured request carries no keyword.
 */
class StoreSearchExpandListener implements MenuItem.OnActionExpandListener {
    final StoreActivity activity;

    StoreSearchExpandListener(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        if (activity.getCurrentFragment().isNearMode()) {
            activity.showAllCards();
        }
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        return true;
    }
}
