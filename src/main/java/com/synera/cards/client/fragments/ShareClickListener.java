/*
 * Share button handler for rows in CardFeedFragment. onClick logs a ShareClick analytics event and
 * moves the cursor to the row stored in the button's tag. It then builds a plain-text ACTION_SEND
 * intent with the row's detail and a post link, reports the share on a background thread, and
 * starts the intent. run() sends the same report for the cursor's current row without moving the
 * cursor.
 */
package com.synera.cards.client.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.synera.cards.client.MApplication;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;

class ShareClickListener implements View.OnClickListener, Runnable {
    final CardFeedFragment owner;

    public ShareClickListener(CardFeedFragment feedFragment, Cursor cursor, Activity activity) {
        owner = feedFragment;
        this.cursor = cursor;
        this.activity = activity;
    }

    private Cursor cursor;
    private Activity activity;

    /**
     * Replaces the cursor that later clicks and run() read from.
     */
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("location", String.valueOf(owner.shareColorEnabled));
        MApplication.analytics.logEvent("ShareClick", bundle);
        // The tag must be the row position as an Integer. A missing tag unboxes null and throws
        // NullPointerException.
        Integer tag = (Integer)view.getTag();
        cursor.moveToPosition(tag);
        String detail = cursor.getString(cursor.getColumnIndex("detail"));
        String feeId= cursor.getString(cursor.getColumnIndex("feed_id"));
        // For example, feed_id "42" gives baseUrl + "onlinecard/post/42".
        String addr = ServerUrls.baseUrl + "onlinecard/post/"+feeId;
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT , detail);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, addr);
        // A final copy so the anonymous Runnable below can capture it.
        final String reportId = feeId;
        // The report starts before the share intent and does not wait for it, so the share screen
        // opens either way.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CardRepository repository = new CardRepository(activity, ServerUrls.clientJsonUrl);
                repository.updateFeed(reportId, "share");
            }
        }).start();
        owner.startActivity(sharingIntent);
    }

    @Override
    public void run() {
        // Reads whichever row the cursor is on now, with no moveToPosition call, so the caller
        // must position the cursor first.
        String feeId= cursor.getString(cursor.getColumnIndex("feed_id"));
        CardRepository repository = new CardRepository(activity, ServerUrls.clientJsonUrl);
        repository.updateFeed(feeId, "share");
    }
}
