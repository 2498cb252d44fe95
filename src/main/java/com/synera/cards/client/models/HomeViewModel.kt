/*
 * Builds three paged order lists for one card, filtered by "#hot", "#recommended" and no keyword,
 * each fed by its own CardDataSourceFactory. loadOrders must run before any public list property
 * is read, because each getter throws UninitializedPropertyAccessException while its backing field
 * is null. All three lists fetch pages on one shared five-thread pool that onCleared shuts down.
 */
package com.synera.cards.client.models

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.synera.cards.client.paging.CardDataSourceFactory
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class HomeViewModel(private val cardName: String, private val cardId: String) : ViewModel() {
    private var _hotOrders: LiveData<PagedList<Any>>? = null
    private var _recommendedOrders: LiveData<PagedList<Any>>? = null
    private var _allOrders: LiveData<PagedList<Any>>? = null

    val hotOrders: LiveData<PagedList<Any>> get() = _hotOrders ?: throw UninitializedPropertyAccessException("lateinit property mOrderHot has not been initialized")
    val recommendedOrders: LiveData<PagedList<Any>> get() = _recommendedOrders ?: throw UninitializedPropertyAccessException("lateinit property mOrderRecomend has not been initialized")
    val allOrders: LiveData<PagedList<Any>> get() = _allOrders ?: throw UninitializedPropertyAccessException("lateinit property mOrderAll has not been initialized")

    private val executor: ExecutorService = Executors.newFixedThreadPool(5)

    override fun onCleared() {
        super.onCleared()
        // Lets already submitted fetches finish but accepts no new ones once the ViewModel is
        // discarded.
        executor.shutdown()
    }

    /**
     * Calling this again replaces all three LiveData objects, so observers must subscribe to the
     * new ones.
     */
    fun loadOrders(context: Context) {
        _hotOrders = createPagedList(context, "#hot", null)
        _recommendedOrders = createPagedList(context, "#recommended", null)
        _allOrders = createPagedList(context, null, null)
    }

    /**
     * Keyword and categoryId reach the factory only when non-null. Pages hold 10 items, and the
     * first load also asks for 10. With placeholders off, the list grows only as pages arrive.
     */
    private fun createPagedList(
        context: Context,
        keyword: String?,
        categoryId: String?
    ): LiveData<PagedList<Any>> {
        val dataSourceFactory = CardDataSourceFactory(context, cardId, cardName).apply {
            keyword?.let { setKeyword(it) }
            categoryId?.let { setCategoryId(it) }
        }

        val pagingConfig = PagedList.Config.Builder()
            .setEnablePlaceholders(false)
            .setInitialLoadSizeHint(10)
            .setPageSize(10)
            .build()

        return LivePagedListBuilder(dataSourceFactory, pagingConfig)
            .setFetchExecutor(executor)
            .build()
    }
}
