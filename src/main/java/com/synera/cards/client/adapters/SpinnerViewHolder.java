/*
 * Holds the collapsed spinner's label view for reuse through the view's tag.
 */
package com.synera.cards.client.adapters;

import android.widget.TextView;

class SpinnerViewHolder {
    TextView subtitleView;

    SpinnerViewHolder(CardNavigationAdapter adapter) {}
}
