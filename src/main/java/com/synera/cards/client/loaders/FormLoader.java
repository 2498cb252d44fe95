/*
 * Sends a single usePointProduct request with the four request values and delivers the
 * repository's response as the result. Each start forces a new load, so restarting the loader
 * sends the request again.
 */
package com.synera.cards.client.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;

public class FormLoader extends AsyncTaskLoader {
    private Context context;
    private String requestToken;
    private String requestId;
    private String requestKey;
    private String requestValue;

    public FormLoader(Context context, String requestToken, String requestId, String requestKey, String requestValue) {
        super(context);
        this.context = context;
        this.requestToken = requestToken;
        this.requestId = requestId;
        this.requestKey = requestKey;
        this.requestValue = requestValue;
    }

    @Override
    public Object loadInBackground() {
        return new CardRepository(context, ServerUrls.clientJsonUrl).usePointProduct(requestToken, requestId, requestKey, requestValue);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
