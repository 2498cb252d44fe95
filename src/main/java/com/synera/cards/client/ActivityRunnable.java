/*
 * Runs afterLayout on the activity held by the given listener whenever this Runnable executes.
 */
package com.synera.cards.client;

class ActivityRunnable implements Runnable {
    final WelcomeLayoutListener holder;
    ActivityRunnable(WelcomeLayoutListener listener) {
        holder = listener;
    }

    @Override
    public void run() {
        holder.activity.afterLayout();
    }
}
