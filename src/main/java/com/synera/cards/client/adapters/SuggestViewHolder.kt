/*
 * Row holder for one suggestion: it looks up the text view once, and bind sets the text and the
 * click handler.
 */
package com.synera.cards.client.adapters

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.synera.cards.client.fragments.SuggestCallback
import com.synera.cards.megold.R

class SuggestViewHolder(private val view: View,
                        private val callback: SuggestCallback) : RecyclerView.ViewHolder(view) {
    private val textView = view.findViewById<TextView>(R.id.suggest_item)

    fun bind(text: String) {
        // The listener is replaced on every bind, so a recycled row reports its current text.
        this.view.setOnClickListener { this.callback.onSuggestSelected(text) }
        this.textView.text = text
    }

}
