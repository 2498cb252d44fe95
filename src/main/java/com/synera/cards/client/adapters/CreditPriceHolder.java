/*
 * Row holder for one credit package that sends taps on either the row or the price to the
 * listener's startPurchase with the bound product.
 */
package com.synera.cards.client.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.fragments.CreditsBuyFragment;
import com.synera.cards.client.models.CustomerProfile;
import com.synera.cards.megold.R;

public class CreditPriceHolder
        extends RecyclerView.ViewHolder
        implements View.OnClickListener {
    TextView nameView;
    TextView creditView;
    TextView priceView;

    View container;
    /**
     * Set by CreditPriceAdapter on each bind; onClick passes it on as is.
     */
    public CustomerProfile product;

    /**
     * Left null when the adapter has no listener, in which case taps do nothing.
     */
    public CreditsBuyFragment listener;

    public CreditPriceHolder(CreditPriceAdapter adapter, View container) {
        super(container);

        nameView = (TextView) container.findViewById(R.id.name);
        creditView = (TextView) container.findViewById(R.id.Credit);
        priceView = (TextView) container.findViewById(R.id.Price);

        this.container = container;

        priceView.setOnClickListener(this);
        this.container.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.startPurchase(product);
        }
    }
}
