package com.synera.cards.client.fragments;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.synera.cards.client.models.CartUpdateResponse;
import com.synera.cards.client.models.Order;
import com.synera.cards.client.models.PaymentMethod;
import com.synera.cards.client.models.ShipmentMethod;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.GlideRequestBuilder;
import com.synera.cards.client.utils.GlideRequestManager;
import com.synera.cards.megold.R;

/**
 * Fills the order detail views from cart data. Nothing changes when c is false.
 */
class OrderDetailObserver implements Observer {
    final OrderDetailFragment fragment;

    OrderDetailObserver(OrderDetailFragment orderDetailFragment) {
        this.fragment = orderDetailFragment;
    }

    @Override
    public void onChanged(@Nullable Object obj) {
        CartUpdateResponse cartUpdateResponse = (CartUpdateResponse) obj;
        new StringBuilder(";").append(cartUpdateResponse.a).toString();
        if (cartUpdateResponse.c) {
            this.fragment.statusRemark.setText(cartUpdateResponse.o);
            this.fragment.orderStatus.setText(cartUpdateResponse.m);
            // n picks the status colour, and any unlisted code falls back to R.color.accent. n
            // must be non-null for contentEquals.
            if (cartUpdateResponse.n.contentEquals("P")) {
                this.fragment.orderStatus.setTextColor(Color.parseColor("#63a2eb"));
            } else if (cartUpdateResponse.n.contentEquals("N")) {
                this.fragment.orderStatus.setTextColor(Color.parseColor("#fb4a4a"));
            } else if (cartUpdateResponse.n.contentEquals("C")) {
                this.fragment.orderStatus.setTextColor(Color.parseColor("#42b88e"));
            } else if (cartUpdateResponse.n.contentEquals("R")) {
                this.fragment.orderStatus.setTextColor(Color.parseColor("#F5a623"));
            } else if (cartUpdateResponse.n.contentEquals("I")) {
                this.fragment.orderStatus.setTextColor(Color.parseColor("#9b9b9b"));
            } else {
                this.fragment.orderStatus.setTextColor(ResourcesCompat.getColor(this.fragment.orderStatus.getResources(), R.color.accent, null));
            }
            // Stored so that the reorder and helpdesk actions use this order's id.
            this.fragment.orderId = cartUpdateResponse.h;
            // Only "C" shows the reorder group and hides the remark, and every other code does the
            // reverse. 8 and 0 are View.GONE and View.VISIBLE.
            if (cartUpdateResponse.n.contentEquals("C")) {
                this.fragment.statusRemark.setVisibility(8);
                this.fragment.paymentReorderGroup.setVisibility(0);
            } else {
                this.fragment.statusRemark.setVisibility(0);
                this.fragment.paymentReorderGroup.setVisibility(8);
            }
            this.fragment.orderTitle.setText(new StringBuilder("Order ID:").append(cartUpdateResponse.h).toString());
            TextView orderTime = this.fragment.orderTime;
            String formatDateTime = CardUtils.formatDateTime((int) cartUpdateResponse.f, CardUtils.getLocale(this.fragment.getContext()));
            orderTime.setText(formatDateTime);
            // Integer.valueOf throws NumberFormatException if l is not numeric.
            int paymentMethodId = Integer.valueOf(cartUpdateResponse.l);
            PaymentMethod paymentMethod = null;
            // The last matching entry wins. With no match the payment views keep their previous
            // text.
            for (PaymentMethod paymentMethod2 : cartUpdateResponse.d) {
                if (paymentMethod2.a == paymentMethodId) {
                    paymentMethod = paymentMethod2;
                }
            }
            int shipmentMethodId = Integer.valueOf(cartUpdateResponse.l);
            ShipmentMethod shipmentMethod = null;
            for (ShipmentMethod shipmentMethod2 : cartUpdateResponse.e) {
                if (shipmentMethod2.a == shipmentMethodId) {
                    shipmentMethod = shipmentMethod2;
                }
            }
            // Clears rows from an earlier emission so repeated updates don't duplicate items.
            this.fragment.historyList.removeAllViews();
            String firstImageUrl = null;
            for (Order order : cartUpdateResponse.g) {
                View inflate = this.fragment.layoutInflater.inflate(R.layout.item_order_review, this.fragment.historyList, false);
                ImageView imageView = (ImageView) inflate.findViewById(R.id.imageview);
                TextView textView = (TextView) inflate.findViewById(R.id.title);
                TextView textView2 = (TextView) inflate.findViewById(R.id.detail);
                TextView textView3 = (TextView) inflate.findViewById(R.id.total_price);
                TextView textView4 = (TextView) inflate.findViewById(R.id.total_number);
                textView.setText(order.c);
                textView2.setText(order.d);
                // Example: o = 3 shows "x3".
                textView4.setText(String.format("x%d", new Object[]{Integer.valueOf(order.o)}));
                textView3.setText(CardUtils.formatPriceSafe(this.fragment.getContext(), order.m, order.j));
                String imagePath = order.e;
                // Example: path "p/1.jpg" gives BASE_URL + "p/1.jpg?token=<token>&uuid=<uuid>".
                String format = String.format(this.fragment.urlTemplate, new Object[]{imagePath, this.fragment.token, this.fragment.uuid});
                // The first item's image doubles as the order icon. If g is empty, firstImageUrl
                // stays null.
                if (firstImageUrl == null) {
                    firstImageUrl = format;
                }
                GlideRequestBuilder request = ((GlideRequestManager) Glide.with(this.fragment.getContext())).load(format);
                request.placeholderRes(R.drawable.post_load_icon);
                request.into(imageView);
                this.fragment.historyList.addView(inflate);
            }
            GlideRequestBuilder load = ((GlideRequestManager) Glide.with(this.fragment.getContext())).load(firstImageUrl);
            load.placeholderRes(R.drawable.post_load_icon);
            load.into(this.fragment.orderIcon);
            if (paymentMethod != null) {
                this.fragment.paymentInfo.setText(paymentMethod.c);
                // A remark that is null, empty or the literal text "null" is shown as "-".
                if (paymentMethod.d == null || paymentMethod.d.isEmpty() || paymentMethod.d.contentEquals("null")) {
                    this.fragment.paymentRemark.setText("-");
                } else
                    this.fragment.paymentRemark.setText(paymentMethod.d);
            }
            if (shipmentMethod != null) {
                this.fragment.shipmentInfo.setText(shipmentMethod.c);
                if (shipmentMethod.d == null || shipmentMethod.d.isEmpty() || shipmentMethod.d.contentEquals("null")) {
                    this.fragment.shipmentRemark.setText("-");
                } else
                    this.fragment.shipmentRemark.setText(shipmentMethod.d);
            }
            this.fragment.totalPrice.setText(CardUtils.formatPriceSafe(this.fragment.getContext(), cartUpdateResponse.q, cartUpdateResponse.p));
            // The note follows the same rule: null, "null" or empty shows "-".
            if (cartUpdateResponse.j == null || cartUpdateResponse.j.contentEquals("null") || cartUpdateResponse.j.isEmpty()) {
                this.fragment.orderNote.setText("-");
            } else
                this.fragment.orderNote.setText(cartUpdateResponse.j);
            this.fragment.orderAddress.setText(cartUpdateResponse.i);
        }
    }
}
