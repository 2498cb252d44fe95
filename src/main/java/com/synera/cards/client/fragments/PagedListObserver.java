/*
 * A single LiveData observer type serving several list screens; the kind fixed at construction
 * selects the behaviour. Kinds 0 to 2 cast target to ShopHomeFragment and kinds 3 and 4 cast it to
 * CardOrderFragment, so a mismatched pair throws ClassCastException. Kinds 0 and 1 submit the hot
 * and recommended shop lists, stop the refresh spinner, and hide or show each list with its "more"
 * control and label. Kind 2 fills the all-shops list. Kinds 3 and 4 fill the order list and toggle
 * its empty view.
 */
package com.synera.cards.client.fragments;

import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.paging.PagedList;

public final class PagedListObserver implements Observer { public final @Override void onChanged(Object pagedList) {
		// Kind 0 handles the hot shops list.
		switch (kind) { case 0:PagedList pL= (PagedList) pagedList;
				ShopHomeFragment.getHotAdapter((ShopHomeFragment) target).submitList(
				pL);
				if (ShopHomeFragment.getSwipe((ShopHomeFragment) target).isRefreshing()) {
					ShopHomeFragment.getSwipe((ShopHomeFragment) target).setRefreshing(false);
				}
				// An empty page hides the list together with its "more" control and label. A later
				// non-empty page shows all three again.
				if (pL.size() <= 0) {
					//hide list if there
					// are no shops
					ShopHomeFragment.getHotList((ShopHomeFragment) target).setVisibility(View.GONE);
					ShopHomeFragment.getHotMore((ShopHomeFragment) target).setVisibility(View.GONE);
					ShopHomeFragment.getHotLabel((ShopHomeFragment) target).setVisibility(View.GONE);
				} else {
					ShopHomeFragment.getHotList((ShopHomeFragment) target).setVisibility(View.VISIBLE);
					ShopHomeFragment.getHotMore((ShopHomeFragment) target).setVisibility(View.VISIBLE);
					ShopHomeFragment.getHotLabel((ShopHomeFragment) target).setVisibility(View.VISIBLE);
				}return;case 1:PagedList itemPagedList=(PagedList) pagedList;
				ShopHomeFragment.getRemAdapter((ShopHomeFragment) target).submitList((itemPagedList));
				if (ShopHomeFragment.getSwipe((ShopHomeFragment) target).isRefreshing()) {
					ShopHomeFragment.getSwipe((ShopHomeFragment) target).setRefreshing(
							false);
				}
				if (itemPagedList.size() <= 0) {
					//hide list if there
					// are no shops
					ShopHomeFragment.getRecommendedList((ShopHomeFragment) target).setVisibility(View.GONE);
					ShopHomeFragment.getRecommendMore((ShopHomeFragment) target).setVisibility(View.GONE);
					ShopHomeFragment.getRecommendLabel((ShopHomeFragment) target).setVisibility(View.GONE);
				} else {
					ShopHomeFragment.getRecommendedList((ShopHomeFragment) target).setVisibility(View.VISIBLE);
					ShopHomeFragment.getRecommendMore((ShopHomeFragment) target).setVisibility(View.VISIBLE);
					ShopHomeFragment.getRecommendLabel((ShopHomeFragment) target).setVisibility(View.VISIBLE);
				}return;case 2:itemPagedList =(PagedList) pagedList;
				// Under 10 items, the all-shops list is set to match-parent width and wrap-content
				// height. These layout params are not reset when a longer list arrives.
				if (itemPagedList.size() < 10) {
					ViewGroup.LayoutParams allListLayout = ShopHomeFragment.getAllList((ShopHomeFragment) target).getLayoutParams();
					allListLayout.width = ViewGroup.LayoutParams.MATCH_PARENT;
					allListLayout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					ShopHomeFragment.getAllList((ShopHomeFragment) target).setLayoutParams(allListLayout);
				}
				ShopHomeFragment.getAllAdapter((ShopHomeFragment) target).submitList(
						itemPagedList);
				// Refreshing is cleared unconditionally here, so the following check always finds
				// it already false.
				ShopHomeFragment.getSwipe((ShopHomeFragment) target).setRefreshing(
						false);
				if (ShopHomeFragment.getSwipe((ShopHomeFragment) target).isRefreshing()) {
					ShopHomeFragment.getSwipe((ShopHomeFragment) target).setRefreshing(
							false);
				}return;case 3:PagedList offeredItemsPagedList=(PagedList) pagedList;
					if (CardOrderFragment.getHasMore((CardOrderFragment) target)
							&& ((CardOrderFragment) target).getContext() != null && CardOrderFragment.getFilterKey(((CardOrderFragment) target)) != null) {
						CharSequence filterKey = CardOrderFragment.getFilterKey(((CardOrderFragment) target));
						filterKey.length();
					}
					// hasMore is cleared on every delivery for kind 3.
					CardOrderFragment.setHasMore((CardOrderFragment) target, false);
					// Kind 3 submits only non-empty pages. An empty result shows the empty view
					// but leaves earlier items in the adapter.
					if (offeredItemsPagedList.size() > 0) {
						CardOrderFragment.getOrderAdapter((CardOrderFragment) target).submitList(offeredItemsPagedList);
						CardOrderFragment.getEmptyView((CardOrderFragment) target).setVisibility(View.GONE);
					}   else {
						CardOrderFragment.getEmptyView((CardOrderFragment) target).setVisibility(View.VISIBLE);
					}
					
				return;case 4:PagedList unorderedPaged = (PagedList) pagedList;
					
					// Kind 4 checks the swipe layout for null first. It then submits every page,
					// including an empty one.
					if (CardOrderFragment.getSwipeRefresh((CardOrderFragment) target) != null) {
						CardOrderFragment.getSwipeRefresh((CardOrderFragment) target).setRefreshing(false);
						
					}
					CardOrderFragment.getOrderAdapter((CardOrderFragment) target).submitList(unorderedPaged);
					if (unorderedPaged.size() > 0) {
						CardOrderFragment.getEmptyView((CardOrderFragment) target).setVisibility(View.GONE);
					}   else {
						// Any other kind throws NullPointerException, because throw null raises
						// one.
						CardOrderFragment.getEmptyView((CardOrderFragment) target).setVisibility(View.VISIBLE);
					}return; default: throw null;}}public PagedListObserver(int kind,Object target) { this.kind=kind;this.target=target; } final public int kind;public final Object target;
 }
