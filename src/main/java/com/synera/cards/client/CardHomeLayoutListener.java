/*
 * On every global layout pass, hands the view pager's current height, with the label "changed2:",
 * to StringConcat.concat.
 */
package com.synera.cards.client;

import android.view.ViewTreeObserver;

import strings.StringConcat;

class CardHomeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final CardHomeActivity activity;

    CardHomeLayoutListener(CardHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout()
    {
        StringConcat.concat("changed2:", activity.viewPager.getHeight());

    }
}
