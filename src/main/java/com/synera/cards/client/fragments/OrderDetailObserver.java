/*
 * Renders a CartUpdateResponse into the views of an OrderDetailFragment, which it reads and writes
 * as package fields. It sets the status text and colour and stores orderId back on the fragment
 * for the reorder and helpdesk handlers. It then resolves the payment and shipping ids against the
 * response's method lists, rebuilds the item rows and fills in price, note and address. Glide
 * loads the images from the fragment's urlTemplate, token and uuid, so the fragment's views and
 * context must exist when onChanged runs.
 */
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
import com.synera.cards.client.utils.GlideRequest;
import com.synera.cards.client.utils.GlideRequests;
import android.graphics.drawable.Drawable;
import com.synera.cards.megold.R;

/**
 * Fills the order detail views from cart data. Nothing changes when success is false.
 */
class OrderDetailObserver implements Observer {
    final OrderDetailFragment fragment;

    OrderDetailObserver(OrderDetailFragment orderDetailFragment) {
        this.fragment = orderDetailFragment;
    }

    @Override
    public void onChanged(@Nullable Object obj) {
        CartUpdateResponse cartUpdateResponse = (CartUpdateResponse) obj;
        new StringBuilder(";").append(cartUpdateResponse.code).toString();
        if (cartUpdateResponse.success) {
            this.fragment.statusRemark.setText(cartUpdateResponse.statusRemark);
            this.fragment.orderStatus.setText(cartUpdateResponse.statusName);
            // status picks the colour, and any unlisted code falls back to R.color.accent. status
            // must be non-null for contentEquals.
            if (cartUpdateResponse.status.contentEquals("P")) {
                this.fragment.orderStatus.setTextColor(Color.parseColor("#63a2eb"));
            } else if (cartUpdateResponse.status.contentEquals("N")) {
                this.fragment.orderStatus.setTextColor(Color.parseColor("#fb4a4a"));
            } else if (cartUpdateResponse.status.contentEquals("C")) {
                this.fragment.orderStatus.setTextColor(Color.parseColor("#42b88e"));
            } else if (cartUpdateResponse.status.contentEquals("R")) {
                this.fragment.orderStatus.setTextColor(Color.parseColor("#F5a623"));
            } else if (cartUpdateResponse.status.contentEquals("I")) {
                this.fragment.orderStatus.setTextColor(Color.parseColor("#9b9b9b"));
            } else {
                this.fragment.orderStatus.setTextColor(ResourcesCompat.getColor(this.fragment.orderStatus.getResources(), R.color.accent, null));
            }
            // orderId is stored before the views are filled, so later reorder and helpdesk clicks
            // refer to this order.
            this.fragment.orderId = cartUpdateResponse.orderId;
            // Only status C shows the reorder group and hides statusRemark; every other status
            // does the reverse.
            if (cartUpdateResponse.status.contentEquals("C")) {
                this.fragment.statusRemark.setVisibility(View.GONE);
                this.fragment.paymentReorderGroup.setVisibility(View.VISIBLE);
            } else {
                this.fragment.statusRemark.setVisibility(View.VISIBLE);
                this.fragment.paymentReorderGroup.setVisibility(View.GONE);
            }
            this.fragment.orderTitle.setText(new StringBuilder("Order ID:").append(cartUpdateResponse.orderId).toString());
            TextView orderTime = this.fragment.orderTime;
            String formatDateTime = CardUtils.formatDateTime((int) cartUpdateResponse.updated, CardUtils.getLocale(this.fragment.getContext()));
            orderTime.setText(formatDateTime);
            // Integer.valueOf throws NumberFormatException if paymentMethod is not numeric.
            int paymentMethodId = Integer.valueOf(cartUpdateResponse.paymentMethod);
            PaymentMethod paymentMethod = null;
            // There is no break, so if several methods share the id the last one wins. If none
            // match, paymentMethod stays null and the payment views keep their earlier text.
            for (PaymentMethod paymentMethod2 : cartUpdateResponse.paymentMethods) {
                if (paymentMethod2.id == paymentMethodId) {
                    paymentMethod = paymentMethod2;
                }
            }
            // The shipping lookup follows the same rules, and shippingMethod must also be numeric.
            int shipmentMethodId = Integer.valueOf(cartUpdateResponse.shippingMethod);
            ShipmentMethod shipmentMethod = null;
            for (ShipmentMethod shipmentMethod2 : cartUpdateResponse.shippingMethods) {
                if (shipmentMethod2.id == shipmentMethodId) {
                    shipmentMethod = shipmentMethod2;
                }
            }
            // Old rows are removed first so that repeated updates do not stack duplicate items.
            this.fragment.historyList.removeAllViews();
            String firstImageUrl = null;
            for (Order order : cartUpdateResponse.items) {
                // attachToRoot is false, so the row gets historyList's layout params and is added
                // explicitly after its fields are set.
                View inflate = this.fragment.layoutInflater.inflate(R.layout.item_order_review, this.fragment.historyList, false);
                ImageView imageView = (ImageView) inflate.findViewById(R.id.imageview);
                TextView textView = (TextView) inflate.findViewById(R.id.title);
                TextView textView2 = (TextView) inflate.findViewById(R.id.detail);
                TextView textView3 = (TextView) inflate.findViewById(R.id.total_price);
                TextView textView4 = (TextView) inflate.findViewById(R.id.total_number);
                textView.setText(order.name);
                textView2.setText(order.description);
                // Example: quantity 3 shows "x3".
                textView4.setText(String.format("x%d", new Object[]{Integer.valueOf(order.quantity)}));
                textView3.setText(CardUtils.formatPriceSafe(this.fragment.getContext(), order.unitPrice, order.currency));
                String imagePath = order.imageUrl;
                // Example: imageUrl img/p1.png with token abc gives BASE_URL +
                // img/p1.png?token=abc&uuid= followed by the fragment's uuid value.
                String format = String.format(this.fragment.urlTemplate, new Object[]{imagePath, this.fragment.token, this.fragment.uuid});
                // The first item's image doubles as the order icon. If items is empty, firstImageUrl
                // stays null.
                if (firstImageUrl == null) {
                    firstImageUrl = format;
                }
                // Each row image loads from the URL just built, with post_load_icon shown until
                // the image arrives.
                GlideRequest<Drawable> request = ((GlideRequests) Glide.with(this.fragment.getContext())).load(format);
                request.placeholder(R.drawable.post_load_icon);
                request.into(imageView);
                this.fragment.historyList.addView(inflate);
            }
            // The order icon reuses the first item's URL and is loaded only after the loop has
            // found it.
            GlideRequest<Drawable> load = ((GlideRequests) Glide.with(this.fragment.getContext())).load(firstImageUrl);
            load.placeholder(R.drawable.post_load_icon);
            load.into(this.fragment.orderIcon);
            if (paymentMethod != null) {
                this.fragment.paymentInfo.setText(paymentMethod.name);
                // A null, empty or literal "null" remark shows "-". The shipment remark and the
                // note below follow the same rule.
                if (paymentMethod.remark == null || paymentMethod.remark.isEmpty() || paymentMethod.remark.contentEquals("null")) {
                    this.fragment.paymentRemark.setText("-");
                } else
                    this.fragment.paymentRemark.setText(paymentMethod.remark);
            }
            if (shipmentMethod != null) {
                this.fragment.shipmentInfo.setText(shipmentMethod.name);
                if (shipmentMethod.remark == null || shipmentMethod.remark.isEmpty() || shipmentMethod.remark.contentEquals("null")) {
                    this.fragment.shipmentRemark.setText("-");
                } else
                    this.fragment.shipmentRemark.setText(shipmentMethod.remark);
            }
            // The total uses the response's currency, while each row above uses its own order's
            // currency.
            this.fragment.totalPrice.setText(CardUtils.formatPriceSafe(this.fragment.getContext(), cartUpdateResponse.totalPrice, cartUpdateResponse.currency));
            if (cartUpdateResponse.note == null || cartUpdateResponse.note.contentEquals("null") || cartUpdateResponse.note.isEmpty()) {
                this.fragment.orderNote.setText("-");
            } else
                this.fragment.orderNote.setText(cartUpdateResponse.note);
            // The address is set as sent, without the "-" fallback.
            this.fragment.orderAddress.setText(cartUpdateResponse.shippingAddress);
        }
    }
}
