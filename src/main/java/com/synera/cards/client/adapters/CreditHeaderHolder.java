/*
 * Header row holder for the credit history list, showing the point title and unit. Its buy button
 * opens the online card image screen for the card id that the adapter sets at bind time.
 */
package com.synera.cards.client.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.OnlineCardImageActivity;
import com.synera.cards.megold.R;

public class CreditHeaderHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener
{
    TextView pointView;
    TextView unitView;
    Button buyButton;

    /**
     * Set by CreditHistoryAdapter on each bind and null until then; onClick sends it as the
     * "cardid" extra.
     */
    String cardId;

    public CreditHeaderHolder(CreditHistoryAdapter adapter, View container) {
        super(container);

        pointView = (TextView) container.findViewById(R.id.point);
        unitView = (TextView) container.findViewById(R.id.unit);
        buyButton = (Button) container.findViewById(R.id.buy_button);
        buyButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent(v.getContext(), OnlineCardImageActivity.class);
        Bundle extras = new Bundle();
        extras.putString("cardid", cardId);
        intent.putExtras(extras);
        v.getContext().startActivity(intent);
    }
}
