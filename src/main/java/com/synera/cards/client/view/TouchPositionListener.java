package com.synera.cards.client.view;

/**
 * Receives the position where a touch on MyRecyclerView was released.
 */
public interface TouchPositionListener {
    void onTouchUp(int x, int y);
}
