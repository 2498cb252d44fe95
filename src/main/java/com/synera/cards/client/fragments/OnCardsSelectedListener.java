/*
 * Receives the chosen card's list position, id, name, online and locked flags, and type.
 */
package com.synera.cards.client.fragments;

public interface OnCardsSelectedListener {
    void onCardSelected(int position, String cardId, String cardName,
                        boolean isOnline, boolean locked, int type);
}
