/*
 * Calls reorderCart for one card and order on an AsyncTask background thread, then hands the
 * response to the AccountViewModel's onCouponUpdated on the main thread. The execute arguments are
 * ignored.
 */
package com.synera.cards.client.tasks

import android.content.Context
import android.os.AsyncTask
import com.synera.cards.client.models.AccountViewModel
import com.synera.cards.client.models.CartUpdateResponse
import com.synera.cards.client.utils.CardRepository
import com.synera.cards.client.utils.ServerUrls

class CouponTask(private val context: Context, private val orderId: String, private val cardId: String, private val callback: AccountViewModel): AsyncTask<Int, Void, CartUpdateResponse>() {
    private val shopService: CardRepository = CardRepository(context, ServerUrls.clientJsonUrl)

    /**
     * The !! makes a null response throw here, and in that case onCouponUpdated is never called.
     */
    override fun doInBackground(vararg args: Int?): CartUpdateResponse = shopService.reorderCart(cardId,orderId)!!

    override fun onPostExecute(result: CartUpdateResponse?) {
        super.onPostExecute(result)
        callback.onCouponUpdated(result)

    }


}
