/*
 * Runs in the background to fetch cards with the fragment's query when a network is available. It
 * drops cards whose hidden flag is set and hands the rest to the fragment on the main thread.
 */
package com.synera.cards.client.loaders;

import android.content.Context;
import android.os.AsyncTask;

import com.synera.cards.client.fragments.CardlistFragment;
import com.synera.cards.client.models.SearchSettings;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ServerUrls;

import java.util.ArrayList;
import java.util.List;

/**
 * Background refresh of the card list shown by CardlistFragment. feedType is passed as the page
 * argument of getOnlineCards.
 */
public class CardlistRefreshTask extends AsyncTask {
    /**
     * Created once in the constructor and reused by doInBackground.
     */
    private CardRepository api;
    private Context context;
    public String query;
    private CardlistFragment listFragment;
    private int feedType;


    public CardlistRefreshTask(Context context, String query, CardlistFragment listFragment, int feedType) {
        this.context = context;
        this.query = query;
        api = new CardRepository(context, ServerUrls.clientJsonUrl);
        context.getContentResolver();
        this.listFragment = listFragment;
        this.feedType = feedType;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        List<SearchSettings> cards = null;
        List<SearchSettings> tmp = null;

        int netType = CardUtils.getNetworkType(context);
        // A network type of -1 skips the request and returns null, so onPostExecute does nothing.
        if (netType != -1) {
            // Passes an empty sort order and the flags false and true, unlike CardsPageLoader,
            // which passes its own sort order, its refresh flag and false.
            tmp = api.getOnlineCards(feedType, query, "", false, true);
            cards = new ArrayList();
            if (tmp != null) {
                for (SearchSettings c : tmp) {
                    // If the server returns 5 cards and 2 are hidden, 3 are passed on; a null
                    // response yields an empty list.
                    if (!c.hidden) {
                        cards.add(c);
                    }
                }
            }
        }
        return cards;
    }

    @Override
    protected void onPostExecute(Object result) {
        List<SearchSettings> cards = (List) result;
        // A null or empty list, including one where every card was hidden, leaves the fragment
        // untouched rather than clearing it.
        if (cards != null && !cards.isEmpty()) {
            if (listFragment != null) {
                listFragment.loadCards(query, cards, feedType);
            }
        }
    }
}
