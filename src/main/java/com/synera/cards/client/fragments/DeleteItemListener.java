/*
 * Runs when the user confirms a feed row removal. It reads the row's id from the FeedFragment's
 * adapter at the long-pressed position and passes it, with the fragment's task name, to the
 * activity's PaymentActionListener.onSelect.
 */
package com.synera.cards.client.fragments;

import android.content.DialogInterface;

class DeleteItemListener implements DialogInterface.OnClickListener {
    final FeedLongClickListener owner;
    final int position;

    DeleteItemListener(FeedLongClickListener feedLongClickListener, int position) {
        owner = feedLongClickListener;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String id = (String) owner.owner.adapter.getItem(position);
        owner.owner.listener2.onSelect(owner.owner.taskName, id);
    }
}
