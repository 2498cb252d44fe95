/*
 * Caches the title view of one filter drop-down row for reuse.
 */
package com.synera.cards.client.adapters;

import android.widget.TextView;

class DropDownHolder {
    TextView titleView;

    DropDownHolder(RewardFilterAdapter adapter) {}
}
