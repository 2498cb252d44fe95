/*
 * Reuses the registration screen for password reset by changing only its start address.
 */
package com.synera.cards.client;

import android.os.Bundle;

public class ForgotPasswordActivity extends RegisterActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// RegisterActivity adds the query, locale included.
		registerUrl = "https://login.example/app/forgotpassword";

		// registerUrl is assigned before super.onCreate, so any use of it inside that call sees
		// this address.
		super.onCreate(savedInstanceState);
	}
}
