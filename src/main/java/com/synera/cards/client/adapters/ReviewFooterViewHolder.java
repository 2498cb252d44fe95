/*
 * Binds the review footer: the note, the payment method, the shipment method and the shipment
 * address. Payment and shipment data are read from the CheckoutListener once, in the constructor,
 * and drawn through the ReviewAdapter's bind methods. Later changes come from
 * ReviewAdapter.refreshPayment and refreshShipment, which use the public view fields. Taps on the
 * payment or shipment sections are passed on to the callback.
 */
package com.synera.cards.client.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.listeners.CheckoutListener;
import com.synera.cards.client.models.PaymentMethod;
import com.synera.cards.client.models.ShipmentMethod;
import com.synera.cards.megold.R;

public class ReviewFooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView noteReview;
    private CheckoutListener callback;
    public TextView paymentInfo;
    public TextView paymentRemark;
    public TextView shipmentInfo;
    public TextView shipmentRemark;
    public View paymentMethodView;
    public View shipmentMethodView;
    /**
     * Visibility is controlled by ReviewAdapter.bindShipment from the shipment id.
     */
    public View shipmentAddressLayout;
    public TextView shipmentAddress;

    public ReviewFooterViewHolder(ReviewAdapter adapter, View itemView, String note, CheckoutListener callback) {
        super(itemView);
        noteReview = (TextView) itemView.findViewById(R.id.note_review);

        this.callback = callback;

        // A missing or empty note hides the whole note section instead of showing an empty text.
        if(note != null && !note.isEmpty()){
            noteReview.setText(note);
        }else{
            itemView.findViewById(R.id.note_layout).setVisibility(View.GONE);
        }
        paymentInfo = (TextView) itemView.findViewById(R.id.payment_info);
        paymentRemark = (TextView) itemView.findViewById(R.id.payment_remark);
        shipmentInfo = (TextView) itemView.findViewById(R.id.shipment_info);
        shipmentRemark = (TextView) itemView.findViewById(R.id.shipment_remark);
        View payReceiveView = itemView.findViewById(R.id.payment_receive);
        paymentMethodView = itemView.findViewById(R.id.review_payment_method);
        shipmentMethodView = itemView.findViewById(R.id.review_shipment_method);
        shipmentAddressLayout = itemView.findViewById(R.id.shipment_address_layout);
        shipmentAddress = (TextView) itemView.findViewById(R.id.shipment_address);

        paymentMethodView.setOnClickListener(this);
        shipmentMethodView.setOnClickListener(this);

        PaymentMethod payMethod = callback.getPaymentMethod();
        ShipmentMethod shipMethod = callback.getShipmentMethod();

        // Each method is bound only when the callback returns one; otherwise the layout's default
        // text stays.
        if(payMethod != null){
            adapter.bindPayment(paymentInfo, paymentRemark, payMethod);
        }

        if(shipMethod != null){
            adapter.bindShipment(shipmentInfo, shipmentRemark, shipmentAddressLayout, shipMethod);
            // The address is filled only here, so refreshShipment leaves it unchanged.
            shipmentAddress.setText(shipMethod.address);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The payment section calls onCancel, and the shipment section calls onConfirm.
        if(id ==  R.id.review_payment_method){
            callback.onCancel();
        }else if(id ==  R.id.review_shipment_method){
            callback.onConfirm();
        }
    }

}
