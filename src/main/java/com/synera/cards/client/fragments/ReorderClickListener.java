/*
 * Reorder button handler. It passes the displayed order's id to the view model's applyCoupon and
 * does nothing when there is no view model; CartResultObserver handles the coupon data that the
 * fragment observes.
 */
package com.synera.cards.client.fragments;

import android.view.View;

class ReorderClickListener implements View.OnClickListener {
    final OrderDetailFragment fragment;

    ReorderClickListener(OrderDetailFragment orderDetailFragment) {
        this.fragment = orderDetailFragment;
    }

    @Override
    public void onClick(View view) {
        OrderDetailFragment orderDetailFragment = this.fragment;
        if (orderDetailFragment.orderViewModel != null) {
            orderDetailFragment.orderViewModel.applyCoupon(orderDetailFragment.getContext(), this.fragment.orderId);
        }
    }
}
