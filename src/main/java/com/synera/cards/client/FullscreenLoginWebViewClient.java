/*
 * Catches the app's own login URL while the full-screen web view starts loading it. The name,
 * mobile and password are taken from the path and passed to the web view's account creation, and
 * the navigation is stopped.
 */
package com.synera.cards.client;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class FullscreenLoginWebViewClient extends WebViewClient {
    final FullscreenWebview webview;

    FullscreenLoginWebViewClient(FullscreenWebview webview) {
        this.webview = webview;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (url.startsWith("synera://card/login")) {
            webview.logoutOnStop = false;
            // Expected form: synera://card/login/<name>/<mobile>/<pass>
            String[] items = url.substring("synera://card/login/".length()).split("/");
            String name = items[0];
            String mobile = items[1];
            String pass = items[2];
            webview.createAccount(name, mobile, pass);
            // Stopping the load keeps the WebView from trying to open the custom scheme after the
            // credentials have been handed off.
            view.stopLoading();
        }
    }


}
