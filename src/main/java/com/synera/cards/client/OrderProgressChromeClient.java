/*
 * Feeds the order page's load progress, from 0 to 100, into the order detail activity's progress
 * bar as the page loads.
 */
package com.synera.cards.client;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class OrderProgressChromeClient extends WebChromeClient {
    final OrderDetailActivity activity;

    OrderProgressChromeClient(OrderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.progressBar.setProgress(newProgress);
        super.onProgressChanged(view, newProgress);
    }
}
