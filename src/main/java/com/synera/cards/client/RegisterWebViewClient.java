package com.synera.cards.client;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.synera.cards.client.utils.CardUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import strings.StringConcat;

class RegisterWebViewClient extends WebViewClient {
    final RegisterActivity activity;

    RegisterWebViewClient(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Loading always stops and the error page always loads. The dialog appears only for
        // non-synera URLs.
        view.stopLoading();

        if (!failingUrl.contains("synera://")) {
            // The dialog's listener is activity.activity cast to DialogInterface.OnClickListener,
            // so that object must implement it.
            CardUtils.showDialogWithListener(activity.getString(com.synera.cards.megold.R.string.MSG_NETWORK_ERROR), activity.activity, (DialogInterface.OnClickListener) activity.activity);
        }
        view.loadUrl("file:///android_asset/error.html");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("synera://")) {
            String[] test = url.split("/");
            // With at most 7 parts, the fifth part is appended to the URL, which is then split
            // again.
            if (test.length <= 7) {
                String sub3 = test[4];
                StringBuilder sb = StringConcat.start(url);
                sb.append(sub3);
                url = sb.toString();
                test = url.split("/");
            }
            try {
                // Decoding happens after splitting, so an encoded %2F stays inside its value.
                for (int i = 0; i < test.length; i++) {
                    // Every Java platform must support UTF-8, so this decode does not throw
                    // UnsupportedEncodingException.
                    test[i] = URLDecoder.decode(test[i], "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String name   = test[7];
            String token  = test[5];
            String id     = test[6];
            Intent intent = new Intent();
            intent.putExtra("result", true);
            intent.putExtra("user", name);
            intent.putExtra("token", token);
            intent.putExtra("uid", id);
            activity.setResult(Activity.RESULT_OK, intent);
            if (activity.getParent() == null) {
                activity.setResult(Activity.RESULT_OK, intent);

            } else {
                activity.getParent().setResult(Activity.RESULT_OK, intent);
            }
            activity.activity.finish();
        } else {
            // Non-synera URLs are loaded explicitly in this same WebView.
            view.loadUrl(url);
        }
        return false;
    }
}
