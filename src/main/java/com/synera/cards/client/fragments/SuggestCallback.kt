/*
 * Contract for a host: it supplies the card id and receives the selected suggestion.
 */
package com.synera.cards.client.fragments

interface SuggestCallback {
    fun onSuggestSelected(text: String)
    fun getCardId(): String
}
