/*
 * Shows the details of one order, including status, items, payment, shipment and totals, and
 * offers reorder and helpdesk actions. onCreateView binds the views, then observes three LiveData
 * streams of the AccountViewModel returned by getInstance. OrderDetailObserver renders the cart
 * data, CartResultObserver turns the coupon result into an activity result, and the error data
 * goes to OrderResultObserver. The helpdesk row and the action button both open HelpdeskList with
 * the current order id.
 */
package com.synera.cards.client.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.synera.cards.client.OrderHistoryActivity;
import com.synera.cards.client.models.AccountViewModel;
import com.synera.cards.client.newhome.HelpdeskList;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.megold.R;

public class OrderDetailFragment extends Fragment implements View.OnClickListener {
    AccountViewModel orderViewModel;
    View paymentReorderGroup;
    /**
     * Starts empty and is set by OrderDetailObserver; a click before cart data arrives sends an
     * empty order id.
     */
    String orderId = "";
    View paymentReceiveSend, actionButton;
    TextView shipmentRemark, paymentRemark, paymentInfo, shipmentInfo, totalPrice, orderNote, orderAddress, orderStatus, orderTitle, orderTime, statusRemark;
    Button reorderButton;
    ImageView orderIcon;
    LinearLayout historyList;
    LayoutInflater layoutInflater;
    /**
     * Each order item's image path, the token and the uuid are filled into this template. Example:
     * path img/a.png gives BASE_URL + img/a.png?token=<token>&uuid=<uuid>.
     */
    String urlTemplate = ServerUrls.BASE_URL + "%s?token=%s&uuid=%s";
    View rootView;

    String token;
    String uuid;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        layoutInflater = getLayoutInflater();
        // The token is read once on attach, so every image URL built later uses this value.
        token = CardUtils.getToken(context);
        if (context instanceof OrderHistoryActivity)
            ((OrderHistoryActivity)context).setTitle("Order details");
    }

    @Override
    public void onClick(View v) {
        // Example: order 42 gives "Order ID:42", sent as the initstring extra, with the view
        // model's token as card_id.
        String key = new StringBuilder("Order ID:").append(orderId).toString();
        Intent intent = new Intent(this.getContext(), HelpdeskList.class);
        intent.putExtra("card_id", orderViewModel.getToken());
        intent.putExtra("initstring", key);
        getContext().startActivity(intent);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_detail, container, false);
        rootView = view;
        this.statusRemark = view.findViewById(R.id.status_remark);
        this.orderTitle = view.findViewById(R.id.order_title);
        this.orderTime = view.findViewById(R.id.order_time);
        this.orderIcon = view.findViewById(R.id.order_icon);
        this.paymentReorderGroup = view.findViewById(R.id.payment_reorder_group);
        this.reorderButton = view.findViewById(R.id.payment_reorder_button);
        this.paymentInfo = view.findViewById(R.id.payment_info);
        this.paymentRemark = view.findViewById(R.id.payment_remark);
        this.shipmentInfo = view.findViewById(R.id.shipment_info);
        this.shipmentRemark = view.findViewById(R.id.shipment_remark);
        this.totalPrice = view.findViewById(R.id.total_price);
        this.historyList = view.findViewById(R.id.history_list);
        this.orderNote = view.findViewById(R.id.order_note);
        this.orderAddress = view.findViewById(R.id.order_address);
        this.orderStatus = view.findViewById(R.id.order_status);

        paymentReceiveSend = view.findViewById(R.id.payment_receive_send);
        paymentReceiveSend.setOnClickListener(this);

        actionButton = view.findViewById(R.id.appCompatButton);
        actionButton.setOnClickListener(this);


        orderViewModel = AccountViewModel.getInstance();
        // All observers use the view lifecycle owner, so they stop when the view is destroyed and
        // register again on the next onCreateView.
        orderViewModel.getErrorData().observe(getViewLifecycleOwner(), new OrderResultObserver(this));

        //begin helpdesk
        String cardId = orderViewModel.getToken();

        ContentResolver resolver = this.getContext().getContentResolver();
        boolean hasHelpdesk = false;

        // Only a token starting with OL is looked up in the cards table. For any other token, a
        // null cursor or no matching row, hasHelpdesk stays false.
        if (orderViewModel.getToken().startsWith("OL"))
        {

            Cursor cardsCursor = resolver.query(
                    CardProvider.cardsUri,
                    new String[]{"has_helpdesk"},
                    "card_id LIKE ?",
                    new String[]{cardId},
                    "card_id asc limit 1"
            );
            if (cardsCursor != null) {
                if (cardsCursor.moveToNext()) {
                    hasHelpdesk = cardsCursor.getInt(0) == 1;
                }
                cardsCursor.close();
            }
        }

        // Only paymentReceiveSend is disabled; actionButton keeps the same click handler and stays
        // enabled.
        if (!hasHelpdesk) {
            paymentReceiveSend.setEnabled(false);
        }

        // ReorderClickListener reads orderId when clicked, so it uses whatever id the cart
        // observer last stored.
        this.reorderButton.setOnClickListener(new ReorderClickListener(this));
        this.orderViewModel.getCouponData().observe(getViewLifecycleOwner(), new CartResultObserver(this));
        this.orderViewModel.getCartData().observe(getViewLifecycleOwner(), new OrderDetailObserver(this));
        return view;
    }

}
