/*
 * Holds one paged order list for a card and rebuilds it on each load with a new keyword or
 * category filter. Reading orders before the first load throws. Pages of 10 are fetched on a
 * five-thread pool that onCleared shuts down.
 */
package com.synera.cards.client.models

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.synera.cards.client.paging.CardDataSourceFactory
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class OrderViewModel(private val cardName: String, private val cardId: String, context: Context) : ViewModel() {
    private var _orders: LiveData<PagedList<Any>>? = null

    val orders: LiveData<PagedList<Any>> get() = _orders ?: throw UninitializedPropertyAccessException("lateinit property mOrder has not been initialized")

    private val executor: ExecutorService = Executors.newFixedThreadPool(5)

    fun load(owner: LifecycleOwner,context: Context,keyword:String?,categoryId:String?) {
        // Detaches this owner from the previous list before replacing it, so the old list stops
        // delivering to it. The caller must observe orders again after load returns, since the
        // property now points at a new LiveData.
        _orders?.removeObservers(owner)

        val dataSourceFactory = CardDataSourceFactory(context, cardId, cardName).apply {
            keyword?.let { setKeyword(it) }
            categoryId?.let { setCategoryId(it) }
        }

        val pagingConfig = PagedList.Config.Builder()
            .setEnablePlaceholders(false)
            .setInitialLoadSizeHint(10)
            .setPageSize(10)
            .build()

        _orders = LivePagedListBuilder(dataSourceFactory, pagingConfig)
            .setFetchExecutor(executor)
            .build()
    }

    override fun onCleared() {
        super.onCleared()
        executor.shutdown()
    }
}
