/*
 * Obtains a location from Play services' fused provider and hands it to a LocationHelper. setState
 * and setClient must be called before the client connects, since onConnected reads both. In state
 * 0 a reading is reported only if LocationHelper.isBetterLocation prefers it over the last one
 * reported, and the client is then disconnected. In state 1 the connection stays open and each
 * update is forwarded without comparison.
 */
package com.synera.cards.client.utils;

import helpers.StringUtils;
import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationRequest;

/**
 * Passes Play services connection events to a LocationHelper. On connect, state 0 reports one
 * last-known fix and state 1 starts updates to onLocationChanged; other values do nothing.
 */
public class PlayLocationProvider implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
        com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {

    /**
     * Defaults to 0, so without setState a connection performs a single lookup.
     */
    private short state = 0;
    private Context context;
    private LocationHelper listener;
    private LocationRequest locationRequest;
    private com.google.android.gms.common.api.GoogleApiClient googleClient;
    /**
     * Only the state-0 path updates this field; readings from onLocationChanged do not.
     * clearLocation resets it, so the next state-0 reading is compared against null.
     */
    private Location lastLocation;

    public PlayLocationProvider(LocationHelper listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * Must be set before the connection completes, since onConnected uses it.
     */
    public void setClient(com.google.android.gms.common.api.GoogleApiClient client) {
        this.googleClient = client;
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        if (state == 0) {
            // Stops only when both the fine and the coarse permission are missing, since either
            // one is enough to continue; the client is disconnected on that path too.
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                googleClient.disconnect();
                return;
            }

            Location curLocation = com.google.android.gms.location.LocationServices.FusedLocationApi.getLastLocation(googleClient);

            if (curLocation != null) {
                StringUtils.newBuilder("Google play location! ").append(curLocation.getLatitude()).append(",")
                        .append(curLocation.getLongitude()).append(",")
                        .append(curLocation.getAccuracy()).toString();

                // A reading that isBetterLocation rejects is dropped without any callback.
                if (LocationHelper.isBetterLocation(curLocation, lastLocation)) {
                    lastLocation = curLocation;
                    listener.onNewLocation(curLocation);
                }
            } else {
                // When there is no last-known location the listener is still called, with null, so
                // it must accept null.
                listener.onNewLocation(null);
            }

            // Disconnecting after the report means each state-0 connection produces at most one
            // callback.
            googleClient.disconnect();
        } else if (state == 1) {
            // Updates arrive at onLocationChanged, which forwards each one without filtering.
            com.google.android.gms.location.LocationServices.FusedLocationApi.requestLocationUpdates(googleClient, locationRequest, this);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    // Receives location updates and passes them on to the listener.
    public void onLocationChanged(Location location) {
        listener.onNewLocation(location);
    }

    public void setState(short state) {
        this.state = state;
    }

    public void clearLocation() {
        lastLocation = null;
    }
}
