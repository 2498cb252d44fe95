package com.synera.cards.client.tasks;

/**
 * Callbacks DeleteCardTask calls around a delete: started, card deleted, finished.
 */
public interface DeleteCardListener {
    public void onCardDeleted(String cardId);
    public void onSubscribeStarted();
    public void onSubscribeFinished();
}
