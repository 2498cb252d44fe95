/*
 * Receives the Facebook login result; on success it stores the token string on the owning
 * WelcomeActivity and fires an asynchronous Graph me request whose callback continues the login,
 * while cancel and error are ignored.
 */
package com.synera.cards.client;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;

import helpers.StringUtils;

class FacebookLoginCallback implements FacebookCallback<LoginResult> {

    final WelcomeActivity activity;

    FacebookLoginCallback(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(final LoginResult loginResult) {
        // Set before the request runs, since FacebookMeCallback later copies this token into the
        // server login bundle.
        activity.accessToken = loginResult.getAccessToken().getToken();
        AccessToken accessTokenObj = loginResult.getAccessToken();

        Bundle parameters = StringUtils.bundleOf("fields", "id,name,email,birthday");
        GraphRequest data_request = GraphRequest.newMeRequest(accessTokenObj, new FacebookMeCallback(this));
        data_request.setParameters(parameters);
        data_request.executeAsync();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(FacebookException exception) {
    }
}
