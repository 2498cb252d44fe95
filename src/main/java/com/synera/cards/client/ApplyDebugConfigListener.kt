/*
 * Saves the debug screen's base URL, shop id and shop switch into the "debugconfig" preferences,
 * updates the ServerUrls fields from the stored URL and then restarts the app. Each value uses its
 * own editor and a synchronous commit, so every write is on disk before the restart ends the
 * process.
 */
package com.synera.cards.client

import android.content.Context
import android.view.View
import com.synera.cards.client.utils.CardUtils
import com.synera.cards.client.utils.ServerUrls

class ApplyDebugConfigListener(private val activity: DebugActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // save url to debug
        val url = activity.urlInput.text.toString()
        val urlEditor = activity.context.getSharedPreferences("debugconfig", Context.MODE_PRIVATE).edit()
        urlEditor.putString("baseurl", url)
        // commit writes synchronously, unlike apply, which matters because the process exits right
        // after this handler.
        urlEditor.commit()
        // clientJsonUrl is built before baseUrl is reassigned, and both getBaseUrl calls receive
        // the same current baseUrl as their second argument.
        ServerUrls.clientJsonUrl = CardUtils.getBaseUrl(activity, ServerUrls.baseUrl) + "clientjson"
        ServerUrls.baseUrl = CardUtils.getBaseUrl(activity, ServerUrls.baseUrl)
        ServerUrls.BASE_URL = ServerUrls.baseUrl
        ServerUrls.cardImageBase = ServerUrls.baseUrl

        // save shop id to debug
        val shopId = activity.shopIdInput.text.toString()
        val shopIdEditor = activity.context.getSharedPreferences("debugconfig", Context.MODE_PRIVATE).edit()
        shopIdEditor.putString("debugappid", shopId)
        shopIdEditor.commit()

        // save shop switch
        val isShop = activity.shopSwitch.isChecked
        val shopSwitchEditor = activity.context.getSharedPreferences("debugconfig", Context.MODE_PRIVATE).edit()
        shopSwitchEditor.putBoolean("debugisshop", isShop)
        shopSwitchEditor.commit()

        // restart exits the process, so any step placed after this call would never run.
        DebugActivity.restart(activity)
    }
}
