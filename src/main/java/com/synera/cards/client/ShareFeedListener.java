/*
 * Shares a feed post as a plain-text link through the system share sheet and reports the share to
 * the server on a background thread. onClick reads detail and feed_id from the cursor's first row,
 * builds the post URL from ServerUrls.baseUrl, starts the share intent and records the share
 * through CardRepository.updateFeed. run makes the same report for whatever row the cursor is on,
 * without moving it. setCursor swaps the cursor that both of them read.
 */
package com.synera.cards.client;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;

class ShareFeedListener implements View.OnClickListener, Runnable {
    final TestCommentActivity activity;
    private Cursor cursor;
    private Activity shareContext;

    public ShareFeedListener (TestCommentActivity activity, Cursor cursor, Activity shareContext) {
        this.activity = activity;
        this.cursor = cursor;
        this.shareContext = shareContext;
    }

    public void setCursor (Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public void onClick (View v) {
        // onClick always uses the first row, whatever the cursor's current position; e.g. feed_id
        // 7 gives baseUrl + "onlinecard/post/7".
        this.cursor.moveToFirst();
        String detail = cursor.getString(cursor.getColumnIndex("detail"));
        String feedId = cursor.getString(cursor.getColumnIndex("feed_id"));

        String shareMessageUrl = ServerUrls.baseUrl + "onlinecard/post/" + feedId;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessageUrl);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, detail);

        final String reportId = feedId;
        new Thread(new Runnable() {
            @Override
            public void run () {
                CardRepository repository = new CardRepository(shareContext, ServerUrls.clientJsonUrl);
                repository.updateFeed(reportId, "share");
            }
        }).start();

        this.activity.startActivity(sendIntent);
    }

    @Override
    public void run () {
        String feedId = cursor.getString(cursor.getColumnIndex("feed_id"));
        CardRepository repository = new CardRepository(this.shareContext, ServerUrls.clientJsonUrl);
        repository.updateFeed(feedId, "share");
    }
}
