package com.synera.cards.client;

import android.os.Bundle;

import java.util.Locale;

import helpers.StringUtils;

public class ForgotPasswordActivity extends RegisterActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		registerUrl = StringUtils.concat("https://login.example/app/forgotpassword&locale=", Locale.getDefault().getLanguage());

		super.onCreate(savedInstanceState);
	}
}
