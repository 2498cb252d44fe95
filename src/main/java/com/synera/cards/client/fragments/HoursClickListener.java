package com.synera.cards.client.fragments;

import android.view.View;

/**
 * Shows or hides the week's opening hours below the summary line.
 */
class HoursClickListener implements View.OnClickListener {
    final InformationFragment fragment;

    HoursClickListener(InformationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        InformationFragment.toggleOpeningHours(fragment);
    }
}
