/*
 * A TimerTask that ends a location request when timeoutMillis runs out, on the Timer's own thread,
 * by calling stopLocationUpdates on its helper.
 */
package com.synera.cards.client.utils;

import java.util.TimerTask;

class LocationTimeoutTask extends TimerTask {
    final LocationHelper owner;

    LocationTimeoutTask(LocationHelper helper) {
        super();
        owner = helper;
    }

    @Override
    public void run() {
        owner.stopLocationUpdates();
        if(owner.receivedUpdate == false){
            // The seconds are timeoutMillis / 1000, so the default 120000 gives 120.
            helpers.StringUtils.newBuilder("Can not determine current location within ").append(owner.timeoutMillis / 1000L).append(" seconds.").toString();
        }
    }
}
