/*
 * Switches the fragment out of serial mode and asks it to start a camera scan when the view is
 * clicked.
 */
package com.synera.cards.client.fragments;

import android.view.View;

class SearchClearClickListener implements View.OnClickListener {
    final CardPointFragment fragment;
    SearchClearClickListener(CardPointFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        fragment.serialMode = false;
        fragment.requestCameraScan();
    }
}
