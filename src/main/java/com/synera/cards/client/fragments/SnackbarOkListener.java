package com.synera.cards.client.fragments;

import android.content.Intent;
import android.view.View;

import com.synera.cards.client.ProfileActivity;
import com.synera.cards.client.utils.QrCodeUtils;

/**
 * OK action of CardlistFragment's incomplete-profile snackbar: opens the profile of the first
 * account uid.
 */
class SnackbarOkListener implements View.OnClickListener {
    final CardlistFragment fragment;

    SnackbarOkListener(CardlistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(fragment.getActivity(), ProfileActivity.class);
        i.putExtra("uid", QrCodeUtils.getAccountUids(fragment.getActivity())[0]);
        fragment.startActivity(i);
    }
}
