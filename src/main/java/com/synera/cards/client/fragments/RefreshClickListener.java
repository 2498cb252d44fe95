/*
 * Calls refreshView on the CommentFragment whenever the refresh button it is attached to is
 * clicked.
 */
package com.synera.cards.client.fragments;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final CommentFragment fragment;

    RefreshClickListener(CommentFragment commentFragment) {
        this.fragment = commentFragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.refreshView();
    }
}
