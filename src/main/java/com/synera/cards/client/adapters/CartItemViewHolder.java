/*
 * Binds one checkout row. The constructor finds the row's views, strikes through the discount text
 * and reads the token and device uuid. It then routes its three buttons through one click handler
 * to the CheckoutListener, together with cardKey.
 */
package com.synera.cards.client.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.listeners.CheckoutListener;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.megold.R;

public class CartItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Key handed to the listener on every button click; it stays null until set from outside this
     * class.
     */
    String cardKey;
    ImageView imageView;
    TextView titleView;
    TextView detailView;
    TextView totalPriceView;
    TextView totalPriceNoView;
    TextView totalNumberView;
    TextView totalDiscountView;
    Button minButton;
    Button maxButton;
    ImageButton deleteButton;
    Context context;
    CheckoutListener listener;
    String token;
    String uuid;
    String urlFormat;
    final CheckoutAdapter owner;

    public CartItemViewHolder(CheckoutAdapter owner, final Context context, View itemView, CheckoutListener listener) {
        super(itemView);
        this.owner = owner;
        // Three placeholders in order: path, token, uuid. Formatting with img/a.png, t and u gives
        // the base URL followed by img/a.png?token=t&uuid=u.
        this.urlFormat = ServerUrls.baseUrl + "%s?token=%s&uuid=%s";
        this.context = context;
        imageView = (ImageView) itemView.findViewById(R.id.imageview);
        titleView = (TextView) itemView.findViewById(R.id.title);
        detailView = (TextView) itemView.findViewById(R.id.detail);
        totalPriceView =(TextView)itemView.findViewById(R.id.total_price);
        totalNumberView =(TextView)itemView.findViewById(R.id.total_number);
        totalDiscountView = (TextView)itemView.findViewById(R.id.total_discount);
        // OR-ing the flag keeps the existing paint flags and adds strike-through.
        totalDiscountView.setPaintFlags(totalDiscountView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        totalPriceNoView = (TextView)itemView.findViewById(R.id.total_price_no);
        CardRepository cardRepository = new CardRepository(context, ServerUrls.baseUrl);
        token = cardRepository.getToken();
        uuid = cardRepository.getDeviceUuid();

        minButton = (Button) itemView.findViewById(R.id.min_item);
        maxButton = (Button) itemView.findViewById(R.id.max_item);
        deleteButton = (ImageButton) itemView.findViewById(R.id.item_delete);

        // One handler serves all three buttons, and onClick tells them apart by view id.
        minButton.setOnClickListener(this);
        maxButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener, clicks are ignored. Minus sends the key to onEmailSet, plus sends it
        // to onAddressSet and delete sends it to onPhoneSet.
        int viewId = v.getId();
        if (listener != null) {
            if (viewId == R.id.min_item) {
                listener.onEmailSet(cardKey);
            } else if (viewId == R.id.max_item) {
                listener.onAddressSet(cardKey);
            } else if (viewId == R.id.item_delete) {
                listener.onPhoneSet(cardKey);
            }
        }
    }
}
