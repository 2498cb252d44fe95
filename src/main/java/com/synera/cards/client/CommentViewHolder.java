package com.synera.cards.client;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one comment row, kept in the row's tag. The constructor ignores its adapter argument,
 * so the caller fills every field.
 */
class CommentViewHolder {
    TextView username, comment, time;
    ImageView image;

    CommentViewHolder(CommentAdapter adapter) {
    }
}
