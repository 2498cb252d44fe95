/*
 * Mirrors the profile web view's page-load progress, from 0 to 100, onto the activity's progress
 * bar, then passes the update on to the default handler.
 */
package com.synera.cards.client;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProfileWebChromeClient extends WebChromeClient {
	final ProfileActivity activity;
	ProfileWebChromeClient(ProfileActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.progressBar.setProgress(newProgress);
		super.onProgressChanged(view, newProgress);
	}
}
