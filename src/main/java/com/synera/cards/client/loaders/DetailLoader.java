/*
 * Fetches the rewards for one card id through the repository and returns whatever getRewards
 * yields. Each start forces a new fetch, with no caching.
 */
package com.synera.cards.client.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;

/**
 * cardId is public and fixed at construction, so each card needs its own loader instance.
 */
public class DetailLoader extends AsyncTaskLoader {
    private CardRepository api;
    public String cardId;


    public DetailLoader(Context context, String id) {
        super(context);
        api = new CardRepository(context, ServerUrls.clientJsonUrl);
        cardId = id;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Object loadInBackground() {

        return api.getRewards(cardId);
    }

}
