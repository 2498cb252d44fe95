/*
 * Opens CardPointFragment's filterMenu popup on click, so the menu must exist before the view is
 * clicked.
 */
package com.synera.cards.client.fragments;

import android.view.View;

class ShowDialogClickListener implements View.OnClickListener {
    final CardPointFragment owner;

    ShowDialogClickListener(CardPointFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.filterMenu.show();
    }
}
