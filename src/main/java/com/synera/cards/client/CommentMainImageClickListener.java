/*
 * Handles a tap on a comment's main image. A url beginning with "http", which also covers https,
 * goes through ACTION_VIEW to whatever app can view it. Any other value opens
 * ImageFullViewActivity with the card url under the "cardurl" key, sliding in right to left.
 */
package com.synera.cards.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.synera.cards.megold.R;

class CommentMainImageClickListener implements View.OnClickListener {

    private String url;


    private Context context;

    private String cardUrl;
    final TestCommentActivity activity;

    public CommentMainImageClickListener(TestCommentActivity testCommentActivity, String url, String cardUrl, Context context) {

        this.activity = testCommentActivity;
        this.url = url;
        this.cardUrl = cardUrl;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        if (url.startsWith("http")){
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(browserIntent);
        }else{
            String fileUrl = cardUrl + ";";
            Intent intent = new Intent(context, ImageFullViewActivity.class);
            Bundle args = new Bundle();
            args.putString("cardurl",cardUrl);
            intent.putExtras(args);
            // overridePendingTransition only takes effect right after startActivity. The cast
            // needs context to be an Activity, or the tap throws ClassCastException.
            activity.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.right_to_left_re,
                    R.anim.right_to_left);

        }
    }
}
