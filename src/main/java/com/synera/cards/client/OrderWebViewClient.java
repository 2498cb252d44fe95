/*
 * Shows the order activity's progress bar when a page starts loading. When the page finishes, it
 * hides the bar and ends the pull-to-refresh spinner, while the chrome client fills the bar in
 * between.
 */
package com.synera.cards.client;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class OrderWebViewClient extends WebViewClient {
    final OrderDetailActivity activity;

    OrderWebViewClient(OrderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.progressBar.setVisibility(View.GONE);
        // Without this, a swipe-to-refresh reload would leave the spinner running after the page
        // has loaded.
        activity.refreshLayout.setRefreshing(false);
    }

    @Override
    public void onPageStarted (WebView view, String url, Bitmap favicon){
        activity.progressBar.setVisibility(View.VISIBLE);
        super.onPageStarted(view, url, favicon);
    }
}
