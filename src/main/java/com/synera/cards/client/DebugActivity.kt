/*
 * Debug screen for editing the base URL, debug shop id and shop flag, prefilled from ServerUrls
 * and CardUtils. The Apply button is handled by ApplyDebugConfigListener, which reads the public
 * lateinit views and context; these are assigned only in onCreate. Restarting goes through the
 * companion restart. It schedules WelcomeActivity through AlarmManager about 100 ms ahead and then
 * exits the process, so the app comes back in a fresh process.
 */
package com.synera.cards.client

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import androidx.appcompat.app.AppCompatActivity
import com.synera.cards.client.utils.CardUtils
import com.synera.cards.client.utils.ServerUrls
import com.synera.cards.megold.R

class DebugActivity : AppCompatActivity() {

    lateinit var urlInput: EditText
    lateinit var shopSwitch: Switch
    lateinit var applyButton: Button
    lateinit var shopIdInput: EditText
    lateinit var context: Context

    companion object {
        /**
         * This public entry point lets the listener trigger the private relaunch.
         */
        fun restart(activity: DebugActivity) {
            activity.relaunchApp()
        }
    }

    // Schedules the welcome screen and kills the process so the app restarts with the new config
    private fun relaunchApp() {
        val intent = Intent(this.applicationContext, WelcomeActivity::class.java)
        // Request code 12 with FLAG_CANCEL_CURRENT replaces any earlier pending intent that has
        // the same code.
        val pendingIntent = PendingIntent.getActivity(this.applicationContext, 12, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        val alarmManager = this.applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // RTC fires at wall-clock time 100 ms from now and does not wake a sleeping device.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent)
        System.exit(0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug)

        urlInput = findViewById(R.id.baseurl)
        shopIdInput = findViewById(R.id.shopid)
        shopSwitch = findViewById(R.id.switch1)
        applyButton = findViewById(R.id.button2)
        // The listener reads this field to open the preferences.
        context = this


        setSupportActionBar(findViewById(R.id.toolbar))


        // The field shows the in-memory ServerUrls.baseUrl, which need not match the stored
        // preference.
        urlInput.setText(ServerUrls.baseUrl)
        shopSwitch.isChecked = CardUtils.isDebugShop(this)
        shopIdInput.setText(CardUtils.getDebugAppId(this))

        applyButton.setOnClickListener(ApplyDebugConfigListener(this))
    }
}
