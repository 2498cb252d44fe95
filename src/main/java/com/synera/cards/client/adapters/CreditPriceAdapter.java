/*
 * RecyclerView adapter listing CustomerProfile items as credit packages. Each row shows an
 * optional name, a price and the credit it adds with the given unit. The adapter hands its
 * CreditsBuyFragment to every holder it creates, so tapping a buyable row calls startPurchase with
 * that row's profile.
 */
package com.synera.cards.client.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.fragments.CreditsBuyFragment;
import com.synera.cards.client.models.CustomerProfile;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.megold.R;

import java.util.List;

public class CreditPriceAdapter
        extends RecyclerView.Adapter {

    private List items;
    private Context context;
    private String unit;
    private LayoutInflater inflater;
    /**
     * May be null, in which case holders get no listener and taps do nothing.
     */
    private CreditsBuyFragment listener;

    public CreditPriceAdapter(Context context, List items, String unit, final CreditsBuyFragment listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.unit = unit;

        this.inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItems(List items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
            int position) {
        CreditPriceHolder holder1 = (CreditPriceHolder) holder;
        CustomerProfile profile = (CustomerProfile) items.get(position);
        holder1.product = profile;

        // Uses GONE when the name is null or empty, so the row collapses instead of leaving a
        // blank line.
        if (profile.name != null && !profile.name.isEmpty())
            holder1.nameView.setVisibility(View.VISIBLE);
        else
            holder1.nameView.setVisibility(View.GONE);

        holder1.nameView.setText(profile.name);

        // Whole prices are formatted as int and others as float; for example, 5.0 shows no
        // decimals and 4.99 keeps them. Infinity equals its own floor, which is why it is checked
        // separately and sent to the float branch.
        if (profile.price.doubleValue() != Math.floor(profile.price.doubleValue()) ||
                Double.isInfinite(profile.price.doubleValue())) {
            holder1.priceView
                    .setText(CardUtils.formatPriceSafe(context, profile.price.floatValue(), profile.currency));
        }
        else {
            holder1.priceView
                    .setText(CardUtils.formatPriceSafe(context, profile.price.intValue(), profile.currency));
        }

        // Set on every bind because recycled holders move between buyable and non-buyable rows.
        if (profile.canBuy) {
            holder1.container.setClickable(true);
            holder1.priceView.setEnabled(true);
        }
        else {
            holder1.container.setClickable(false);
            holder1.priceView.setEnabled(false);
        }

        // Example: a credit of 9.996 rounds to 10 and lies within 0.01, so it shows as "+" plus
        // formatNumber(10) and the unit; 9.5 goes through formatDecimal instead.
        int i = (int) Math.round(profile.credit.doubleValue());
        if (Math.abs(profile.credit - i) < 0.01) {
            holder1.creditView
                    .setText(new StringBuilder("+").append(CardUtils.formatNumber(context, i)).append(" ").append(unit).toString());
        } else {
            holder1.creditView
                    .setText(new StringBuilder("+").append(CardUtils.formatDecimal(context, profile.credit)).append(" ").append(unit).toString());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        View container = inflater.inflate(R.layout.item_credit_price, parent, false);
        CreditPriceHolder holder = new CreditPriceHolder(this, container);
        if (listener != null)
            holder.listener = listener;

        return holder;
    }
}
