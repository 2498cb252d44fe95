/*
 * Shows the checkout cart as a RecyclerView list with one card row per order and a single note row
 * after the last order. Note text flows to the CheckoutListener in two ways: the adapter is the
 * TextWatcher on the note field, and setNote passes outside text to the same callback. refreshNote
 * pulls the text back from the callback into the note row. When built with a
 * ScrollPositionListener, the adapter adds a ScrollEdgeDecoration on attach and removes it on
 * detach, so the decoration lives only while this adapter is on a list.
 */
package com.synera.cards.client.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.synera.cards.client.listeners.CheckoutListener;
import com.synera.cards.client.models.Order;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.GlideRequest;
import com.synera.cards.client.utils.GlideRequests;
import com.synera.cards.client.view.ScrollEdgeDecoration;
import com.synera.cards.client.view.ScrollPositionListener;
import com.synera.cards.megold.R;

import java.util.List;

import helpers.StringUtils;

public class CheckoutAdapter extends RecyclerView.Adapter implements TextWatcher {
    public Context context;
    private LayoutInflater inflater;
    private final static int CARD = 0;
    private final static int NOTE = 1;
    /**
     * Raw list of Order objects, read by position; the note row's position equals its size.
     */
    private List orders;
    private CheckoutListener callback;
    /**
     * Holder most recently created for the note row; refreshNote does nothing until one exists.
     */
    private NoteViewHolder noteHolder;
    /**
     * Told by a ScrollEdgeDecoration on the attached list whether the note row at the end is in
     * view.
     */
    private ScrollPositionListener scrollListener;
    /**
     * Set only while attached with a scroll listener; the three-argument constructor leaves it
     * null.
     */
    private ScrollEdgeDecoration edgeDecoration;

    public CheckoutAdapter(Context context, List orders, CheckoutListener callback) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.orders = orders;
        this.callback = callback;
    }

    public CheckoutAdapter(Context context, List orders, CheckoutListener callback, ScrollPositionListener scrollListener) {
        this(context, orders, callback);
        this.scrollListener = scrollListener;
    }

    /**
     * Note text typed outside the list; it goes to the callback like text typed in the note row.
     */
    public void setNote(String note) {
        if(callback != null){
            callback.onNoteSet(note);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Only the four-argument constructor sets the listener, so adapters built without it add
        // no decoration.
        if(scrollListener != null){
            edgeDecoration = new ScrollEdgeDecoration(scrollListener);
            recyclerView.addItemDecoration(edgeDecoration);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // A replacing adapter brings its own decoration.
        if(edgeDecoration != null){
            recyclerView.removeItemDecoration(edgeDecoration);
            // Clearing the field makes a second detach a no-op.
            edgeDecoration = null;
        }
        super.onDetachedFromRecyclerView(recyclerView);
    }

    public void refreshNote(){
        if(noteHolder != null && callback != null){
            // setText fires this adapter's own TextWatcher, so callback.onNoteSet receives the
            // same text straight back.
            noteHolder.noteView.setText(callback.getNote());
        }
    }

    @Override
    public int getItemCount() {
        if (orders == null) return 0;
        // The extra row is the note. With 3 orders the count is 4: positions 0 to 2 are cards and
        // 3 is the note. A null list gives no rows at all, not even the note.
        return orders.size() + 1;
    }
    @Override
    public int getItemViewType(int position) {
        if(orders != null){
            if (position == orders.size()) return NOTE;
        }
        return CARD;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Repeats the getItemViewType test, so the holder cast below matches the type its holder
        // was created for.
        int mType = CARD;
        if(orders != null){
            if (position == (orders.size())) mType = NOTE;
        }
        // The note row is not bound here; its text is set when its holder is built and by
        // refreshNote.
        if(mType == CARD){
            CartItemViewHolder cartViewHolder = (CartItemViewHolder) holder;
            Order o = (Order) orders.get(position);
            // Fills the holder's URL template with the order's image path, then the holder's token
            // and uuid, in that order.
            String uri = String.format(cartViewHolder.urlFormat, o.imageUrl, cartViewHolder.token, cartViewHolder.uuid);
            GlideRequests glide = (GlideRequests) Glide.with(cartViewHolder.owner.context);
            GlideRequest<Drawable> builder = glide.load(uri);
            builder.placeholder(R.drawable.post_load_icon);

            builder.into(cartViewHolder.imageView);
            StringUtils.setSafeText(o.name, cartViewHolder.titleView);
            cartViewHolder.cardKey = o.productCode;

            int total = o.quantity;
            // The minus button stays usable only above one: quantity 1 disables it, and 2 enables
            // it.
            if(total <= 1) cartViewHolder.minButton.setEnabled(false);
            else cartViewHolder.minButton.setEnabled(true);

            cartViewHolder.totalNumberView.setText(String.valueOf(total));
            StringUtils.setSafeText(o.description, cartViewHolder.detailView);

            float price = o.unitPrice;
            float discount = o.priceBeforeDiscount;
            String currencySymbol = o.currency;

            // A before-discount price above zero shows both the current and the old price and cuts
            // the detail to one line. Otherwise a single price is shown with two detail lines.
            // Each branch sets all three price views' visibility, because recycled holders keep
            // the state of their last row.
            if(discount > 1e-6){
                cartViewHolder.totalPriceView.setVisibility(View.GONE);
                cartViewHolder.totalPriceNoView.setVisibility(View.VISIBLE);
                cartViewHolder.totalDiscountView.setVisibility(View.VISIBLE);
                cartViewHolder.detailView.setMaxLines(1);
                cartViewHolder.totalPriceNoView.setText(CardUtils.formatPrice(cartViewHolder.context, price, currencySymbol));
                cartViewHolder.totalDiscountView.setText(CardUtils.formatPrice(cartViewHolder.context, discount, currencySymbol));
            }else{
                cartViewHolder.detailView.setMaxLines(2);
                cartViewHolder.totalPriceNoView.setVisibility(View.GONE);
                cartViewHolder.totalDiscountView.setVisibility(View.GONE);
                cartViewHolder.totalPriceView.setVisibility(View.VISIBLE);
                cartViewHolder.totalPriceView.setText(CardUtils.formatPrice(cartViewHolder.context, price, currencySymbol));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == CARD){
            View v = inflater.inflate(R.layout.item_order_checkout, parent, false);
            ImageButton deteteButton = (ImageButton)  v.findViewById(R.id.item_delete);
            // mutate gives this button its own drawable state, so the tint does not spread to
            // other users of the same icon resource.
            Drawable d = ResourcesCompat.getDrawable(deteteButton.getResources(), R.drawable.ic_icon_delete, null).mutate();
            DrawableCompat.setTint(d, deteteButton.getResources().getColor(R.color.accent));
            // Lollipop and later tint through DrawableCompat; older versions get an SRC_IN color
            // filter with the same accent color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DrawableCompat.setTint(d, deteteButton.getResources().getColor(R.color.accent));
            } else {
                d.mutate().setColorFilter(deteteButton.getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_IN);
            }
            deteteButton.setImageDrawable(d);
            CartItemViewHolder holder = new CartItemViewHolder(this, context, v, this.callback);
            return holder;
        }else{
            View v = inflater.inflate(R.layout.checkout_note, parent, false);
            // With no callback the note row starts empty.
            if(callback != null){
                noteHolder = new NoteViewHolder(this, v, callback.getNote(), this);
            }else{
                noteHolder = new NoteViewHolder(this, v, "", this);
            }
            return noteHolder;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(callback != null){
            callback.onNoteSet(s.toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id follows the slot, not the order in it.
        return position;
    }
}
