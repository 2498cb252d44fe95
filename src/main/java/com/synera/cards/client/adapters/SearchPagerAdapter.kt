/*
 * Supplies a four-page pager for one card. Position 0 is the shop home, 1 is a CardOrderFragment
 * filtered with "#foryou", 2 is the shop list and 3 is a promo page. The card id and name given to
 * the constructor are passed to each page that needs them.
 */
package com.synera.cards.client.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.synera.cards.client.fragments.PromoFragment
import com.synera.cards.client.fragments.SearchFragmentFactory
import com.synera.cards.client.fragments.ShopHomeFragment
import com.synera.cards.client.fragments.ShopListFragment

class SearchPagerAdapter(fm: FragmentManager, private val cardId: String, private val cardName: String) : FragmentPagerAdapter(fm) {

    /**
     * FragmentPagerAdapter calls this only when no fragment for the position exists yet in the
     * manager, so every call builds a new instance.
     */
    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> {
                return ShopHomeFragment.newInstance(cardName,cardId)
            }
            1 -> {
                val fragment = SearchFragmentFactory.create(cardName, cardId)
                fragment.setFilter("#foryou",null)
                return fragment
            }
            2 -> {
                return ShopListFragment.newInstance(cardId)
            }
            3 -> {
               return PromoFragment()
            }
            else -> {
                return ShopHomeFragment.newInstance(cardName,cardId)
            }
        }


    }

    /**
     * This count must stay in step with the branches in getItem.
     */
    override fun getCount(): Int {
        return 4
    }
}
