/*
 * Lists the images of one card, read through the content provider, and writes edits back through a
 * CardImageStore. Most edits call the store and then reload, which re-queries, keeps one image
 * flagged default and notifies observers. moveCard, addCard, setDefaultPosition and deleteCard
 * first set the card's status. One cursor is shared, and every per-row getter moves it to its own
 * row, so a direct cursor read made after a getter sees that getter's row.
 */
package com.synera.cards.client.adapters;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.utils.CardImageStore;
import com.synera.cards.client.utils.ImageLoader;
import com.synera.cards.client.utils.PhotoDecoder;
import com.synera.cards.megold.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoCardAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    public final Context context;
    private final ImageLoader imageLoader;
    private String cardId = null;
    private float density;
    private final CardImageStore orderStore;
    /**
     * getView and getItemId use the cursor without a null check, so they need a query to have run.
     */
    public Cursor cursor;
    /**
     * Zero means no image has been chosen through setDefaultPosition. clearDefault acts only when
     * this value is positive.
     */
    private int defaultId = 0;

    public PhotoCardAdapter(Activity context, String cardId) {
        this.cardId = cardId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.context = context;

        imageLoader = ImageLoader.getInstance(context);
        density = context.getResources().getDisplayMetrics().density;
        orderStore = new CardImageStore(context, cardId);

        reload();
    }

    /**
     * Reload data from database
     */
    public void reload() {
        if (cursor != null) {
            cursor.close();
        }

        if (cardId != null) {
            // Selects only this card's images whose status does not start with D, ordered by
            // img_order ascending, so list position follows the stored order.
            cursor = context.getContentResolver().query(
                CardProvider.imagesUri,
                new String[] { "img_url",
                    "image_id", "local_id",
                    "defaultOrder",
                    "img_order"},
                "card_id LIKE ? and status not like 'D%' ",
                new String[] { cardId }, "img_order asc");
        }

        // make sure one image is the default
        int count = 0;
        for (int i = 0; i < getCount(); i++) {
            if (isDefault(i)) {
                count++;
            }
        }
        // When rows exist but none is default, the first image becomes the default. toggleDefault
        // then reloads, which runs this check again on fresh data. When there are no rows, the
        // call does nothing.
        if (count == 0) {
            toggleDefault(0);
        }

        notifyDataSetChanged();
    }

    public void deleteCard() {
        markCardsUpdated();
        orderStore.removeCard();
    }

    /**
     * Called before image edits here, except toggleDefault. It sets status U on the card rows
     * whose card_id matches this card.
     */
    public void markCardsUpdated() {
        ContentResolver cr = context.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put("status", "U");

        cr.update(CardProvider.cardsUri, cv, "card_id like ?",
            new String[] { cardId });
    }

    public void clearDefault() {
        if (defaultId > 0) {
            orderStore.restoreAfterDelete();

            reload();
        }
    }

    public void setDefaultPosition(int position) {
        markCardsUpdated();
        // local_id must be numeric, or Integer.valueOf throws NumberFormatException.
        int cardId = Integer.valueOf(getLocalId(position));

        orderStore.removeImage(cardId);
        defaultId = cardId;

        reload();
    }

    /**
     * Does nothing on an empty list or when the row is already the default, so repeated taps do
     * not re-query.
     */
    public void toggleDefault(int position) {
        if (getCount() > 0 && !isDefault(position)) {
            orderStore.setDefaultImage(Integer.valueOf(getLocalId(position)));
            reload();
        }
    }

    @Override
    public int getCount() {
        if (cursor != null) {
            String msg = cursor.getCount() + ":";
            return cursor.getCount();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        cursor.moveToPosition(position);
        return cursor.getLong(cursor.getColumnIndex("local_id"));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        cursor.moveToPosition(position);

        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.item_photocard, parent, false);
        }

        ImageView ivImage = (ImageView) view.findViewById(R.id.lv_card_image);
        ImageButton defaultButton = (ImageButton) view.findViewById(R.id.bt_default);

        if (isDefault(position)) {
            defaultButton.setImageResource(R.drawable.ic_check_active);
        } else {
            defaultButton.setImageResource(R.drawable.ic_check);
        }

        defaultButton.setOnClickListener(new PhotoCardClickListener(this, position));

        String imageUrl = cursor.getString(cursor.getColumnIndex("img_url"));
        // A url that does not start with http is treated as a local file path and decoded here at
        // 150 dp. With a density of 2.0 that is 300 px.
        if (!imageUrl.startsWith("http")) {
            // Cancels any Glide request still bound to this recycled view, so a late remote image
            // cannot replace the local bitmap.
            Glide.with(context).clear(ivImage);
            Bitmap bm = PhotoDecoder.decodeFileScaled(context, imageUrl, (int)(150.0f * density));

            ivImage.setImageBitmap(bm);
        } else {
            imageLoader.loadImage(imageUrl, ivImage,
                ResourcesCompat.getDrawable(context.getResources(), R.drawable.card_thumbnail_loading, null),
                0, (int)(150 * density));
        }

        // When this row's stored order differs from its 1-based position, every mismatched row is
        // renumbered to position + 1 and the data is reloaded. For example, orders 1, 3, 4 become
        // 1, 2, 3.
        if (position + 1 != getImageOrder(position)) {
            markCardsUpdated();
            for (int i = 0; i < getCount(); i++) {
                if ((i + 1) != getImageOrder(i)) {
                    orderStore.setImageOrder(getImageId(i), i + 1);
                }
            }

            reload();
        }

        return view;
    }

    public String getLocalId(int position) {
        if (cursor != null) {
            cursor.moveToPosition(position);
            return cursor.getString(cursor.getColumnIndex("local_id"));
        }

        return null;
    }

    public String getImageId(int position) {
        if (cursor != null) {
            cursor.moveToPosition(position);
            return cursor.getString(cursor.getColumnIndex("image_id"));
        }

        return null;
    }

    public boolean isDefault(int position) {
        String isDefault = "";
        if (cursor != null) {
            cursor.moveToPosition(position);
            isDefault = cursor.getString(cursor.getColumnIndex("defaultOrder"));
        }
        // Only the exact text 1 counts as default. A null value, any other value, or no cursor
        // gives false.
        return isDefault != null && isDefault.contentEquals("1");
    }

    public int getImageOrder(int position) {
        if (cursor != null) {
            cursor.moveToPosition(position);
            return cursor.getInt(cursor.getColumnIndex("img_order"));
        }
        return 0;
    }

    /* Move */
    public void moveCard(int from, int to) {
        if (to == from) {
            return;
        }

        markCardsUpdated();

        List<String> imageIds = new ArrayList<String>();
        for (int i = 0; i < getCount(); i++) {
            imageIds.add(getImageId(i));
        }

        // For example, ids a, b, c, d moved from 3 to 1 give a, d, b, c. After the swap below,
        // rows 1 to 3 get orders 2, 3 and 4, and row 0 keeps 1.
        String id = imageIds.get(from);
        imageIds.remove(from);
        imageIds.add(to, id);

        // Only the span between the two positions changes order, so the bounds are put in
        // ascending order for the loop.
        if (from > to) {
            int tmp = from;
            from = to;
            to = tmp;
        }

        for (int i = from; i <= to; i++) {
            orderStore.setImageOrder(imageIds.get(i), i + 1);
        }

        reload();
    }

    public void addCard(String filePath) {
        markCardsUpdated();
        orderStore.addImage(filePath);

        reload();
    }
}
