/*
 * Holds the title, header and selection views of one row; the constructor takes a
 * CategorySpinnerAdapter but keeps nothing from it.
 */
package com.synera.cards.client.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class DetailHolder {
    TextView titleView;
    TextView headerView;
    ImageView selectedView;

    DetailHolder(CategorySpinnerAdapter r) {
    }
}
