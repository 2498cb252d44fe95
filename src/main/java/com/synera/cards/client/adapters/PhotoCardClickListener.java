/*
 * Ties a row position to its adapter, so a tap on the default button makes that image the default.
 */
package com.synera.cards.client.adapters;

import android.view.View;

class PhotoCardClickListener implements View.OnClickListener {
    final PhotoCardAdapter adapter;
    final int position;

    PhotoCardClickListener(PhotoCardAdapter adpt, int pos) {
        adapter = adpt;
        position = pos;
    }

    @Override
    public void onClick(View v) {
        adapter.toggleDefault(position);
    }
}
