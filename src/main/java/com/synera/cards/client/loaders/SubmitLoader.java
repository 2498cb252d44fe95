/*
 * Submits a username and password to confirmUsePoint and delivers a Boolean that is true only when
 * the response code is 200. Each start forces a new submission.
 */
package com.synera.cards.client.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;

import org.json.JSONObject;

public class SubmitLoader extends AsyncTaskLoader {
    private String username;
    private Context context;

    private String password;
    public SubmitLoader(Context context, String username, String password) {
        super(context);
        this.context = context;
        this.username = username;
        this.password = password;
    }

    @Override
    public Object loadInBackground() {
        boolean result = false;
        try {
            JSONObject json = new CardRepository(context, ServerUrls.clientJsonUrl).confirmUsePoint(username, password);
            if(json.getInt("code") == 200){
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
