/*
 * Shows a card's search history as tappable suggestions, or an empty-state text and image when the
 * history is empty. The host activity is taken as the SuggestCallback in onAttach. It supplies the
 * card id passed to CardUtils.getSearchHistory and receives the chosen text through SuggestAdapter
 * and SuggestViewHolder. onAttach runs before onCreateView, so the callback is assigned by the
 * time the view is built, provided the host implements the interface.
 */
package com.synera.cards.client.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.synera.cards.client.adapters.SuggestAdapter
import com.synera.cards.client.utils.CardUtils
import com.synera.cards.megold.R

class ShopSuggestFragment : Fragment() {

    lateinit var callback: SuggestCallback
    lateinit var recyclerView: RecyclerView
    lateinit var emptyText: TextView
    lateinit var emptyImage: ImageView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast failure is caught so attaching to a host without SuggestCallback does not throw
        // here; callback then stays unassigned.
        try {
            this.callback = context as SuggestCallback
        } catch (e: ClassCastException) {
            // host does not implement the callback
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_shop_suggest, container, false)
        emptyText = view.findViewById(R.id.nocontent_text)
        emptyImage = view.findViewById(R.id.nocontent_image)
        recyclerView = view.findViewById(R.id.order_list)

        val callback = this.callback
        if (callback != null) {
            val history = CardUtils.getSearchHistory(context, callback.getCardId())
            // The two branches set the three views to opposite visibilities, so only the list or
            // only the empty state is shown.
            if (history.isNotEmpty()) {
                emptyText.visibility = View.GONE
                emptyImage.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
                // A vertical, non-reversed layout shows the history in array order from top to
                // bottom.
                recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                // context is non-null here because the fragment is attached while its view is
                // being created.
                recyclerView.adapter = SuggestAdapter(context!!, callback, history)
            } else {
                emptyText.visibility = View.VISIBLE
                emptyImage.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            }
        }
        return view
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
