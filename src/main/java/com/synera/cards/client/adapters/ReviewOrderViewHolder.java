/*
 * Holds the views of one order row in the review list; ReviewAdapter writes into its fields
 * directly. Each holder builds a CardRepository in its constructor to read a token and a device
 * uuid. ReviewAdapter places these, with the order's image path, into urlFormat to load the image.
 * Clicks are routed to the callback with the row's product code.
 */
package com.synera.cards.client.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.listeners.CheckoutListener;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.megold.R;

import helpers.StringUtils;

public class ReviewOrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    Context context;
    final ReviewAdapter adapter;
    /**
     * Set by ReviewAdapter to the order's product code on each bind; onClick passes it on.
     */
    String orderId;
    ImageView imageView;
    TextView titleView;
    TextView detailView;
    TextView totalPriceView;
    TextView totalNumberView;
    /**
     * Holds the repository token, not a URL.
     */
    String imageUrl;
    /**
     * Holds the device uuid from the repository.
     */
    String imageToken;
    CheckoutListener callback;
    /**
     * Template with three %s slots after the base URL: the image path, then the token and uuid
     * query values.
     */
    String urlFormat = StringUtils.buildUrl(new StringBuilder(), ServerUrls.baseUrl, "%s?token=%s&uuid=%s");

    public ReviewOrderViewHolder(ReviewAdapter adapter, Context context, View itemView, CheckoutListener callback) {
        super(itemView);
        this.adapter = adapter;
        this.context = context;
        imageView = (ImageView) itemView.findViewById(R.id.imageview);
        titleView = (TextView) itemView.findViewById(R.id.title);
        detailView = (TextView) itemView.findViewById(R.id.detail);
        totalPriceView = (TextView) itemView.findViewById(R.id.total_price);
        totalNumberView = (TextView) itemView.findViewById(R.id.total_number);
        CardRepository repo = new CardRepository(context, ServerUrls.baseUrl);
        imageUrl = repo.getToken();
        imageToken = repo.getDeviceUuid();
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A null callback ignores every click; an id that matches none of the three does nothing
        // either.
        if(callback != null){
            if(id ==  R.id.min_item){
                callback.onEmailSet(orderId);
            }else if(id ==  R.id.max_item){
                callback.onAddressSet(orderId);
            }else if(id ==  R.id.item_delete){
                callback.onPhoneSet(orderId);
            }
        }
    }

}
