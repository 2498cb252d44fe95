/*
 * Keeps the cart badge in the ShopSearch action bar in step with the view model's count data. The
 * badge shows the count when it is positive and is hidden otherwise.
 */
package com.synera.cards.client.newhome;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import android.view.View;
import android.widget.TextView;

class SearchCountObserver implements Observer<Integer> {
    final ShopSearch search;

    SearchCountObserver(ShopSearch search) {
        this.search = search;
    }

    @Override
    public void onChanged(@Nullable Integer integer) {
        int count = integer;

        TextView cartCountView = search.cartCountView;
        // The badge view is assigned only in onCreateOptionsMenu, so counts that arrive before the
        // menu exists are dropped.
        if (cartCountView != null) {
            // For example, a count of 3 shows "3", while 0 or a negative count hides the badge.
            if (count > 0) {
                cartCountView.setVisibility(View.VISIBLE);
                cartCountView.setText(String.valueOf(count));
            } else {
                cartCountView.setVisibility(View.GONE);
            }
        }
    }
}
