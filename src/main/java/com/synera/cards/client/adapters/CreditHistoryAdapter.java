/*
 * RecyclerView adapter for a credit history. Position 0 is a header with the title, unit and card
 * id, and each later position shows one Transaction, shifted by one. getItemViewType returns 0 for
 * the header and 1 for the rest, and onCreateViewHolder builds the matching holder, so the casts
 * in onBindViewHolder hold. Amounts show up to two decimals, with positive ones prefixed "+" in
 * grey and the rest in red. Times are shown relative to now in the current locale.
 */
package com.synera.cards.client.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.models.Transaction;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.megold.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CreditHistoryAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private ArrayList items;
    private String title;
    private String unit;
    private String cardId;
    private Locale locale;

    public CreditHistoryAdapter(Context context, ArrayList items, String title, String unit, String cardId) {
        this.items = items;
        this.inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.title = title;
        this.unit = unit;
        this.cardId = cardId;
        this.locale = CardUtils.getCurrentLocale(context);
    }

    /**
     * Replaces the rows and the header title together, then redraws all rows.
     */
    public void setData(ArrayList items, String title) {
        this.items = items;
        this.title = title;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: three transactions give four rows, and a null list still gives the header
        // alone.
        return items == null ? 1 : items.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
            int position) {
        if (position == 0) {
            final CreditHeaderHolder holder1 = (CreditHeaderHolder) holder;
            holder1.pointView.setText(title);
            holder1.unitView.setText(unit);
            holder1.cardId = cardId;
        }
        else {
            // Subtracts one to skip the header, so position 1 maps to item 0.
            Transaction tran = (Transaction) items.get(position - 1);
            DateFormat sdf = DateFormat.getDateTimeInstance();

            CreditHistoryHolder holder1 = (CreditHistoryHolder) holder;
            holder1.titleView.setText(tran.name);
            holder1.transactionIdView.setText(tran.transactionId);
            double credit = tran.amount;
            // Example: 1234.5 formats as "1,234.5", 2.0 as "2" and 0.456 as "0.46".
            DecimalFormat df = new DecimalFormat("#,##0.##");
            df.setParseIntegerOnly(true);
            if (credit>0) {
                holder1.creditView.setText(new StringBuilder("+").append(df.format(credit)).toString());
                holder1.creditView.setTextColor(Color.rgb(96, 96, 96));
            }
            else {
                holder1.creditView.setTextColor(Color.parseColor("#D0011B"));
                holder1.creditView.setText(df.format(credit));
            }

            holder1.dateView.setText(CardUtils.formatRelativeTime((int) tran.time, locale));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        if (viewType == 0) {
            View container = inflater.inflate(R.layout.item_credit_header, parent, false);
            CreditHeaderHolder itemHolder = new CreditHeaderHolder(this, container);
            return itemHolder;
        }
        else {
            View container = inflater.inflate(R.layout.item_credit_history, parent, false);
            CreditHistoryHolder itemHolder = new CreditHistoryHolder(this, container);
            return itemHolder;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 0;

        return 1;
    }
}
