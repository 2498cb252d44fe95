/*
 * Long-click handler for FeedFragment's list that asks whether to remove the pressed row. Yes
 * passes the position to DeleteItemListener, and No just closes the dialog.
 */
package com.synera.cards.client.fragments;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import com.synera.cards.megold.R;

class FeedLongClickListener implements AdapterView.OnItemLongClickListener {
    final FeedFragment owner;

    FeedLongClickListener(FeedFragment feedFragment) {
        owner = feedFragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        new AlertDialog.Builder(owner.context).setMessage("Remove")
                .setPositiveButton(owner.context.getResources().getString(R.string.yes), new DeleteItemListener(this, i))
                .setNegativeButton(owner.context.getResources().getString(R.string.no),null)
                .show();
        // Returning false leaves the long press unconsumed, so other handlers still see it.
        return false;
    }
}
