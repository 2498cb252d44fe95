package com.synera.cards.client.fragments;

import android.content.DialogInterface;

import com.synera.cards.client.models.CheckoutViewModel;
import com.synera.cards.client.models.PaymentMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies a payment method picked from a dialog list and then refreshes the payment section
 * through the fragment's checkout helper.
 */
class PaymentMethodClickListener implements DialogInterface.OnClickListener {
    final ReviewCheckoutFragment host;

    PaymentMethodClickListener(ReviewCheckoutFragment host) {this.host = host;}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CheckoutViewModel model = host.viewModel;
        if (model != null) {
            List<PaymentMethod> methods = model.getPaymentMethods();
            // The dialog index counts only the methods marked selected, so the same filtered list
            // is rebuilt to map it back; with methods A selected, B not and C selected, index 1
            // means C, and the dialog must list them in the same order.
            List<PaymentMethod> list = new ArrayList<>();
            for (int i = 0, size = methods.size(); i < size; i ++) {
                if (methods.get(i).selected)
                    list.add(methods.get(i));
            }
            host.viewModel.setPaymentId(list.get(which).id);
            host.checkoutHelper.refreshPayment();
        }
        // The dialog closes even when there is no view model.
        dialog.dismiss();
    }
}
