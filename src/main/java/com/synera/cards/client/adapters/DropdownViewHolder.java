/*
 * Holds a drop-down row's views so CardNavigationAdapter can reuse them through the row's tag.
 */
package com.synera.cards.client.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class DropdownViewHolder {
    TextView titleView;
    ImageView selectedIcon;
    TextView userHeaderView;

    DropdownViewHolder(CardNavigationAdapter adapter) {}
}
