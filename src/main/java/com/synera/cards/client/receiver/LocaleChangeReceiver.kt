/*
 * Reacts only to the system locale-change broadcast. It flags a new sync through CardUtils and
 * saves the current language under the "oldlocale" preference key.
 */
package com.synera.cards.client.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import com.synera.cards.client.utils.CardUtils

class LocaleChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_LOCALE_CHANGED) {
            CardUtils.setNewSync(context, true)
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val edit = prefs.edit()
            edit.putString("oldlocale", CardUtils.getLanguage2(context))
            // commit writes synchronously, so the value is stored before onReceive returns.
            edit.commit()
        }
    }
}
