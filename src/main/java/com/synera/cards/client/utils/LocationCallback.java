/*
 * Receives the latitude and longitude, in degrees, of each fix that LocationHelper reports.
 */
package com.synera.cards.client.utils;

public interface LocationCallback {
    void onLocation(double lat, double lon);
}
