/*
 * Contract for giving a row holder its position and card key.
 */
package com.synera.cards.client.adapters;

public interface PositionBinder {

    void bind(int position, String cardKey);
}
