/*
 * Lets a ViewModelProvider build an OrderViewModel from a card name, card id and Context; create
 * returns one for any requested class.
 */
package com.synera.cards.client.models

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class OrderViewModelFactory(private val cardName: String,private val cardId: String, private val context: Context
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return OrderViewModel(cardName,cardId,context) as T
    }
}
