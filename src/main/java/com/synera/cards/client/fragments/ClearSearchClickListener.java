/*
 * Clears the online card search by showing the list progress, resetting the loading flag and
 * binding again at the current offset with no keyword.
 */
package com.synera.cards.client.fragments;

import android.view.View;

class ClearSearchClickListener implements View.OnClickListener {
    final OnlineCardFragment host;

    ClearSearchClickListener(OnlineCardFragment host) {this.host = host;}

    @Override
    public void onClick(View v) {
        host.showListProgress();
        host.loading = false;
        host.bind(host.offset, null);
    }
}
