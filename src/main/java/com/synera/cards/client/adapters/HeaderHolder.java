/*
 * Caches the subtitle view of the closed filter spinner header.
 */
package com.synera.cards.client.adapters;

import android.widget.TextView;

class HeaderHolder {
    TextView subtitleView;

    HeaderHolder(RewardFilterAdapter adapter) {}
}
