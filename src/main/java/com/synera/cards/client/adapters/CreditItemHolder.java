/*
 * Row holder for one credit summary. Tapping the row opens the credits screen with the card id and
 * the bound summary's cdid.
 */
package com.synera.cards.client.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.CreditsActivity;
import com.synera.cards.client.models.ItemSummary;
import com.synera.cards.megold.R;

public class CreditItemHolder
        extends RecyclerView.ViewHolder
        implements View.OnClickListener
{
    /**
     * Null when CreditAdapter builds the holder and set on each bind; onClick reads its amount and
     * cdid, so it must be set before a tap.
     */
    public ItemSummary credit;
    public TextView titleView;
    public TextView pointView;
    public TextView unitView;
    public String cardId;

    private Context context;

    public CreditItemHolder(CreditAdapter adapter,
            View container, Context context, ItemSummary credit, String cardId) {
        super(container);
        // The whole row is the click target, not a single child view.
        container.setOnClickListener(this);

        titleView = (TextView) container.findViewById(R.id.title);
        pointView = (TextView) container.findViewById(R.id.point);
        unitView = (TextView) container.findViewById(R.id.unit);

        this.context = context;

        this.credit = credit;
        this.cardId = cardId;
    }

    @Override
    public void onClick(View v) {
        int i = (int) Math.round(credit.amount);
        String s = String.format("%.2f", credit.amount);
        if (Math.abs(i - credit.amount) < 0.0001) {
            s = i + "";
        }

        // Starts the screen from the stored context rather than the tapped view's context.
        Intent intent = new Intent(context, CreditsActivity.class);
        intent.putExtra("cardid", cardId);
        intent.putExtra("cdid", credit.cdid);
        context.startActivity(intent);
    }
}
