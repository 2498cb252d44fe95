/*
 * Holds the views of one card row, loads its cover image and routes taps to the OrderListener. The
 * constructor looks up the child views, strikes through the discount price and reads a token and
 * device uuid from a CardRepository once per holder. It also derives an image scale from screen
 * density and stores it on the adapter. loadImage builds the image URL from that scale, the token
 * and the uuid. The adapter's bindItem sets the order field that onClick later passes to the
 * listener.
 */
package com.synera.cards.client.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.synera.cards.client.listeners.OrderListener;
import com.synera.cards.client.models.Order;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.GlideRequest;
import com.synera.cards.client.utils.GlideRequests;
import android.graphics.drawable.Drawable;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.megold.R;

public class CardViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener{
    ImageView image;
    AppCompatTextView name;
    TextView detail, price, priceNoDiscount, discountPrice;
    Button tryButton;
    final CardAdapter adapter;
    String token, uuid;
    View tryView;
    /**
     * Filled in order with the image path, the token and the uuid, appended after
     * ServerUrls.baseUrl.
     */
    String urlTemplate = ServerUrls.baseUrl + "%s?token=%s&uuid=%s";
    Order order;
    OrderListener listener;
    public CardViewHolder(CardAdapter adapter, Context context,View itemView,OrderListener listener) {
        super(itemView);
        this.adapter = adapter;
        // Density 1 or less gives scale 1. Anything above 1 is rounded up, so 1.5 becomes 2 and
        // 2.75 becomes 3.
        float density = context.getResources().getDisplayMetrics().density;
        adapter.imageScale  = 1;
        if (density > 1) {
            adapter.imageScale = (int) Math.ceil(density);
        }
        this.listener = listener;
        this.image = itemView.findViewById(R.id.imageView2);
        this.name =  itemView.findViewById(R.id.item_name);
        this.detail = itemView.findViewById(R.id.item_detail);
        this.price = itemView.findViewById(R.id.item_price);
        this.priceNoDiscount = itemView.findViewById(R.id.item_price_no);
        this.discountPrice = itemView.findViewById(R.id.item_price_discount);
        // Adds the strike-through flag while keeping the view's existing paint flags.
        discountPrice.setPaintFlags(discountPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


        // Token and uuid are read here once per holder, not on each bind.
        CardRepository repository = new CardRepository(context,ServerUrls.baseUrl);
        token = repository.getToken();
        uuid = repository.getDeviceUuid();

        this.tryButton = itemView.findViewById(R.id.trybutton);
        this.tryView = itemView.findViewById(R.id.tryview);
        // The try button, the root view and parent_click all use this holder as their click
        // handler. onClick tells them apart by view id.
        tryButton.setOnClickListener(this);
        itemView.setOnClickListener(this);
        itemView.findViewById(R.id.parent_click).setOnClickListener(this);
    }

    /**
     * photo must contain a '/'; otherwise lastIndexOf returns -1 and substring throws. Example:
     * "/covers/12/orig" becomes "/covers/12/2" at scale 2.
     */
    public void loadImage(String photo){
        // Replace the last path segment with the density scale
        String coverPath = photo.substring(0, photo.lastIndexOf('/'));
        coverPath = new StringBuilder().append(coverPath).append("/").append(adapter.imageScale).toString();
        // Gives baseUrl + path + "?token=…&uuid=…". Values are inserted as they are, without URL
        // encoding.
        String coverUrl = String.format(urlTemplate,coverPath,token,this.uuid);
        GlideRequest<Drawable> req = ((GlideRequests) Glide.with(adapter.context)).load(coverUrl);
        // The placeholder shows while the image loads.
        req.placeholder(R.drawable.post_load_icon);
        req.into(image);
    }

    @Override
    public void onClick(View v) {
        // The try button reports onOrderAdded. Any other registered view, the row or parent_click,
        // reports onOrderChanged. Both pass the order last bound by the adapter.
        if(v.getId() == R.id.trybutton){
            if(listener != null){
                listener.onOrderAdded(order);
            }
        }else {
            if(listener != null){
                listener.onOrderChanged(order);
            }
        }

    }
}
