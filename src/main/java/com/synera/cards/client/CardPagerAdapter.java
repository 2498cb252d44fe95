/*
 * Feeds the card image pager from the image content provider. The constructor queries one card's
 * images, ordered by img_order and leaving out rows whose status starts with D. Each page becomes
 * an ImagePageFragment that is given the row's image URL. The same cursor also answers which
 * position holds the default image or a given local id.
 */
package com.synera.cards.client;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.synera.cards.client.fragments.ImagePageFragment;
import com.synera.cards.client.providers.CardProvider;

/**
 * Adapter for the viewpager
 * 
 */
public class CardPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Stays null when no card id was given, in which case the pager has no pages.
	 */
	Cursor cursor;

	public CardPagerAdapter(FragmentManager fm, Context context, String cardID) {
		super(fm);
		if (cardID != null) {
			cursor = context.getContentResolver().query(
					CardProvider.IMAGE_URI,
					new String[] { "img_url",
							"defaultOrder",
							"local_id" },
					"card_id LIKE ? and status not like 'D%'", new String[] { cardID },
					"img_order asc");
		}
	}

	// Position of the image marked as default, or the count if none is
	int getDefaultPosition() {
		int position = 0;
		// Walks the cursor from the first row. For example, defaultOrder values 0, 1, 0 give 1;
		// with no value equal to 1 the result is the row count, one past the last page.
		if (cursor != null && cursor.getCount() >= 1) {
			cursor.moveToFirst();
			do {
				if (cursor.getInt(cursor.getColumnIndex("defaultOrder")) == 1) {
					return position;
				}
				position++;
			} while (cursor.moveToNext());
		}
		return position;
	}

	@Override
	public int getCount() {
		return cursor != null ? cursor.getCount() : 0;
	}

	@Override
	public Fragment getItem(int position) {
		// A null cursor yields a fragment whose resurl argument is null.
		String url = null;
		if (cursor != null) {
			// The position lookups move the same cursor, so the row is set again here before
			// reading.
			cursor.moveToPosition(position);
			int idx = cursor.getColumnIndex("img_url");
			url = cursor.getString(idx);
		}
		Fragment fragment = new ImagePageFragment();
		Bundle args = new Bundle();
		args.putString("resurl", url);
		fragment.setArguments(args);
		return fragment;
	}

	// Position of the image with the given local id, or the count if not found
	int getPositionOfLocalId(int localId) {
		int position = 0;
		// For example, local ids 7, 3, 9 with localId 3 give position 1, and localId 4 gives 3.
		if (cursor != null && cursor.getCount() >= 1) {
			cursor.moveToFirst();
			do {
				if (cursor.getInt(cursor.getColumnIndex("local_id")) == localId) {
					return position;
				}
				position++;
			} while (cursor.moveToNext());
		}
		return position;
	}
}
