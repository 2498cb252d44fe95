/*
 * Loads card products page by page for the Paging library, from either the for-you query or a
 * credit product search filtered by locale, shop-buy flag, keyword and category. The constructor
 * reads the card's has_shop_buy column from CardProvider once. loadInitial fetches from offset 0
 * and reports the total item count, while loadRange fetches from the requested start position.
 * Repository calls run synchronously inside these load methods.
 */
package com.synera.cards.client.paging;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.paging.PositionalDataSource;

import com.synera.cards.client.models.TaskResult;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;

import java.util.Collections;
import java.util.List;

public class CardPositionalDataSource extends PositionalDataSource {

    String keyword;
    /**
     * Stays "-1" when setCategoryId only receives null.
     */
    String categoryId = "-1";
    CardRepository cardsLoader;
    boolean hasShopBuy;
    String locale;
    String cardId;

    public CardPositionalDataSource(Context context, String cardId, String locale) {
        cardsLoader = new CardRepository(context, ServerUrls.clientJsonUrl);
        ContentResolver resolver = context.getContentResolver();
        // Matches card_id with LIKE and takes the first row in card_id order; when no row matches,
        // hasBuyInt stays 0.
        Cursor cursor = resolver.query(CardProvider.cardsUri, new String[]{"has_shop_buy"}, "card_id LIKE ?", new String[]{cardId}, "card_id asc limit 1");
        int hasBuyInt = 0;
        if (cursor.moveToNext()) {
            hasBuyInt = cursor.getInt(0);
        }
        cursor.close();
        // Only a stored value of exactly 1 counts as having shop buy.
        hasShopBuy = hasBuyInt == 1;
        this.locale = locale;
        this.cardId = cardId;
    }

    public void setCategoryId(String catId) {
        // Null is ignored, so a category or keyword, once set, stays on this source; a new source
        // from the factory starts with the factory's values.
        if (catId != null)
            this.categoryId = catId;
    }

    public void setKeyword(String key) {
        if (key != null)
            this.keyword = key;
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams params, @NonNull LoadInitialCallback callback) {
        TaskResult result;
        // The "#foryou" keyword switches to the for-you query, which takes no locale, shop-buy
        // flag, category or keyword.
        if (keyword != null && keyword.contentEquals("#foryou")) {
            result = cardsLoader.getProductsForYou(cardId, 0);
        }
        else {
            // The initial load always asks for offset 0, whatever start position the params
            // request.
            result = cardsLoader.searchCreditProducts(cardId, locale, hasShopBuy, 0L, keyword, categoryId);
        }
        // On failure or a null payload, an empty result with a total of 0 is delivered to the callback.
        if (result.success && result.payload != null) {
            // result.total is passed as the total item count, so total must hold the full count for
            // this query.
            callback.onResult((List)result.payload, 0, result.total);
        }
        else {
            callback.onResult(Collections.emptyList(), 0, 0);
        }
    }

    @Override
    public void loadRange(@NonNull LoadRangeParams params, @NonNull LoadRangeCallback callback) {
        TaskResult result;
        if (keyword != null && keyword.contentEquals("#foryou")) {
            // params.startPosition is the offset, so a range starting at 40 fetches from item 40;
            // params.loadSize is not passed, so the repository decides the page size.
            result = cardsLoader.getProductsForYou(cardId, params.startPosition);
        }
        else {
            result = cardsLoader.searchCreditProducts(cardId, locale, hasShopBuy, params.startPosition, keyword, categoryId);
        }
        // For a failed or null result, onResult is not called for this range.
        if (result.success && result.payload != null) {
            callback.onResult((List)result.payload);
        }
    }

}
