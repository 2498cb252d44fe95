package com.synera.cards.client.fragments;

import android.os.Bundle;

/**
 * Implemented by an activity hosting InformationFragment. getOnlineStatus gives the card's state
 * for the badges: 1 is a new card and 3 a card awaiting verification.
 */
public interface InformationListener {
    int getOnlineStatus();

    void onTaskResult(Bundle result);
}
