/*
 * Row holder for one transaction in the credit history. It keeps the title, transaction id, amount
 * and date views for CreditHistoryAdapter to fill on each bind. Its click handler is empty.
 */
package com.synera.cards.client.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.megold.R;

public class CreditHistoryHolder
        extends RecyclerView.ViewHolder
        implements View.OnClickListener {
    TextView transactionIdView;
    TextView titleView;
    TextView creditView;
    TextView dateView;

    public CreditHistoryHolder(CreditHistoryAdapter adapter,
                               View container) {
        super(container);

        titleView = (TextView) container.findViewById(R.id.title);
        creditView = (TextView) container.findViewById(R.id.credit);
        dateView = (TextView) container.findViewById(R.id.date);
        transactionIdView = (TextView) container.findViewById(R.id.transaction_id);
    }

    @Override
    public void onClick(View v) {
    }
}
