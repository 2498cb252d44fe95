/*
 * Passes a switch's checked state to InformationFragment.setHidden, so a checked switch passes
 * true.
 */
package com.synera.cards.client.fragments;

import android.widget.CompoundButton;

class InfoSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final InformationFragment fragment;

    InfoSwitchListener(InformationFragment informationFragment) {
        fragment = informationFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        fragment.setHidden(b);
    }
}
