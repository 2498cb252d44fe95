/*
 * Lists posts from every card in one feed, joined with the card table. queryFeedCursor runs two
 * provider queries over the same post rows: the returned cursor has a short projection, while the
 * second one, with counts, flags, card_id and card name, feeds adapter2. onItemBound sets each
 * row's title from card.name and loads its icon from a URL built from card_id.
 */
package com.synera.cards.client.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.tasks.GetFeedsTask;
import com.synera.cards.client.utils.ImageLoader;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.megold.R;

public class FeedListFragment extends CardFeedFragment {

	ImageLoader imageLoader;

	@Override
	protected void onItemBound(int position, Cursor cursor, View view) {
		// The ImageLoader is fetched on the first bind and kept for every later row.
		if(imageLoader==null) {
			imageLoader = ImageLoader.getInstance(getActivity());
		}
		ImageView feedImage = (ImageView) view.findViewById(R.id.item_feed_icon);

		String card_id = cursor.getString(cursor.getColumnIndex("feeds.card_id"));
		// Example: card_id OL123 gives BASE_URL + client/getcardimg/123/icon. The replace call
		// removes every OL in the id, not just a leading one.
		String image_url =  ServerUrls.BASE_URL + "client/getcardimg/"+card_id.replace("OL","")+"/icon";

		TextView title = (TextView) view.findViewById(R.id.item_feed_title);
		title.setVisibility(View.VISIBLE);
		title.setText(cursor.getString(cursor.getColumnIndex("card.name")));

		if(image_url!=null) {
			imageLoader.loadImage(image_url, feedImage, ContextCompat.getDrawable(context, R.drawable.app_comment_active),0,0);
		}
	}

	@Override
	protected void showRefreshing() {
		super.showRefreshing();

		// While lastLoadedId is -1 no request is sent; otherwise the fetch asks for ids from
		// offset up to lastLoadedId.
		if(lastLoadedId != -1) {
			String selection = String.valueOf(lastLoadedId);
			Bundle ext = new Bundle();
			ext.putString("card_id", this.cardId);
			ext.putLong("from", offset);
			ext.putLong("to", lastLoadedId);

			execute(ext, new GetFeedsTask(context, listener));
		}
	}

	@Override
	public Cursor queryFeedCursor() {
		// posts from all cards
		Cursor ret = context.getContentResolver().query(
				CardProvider.feedsJoinUri,
				new String[]{
						"feeds.feed_id",
						"feeds.detail",
						"feeds.created",
						"feeds.image_url",
						"feeds.type"
				},
				"feeds.type like ? and feeds.status <> 'D'",
				new String[]{"post"},
				"feeds.created desc"
		);

		// This cursor carries the columns the row binding reads by name, such as feeds.card_id and
		// card.name.
		Cursor cursor2 = context.getContentResolver().query(
				CardProvider.feedsJoinUri,
				new String[]{
						"feeds.detail",
						"feeds.image_url",
						"feeds.feed_id",
						"feeds.liked",
						"feeds.commented",
						"feeds.like_count",
						"feeds.comment_count",
						"feeds.link",
						"feeds.mliked",
						"feeds.status",
						"feeds.expired",
						"feeds.card_id",
						"card.name"
				},
				"feeds.type like ? and feeds.status <> 'D'",
				new String[]{"post"},
				"feeds.created desc"
		);

		// adapter2 is created on the first query; later queries only swap in the new cursor.
		if(adapter2!=null) {
			adapter2.setCursor(cursor2);
		}
		else{
			adapter2 = new FeedCursorAdapter(this,cursor2);
		}

		return ret;
	}

	/**
	 * The list shows the base adapter, not adapter2.
	 */
	@Override
	protected void attachAdapter() {
		recyclerView.setAdapter(adapter);
	}
}
