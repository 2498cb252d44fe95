/*
 * Submits the login form when the keyboard's send action fires; returning false in every case lets
 * the editor apply its default handling as well.
 */
package com.synera.cards.client;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class LoginEditorActionListener implements TextView.OnEditorActionListener {
	final LoginActivity loginActivity;
	LoginEditorActionListener(LoginActivity loginActivity) {
		this.loginActivity = loginActivity;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEND) {
			LoginActivity.submitLogin(this.loginActivity);
		}
		return false;
	}
}
