package com.synera.cards.client.fragments;

import androidx.preference.Preference;

/**
 * Click on the logout preference: asks for confirmation through the settings fragment.
 */
class LogoutClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment fragment;

    LogoutClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.confirmSignOut();
        return true;
    }
}
