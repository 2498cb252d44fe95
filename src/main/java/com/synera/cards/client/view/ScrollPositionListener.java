/*
 * A pair of callbacks for a list reaching or leaving its end.
 */
package com.synera.cards.client.view;

public interface ScrollPositionListener {
    void onReachedBottom();
    void onLeftBottom();
}
