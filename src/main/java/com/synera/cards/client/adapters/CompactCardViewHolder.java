/*
 * Compact card row holder that loads a cover image and reports taps to an OrderListener. The
 * constructor finds the image, name and price views and strikes through the discount price. It
 * reads a token and device uuid from a CardRepository and writes a density-derived value into the
 * adapter's selectedPosition. loadImage then uses that value as the last path segment of the image
 * URL. setOrder stores the order that onClick passes to the listener.
 */
package com.synera.cards.client.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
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

public class CompactCardViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener{
    ImageView image;
    AppCompatTextView name;
    TextView price, discountPrice;
    final PagedOrderAdapter adapter;
    String token, uuid;
    String urlTemplate = ServerUrls.baseUrl + "%s?token=%s&uuid=%s";
    private Order order;
    OrderListener listener;
    public CompactCardViewHolder(PagedOrderAdapter adapter, Context context, View v, OrderListener listener) {
        super(v);
        this.adapter = adapter;
        float density = context.getResources().getDisplayMetrics().density;
        // selectedPosition receives 1, or the rounded-up density when density exceeds 1. For
        // example, 2.625 gives 3. loadImage reads it back as the image path segment.
        adapter.selectedPosition  = 1;
        if (density > 1) {
            adapter.selectedPosition = (int) Math.ceil(density);
        }
        this.listener = listener;
        this.image = v.findViewById(R.id.imageView2);
        this.name =  v.findViewById(R.id.item_name);
        this.price = v.findViewById(R.id.item_price);
        this.discountPrice = v.findViewById(R.id.item_price_discount);
        discountPrice.setPaintFlags(discountPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        CardRepository repository = new CardRepository(context,ServerUrls.baseUrl);
        token = repository.getToken();
        uuid = repository.getDeviceUuid();

        // Only the root view and parent_click are registered here, so taps from these reach
        // onOrderChanged.
        v.setOnClickListener(this);
        v.findViewById(R.id.parent_click).setOnClickListener(this);
    }

    public void loadImage(String photo){
        // Same URL scheme as CardViewHolder. The text after the last '/' is replaced by the scale,
        // and photo must contain a '/'.
        String coverPath = photo.substring(0, photo.lastIndexOf('/'));
        coverPath = new StringBuilder().append(coverPath).append("/").append(adapter.selectedPosition).toString();
        String coverUrl = String.format(urlTemplate,coverPath,token,this.uuid);
        GlideRequest<Drawable> req = ((GlideRequests) Glide.with(adapter.context)).load(coverUrl);
        req.placeholder(R.drawable.post_load_icon);
        req.into(image);
    }

    @Override
    public void onClick(View v) {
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

    /**
     * position is accepted but not used. Only the order is kept for click callbacks.
     */
    public void setOrder(int position, Order o) {
        order = o;
    }
}
