/*
 * Loads one page of nearby search results through the repository. Each start forces a new load.
 */
package com.synera.cards.client.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;

public class PageLoader extends AsyncTaskLoader {
    private CardRepository api;
    public int page = 0;
    public String filter;
    public String sortOrder;


    public PageLoader(Context context, int page, String filter, String sortOrder) {
        super(context);
        this.page = page;
        this.filter = filter;
        this.sortOrder = sortOrder;
        api = new CardRepository(context, ServerUrls.clientJsonUrl);
        context.getContentResolver();
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Object loadInBackground() {

        // The arguments go to searchNearby as page, sortOrder, filter, which differs from the
        // constructor's page, filter, sortOrder order.
        return api.searchNearby(page, sortOrder, filter);
    }

}
