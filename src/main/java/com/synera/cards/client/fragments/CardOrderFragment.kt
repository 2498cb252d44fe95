/*
 * Shows a paged list of orders for one card, named by the card id and name in its arguments, and
 * sends a tapped order with the whole list to LongRouteActivity. onAttach builds the
 * OrderViewModel and starts a load with the current filter. onCreateView builds the list and
 * observes the view model's orders, switching between the list and the empty view by size.
 * setFilter may run before or after attach: before, it only stores the filter for onAttach to use;
 * after, it reloads and observes again.
 */
package com.synera.cards.client.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.synera.cards.client.LongRouteActivity
import com.synera.cards.client.adapters.CardAdapter
import com.synera.cards.client.models.Order
import com.synera.cards.client.models.OrderViewModel
import com.synera.cards.client.models.OrderViewModelFactory
import com.synera.cards.client.tasks.FindOrderTask
import com.synera.cards.client.tasks.OrderCheckCallback
import com.synera.cards.client.utils.CardUtils
import com.synera.cards.megold.R
import java.util.ArrayList

class CardOrderFragment : Fragment(), OrderCheckCallback {
    /**
     * Both stay null until onAttach reads them from the arguments; setFilter treats a null
     * cardName as not yet attached.
     */
    private var cardName: String? = null
    private var cardId: String? = null
    /**
     * Set only by setFilter and passed to every viewModel.load; they may be set before the
     * fragment attaches.
     */
    private var filterKey: String? = null
    private var filterValue: String? = null

    private lateinit var orderList: RecyclerView
    private lateinit var orderAdapter: CardAdapter
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var emptyView: View
    private lateinit var viewModel: OrderViewModel
    /**
     * Read and changed only through the companion accessors; starts true.
     */
    private var hasMore = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The as String casts throw if either argument is missing or null, so callers must supply
        // both keys.
        cardId = arguments!!.get("ARG_CARDID") as String
        cardName = arguments!!.get("ARG_CARDNAME") as String
        viewModel = ViewModelProviders.of(this, OrderViewModelFactory(cardName!!, cardId!!, context!!)).get(OrderViewModel::class.java)
        // filterKey and filterValue are null here unless setFilter ran before attach and stored
        // them.
        viewModel.load(this, context, filterKey, filterValue)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_shop_search_result, container, false)

        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        orderAdapter = CardAdapter(context, OrderListenerAdapter(this))
        // LiveData delivers only once the view lifecycle is started, so orderList and emptyView,
        // assigned further down, are set before this runs.
        viewModel.orders.observe(viewLifecycleOwner, Observer<PagedList<Any>> { s ->
            orderAdapter.submitList(s)
            if(s == null || s.size == 0) {
                emptyView.visibility = View.VISIBLE
                orderList.visibility = View.GONE
            }
            else {
                emptyView.visibility = View.GONE
                orderList.visibility = View.VISIBLE
            }
        })

        orderList = view.findViewById(R.id.list)
        orderList.layoutManager = layoutManager
        orderList.adapter = orderAdapter

        swipeRefresh = view.findViewById(R.id.swipe_container)
        swipeRefresh.setOnRefreshListener(RefreshDispatcher(2, this))
        emptyView = view.findViewById<View>(R.id.empty)
        return view
    }

    fun openFilterUrl() {
        // filter keys containing "#" are skipped
        if(filterKey?.contains("#") == false)
            // A null filterKey yields null rather than false, so it is not recorded either.
            CardUtils.addSearchHistory(context, cardId!!, filterKey)

    }

    fun refreshOrders(provider: String) {
        // cardId must already be set by onAttach, or the !! throws.
        FindOrderTask(context, this, cardId!!, provider).execute(0)
    }

    public fun setFilter(filterKey: String?, filterValue: String?) {
        this.filterKey = filterKey
        this.filterValue = filterValue
        // Not attached yet: keep the filter and let onAttach load with it.
        if(cardName == null)
            return
        if(!::viewModel.isInitialized)
            viewModel = ViewModelProviders.of(this, OrderViewModelFactory(cardName!!, cardId!!, context!!)).get(OrderViewModel::class.java)
        viewModel.load(this, context!!, this.filterKey, this.filterValue)
        // orderAdapter here and swipeRefresh in the observer need onCreateView to have run first.
        orderAdapter.notifyDataSetChanged()
        // Unlike the observer in onCreateView, this one also stops the refresh spinner, and it is
        // tied to the fragment rather than its view lifecycle.
        viewModel.orders.observe(this, Observer<PagedList<Any>> { s ->
            orderAdapter.submitList(s)
            swipeRefresh.isRefreshing = false
            if(s == null || s.size == 0) {

                emptyView.visibility = View.VISIBLE
                orderList.visibility = View.GONE
            }
            else {
                emptyView.visibility = View.GONE
                orderList.visibility = View.VISIBLE
            }
        })
    }

    /**
     * checked and provider are not used; the order, the list and the position go to
     * LongRouteActivity as extras under product, products and position.
     */
    override fun onOrderChecked(checked: Boolean, provider: String?, order: Order?, orderList: ArrayList<Order>?, position: Int) {
        val intent = Intent(context, LongRouteActivity::class.java)
        val packageData = Bundle()
        packageData.putSerializable("product", order)
        packageData.putSerializable("products", orderList)
        packageData.putInt("position", position)
        intent.putExtras(packageData)
        startActivity(intent)
    }

    /**
     * Accessors for the Java observers of this fragment, PagedListObserver and RefreshDispatcher.
     */
    companion object {
        @JvmStatic fun getHasMore(f: CardOrderFragment) = f.hasMore
        @JvmStatic fun setHasMore(f: CardOrderFragment, hasMore: Boolean) { f.hasMore = hasMore }
        @JvmStatic fun getFilterKey(f: CardOrderFragment) = f.filterKey
        @JvmStatic fun getFilterValue(f: CardOrderFragment) = f.filterValue
        @JvmStatic fun getOrderAdapter(f: CardOrderFragment) = f.orderAdapter
        @JvmStatic fun getEmptyView(f: CardOrderFragment) = f.emptyView
        @JvmStatic fun getSwipeRefresh(f: CardOrderFragment) = f.swipeRefresh
    }
}

