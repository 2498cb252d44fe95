/*
 * Opens the forgot-password screen from the login screen, first clearing both credential fields
 * and disabling the login button; the screen is started for a result with request code 200.
 */
package com.synera.cards.client;

import android.content.Intent;
import android.view.View;

class ForgotPasswordClickListener implements View.OnClickListener {
	final LoginActivity loginActivity;
	ForgotPasswordClickListener(LoginActivity loginActivity) {
		this.loginActivity = loginActivity;
	}

	@Override
	public void onClick(View v) {
		this.loginActivity.usernameInput.setText("");
		this.loginActivity.passwordInput.setText("");
		this.loginActivity.loginButton.setEnabled(false);
		Intent it = new Intent(this.loginActivity.context, ForgotPasswordActivity.class);
		this.loginActivity.startActivityForResult(it, 200);
	}
}
