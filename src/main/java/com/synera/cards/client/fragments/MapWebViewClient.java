/*
 * Shows the owning StoreMapFragment's progress bar when a page of the map starts loading and hides
 * it when loading ends, while MapChromeClient sets the bar's progress value between those two
 * calls.
 */
package com.synera.cards.client.fragments;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the store map's progress bar while a page loads.
 */
class MapWebViewClient extends WebViewClient {
    final StoreMapFragment owner;

    MapWebViewClient(StoreMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        owner.progressBar.setVisibility(View.VISIBLE);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        owner.progressBar.setVisibility(View.GONE);
    }
}
