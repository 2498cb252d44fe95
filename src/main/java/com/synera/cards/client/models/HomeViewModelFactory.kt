/*
 * Lets a ViewModelProvider build a HomeViewModel from a card name and id; create returns one
 * whatever modelClass is requested.
 */
package com.synera.cards.client.models

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class HomeViewModelFactory(private val cardName: String, private val cardId: String) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return HomeViewModel(cardName,cardId) as T
    }
}
