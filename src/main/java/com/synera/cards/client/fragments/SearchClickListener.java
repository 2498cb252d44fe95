/*
 * Restarts the online card search with no keyword from offset 0 through the host's loader manager.
 */
package com.synera.cards.client.fragments;

import android.os.Bundle;
import android.view.View;

class SearchClickListener implements View.OnClickListener {
    final OnlineCardFragment host;

    SearchClickListener(OnlineCardFragment host) {this.host = host;}

    @Override
    public void onClick(View v) {
        host.loading = false;
        host.setViewState(0);
        // When the loader manager is still null, only the loading flag and view state are reset
        // and nothing is loaded.
        if (host.loaderManager != null) {
            if (host.loaderManager == null)
                host.loaderManager = host.getLoaderManager();
            Bundle bundle = new Bundle();
            bundle.putString("keyword", null);
            bundle.putInt("offset", 0);
            // A new loader id on each click makes restartLoader create a fresh loader, with the
            // host's self as its callbacks, and loading is set to true before the restart.
            host.loaderId ++;
            host.loading = true;
            host.loaderManager.restartLoader(host.loaderId, bundle, host.self);
        }
    }
}
