/*
 * Logs in with Facebook credentials by reading access_token, userid and appid from the first
 * Bundle and calling api.loginThirdParty, then tags the result "loginfacebook". A missing userid
 * or access token returns status false with a message and makes no network call. A successful
 * login stores the current time in the "lastsync" preference.
 */
package com.synera.cards.client.tasks;

import android.content.Context;
import android.os.Bundle;

import com.synera.cards.client.utils.CardUtils;

public class FacebookLoginTask extends BaseApiTask {
    private String accessToken;
    private String userId;
    private String appId;

    public FacebookLoginTask(Context context, TaskCallback callback) {
        super(context, callback);
    }

    @Override
    protected Object runInBackground(Bundle... params) {
        Bundle param = params[0];
        accessToken = param.getString("access_token");
        userId = param.getString("userid");
        appId = param.getString("appid");
        if (userId == null || accessToken == null) {
            Bundle bad = new Bundle();
            bad.putBoolean("status", false);
            // userid is checked first, so when both values are missing the message names the
            // userid.
            if (userId == null) {
                bad.putString("msg", "Can not get Facebook userid");
            } else if (accessToken == null) {
                bad.putString("msg", "Can not get Facebook access token");
            }
            bad.putString("task", "loginfacebook");
            return bad;
        }
        Bundle ret = api.loginThirdParty(accessToken, userId, appId);
        ret.putString("task", "loginfacebook");

        if (ret.getBoolean("status")) {
            CardUtils.putLongPreference(context, "lastsync", System.currentTimeMillis());
        }
        return ret;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
