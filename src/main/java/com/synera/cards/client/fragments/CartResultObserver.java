package com.synera.cards.client.fragments;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Observer;

import com.synera.cards.client.models.CartUpdateResponse;

/**
 * Observes coupon data while the fragment is started, because it is registered with the fragment
 * as owner.
 */
class CartResultObserver implements Observer {
    final OrderDetailFragment fragment;

    CartResultObserver(OrderDetailFragment orderDetailFragment) {
        this.fragment = orderDetailFragment;
    }

    @Override
    public void onChanged(Object obj) {
        CartUpdateResponse cartUpdateResponse = (CartUpdateResponse) obj;
        // Only on success: it hides the coupon, returns the response as a Serializable "data"
        // extra with result code 2, and closes the activity.
        if (cartUpdateResponse.success) {
            this.fragment.orderViewModel.hideCoupon();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", cartUpdateResponse);
            intent.putExtras(bundle);
            this.fragment.getActivity().setResult(2, intent);
            this.fragment.getActivity().finish();
            return;
        }
    }
}
