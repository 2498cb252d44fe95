/*
 * Opens MapActivity for the host's card on click, passing cardId under the key "cardid".
 */
package com.synera.cards.client.fragments;

import android.content.Intent;
import android.view.View;

import com.synera.cards.client.MapActivity;

class MapClickListener implements View.OnClickListener {
final InformationFragment host;
    MapClickListener(InformationFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(host.getActivity(), MapActivity.class);
        intent.putExtra("cardid", host.cardId);
        host.startActivity(intent);
    }
}
