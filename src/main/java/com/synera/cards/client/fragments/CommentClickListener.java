/*
 * Opens the comment screen for one feed row when its comment button is tapped, after first logging
 * a "CommentClick" analytics event. The row index comes from the tapped view's tag and is used to
 * position a cursor that the owning CardFeedFragment supplies. setCursor lets the fragment swap in
 * a new cursor without rebuilding the listener. Before the screen starts, the card's name is
 * looked up in the card provider and sent along with the feed id and card id.
 */
package com.synera.cards.client.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.synera.cards.client.MApplication;
import com.synera.cards.client.TestCommentActivity;
import com.synera.cards.client.providers.CardProvider;

import helpers.StringUtils;

class CommentClickListener implements View.OnClickListener {
    final CardFeedFragment fragment;
    /**
     * Replaced through setCursor. While it is null, a tap logs the event and does nothing else.
     */
    private Cursor cursor;

    public CommentClickListener(CardFeedFragment fragment, Cursor c) {
        this.fragment = fragment;
        cursor = c;
    }

    public void setCursor(Cursor c) {
        cursor = c;
    }
    
    @Override
    public void onClick(View view) {
    	Bundle bundle = new Bundle();    	
		// Stores the fragment's shareColorEnabled flag as the text "true" or "false".
		bundle.putString("location", String.valueOf(fragment.shareColorEnabled));    	
		MApplication.analytics.logEvent("CommentClick", bundle);    	

        // The adapter must have set the tag to the row position as an Integer, and the cursor must
        // follow the same row order.
        Integer pos = (Integer) view.getTag();
        
        String feed_id = null;
        if (cursor != null) {
            cursor.moveToPosition(pos);
            feed_id = cursor.getString(cursor.getColumnIndex("feed_id"));
            
            Intent commentIntent = new Intent(fragment.context, TestCommentActivity.class);
            
            String cardId = cursor.getString(cursor.getColumnIndex("card_id"));
            Bundle bd = StringUtils.bundleWith("pid", feed_id);

			String card_name = "";
			// get card name from db based on card_id
			Cursor card_query_cursor = fragment.getActivity().getContentResolver()
					.query(CardProvider.cardsUri,
							new String[]{"name"},
							"card_id LIKE ?",
							new String[]{cardId},
							"card_id asc limit 1");
			// If the lookup returns null or no rows, card_name stays the empty string and is still
			// sent.
			if (card_query_cursor != null && card_query_cursor.getCount() > 0) {
				card_query_cursor.moveToFirst();
				card_name = card_query_cursor.getString(0);
			}
			if (card_query_cursor != null) {
				card_query_cursor.close();
			}
			String key_card_arg = cardId + ";" + card_name;

            bd.putString("cardname", card_name);
            // This flag is set only on this path. The post branch in ItemClickHandler builds the
            // same extras without it.
            bd.putBoolean("showkeyarg", true);
            bd.putString("cardid", cardId);
            
            commentIntent.putExtras(bd);
            fragment.startActivity(commentIntent);

        }
    }
}
