/*
 * Builds the settings screen from the prefs XML in onCreate and wires up its preferences. The
 * about item always gets a click listener. The sign-out item gets a listener, and the referer item
 * gets a summary, only when QrCodeUtils returns at least one account uid. confirmSignOut shows a
 * yes/no dialog whose yes button runs LogoutConfirmListener, and signOut logs out through
 * LoginManager.
 */
package com.synera.cards.client.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.facebook.login.LoginManager;
import com.synera.cards.client.utils.QrCodeUtils;
import com.synera.cards.megold.R;

public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    /**
     * Set from getActivity() in onCreate and read by the click listeners and confirmSignOut, which
     * therefore must run after onCreate.
     */
    Context context;

    final void confirmSignOut() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(
                context.getResources().getString(R.string.confirm_signing_out));
        builder.setPositiveButton(
                context.getResources().getString(R.string.yes),
                new LogoutConfirmListener(this));
        builder.setNegativeButton(
                context.getResources().getString(R.string.no), null);
        builder.show();
    }

    /**
     * Loads the preferences and sets their click listeners.
     *
     * @param savedInstanceState Reference to the Bundle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        addPreferencesFromResource(R.xml.prefs);
        PreferenceGroup preferenceScreen = getPreferenceScreen();
        Preference signOutPreferene = preferenceScreen.findPreference("logout");
        Preference aboutPreference = preferenceScreen.findPreference("about");
        Preference refererPreference = preferenceScreen.findPreference("referer");
        String [] uids= QrCodeUtils.getAccountUids(getActivity());

        // The first uid is parsed as an integer and zero-padded to eight digits, so "4211" becomes
        // "00004211"; a non-numeric uid throws NumberFormatException.
        if (uids!= null && uids.length > 0) {
            // Only when an account is signed in.
            refererPreference.setSummary(String.format("%08d", Integer.valueOf(uids[0])));
            signOutPreferene.setOnPreferenceClickListener(new LogoutClickListener(this));
        }

        aboutPreference.setOnPreferenceClickListener(new AboutClickListener(this));
    }

    public static void signOut(Context context)
    {
        LoginManager.getInstance().logOut();
    }

}
