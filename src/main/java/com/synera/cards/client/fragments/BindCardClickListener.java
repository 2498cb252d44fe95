/*
 * Handles the bind-card button of an InformationFragment. If the fragment already holds a plastic
 * code, it opens the fragment's remove dialog. Otherwise it starts BindPlasticActivity for this
 * card and waits for its result under request code 2011.
 */
package com.synera.cards.client.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.synera.cards.client.BindPlasticActivity;

class BindCardClickListener implements View.OnClickListener {
    final InformationFragment fragment;

    BindCardClickListener(InformationFragment informationFragment) {
        fragment = informationFragment;
    }

    @Override
    public void onClick(View view) {
        String plasticCode = fragment.getPlasticCode();
        // An empty code and the literal text "null" both count as no code, so either one leads to
        // the bind screen.
        if(plasticCode != null && !plasticCode.isEmpty() && !plasticCode.contentEquals("null")) {
            fragment.showRemoveDialog();
        } else {
            Intent intent = new Intent(fragment.getActivity(), BindPlasticActivity.class);
            Bundle b = new Bundle();
            b.putString("card_id", fragment.cardId);
            intent.putExtras(b);
            fragment.startActivityForResult(intent, 2011);
        }
    }
}
