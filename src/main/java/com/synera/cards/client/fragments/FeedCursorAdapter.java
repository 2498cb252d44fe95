/*
 * Binds feed rows for CardFeedFragment from a cursor that carries columns such as status, expired,
 * liked, mliked, like_count, comment_count and card_id. bindView moves the cursor to the row, sets
 * the card's name as the title, then branches on the row type. The point, credits, coupon and
 * other non-post types only set an icon or a color filter and return. "post" rows get their like,
 * comment and share buttons wired to three listeners that share the adapter's cursor, so the
 * cursor must be replaced through setCursor to keep them in step. View lookups for posts are
 * cached in an InfoViewHolder stored as a view tag.
 */
package com.synera.cards.client.fragments;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.synera.cards.client.MApplication;
import com.synera.cards.client.adapters.ItemRenderer;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.view.LoadmoreTextView;
import com.synera.cards.megold.R;

class FeedCursorAdapter implements ItemRenderer {
    final CardFeedFragment feed;
    /**
     * Coupon expiry is judged against the time this adapter was built, not the time a row is
     * bound.
     */
    private final long createdAtSeconds;
    private Cursor cursor;
    private LikeClickListener likeListener;
    private CommentClickListener commentListener;
    private ShareClickListener shareListener;

    public FeedCursorAdapter(CardFeedFragment feed, Cursor cursor) {
        this.feed = feed;
        createdAtSeconds = System.currentTimeMillis() / 1000;
        int[][] states = new int[][]{{android.R.attr.state_selected}, {-android.R.attr.state_selected}};
        ColorStateList colorStates = new ColorStateList(states, new int[]{
                ResourcesCompat.getColor(feed.getResources(), R.color.main_color, null),
                Color.parseColor("#929292")
        });
        this.cursor = cursor;
        // All three listeners get the same cursor, and setCursor updates each of them.
        likeListener = new LikeClickListener(feed, cursor);
        commentListener = new CommentClickListener(feed, cursor);
        shareListener = new ShareClickListener(feed, cursor, (Activity) feed.context);

    }

    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public void refresh() {
        // Delegates to the fragment, which decides whether a page or a sync is requested.
        feed.showRefreshing();
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
        likeListener.setCursor(cursor);
        commentListener.setCursor(cursor);
        shareListener.setCursor(cursor);
    }

    @Override
    public View bindView(int position, String type, View v) {
        String bindQuery = position + ";" + type;
        // show the card name as the item title
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToPosition(position);
            String cardId = cursor.getString(cursor.getColumnIndex("card_id"));
            String cardName = "";
            // This query runs for every row of any type while the cursor has rows. If no card
            // matches, the title is set to an empty string.
            Cursor nameCursor = feed.getContext().getContentResolver().query(CardProvider.CARD_URI, new String[]{"name"}, "card_id like ?", new String[]{cardId}, null);
            if (nameCursor != null && nameCursor.getCount() > 0) {
                nameCursor.moveToFirst();
                cardName = nameCursor.getString(0);
            }
            if (nameCursor != null) nameCursor.close();
            ((TextView) v.findViewById(R.id.item_feed_title)).setText(cardName);
        }
        // Post rows fall through to the button wiring below. They return unchanged when there is
        // no cursor data.
        if (type.contentEquals("post")) {
            if (cursor == null || cursor.getCount() < 1) return v;
            cursor.moveToPosition(position);

        } else if (type.contentEquals("point")) {
            ((ImageView) v.findViewById(R.id.item_feed_icon)).setImageDrawable(
                    ResourcesCompat.getDrawable(feed.getResources(), (R.drawable.ic_point_hilight), null));
            return v;
        } else if (type.contentEquals("credits")) {
            ((ImageView) v.findViewById(R.id.item_feed_icon)).setImageDrawable(
                    ResourcesCompat.getDrawable(feed.getResources(), (R.drawable.ic_credit_hilight), null));
            return v;
        } else if (type.contentEquals("coupon")) {
            ImageView iv = ((ImageView) v.findViewById(R.id.item_feed_icon));
            final ImageView itemImage = ((ImageView) v.findViewById(R.id.item_feed_image));
            if (cursor == null || cursor.getCount() < 1) return v;
            cursor.moveToPosition(position);
            final String status = cursor.getString(cursor.getColumnIndex("status"));
            iv.setImageDrawable(ResourcesCompat.getDrawable(feed.getResources(), (R.drawable.ic_coupon_hilight), null));

            // Status "U" is always gray. Otherwise the row is gray only when expired is positive
            // and earlier than createdAtSeconds, so expired 0 is never gray. Filter 0 clears any
            // gray left from a recycled view.
            if (status.contentEquals("U")) {
                itemImage.setColorFilter(feed.grayFilter);
            } else {
                boolean isExpired = cursor.getLong(cursor.getColumnIndex("expired")) > 0
                        && cursor.getLong(cursor.getColumnIndex("expired")) < createdAtSeconds;
                if (isExpired) {
                    itemImage.setColorFilter(feed.grayFilter);
                } else {
                    itemImage.setColorFilter(0);
                }
            }
            return v;
        } else {
            // Clears the filter because recycled views may still carry the gray filter from a
            // coupon row.
            ImageView img = ((ImageView) v.findViewById(R.id.item_feed_image));
            if (img != null) {
                img.setColorFilter(0);
            }
            return v;
        }

        // The holder is stored under the like button's id as the tag key. The first bind of a view
        // looks up the children and stores them.
        InfoViewHolder holder = (InfoViewHolder) v.getTag(R.id.feed_like_button);
        Bundle params = new Bundle();
        params.putString("location", String.valueOf(feed.shareColorEnabled));
        // Logged every time a post row is bound, with the remote share_color flag as "location".
        MApplication.analytics.logEvent("all_show", params);
        Button likeButton, commentButton;
        ImageView imageItem;
        ImageButton shareButton;
        TextView titleText, detailText;
        boolean liked, commented;
        LoadmoreTextView textDetail;
        if (holder != null) {
            likeButton = holder.likeButton;
            commentButton = holder.commentButton;
            shareButton = holder.shareButton;
            imageItem = holder.imageView;
            detailText = holder.commentCountText;
            titleText = holder.likeCountText;
            textDetail = holder.detailText;
            textDetail.setCollapsedLines(4);
        } else {
            likeButton = v.findViewById(R.id.feed_like_button);
            commentButton = v.findViewById(R.id.feed_comment_button);
            shareButton = v.findViewById(R.id.feed_share_button);
            imageItem = (ImageView) v.findViewById(R.id.item_feed_image);
            // titleText and detailText are the like and comment buttons themselves, so the counts
            // are written as the buttons' own text.
            titleText = (TextView) v.findViewById(R.id.feed_like_button);
            detailText = (TextView) v.findViewById(R.id.feed_comment_button);
            textDetail = (LoadmoreTextView) v.findViewById(R.id.item_feed_detail);

            holder = new InfoViewHolder(feed);
            holder.detailText = textDetail;
            holder.commentButton = commentButton;
            holder.likeButton = likeButton;
            holder.shareButton = shareButton;
            holder.imageView = imageItem;
            holder.commentCountText = detailText;
            holder.likeCountText = titleText;
            v.setTag(R.id.feed_like_button, holder);
        }

        liked = cursor.getInt(cursor.getColumnIndex("liked")) == 1;
        int mloved = cursor.getInt(cursor.getColumnIndex("mliked"));
        String liked_test = position + ":" + cursor.getInt(cursor.getColumnIndex("liked"))
                + ";" + mloved + ";" + liked;

        // mliked overrides the server flag. A value of 2 forces liked, 0 falls back to liked, and
        // any other value shows not liked. For example, liked=1 with mliked=1 shows not liked.
        boolean isLike = (mloved == 0 && liked) || mloved == 2;
        if (isLike) {
            likeButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(feed.getResources(), R.drawable.ic_like_cbutton, null), null, null, null);
            likeButton.setSelected(true);
        } else {
            likeButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(feed.getResources(), R.drawable.ic_like_gbutton, null), null, null, null);
            likeButton.setSelected(false);
        }


        //load image feed
        String imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
        String redirectUrl = cursor.getString(cursor.getColumnIndex("link"));
        if (imageItem != null) {
            // The click listener is only set when the image URL is longer than one character.
            if (imageUrl != null && imageUrl.length() > 1) {
                imageItem.setOnClickListener(new ImageOrLinkClickListener(this, redirectUrl, feed.getActivity()));
            }
        }

        String card_id_qrl = cursor.getString(cursor.getColumnIndex("card_id"));
        // Another query per row. A card that is missing or has no rows counts as having no
        // comments.
        Cursor c = feed.getActivity().getContentResolver().query(CardProvider.CARD_URI, new String[]{"has_commentpost"}, "card_id LIKE ?", new String[]{card_id_qrl}, "card_id asc limit 1");
        boolean hasComment = false;
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            hasComment = c.getInt(0) == 1;
            c.close();
        } else {
            if (c != null) c.close();
            hasComment = false;
        }


        String hasCommentStr = card_id_qrl + ";" + hasComment;

        // The button's tag holds the row position so CommentClickListener can find the row. When
        // comments are off, the button is hidden and the count text is cleared.
        if (hasComment) {

            commentButton.setVisibility(View.VISIBLE);
            commented = cursor.getInt(cursor.getColumnIndex("commented")) == 1;
            if (commented) {
                commentButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(feed.getResources(), R.drawable.ic_comment_cbutton, null), null, null, null);
                commentButton.setSelected(true);
            } else {
                commentButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(feed.getResources(), R.drawable.ic_comment_gbutton, null), null, null, null);
                commentButton.setSelected(false);
            }
            commentButton.setTag(position);
            commentButton.setOnClickListener(commentListener);
            feed.setCommentCount(detailText, cursor.getInt(cursor.getColumnIndex("comment_count")));


        } else {
            commentButton.setVisibility(View.GONE);
            feed.setCommentCount(detailText, 0);
        }
        feed.setLikeCount(titleText, cursor.getInt(cursor.getColumnIndex("like_count")));


        // Carries the count label and the row position to LikeClickListener through the like
        // button's tag.
        TextHolder th = new TextHolder(feed);
        th.label = titleText;
        th.count = position;
        likeButton.setTag(th);
        likeButton.setOnClickListener(likeListener);
        shareButton.setOnClickListener(shareListener);
        shareButton.setTag(position);

        // Runs last, after every view of the post has been bound.
        feed.onItemBound(position, cursor, v);

        String likeRender = position + ";" + type;
        return v;
    }
}
