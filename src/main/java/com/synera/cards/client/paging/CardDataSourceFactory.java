/*
 * Creates CardPositionalDataSource instances for paging, each with the card id, locale and the
 * current keyword and category. The setters only change what the next create() uses.
 * invalidateSource invalidates the current source, and the Paging library then calls create()
 * again, so new filters take effect by setting them and then invalidating. Each new source is also
 * posted to sourceLiveData.
 */
package com.synera.cards.client.paging;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;

public class CardDataSourceFactory extends DataSource.Factory {
    private Context context;
    private String keyword = null;
    /**
     * "-1" is the category a new source gets when setCategoryId was never called.
     */
    private String categoryId = "-1";
    private MutableLiveData sourceLiveData = new MutableLiveData();
    private String cardId;
    private String locale;
    private CardPositionalDataSource dataSource;

    public CardDataSourceFactory(Context context, String cardId, String locale) {
        this.context = context;
        this.cardId = cardId;
        this.locale = locale;
    }

    public void setCategoryId(String catId) {
        categoryId = catId;
    }

    public void setKeyword(String key) {
        keyword = key;
    }

    @Override
    public DataSource create() {
        dataSource = new CardPositionalDataSource(context, cardId, locale);
        if (keyword != null) {
            dataSource.setKeyword(keyword);
        }
        if (categoryId != null) {
            dataSource.setCategoryId(categoryId);
        }
        sourceLiveData.postValue(dataSource);
        return dataSource;
    }

    /**
     * Needs at least one earlier create(), because dataSource is null until then.
     */
    public void invalidateSource() {
        dataSource.invalidate();
    }
}
