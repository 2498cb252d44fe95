/*
 * Timer task that calls requestCard on the activity each time it runs, so a repeating schedule
 * keeps refreshing the card. run executes on the timer's own thread, not the UI thread.
 */
package com.synera.cards.client;

import java.util.TimerTask;

class ImageRefreshTask extends TimerTask {

    final OnlineCardImageActivity activity;

    ImageRefreshTask(OnlineCardImageActivity onlineCardImageActivity){
        this.activity =  onlineCardImageActivity;
    }

    @Override
    public void run() {
            this.activity.requestCard();
    }

}
