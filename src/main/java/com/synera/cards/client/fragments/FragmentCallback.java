package com.synera.cards.client.fragments;

/**
 * Marker interface with no methods.
 */
public interface FragmentCallback {

}
