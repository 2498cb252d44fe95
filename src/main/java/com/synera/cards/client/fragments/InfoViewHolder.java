/*
 * Holds the views of one feed row: the image, like and comment counts, share button, detail text,
 * and like and comment buttons. The constructor ignores its CardFeedFragment and leaves every
 * field null.
 */
package com.synera.cards.client.fragments;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.synera.cards.client.view.LoadmoreTextView;

class InfoViewHolder {
    ImageView imageView;
    TextView likeCountText, commentCountText;
    ImageButton shareButton;
    LoadmoreTextView detailText;
    Button likeButton, commentButton;

    InfoViewHolder(CardFeedFragment cardFeedFragment) {
    }
}
