package com.synera.cards.client;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.synera.cards.client.fragments.CheckoutFragment;
import com.synera.cards.client.fragments.ReviewCheckoutFragment;
import com.synera.cards.client.models.CheckoutViewModel;
import com.synera.cards.client.view.ToolAppActivity;
import com.synera.cards.megold.R;

/**
 * Checkout: the cart (CheckoutFragment), then the order review (ReviewCheckoutFragment). Both read
 * CheckoutViewModel.instance, which this activity's own model becomes before they start. The card
 * comes from the "card_arg" extra, or else from the cart the current instance already shows.
 */
public class CheckoutActivity extends ToolAppActivity implements FragmentManager.OnBackStackChangedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);

        String cardId = getIntent().getStringExtra("card_arg");
        if (cardId == null && CheckoutViewModel.instance != null) {
            cardId = CheckoutViewModel.instance.getCartCode();
        }
        CheckoutViewModel viewModel = ViewModelProviders.of(this).get(CheckoutViewModel.class);
        viewModel.init(this, cardId, null);
        viewModel.loadPaymentOptions();

        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // A recreated activity gets its fragments back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new CheckoutFragment())
                    .commit();
        }
    }

    /**
     * Moves on from the cart to the review; Back returns to the cart, kept hidden with its view.
     */
    public void showDetailFragment() {
        FragmentManager fragments = getSupportFragmentManager();
        fragments.beginTransaction()
                .hide(fragments.findFragmentById(R.id.container))
                .add(R.id.container, new ReviewCheckoutFragment())
                .addToBackStack(null)
                .commit();
    }

    /**
     * Back to the cart gives it back its title, which it sets only when its view is made.
     */
    @Override
    public void onBackStackChanged() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            setActionBarTitle("Cart");
        }
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }
}
