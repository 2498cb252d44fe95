/*
 * Mutable pair of a coupon count and code; the constructor stores nothing from its activity.
 */
package com.synera.cards.client;

class CouponInfo {

    int count;

    String code;

    CouponInfo(CouponActivity activity){



    }
}
