/*
 * Enables the login button only while both the username and password fields hold text, checking
 * again on every text change of any field it is attached to.
 */
package com.synera.cards.client;

import android.text.Editable;
import android.text.TextWatcher;

class LoginTextWatcher implements TextWatcher {
	final LoginActivity loginActivity;
	LoginTextWatcher(LoginActivity loginActivity) {
		this.loginActivity = loginActivity;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
		// For example, a filled username with an empty password keeps the button disabled.
		if (this.loginActivity.usernameInput.length() > 0 && this.loginActivity.passwordInput.length() > 0 ) {
			this.loginActivity.loginButton.setEnabled(true);
		} else {
			this.loginActivity.loginButton.setEnabled(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}
}
