/*
 * Finishes the Facebook step of login: copies id and email from the Graph me response into
 * WelcomeActivity, then hands a FacebookLoginTask with token, user id and app id to the activity's
 * task fragment.
 */
package com.synera.cards.client;

import android.os.Bundle;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.synera.cards.client.tasks.FacebookLoginTask;
import com.synera.cards.client.tasks.TaskCallback;
import com.synera.cards.megold.R;

import org.json.JSONException;
import org.json.JSONObject;

class FacebookMeCallback implements GraphRequest.GraphJSONObjectCallback {

    final FacebookLoginCallback parent;

    FacebookMeCallback(FacebookLoginCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        // Cleared first so a parse failure leaves nulls, not an earlier login's values; if only
        // the email is missing, userId still survives.
        parent.activity.email = null;
        parent.activity.userId = null;
        try {
            parent.activity.userId = object.getString("id");
            parent.activity.email = object.getString("email");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final Bundle bundle = new Bundle();
        bundle.putString("access_token", parent.activity.accessToken);
        bundle.putString("userid", parent.activity.userId);
        bundle.putString("appid", parent.activity.getString(R.string.app_id));

        FacebookLoginTask task = new FacebookLoginTask(parent.activity.context, (TaskCallback) parent.activity.context);
        // Without an attached fragment the task never runs.
        if (parent.activity.taskFragment != null) {
            parent.activity.taskFragment.execute(bundle, task);
        }
    }
}
