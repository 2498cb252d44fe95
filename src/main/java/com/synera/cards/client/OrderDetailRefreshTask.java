/*
 * Runnable wrapper that calls refreshOrder on its OrderDetailActivity when run.
 */
package com.synera.cards.client;

class OrderDetailRefreshTask implements Runnable {

    private final OrderDetailActivity activity;

    OrderDetailRefreshTask(OrderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshOrder();
    }
}
