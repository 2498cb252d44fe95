/*
 * Single callback that hands a long id to the listener.
 */
package com.synera.cards.client.listeners;

public interface IdListener {
    public void onId(final long id);
}
