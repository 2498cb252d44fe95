/*
 * Lists suggestion strings in a RecyclerView, one row per array entry. Each row inflates
 * item_search_suggest and is bound by a SuggestViewHolder, which reports taps to the callback.
 */
package com.synera.cards.client.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.synera.cards.client.fragments.SuggestCallback
import com.synera.cards.megold.R

class SuggestAdapter(context: Context,
                     private val callback: SuggestCallback,
                     private val data: Array<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The inflater is created once and reused for every row.
     */
    private val inflater = LayoutInflater.from(context)

    override fun getItemCount(): Int {
        return this.data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates SuggestViewHolder.
        val suggestHolder = holder as SuggestViewHolder
        suggestHolder.bind(this.data[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val view = this.inflater.inflate(R.layout.item_search_suggest, parent, false)
        return SuggestViewHolder(view, this.callback)
    }

}
