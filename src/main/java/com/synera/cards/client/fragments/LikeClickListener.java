/*
 * Toggles the like state of one feed row for offline use and reports the change. It reads the row
 * from the cursor through the button's TextHolder tag, works out the current state from the
 * "liked" and "mliked" columns, and writes a new like_count and mliked to the feeds provider. It
 * then updates the button and the count label, calls fragment.likeFeed, and finally requeries so
 * the adapter shows the stored values.
 */
package com.synera.cards.client.fragments;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.synera.cards.client.MApplication;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.megold.R;

/**
   * On click handler for Like button
   *
   */
  class LikeClickListener implements View.OnClickListener {
      final CardFeedFragment fragment;
      private Cursor cursor;

      public LikeClickListener(CardFeedFragment cardFeedFragment, Cursor c) {
          fragment = cardFeedFragment;
          cursor = c;
      }

      public void setCursor(Cursor c) {
          cursor = c;
      }

      @Override
      public void onClick(View view) {
      	Bundle bundle = new Bundle();    	
  		bundle.putString("location", String.valueOf(fragment.shareColorEnabled));    	
  		MApplication.analytics.logEvent("LikeClick", bundle);    	
          
          TextHolder holder = (TextHolder) view.getTag();
          // The holder's count field carries the row position, and its label is the like-count
          // view.
          int pos = holder.count;
          Button likeButton = (Button)view;
          TextView likeCountView = holder.label;

          String feed_id = null;
          if (cursor != null) {
              int like_count;
              boolean is_liked;
              cursor.moveToPosition(pos);
              int liked = cursor.getInt(cursor.getColumnIndex("liked"));
              is_liked = liked == 1 ? true : false;
              int server_like = cursor.getInt(cursor.getColumnIndex("mliked"));
              // Check like if pressed locally
              boolean like_status;
              // The row counts as liked when mliked is 2, or when mliked is 0 and liked is 1. For
              // example, mliked 1 gives false whatever liked holds.
              like_status = (server_like == 0 && is_liked == true) || server_like == 2 ? true : false;
              // Holds the stored count plus one. Liking stores this value, and unliking subtracts
              // 2. For example, stored 5 becomes 6 on like and 4 on unlike.
              like_count = cursor.getInt(cursor.getColumnIndex("like_count")) + 1;
              feed_id = cursor.getString(cursor.getColumnIndex("feed_id"));
              ContentValues cv = new ContentValues();
              // code for liking offline
              String like_status_string = server_like + "," + like_status
                      + ";" + liked + ";" + like_count;
              if (like_status) {
                  int to_set = like_count - 2;            	
                  cv.put("like_count", to_set);
                  // Unliking copies liked into mliked. mliked 1 reads as not liked, and so does 0
                  // with liked 0.
                  cv.put("mliked", liked);
                  fragment.setLikeCount(likeCountView, to_set);
                  likeButton.setCompoundDrawablesWithIntrinsicBounds(
                          ResourcesCompat.getDrawable(fragment.getResources(), R.drawable.ic_like_gbutton, null), null, null, null);
                  likeButton.setSelected(false);
              } else {
                  cv.put("like_count", like_count);
                  // Maps liked 0 to 2 and liked 1 to 0. Both read as liked on the next tap, so
                  // repeated taps alternate.
                  cv.put("mliked", (liked + 2) % 3);
                  fragment.setLikeCount(likeCountView, like_count);
                  likeButton.setCompoundDrawablesWithIntrinsicBounds(
                          ResourcesCompat.getDrawable(fragment.getResources(), R.drawable.ic_like_cbutton, null), null, null, null);
                  likeButton.setSelected(true);
              }

              // The provider is written before the requery below so the refreshed adapter picks up
              // the new values.
              fragment.context.getContentResolver()
                      .update(CardProvider.feedsUri, cv, "feed_id like ? ", new String[] {feed_id});
              // Passes the new state: true when the tap liked the row.
              fragment.likeFeed(feed_id, !like_status);
              fragment.adapter.setCursorData(fragment.queryFeedCursor()); 
          }
      }
  }
