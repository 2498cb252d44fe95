/*
 * Pairs a label view with a count. The constructor ignores its fragment and sets nothing.
 */
package com.synera.cards.client.fragments;

import android.widget.TextView;

class TextHolder {

    TextView label;
    int count;

    TextHolder(CardFeedFragment cardFeedFragment) {

    }
}
