package com.synera.cards.client.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.synera.cards.client.models.Order;
import com.synera.cards.client.utils.GlideRequest;
import com.synera.cards.client.utils.GlideRequests;
import android.graphics.drawable.Drawable;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.megold.R;

/**
 * Holds one product image in a ProductAdapter list. The constructor works out the image scale and
 * attaches an OrderSelectListener built with this holder and the adapter. bind loads the scaled
 * image, tags the view with its position and keeps the selected state and the adapter's
 * selectedView in step with selectedPosition.
 */
class ProductViewHolder extends RecyclerView.ViewHolder {
    ImageView image;
    Context context;
    View view;
    final ProductAdapter adapter;
    /**
     * The scale stays at 2 unless density is above 2. For example, 2.625 gives 3.
     */
    int imageScale = 2;

    public ProductViewHolder(ProductAdapter adapter, Context context, View itemView) {
        super(itemView);
        this.adapter = adapter;
        view = itemView;
        image = view.findViewById(R.id.image_product);
        float scale = context.getResources().getDisplayMetrics().density;
        if (scale > 2) {
            imageScale = (int) Math.ceil(scale);
        }
        this.context = context;
        view.setOnClickListener(new OrderSelectListener(this, adapter));
    }

    public void bind(Order data, int position) {
        String url = ServerUrls.baseUrl + data.imagePath;
        // The text after the last '/' is replaced by the scale. For example, ".../cover/orig"
        // becomes ".../cover/3".
        url = url.substring(0, url.lastIndexOf('/'));
        String imageUrl = new StringBuilder().append(url).append("/").append(imageScale).toString();

        GlideRequest<Drawable> req = ((GlideRequests) Glide.with(context)).load(imageUrl);
        req.placeholder(R.drawable.post_load_icon);
        req.into(image);
        // The position tag is set on each bind, so a recycled view always carries its current
        // position.
        view.setTag(position);
        if (position == adapter.selectedPosition) {
            view.setSelected(true);
            adapter.selectedView = view;
        } else {
            // When a recycled view that was recorded as selected now shows another position, the
            // record is cleared so selectedView never points at the wrong item.
            if (view == adapter.selectedView) {
                adapter.selectedView = null;
            }
            view.setSelected(false);
        }
    }
}
