/*
 * Lists the shop categories of one card, loaded through a CouponViewModel, and opens a search
 * screen when a category is tapped. newInstance puts the card id into the arguments and onAttach
 * reads it back. onCreateView builds the list, starts a load and hands results to
 * ShopListObserver, which toggles the empty view and stops the refresh spinner. Fields are
 * internal so that observer and CategoryClickListener can reach them.
 */
package com.synera.cards.client.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.synera.cards.client.adapters.ShopCategoryAdapter
import com.synera.cards.client.models.CouponViewModel
import com.synera.cards.megold.R

class ShopListFragment : Fragment() {
    /**
     * Set in onAttach; reading it earlier throws.
     */
    internal lateinit var cardId: String
    internal lateinit var shopAdapter: ShopCategoryAdapter
    internal lateinit var list: RecyclerView
    private lateinit var viewModel: CouponViewModel
    internal lateinit var swipeRefresh: SwipeRefreshLayout
    internal lateinit var emptyView: View

    companion object {
        @JvmStatic
        fun newInstance(cardId: String): ShopListFragment {
            val fragment = ShopListFragment()
            val args = Bundle()
            args.putString("ARG_CARDID", cardId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the fragment has no ARG_CARDID, as happens when it is built without
        // newInstance.
        cardId = arguments!!.get("ARG_CARDID") as String
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_shop_search_result, container, false)
        emptyView = view.findViewById(R.id.empty)
        val nocontentText: TextView = view.findViewById(R.id.nocontent_text)
        nocontentText.setText(R.string.no_category)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        swipeRefresh = view.findViewById(R.id.swipe_container)
        swipeRefresh.setOnRefreshListener { onRefresh() }

        viewModel = ViewModelProviders.of(this, null).get(CouponViewModel::class.java)
        // load is called each time the view is created, not only on first attach.
        viewModel.load(context, cardId)
        shopAdapter = ShopCategoryAdapter(context, CategoryClickListener(this))
        // Results reach ShopListObserver only while the view lifecycle is started, so list,
        // assigned just below, is set by then.
        viewModel.results.observe(viewLifecycleOwner, ShopListObserver(this))
        list = view.findViewById(R.id.list)
        list.layoutManager = layoutManager
        list.adapter = shopAdapter

        // 8dp spacing below each item
        val density = resources.displayMetrics.density
        // At density 2.0 this is 16 px; at 2.625 it is 21, since toInt drops the fraction.
        list.addItemDecoration(SpacingItemDecoration((8 * density).toInt()))
        return view
    }

    /**
     * Swipe-to-refresh lands here; the spinner stays on until ShopListObserver gets the next
     * result.
     */
    fun onRefresh() {
        viewModel.load(context, cardId)
    }
}
