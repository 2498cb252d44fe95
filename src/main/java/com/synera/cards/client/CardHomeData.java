/*
 * Holds a point count, label and index; the constructor stores nothing.
 */
package com.synera.cards.client;

class CardHomeData {
    int pointCount;
    String label;
    int index;

    CardHomeData(CardHomeActivity activity) {
    }
}
