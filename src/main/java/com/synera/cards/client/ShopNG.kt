/*
 * Activity that shows the shop list layout with an up button and keeps a card id across
 * recreation. The id is read from the saved state when there is one, otherwise from the launching
 * intent's extra. Both use the "cardid_arg" key. Both save overloads write the id back.
 */
package com.synera.cards.client

import android.os.Bundle
import android.os.PersistableBundle
import androidx.viewpager.widget.ViewPager
import com.synera.cards.client.view.ToolAppActivity
import com.synera.cards.megold.R

class ShopNG : ToolAppActivity() {

    private var cardId: String? = null

    companion object {
        private var cardIdKey = "cardid_arg"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_shoplist)
        // If the key is missing from the chosen source, cardId stays null.
        cardId = if (savedInstanceState != null) {
            savedInstanceState.getString(cardIdKey)
        } else {
            intent.getStringExtra(cardIdKey)
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val tab: ViewPager = findViewById(R.id.shop_tab)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(cardIdKey, cardId)
    }

    /**
     * The id goes into outState before delegating to the parent's one-argument save, so
     * outPersistentState receives nothing.
     */
    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        outState.putString(cardIdKey, cardId)
        super.onSaveInstanceState(outState)
    }
}
