/*
 * Contract for binding an id and initial text into a view, plus refresh.
 */
package com.synera.cards.client.adapters;

import android.view.View;

public interface ItemRenderer {
    View bindView(int id, String initial, View view);

    void refresh();
}
