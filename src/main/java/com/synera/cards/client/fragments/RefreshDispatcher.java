/*
 * Routes a swipe-to-refresh gesture by kind. Kind 0 calls ShopListFragment.onRefresh and kind 1
 * calls ShopHomeFragment.onRefresh. Kind 2 calls setFilter on CardOrderFragment with its current
 * filter key and value. Any other kind throws NullPointerException.
 */
package com.synera.cards.client.fragments;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

public final class RefreshDispatcher implements OnRefreshListener { public final @Override void onRefresh() {
		switch (kind) { case 0: ((ShopListFragment) target).onRefresh();return;case 1: ((ShopHomeFragment) target).onRefresh();return;case 2: ((CardOrderFragment) target).setFilter(CardOrderFragment.getFilterKey((CardOrderFragment) target) ,CardOrderFragment.getFilterValue((CardOrderFragment) target)                                      );return; default: throw null;}}public RefreshDispatcher(int kind,Object target) { this.kind=kind;this.target=target; } final public int kind;public final Object target;
 }
