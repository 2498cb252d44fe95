package com.synera.cards.client.view;

import android.widget.AdapterView;

/**
 * A list adapter that reports long row clicks to an AdapterView.OnItemLongClickListener.
 */
public interface CouponListView {
    void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener);
}
