/*
 * Holds four integer edges; the constructor ignores its activity argument.
 */
package com.synera.cards.client;

class Bounds {
 int left, top, right, bottom;

    Bounds(CouponActivity activity) {
        super();
    }
}
