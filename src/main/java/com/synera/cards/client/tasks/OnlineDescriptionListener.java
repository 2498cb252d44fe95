package com.synera.cards.client.tasks;

import com.synera.cards.client.models.ApiResult;
import com.synera.cards.client.models.SearchSettings;

/**
 * Callbacks for OnlineDescriptionTask: loaded with subscription state and the echoed tag and
 * model, or failed with the ApiResult, always between subscribe started and finished.
 */
public interface OnlineDescriptionListener {
    public void onDescriptionLoaded(String cardId, boolean subscribed, boolean self,
                                    String tag, SearchSettings model);
    public void onDescriptionFailed(String cardId, String tag, ApiResult result);
    public void onSubscribeStarted();
    public void onSubscribeFinished();
}
