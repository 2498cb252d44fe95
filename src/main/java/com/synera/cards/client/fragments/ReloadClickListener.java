/*
 * The snackbar's RETRY action reaches the fragment through the observer and repeats the coupon
 * request on the order view model.
 */
package com.synera.cards.client.fragments;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
    final OrderResultObserver holder;

    ReloadClickListener(OrderResultObserver observer) {
        this.holder = observer;
    }

    @Override
    public void onClick(View v) {
        OrderDetailFragment fragment = holder.fragment;
        fragment.orderViewModel.applyCoupon(fragment.getContext());
    }
}
