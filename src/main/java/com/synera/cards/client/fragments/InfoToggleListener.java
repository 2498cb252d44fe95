/*
 * Passes a toggle's checked state to InformationFragment.updateNoti, so a checked toggle passes
 * true.
 */
package com.synera.cards.client.fragments;

import android.widget.CompoundButton;

class InfoToggleListener implements CompoundButton.OnCheckedChangeListener {
    final InformationFragment fragment;

    InfoToggleListener(InformationFragment informationFragment) {
        fragment = informationFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        fragment.updateNoti(b);
    }
}
