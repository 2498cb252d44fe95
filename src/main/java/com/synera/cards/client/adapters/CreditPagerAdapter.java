/*
 * Fragment pager adapter for full-size card images, working in one of two modes. With an image URL
 * it shows a single page for that URL. Without one it shows one page per cursor row and passes
 * that row's _id. Every page also gets the card id.
 */
package com.synera.cards.client.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.synera.cards.client.fragments.ImageFullFragment;

public class CreditPagerAdapter extends FragmentPagerAdapter {


    String imageUrl = null;
    String cardId = null;

    Cursor cursor;

    public CreditPagerAdapter(FragmentManager fm, Context context, Cursor cursor, String imageUrl, String cardId) {
        super(fm);

        this.imageUrl = imageUrl;
        context.getContentResolver();

        this.cardId = cardId;
        this.cursor = cursor;
    }

    @Override
    public Fragment getItem(int position) {

        if (imageUrl == null) {
            // Moves the cursor to the page position first, so page n reads row n's _id; the cursor
            // must stay open while paging.
            cursor.moveToPosition(position);

            int pos = cursor.getInt(cursor.getColumnIndex("_id"));
            ImageFullFragment frag = new ImageFullFragment();
            Bundle args = new Bundle();
            // The fragment reading this value must use this exact key.
            args.putInt("positon", pos);
            args.putString("card_id", cardId);
            frag.setArguments(args);
            frag.position = pos;
            return frag;
        } else {
            ImageFullFragment frag = new ImageFullFragment();
            Bundle args = new Bundle();
            args.putString("image_url", imageUrl);
            args.putString("card_id", cardId);
            frag.setArguments(args);
            return frag;
        }
    }

    @Override
    public int getCount() {
        // The count must match getItem's mode: one page for a URL, otherwise one page per cursor
        // row.
        return imageUrl == null ? cursor.getCount() : 1;
    }
}
