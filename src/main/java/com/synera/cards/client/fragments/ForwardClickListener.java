/*
 * Opens the card image of a CardPointFragment by calling its showCardImage whenever the attached
 * view is clicked.
 */
package com.synera.cards.client.fragments;

import android.view.View;

class ForwardClickListener implements View.OnClickListener {
    final CardPointFragment fragment;

    ForwardClickListener(CardPointFragment cardPointFragment) {
        this.fragment = cardPointFragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.showCardImage();
    }
}
