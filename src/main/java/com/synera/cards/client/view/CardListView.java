package com.synera.cards.client.view;

import android.widget.AdapterView;

/**
 * A list adapter that reports row clicks to an AdapterView.OnItemClickListener.
 */
public interface CardListView {
    void setOnItemClickListener(AdapterView.OnItemClickListener listener);
}
