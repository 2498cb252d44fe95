/*
 * Click handler built for one feed entry from a single URL string. A value starting with "http" is
 * opened as a link through ACTION_VIEW. Anything else is treated as a server-relative image path
 * and shown in ImageFullViewActivity. Both launches go through the owning adapter's feed fragment.
 */
package com.synera.cards.client.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.synera.cards.client.ImageFullViewActivity;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.megold.R;

class ImageOrLinkClickListener implements View.OnClickListener {
    private String url, imageUrl;
    final FeedCursorAdapter owner;
    private Context context;
    public ImageOrLinkClickListener(FeedCursorAdapter feedCursorAdapter, String url, Context context) {
        owner = feedCursorAdapter;
        // An empty url marks the image case for onClick. For example, "img/a.png" becomes baseUrl
        // + "img/a.png", and url becomes "". A null url throws here.
        if(url.startsWith("http")) {
            this.url = url;
        } else {
            this.url = "";
            this.imageUrl = ServerUrls.baseUrl+url;
        }
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // In the image case, context must be an Activity for the transition cast below.
        if(url.isEmpty()) {
            Intent intent = new Intent(context, ImageFullViewActivity.class);
            Bundle extras = new Bundle();
            extras.putString("cardurl", imageUrl);
            intent.putExtras(extras);
            owner.feed.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.right_to_left_re, R.anim.right_to_left);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            owner.feed.startActivity(intent);
        }
    }
}
