/*
 * Process-wide singleton that keeps the latest CardsCallback and, on refresh, drives it only while
 * it reports loading.
 */
package com.synera.cards.client.session;

import com.synera.cards.client.callbacks.CardsCallback;

public class SessionManager {
    private CardsCallback state;
    public static SessionManager instance;

    public SessionManager(CardsCallback state) {
        this.state = state;
    }

    public static SessionManager getInstance(CardsCallback state) {
        if (instance == null) {
            instance = new SessionManager(state);
        }
        else {
            // Later calls replace the callback, so refresh acts on the most recent caller.
            instance.state = state;
        }

        return instance;
    }

    public void refresh() {
        if (state.isLoading()) {
            state.attachTaskFragment();

            // When ready, it only shows the upgrade dialog; otherwise it runs the version check,
            // retry and empty view in that order.
            if (state.isReady()) {
                state.showUpgradeDialog();
            }
            else {
                state.startVersionCheck();
                state.onRetry();
                state.showEmpty();
            }
        }
    }
}
