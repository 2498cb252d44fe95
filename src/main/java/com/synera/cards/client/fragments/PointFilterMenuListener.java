/*
 * Applies the filter picked from CardPointFragment's popup menu: all clears it, received sets "G",
 * used sets "U", and each then reloads the history.
 */
package com.synera.cards.client.fragments;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.synera.cards.megold.R;

class PointFilterMenuListener implements PopupMenu.OnMenuItemClickListener {
    final CardPointFragment owner;

    PointFilterMenuListener(CardPointFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        // The spinner turns on for any item, even one matching none of the three, and the click is
        // always reported as handled.
        owner.setRefreshing(true);
        if (id == R.id.point_all) {
            owner.filter = null;
            owner.reloadHistory();
        } else if (id == R.id.point_received) {
            owner.filter = "G";
            owner.reloadHistory();
        } else if (id == R.id.point_used) {
            owner.filter = "U";
            owner.reloadHistory();
        }
        return true;
    }
}
