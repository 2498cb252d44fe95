package com.synera.cards.client;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.synera.cards.client.services.CheckVersionService;
import com.synera.cards.client.utils.CardUtils;

import strings.StringConcat;

class ProfileWebViewClient extends WebViewClient {
    final ProfileActivity activity;

    ProfileWebViewClient(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.progressBar.setVisibility(View.GONE);
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (url.startsWith("synera://")) {
            view.stopLoading();
            Intent intent = new Intent();
            intent.putExtra("result", true);
            String[] test = url.split("/");
            if (test.length > 4 && test.length <= 7) {
                String sub3 = test[4];
                StringBuilder sb = StringConcat.start(url);
                sb.append(sub3);
                url = sb.toString();
            }
            intent.putExtra("url", url);
            activity.setResult(Activity.RESULT_OK, intent);
            // When this activity sits inside a parent, the parent also receives the same result.
            if (activity.getParent() == null) {
                activity.setResult(Activity.RESULT_OK, intent);
            } else {
                activity.getParent().setResult(Activity.RESULT_OK, intent);
            }
            Intent intent2 = new Intent(activity.getApplicationContext(), CheckVersionService.class);
            activity.startService(intent2);
            activity.activity.finish();
        } else {
            activity.progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (!failingUrl.contains("synera://")) {
            view.stopLoading();
            view.loadUrl("file:///android_asset/error.html");
            // The dialog's listener is activity.activity cast to DialogInterface.OnClickListener,
            // so that object must implement it.
            CardUtils.showDialogWithListener(activity.getString(com.synera.cards.megold.R.string.MSG_NETWORK_ERROR), activity.activity, (DialogInterface.OnClickListener) activity.activity);
        }
    }
}
