/*
 * RecyclerView adapter that shows one row per ItemSummary, with its name, its amount formatted as
 * a decimal, and its unit. Each holder is built with the context and card id but no summary.
 * onBindViewHolder sets the bound ItemSummary on it, so a tap opens the credits screen for that
 * row's item.
 */
package com.synera.cards.client.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.models.ItemSummary;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.megold.R;

import java.util.ArrayList;

public class CreditAdapter
        extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    /**
     * Raw list that must hold only ItemSummary, because any other element fails the cast in
     * onBindViewHolder. A null list gives zero rows.
     */
    private ArrayList items;
    private Context context;
    private String cardId;

    public CreditAdapter(Context context, ArrayList items, String cardId) {
        this.items = items;
        this.context = context;
        this.inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.cardId = cardId;
    }

    public void setItems(ArrayList items) {
        this.items = items;
        // Redraws every row, since the whole list may have been replaced.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
            int position) {
        CreditItemHolder itemHolder = (CreditItemHolder) holder;
        ItemSummary credit = (ItemSummary) items.get(position);
        itemHolder.credit = credit;

        itemHolder.titleView.setText(credit.creditName);
        itemHolder.pointView.setText(CardUtils.formatDecimal(context,credit.amount));
        itemHolder.unitView.setText(credit.unit);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        View container = inflater.inflate(R.layout.item_credit, parent, false);
        CreditItemHolder itemHolder = new CreditItemHolder(this, container, context, null, cardId);

        return itemHolder;
    }
}
