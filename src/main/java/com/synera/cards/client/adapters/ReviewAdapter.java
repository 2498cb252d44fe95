/*
 * Shows the order review list as a header row, one row per order, and a footer row with the note,
 * payment method and shipment method. Positions are shifted by one for the header: order i sits at
 * position i + 1, and the footer follows the last order. Payment and shipment details come from
 * the CheckoutListener when the footer holder is built, and refreshPayment or refreshShipment
 * rebind them later. bindPayment and bindShipment are shared with ReviewFooterViewHolder, which
 * calls them from its constructor.
 */
package com.synera.cards.client.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.synera.cards.client.listeners.CheckoutListener;
import com.synera.cards.client.models.Order;
import com.synera.cards.client.models.PaymentMethod;
import com.synera.cards.client.models.ShipmentMethod;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.GlideRequest;
import com.synera.cards.client.utils.GlideRequests;
import com.synera.cards.megold.R;

import java.util.List;

import helpers.StringUtils;

public class ReviewAdapter extends RecyclerView.Adapter implements TextWatcher {
    public Context context;
    private LayoutInflater inflater;
    private final static int HEAD = 0;
    private final static int CARD = 1;
    private final static int FOOTER = 2;
    private List orders;
    private CheckoutListener callback;
    /**
     * Footer holder most recently created; the refresh methods and getShipmentAddress need it to
     * exist.
     */
    private ReviewFooterViewHolder footerHolder;

    public ReviewAdapter(Context context, List orders, CheckoutListener callback) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.orders = orders;
        this.callback = callback;
    }

    public void refreshPayment(){
        if(footerHolder != null && callback != null){
            PaymentMethod payMethod = callback.getPaymentMethod();
            // Rebinds the existing footer views in place instead of rebuilding the row.
            bindPayment(footerHolder.paymentInfo, footerHolder.paymentRemark, payMethod);
        }
    }

    public void refreshShipment(){
        if(footerHolder != null && callback != null){
            ShipmentMethod shipMethod = callback.getShipmentMethod();
            // Only the name, remark and address-section visibility are rebound; the address text
            // is set when the footer holder is created.
            bindShipment(footerHolder.shipmentInfo, footerHolder.shipmentRemark, footerHolder.shipmentAddressLayout, shipMethod);
        }
    }

    @Override
    public int getItemCount() {
        if (orders == null) return 0;
        // Header plus footer. With 2 orders there are 4 rows: 0 is the header, 1 and 2 are orders,
        // and 3 is the footer. A null list gives no rows.
        return orders.size() + 2;
    }
    @Override
    public int getItemViewType(int position) {
        int type = CARD;
        if(orders != null){
            if (position == 0) type = HEAD;
            else if (position == orders.size() + 1) type = FOOTER;
        }
        return type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Same position test as getItemViewType; the header and footer get no binding here.
        int type = CARD;
        if(orders != null){
            if (position == 0) type = HEAD;
            else if (position == orders.size() + 1) type = FOOTER;
        }
        if(type == CARD){
            ReviewOrderViewHolder cartViewHolder = (ReviewOrderViewHolder) holder;
            // Removes the header offset: position 1 reads order 0.
            int index = position - 1;
            Order o = (Order) orders.get(index);
            // The template's three slots take the order's image path, the holder's imageUrl field
            // and then its imageToken field.
            String uri = String.format(cartViewHolder.urlFormat, o.imageUrl, cartViewHolder.imageUrl, cartViewHolder.imageToken);
            GlideRequests glide = (GlideRequests) Glide.with(cartViewHolder.adapter.context);
            GlideRequest<Drawable> builder = glide.load(uri);
            builder.placeholder(R.drawable.post_load_icon);

            builder.into(cartViewHolder.imageView);

            StringUtils.setSafeText(o.name, cartViewHolder.titleView);
            cartViewHolder.orderId = o.productCode;

            int qty = o.quantity;
            // A quantity of 3 shows as x3.
            cartViewHolder.totalNumberView.setText(String.format("x%d", qty));

            StringUtils.setSafeText(o.description, cartViewHolder.detailView);

            float price = o.unitPrice;
            String currencySymbol = o.currency;
            cartViewHolder.totalPriceView.setText(CardUtils.formatPriceSafe(cartViewHolder.context, price, currencySymbol));
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == HEAD){
            View v = inflater.inflate(R.layout.item_header, parent, false);
            ReviewHeaderViewHolder holder = new ReviewHeaderViewHolder(this, v);
            return holder;
        }else if(viewType == CARD){
            View v = inflater.inflate(R.layout.item_order_review, parent, false);
            ReviewOrderViewHolder holder = new ReviewOrderViewHolder(this, context, v, this.callback);
            return holder;
        }else{
            // Any type other than HEAD or CARD becomes the footer.
            View v = inflater.inflate(R.layout.checkout_review_footer, parent, false);
            if(callback != null){
                footerHolder = new ReviewFooterViewHolder(this, v, callback.getNote(), this.callback);
            }else{
                footerHolder = new ReviewFooterViewHolder(this, v, "", callback);
            }
            return footerHolder;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(callback != null){
            callback.onNoteSet(s.toString());
        }
    }

    /**
     * Returns the address as shown in the footer, or null before the footer row has been created.
     */
    public String getShipmentAddress(){
        if(footerHolder != null){
            return footerHolder.shipmentAddress.getText().toString();
        }
        return null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    final void bindShipment(TextView shipmentInfo, TextView shipmentRemark, View shipmentAddressLayout, ShipmentMethod shipMethod){
        shipmentInfo.setText(shipMethod.name);
        // A null, empty or literal "null" remark hides the remark view; the dash is set as well.
        if(shipMethod.remark == null || shipMethod.remark.isEmpty() || shipMethod.remark.contentEquals("null")){
            shipmentRemark.setVisibility(View.GONE);
            shipmentRemark.setText("-");
        }else{
            shipmentRemark.setVisibility(View.VISIBLE);
            shipmentRemark.setText(shipMethod.remark);
        }
        // The address section is shown only when id is above 1; otherwise it is hidden.
        if(shipMethod.id > 1){
            shipmentAddressLayout.setVisibility(View.VISIBLE);
        }else{
            shipmentAddressLayout.setVisibility(View.GONE);
        }
    }

    final void bindPayment(TextView paymentInfo, TextView paymentRemark, PaymentMethod payMethod){
        paymentInfo.setText(payMethod.name);
        // The same empty-remark test, but the payment remark stays visible and shows a dash
        // instead.
        if(payMethod.remark == null || payMethod.remark.isEmpty() || payMethod.remark.contentEquals("null")){
            paymentRemark.setText("-");
        }else{
            paymentRemark.setText(payMethod.remark);
        }
    }
}
