package com.synera.cards.client;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;

import com.synera.cards.client.adapters.OrderActionListener;
import com.synera.cards.client.fragments.OrderDetailFragment;
import com.synera.cards.client.fragments.PromoFragment;
import com.synera.cards.client.models.AccountViewModel;
import com.synera.cards.client.view.ToolAppActivity;
import com.synera.cards.megold.R;

/**
 * A card's shop orders. With an order id (ARG_ORDER_ID or ARG_ORDER_LIST) it shows that order in
 * OrderDetailFragment; with only the card (ARG_CARD_ID or ARG_CART_CODE) it lists the orders and
 * opens the tapped one. A reorder from the detail returns result code 2 with the cart in "data".
 */
public class OrderHistoryActivity extends ToolAppActivity implements OrderActionListener {
    public static final String ARG_CARD_ID = "arg_card_id";
    public static final String ARG_ORDER_ID = "arg_order_id";
    public static final String ARG_CART_CODE = "arg_cart_code";
    public static final String ARG_ORDER_LIST = "arg_order_list";

    AccountViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);

        Bundle extras = getIntent().getExtras();
        String cardId = extras.getString(ARG_CARD_ID, extras.getString(ARG_CART_CODE));
        String orderId = extras.getString(ARG_ORDER_ID, extras.getString(ARG_ORDER_LIST));

        // init makes this model the AccountViewModel.getInstance() that OrderDetailFragment reads,
        // and loads the card's orders for the list.
        viewModel = ViewModelProviders.of(this).get(AccountViewModel.class);
        viewModel.init(this, cardId);

        if (savedInstanceState == null) {
            if (orderId != null) {
                viewModel.setCouponCode(orderId, this);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, new OrderDetailFragment())
                        .commit();
            } else {
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, new PromoFragment())
                        .commit();
            }
        }
    }

    /**
     * A tapped row of the list: loads that order and shows it; Back returns to the list, kept
     * hidden with its view.
     */
    @Override
    public void onAction(String orderId) {
        viewModel.setCouponCode(orderId, this);
        getSupportFragmentManager()
                .beginTransaction()
                .hide(getSupportFragmentManager().findFragmentById(R.id.container))
                .add(R.id.container, new OrderDetailFragment())
                .addToBackStack(null)
                .commit();
    }
}
