/*
 * Mutable pair of X and Y offsets; the constructor stores nothing from its activity.
 */
package com.synera.cards.client;

class ImageOffset {

    int offsetY;

    int offsetX;

    ImageOffset(OnlineCardImageActivity activity){



    }
}
