/*
 * Click handler that submits the login form through LoginActivity's static submitLogin, passing
 * the owning activity.
 */
package com.synera.cards.client;

import android.view.View;

class LoginSubmitListener implements View.OnClickListener {
	final LoginActivity loginActivity;
	LoginSubmitListener(LoginActivity loginActivity) {
		this.loginActivity = loginActivity;
	}

	@Override
	public void onClick(View v) {
		LoginActivity.submitLogin(loginActivity);
	}
}
