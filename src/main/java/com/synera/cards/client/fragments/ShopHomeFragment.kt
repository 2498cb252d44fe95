/*
 * Shows one card's orders in three lists: hot and recommended as horizontal strips, and all orders
 * as a grid inside a scroll view. The lists are fed by a HomeViewModel built from the card name
 * and id that newInstance stores as arguments. onAttach reads those arguments and starts loading.
 * onCreateView then inflates the layout, builds the three adapters and wires the listeners, and
 * setupLists attaches layout managers, adapters and observers. onRefresh runs setupLists again, so
 * that method is written to be repeated. Tapping an order goes through openOrder, which either
 * starts a lookup task or opens a detail screen directly.
 */
package com.synera.cards.client.fragments

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.synera.cards.client.LongRouteActivity
import com.synera.cards.client.OrderDetailActivity
import com.synera.cards.client.adapters.PagedOrderAdapter
import com.synera.cards.client.models.HomeViewModel
import com.synera.cards.client.models.HomeViewModelFactory
import com.synera.cards.client.models.Order
import com.synera.cards.client.newhome.ShopList
import com.synera.cards.client.tasks.FindOrderTask
import com.synera.cards.client.tasks.OrderCheckCallback
import com.synera.cards.client.view.GridSpacingDecoration
import com.synera.cards.client.view.NestedGridLayoutManager
import com.synera.cards.megold.R

/**
 * Implements OrderCheckCallback so that openOrder can hand this fragment to FindOrderTask as its
 * callback.
 */
class ShopHomeFragment : Fragment(), OrderCheckCallback {

    /**
     * Set in onAttach from the fragment arguments, and only when the host is a ShopList; because
     * it is lateinit, reading it before then throws.
     */
    private lateinit var mCardId: String
    private lateinit var mCardName: String
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    private lateinit var mViewModel: HomeViewModel
    private lateinit var mHotAdapter: PagedOrderAdapter
    private lateinit var mRemAdapter: PagedOrderAdapter
    private lateinit var mAllAdapter: PagedOrderAdapter
    private lateinit var hotList: RecyclerView
    private lateinit var recommendedList: RecyclerView
    private lateinit var allList: RecyclerView

    private lateinit var hotMore: TextView
    private lateinit var hotLabel: TextView
    private lateinit var recommendMore: TextView
    private lateinit var recommendLabel: TextView
    private lateinit var allMore: TextView

    private lateinit var scrollView: androidx.core.widget.NestedScrollView
    /**
     * Kept across calls to setupLists so the same decoration can be removed before it is added
     * again; without that, each refresh would stack one more spacing pass onto the grid.
     */
    private var itemDecoration: GridSpacingDecoration? = null



    private fun setupLists() {
        // Two separate managers are needed because a RecyclerView layout manager can be attached
        // to only one list at a time.
        val hmanager = androidx.recyclerview.widget.LinearLayoutManager(context, androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL, false)
        val hmanager2 = androidx.recyclerview.widget.LinearLayoutManager(context, androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL, false)

        // Number of 124dp-wide columns that fit into the screen width minus 8dp
        val displayMetrics = context!!.resources.displayMetrics
        val width = displayMetrics.widthPixels / displayMetrics.density
        // For example, a 1080-pixel-wide screen at density 2.625 is about 411.4dp wide, so (411.4
        // - 8) / 124 ≈ 3.25, which truncates to 3 columns.
        val spanCount = ((width - 8) / 124).toInt()
        val gridLayoutManager = NestedGridLayoutManager(context, spanCount)

        hotList.layoutManager = hmanager
        recommendedList.layoutManager = hmanager2
        if(itemDecoration == null)
            itemDecoration = GridSpacingDecoration(context, spanCount, 4, true)
        else
            allList.removeItemDecoration(itemDecoration!!)
        allList.layoutManager = gridLayoutManager
        // The grid sits inside the NestedScrollView, so its own nested scrolling is switched off
        // and the outer view handles scrolling.
        allList.isNestedScrollingEnabled = false
        allList.addItemDecoration(itemDecoration!!)
        hotList.adapter = mHotAdapter
        recommendedList.adapter = mRemAdapter
        allList.adapter = mAllAdapter


        // Old observers are dropped first because setupLists also runs from onRefresh; otherwise
        // each refresh would add another observer per stream and every update would be delivered
        // several times.
        mViewModel.hotOrders.removeObservers(this)
        mViewModel.recommendedOrders.removeObservers(this)
        mViewModel.allOrders.removeObservers(this)
        // The first argument says which list the observer serves: 0 for hot, 1 for recommended and
        // 2 for all, the same numbering that CardSearchClickListener gets below.
        mViewModel.hotOrders.observe(this, PagedListObserver(0, this))
        mViewModel.recommendedOrders.observe(this, PagedListObserver(1, this))
        mViewModel.allOrders.observe(this, PagedListObserver(2, this))
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Arguments and the view model are set up only when the host activity is a ShopList, which
        // is why onRefresh checks that mViewModel is initialized before using it.
        if (context is ShopList) {
            mCardId = arguments!!.get(ARG_CARDID) as String
            mCardName = arguments!!.get(ARG_CARDNAME) as String
            // The factory receives the card name and id, and loading starts at once with the
            // attaching context.
            mViewModel = ViewModelProviders.of(this,
                    HomeViewModelFactory(mCardName, mCardId)).get(HomeViewModel::class.java)
            mViewModel.loadOrders(context)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {


        val view = inflater.inflate(R.layout.fragment_shop_home, container, false)

        // The adapters are created here, before setupLists runs, because setupLists attaches them
        // to the lists; each list gets its own click listener class.
        mHotAdapter = PagedOrderAdapter(context, OrderClickListener(this))
        mAllAdapter = PagedOrderAdapter(context, OrderSelectListener(this))
        // Only the grid adapter switches to a different item layout.
        mAllAdapter.setLayoutRes(R.layout.item_orders_ng_width)
        mRemAdapter = PagedOrderAdapter(context, OrderTapListener(this))

        hotList = view.findViewById(R.id.hot_list)
        recommendedList = view.findViewById(R.id.recommended_list)
        allList = view.findViewById(R.id.all_list)

        hotMore = view.findViewById(R.id.hot_label_more)
        recommendMore = view.findViewById(R.id.recommended_label_more)
        allMore = view.findViewById(R.id.all_label_more)

        hotLabel = view.findViewById(R.id.hotlabel)
        recommendLabel = view.findViewById(R.id.recommendedlabel)
        val alllabel: TextView = view.findViewById(R.id.alllabel)


        swipeRefreshLayout = view.findViewById(R.id.swipe_container)
        scrollView = view.findViewById(R.id.scroll)
        scrollView.setOnScrollChangeListener(ScrollVisibilityListener(this))
        swipeRefreshLayout.setOnRefreshListener(RefreshDispatcher(1, this))
        hotMore.setOnClickListener(CardSearchClickListener(0, this))
        recommendMore.setOnClickListener(CardSearchClickListener(1, this))
        allMore.setOnClickListener(CardSearchClickListener(2, this))
        setupLists()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }



    /**
     * Does nothing until onAttach has created the view model. After that, it reloads orders while
     * a context is still attached and then rewires the lists through setupLists.
     */
    fun onRefresh() {
        if(this::mViewModel.isInitialized) {
            context?.let { mViewModel.loadOrders(it) }
            setupLists()
        }
    }

    /**
     * Only product, products and position are packed for LongRouteActivity; order_edit_lock and
     * cardtype are not used here.
     */
    override fun onOrderChecked(order_edit_lock: Boolean, cardtype: String?, product: Order?, products: ArrayList<Order>?, position: Int) {
        val intent = Intent(context, LongRouteActivity::class.java)
        val b = Bundle()
        b.putSerializable("product", product)
        b.putSerializable("products", products)
        b.putInt("position", position)
        intent.putExtras(b)
        startActivity(intent)
    }

    fun openOrder(order: Order) {
        // Orders that canTry are first looked up by productCode for the current card id. All other
        // orders go straight to OrderDetailActivity, which is started for a result with request
        // code 3478.
        if (order.canTry) {
            val orderId: String = order.productCode
            FindOrderTask(context, this, mCardId, orderId).execute(0)
        } else {
            val intent = Intent(context, OrderDetailActivity::class.java)
            val b = Bundle()
            b.putSerializable("product", order)
            intent.putExtras(b)
            startActivityForResult(intent, 3478)
        }
    }

    private val hitRect = Rect()


    companion object {

        private val ARG_CARDID = "ARG_CARDID"
        private val ARG_CARDNAME = "ARG_CARDNAME"

        // Accessors for the Java pieces PagedListObserver and CardSearchClickListener, and for
        // ScrollVisibilityListener.
        @JvmStatic fun getHotAdapter(f: ShopHomeFragment) = f.mHotAdapter
        @JvmStatic fun getRemAdapter(f: ShopHomeFragment) = f.mRemAdapter
        @JvmStatic fun getAllAdapter(f: ShopHomeFragment) = f.mAllAdapter
        @JvmStatic fun getSwipe(f: ShopHomeFragment) = f.swipeRefreshLayout
        @JvmStatic fun getHotList(f: ShopHomeFragment) = f.hotList
        @JvmStatic fun getHotMore(f: ShopHomeFragment) = f.hotMore
        @JvmStatic fun getHotLabel(f: ShopHomeFragment) = f.hotLabel
        @JvmStatic fun getRecommendedList(f: ShopHomeFragment) = f.recommendedList
        @JvmStatic fun getRecommendMore(f: ShopHomeFragment) = f.recommendMore
        @JvmStatic fun getRecommendLabel(f: ShopHomeFragment) = f.recommendLabel
        @JvmStatic fun getAllList(f: ShopHomeFragment) = f.allList
        @JvmStatic fun getAllMore(f: ShopHomeFragment) = f.allMore
        @JvmStatic fun getHitRect(f: ShopHomeFragment) = f.hitRect
        // Throws if it is called before onAttach has set mCardId.
        @JvmStatic fun getCardId(f: ShopHomeFragment) = f.mCardId

        // Stores the id and name under the keys that onAttach reads back with a String cast; a
        // fragment created without these arguments fails in onAttach when it is attached to a
        // ShopList.
        fun newInstance(cardName: String, cardId: String): ShopHomeFragment {
            val fragment = ShopHomeFragment()
            val args = Bundle()
            args.putString(ARG_CARDID, cardId)
            args.putString(ARG_CARDNAME, cardName)
            fragment.arguments = args
            return fragment
        }
    }
}
