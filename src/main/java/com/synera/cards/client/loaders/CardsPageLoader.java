/*
 * Loads one page of online cards for a keyword and sort order, returning null when no network is
 * available. The repository is built once in the constructor, and each start forces a new request.
 */
package com.synera.cards.client.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.synera.cards.client.models.SearchSettings;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ServerUrls;

import java.util.List;

public class CardsPageLoader extends AsyncTaskLoader {
    private CardRepository api;
    public String keyword;
    /**
     * Public, so a caller can read back which page this loader fetched.
     */
    public int page = 0;
    private boolean refresh = false;
    private Context context;
    private String sortOrder;


    public CardsPageLoader(Context context, int page, String keyword, String sortOrder, boolean refresh) {
        super(context);
        this.context = context;
        this.page = page;
        this.keyword = keyword;
        this.sortOrder = sortOrder;
        api = new CardRepository(context, ServerUrls.clientJsonUrl);
        context.getContentResolver();
        this.refresh = refresh;
    }

    @Override
    protected void onStartLoading() {
        // Nothing is cached, so every start triggers a new network request.
        forceLoad();
    }

    @Override
    public Object loadInBackground() {
        List<SearchSettings> cards = null;
        int netType = CardUtils.getNetworkType(context);
        // A network type of -1 skips the request, and the loader delivers null.
        if (netType != -1) {
            cards = api.getOnlineCards(page, keyword, sortOrder, refresh, false);
        }
        return cards;
    }

}
