package com.synera.cards.client.fragments

import androidx.core.widget.NestedScrollView

class ScrollVisibilityListener(private val fragment: ShopHomeFragment) : NestedScrollView.OnScrollChangeListener {
    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // the inner list scrolls on its own only while the "more" view is out of sight
        v.getHitRect(ShopHomeFragment.getHitRect(fragment))
        ShopHomeFragment.getAllList(fragment).isNestedScrollingEnabled = !ShopHomeFragment.getAllMore(fragment).getLocalVisibleRect(ShopHomeFragment.getHitRect(fragment))

    }
}
