/*
 * Builds a CardOrderFragment with its card id and name in the arguments bundle, so the framework
 * keeps them when it recreates the fragment.
 */
package com.synera.cards.client.fragments

import android.os.Bundle

object SearchFragmentFactory {

    /**
     * JvmStatic exposes create as a static method to Java callers.
     */
    @JvmStatic
    fun create(cardName: String, cardId: String): CardOrderFragment {

        val fragment = CardOrderFragment()
        val params = Bundle()
        params.putString("ARG_CARDID", cardId)
        params.putString("ARG_CARDNAME", cardName)
        fragment.arguments = params
        return fragment
    }
}
