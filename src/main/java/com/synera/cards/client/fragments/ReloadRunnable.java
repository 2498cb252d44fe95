/*
 * Hides OrderListFragment's success view when run; it holds only the fragment reference.
 */
package com.synera.cards.client.fragments;

class ReloadRunnable implements Runnable {
    final OrderListFragment host;

    ReloadRunnable(OrderListFragment host) {this.host = host;}

    @Override
    public void run() {
        host.hideSuccessView();
    }
}
