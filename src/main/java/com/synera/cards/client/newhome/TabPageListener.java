/*
 * Keeps ShopList's tab highlight in step with the ViewPager by calling setTabSelection with true
 * only in the flag that matches the selected page. Scroll callbacks are ignored.
 */
package com.synera.cards.client.newhome;

import androidx.viewpager.widget.ViewPager;

class TabPageListener implements ViewPager.OnPageChangeListener {
    final ShopList list;

    TabPageListener(ShopList list) {
        this.list = list;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Pages 0 to 3 map to the first to fourth flags. For example, page 2 gives (false, false,
        // true, false). Any other position leaves the selection unchanged.
        switch (position) {
            case 0:
                list.setTabSelection(true, false, false, false);
                break;

            case 1:
                list.setTabSelection(false, true, false, false);
                break;
            case 2:
                list.setTabSelection(false, false, true, false);
                break;
            case 3:
                list.setTabSelection(false, false, false, true);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
