/*
 * Filters incoming location readings and forwards only the ones judged better to the
 * LocationHelper callback. The first reading, or the first after clear(), is always accepted.
 * Later readings are compared with the last accepted one by age, then by accuracy and provider.
 * Status and provider events are ignored.
 */
package com.synera.cards.client.utils;

import helpers.StringUtils;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public class BestLocationListener implements LocationListener {

    private LocationHelper callback;
    private Location lastLocation;

    public BestLocationListener(LocationHelper callback) {
        this.callback = callback;
    }

    public void clear() {
        lastLocation = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        boolean willUpdate = false;

        StringUtils.newBuilder("Location manager! ").append(location.getProvider()).append(":")
                .append(location.getLatitude()).append(",")
                .append(location.getLongitude()).append(",")
                .append(location.getAccuracy()).toString();

        if (lastLocation == null) {
            willUpdate = true;
        } else {
            // Two-minute window: a reading at least 120000 ms newer is taken outright, and one
            // more than 120000 ms older is dropped. A difference of exactly -120000 therefore
            // falls through to the accuracy checks.
            long timeDiff = location.getTime() - lastLocation.getTime();
            boolean isSignificantlyNewer = timeDiff >= 1000 * 60 * 2;
            boolean isSignificantlyOlder = timeDiff < -1000 * 60 * 2;
            boolean isNewer = timeDiff > 0;
            if (isSignificantlyNewer) {
                willUpdate = true;
            } else if (isSignificantlyOlder) {
                willUpdate = false;
            } else {
                // The accuracy difference is truncated to int. For example, a new 10.5 m against
                // an old 10.0 m gives 0, so that reading counts as neither more nor less accurate.
                int accuracyDiff = (int)(location.getAccuracy() - lastLocation.getAccuracy());

                boolean isLessAccurate = accuracyDiff > 0;
                boolean isMoreAccurate = accuracyDiff < 0;
                boolean isSignificantlyLessAccurate = accuracyDiff > 200;

                String provider = location.getProvider();
                String lastProvider = lastLocation.getProvider();
                // Two null providers count as the same provider.
                boolean isFromSameProvider = provider == null ? lastProvider == null : provider.equals(lastProvider);

                // Inside the window a reading is accepted if it is more accurate; or newer and not
                // less accurate; or newer, at most 200 worse and from the same provider. An older
                // or same-time reading with equal or worse accuracy is dropped.
                if (isMoreAccurate) {
                    willUpdate = true;
                } else if (isNewer && !isLessAccurate) {
                    willUpdate = true;
                } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                    willUpdate = true;
                }
            }
        }

        if (willUpdate) {
            lastLocation = location;
            callback.onNewLocation(lastLocation);
        }

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}

}
