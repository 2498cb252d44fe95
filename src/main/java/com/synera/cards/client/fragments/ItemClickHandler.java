/*
 * Routes a tap on a card feed row to the screen that matches the adapter's type string for that
 * position: coupon, point, credits and post rows each open their own activity. Any other type
 * looks up the feed's link and opens it. Each branch moves one of the owning CardFeedFragment's
 * cursors to the tapped index, so those cursors must stay in list order. Links that do not start
 * with "http" are prefixed with the server base URL and shown in the full-image viewer.
 */
package com.synera.cards.client.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.synera.cards.client.CouponActivity;
import com.synera.cards.client.CreditsActivity;
import com.synera.cards.client.ImageFullViewActivity;
import com.synera.cards.client.TestCommentActivity;
import com.synera.cards.client.newhome.PointList;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.utils.ServerUrls;

import helpers.StringUtils;

class ItemClickHandler implements AdapterView.OnItemClickListener {

  final CardFeedFragment fragment;

  ItemClickHandler(CardFeedFragment cardFeedFragment1) {
  	fragment = cardFeedFragment1;
  }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		String viewtype = fragment.adapter.getCouponType(pos);
		if (viewtype.contentEquals("coupon")) {
			// Starts from the adapter item, then takes cursor2's source_id instead whenever
			// cursor2 has rows.
			String plink_id = (String) fragment.adapter.getItem(pos);
			if (fragment.cursor2 != null && fragment.cursor2.getCount() > 0) {
				fragment.cursor2.moveToPosition(pos);
				plink_id = fragment.cursor2.getString(fragment.cursor2.getColumnIndex("source_id"));
			}
			Intent couponIntent = new Intent(fragment.context, CouponActivity.class);
			couponIntent.putExtra("feedid", plink_id);
			couponIntent.putExtra("cardid", fragment.cardId);
			fragment.startActivity(couponIntent);
		} else if (viewtype.contentEquals("point")) {
			// Point, credits and post rows read adapter2's cursor. While that cursor is null, the
			// tap does nothing.
			Cursor csr = fragment.adapter2.getCursor();
			if (csr != null) {
				csr.moveToPosition(pos);
				String cardid = csr.getString(csr.getColumnIndex("card_id"));
				Intent pointIntent = new Intent(fragment.context, PointList.class);
				pointIntent.putExtra("card_id", cardid);
				fragment.startActivity(pointIntent);
			}
		} else if (viewtype.contentEquals("credits")) {
			Cursor csr = fragment.adapter2.getCursor();
			if (csr != null) {
				csr.moveToPosition(pos);
				String creditid = csr.getString(csr.getColumnIndex("source_id"));
				String cardid = csr.getString(csr.getColumnIndex("card_id"));
				Intent creditIntent = new Intent(fragment.context, CreditsActivity.class);
				creditIntent.putExtra("cardid", cardid);
				creditIntent.putExtra("cdid", creditid);
				fragment.startActivity(creditIntent);
			}
		} else if (viewtype.contentEquals("post")) {
			Cursor csr = fragment.adapter2.getCursor();
			if (csr != null) {
				csr.moveToPosition(pos);
				String feedid = csr.getString(csr.getColumnIndex("feed_id"));
				String cardid = csr.getString(csr.getColumnIndex("card_id"));
				Intent commentIntent = new Intent(fragment.context, TestCommentActivity.class);
				Bundle bd = StringUtils.bundleWith("pid", feedid);
				String cardName = "";
				Cursor nameCursor = fragment.context.getContentResolver().query(CardProvider.cardsUri,
						new String[] { "name" }, "card_id LIKE ?", new String[] { cardid }, "card_id asc limit 1");
				// moveToFirst is false on an empty result, so cardName stays empty.
				if (nameCursor != null && nameCursor.moveToFirst()) {
					cardName = nameCursor.getString(0);
				}
				if (nameCursor != null) {
					nameCursor.close();
				}
				bd.putString("cardname", cardName);
				bd.putString("cardid", cardid);
				commentIntent.putExtras(bd);
				fragment.startActivity(commentIntent);
			}
		} else {
			// In the default branch the adapter item is the feed id. The link comes from the
			// newest matching row, sorted by created descending.
			String iid = (String) fragment.adapter.getItem(pos);
			Cursor curr = fragment.context.getContentResolver().query(CardProvider.feedsUri,
					new String[] { "link" }, "feed_id like ?",
					new String[] { iid }, "created desc");
			if (curr != null && curr.getCount() > 0) {
				curr.moveToFirst();
				String lnk = curr.getString(0);
				if (lnk != null && !lnk.isEmpty()) {
					// The "http" prefix also matches "https". Those links go to an external viewer
					// through ACTION_VIEW.
					if (lnk.startsWith("http")) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(lnk));
						fragment.startActivity(intent);
					} else {
						// A relative link is joined after ServerUrls.baseUrl before it reaches the
						// image viewer.
						lnk = StringUtils.concat(new StringBuilder(), ServerUrls.baseUrl, lnk);
						if (lnk != null) {
							Intent intent = new Intent(fragment.context,
									ImageFullViewActivity.class);
							Bundle extras = new Bundle();
							extras.putString("cardurl", lnk);
							intent.putExtras(extras);
							fragment.startActivity(intent);
						}
					}
				}
			}
			// Closed whether or not a row or link was found.
			if (curr != null) {
				curr.close();
			}
		}

	}

}
