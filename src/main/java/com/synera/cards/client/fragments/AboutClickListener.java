/*
 * Starts AboutActivity from the owning SettingsFragment's context when the about preference is
 * clicked.
 */
package com.synera.cards.client.fragments;

import android.content.Intent;

import androidx.preference.Preference;

import com.synera.cards.client.AboutActivity;

class AboutClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment settingsFragment;

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        // Reads settingsFragment.context at click time, so it must already be set by
        // SettingsFragment.onCreate.
        Intent i = new Intent(settingsFragment.context, AboutActivity.class);
        settingsFragment.context.startActivity(i);
        return false;
    }

    AboutClickListener(SettingsFragment settingsFragment_) {
        settingsFragment = settingsFragment_;
    }
}
