package com.synera.cards.client.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationRequest;

/**
 * Passes Play services connection events to a LocationCallback. On connect, state 0 reports one
 * last-known fix and state 1 starts updates to a(Location); other values do nothing.
 */
public class PlayLocationProvider implements com.google.android.gms.common.api.t,
        com.google.android.gms.common.api.u, com.google.android.gms.location.b_2 {

    private short state = 0;
    private Context context;
    private LocationCallback listener;
    private LocationRequest locationRequest;
    private com.google.android.gms.common.api.v googleClient;
    private Location lastLocation;

    public PlayLocationProvider(LocationCallback listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * Must be set before the connection completes, since a(Bundle) uses it.
     */
    public void setClient(com.google.android.gms.common.api.v client) {
        this.googleClient = client;
    }

    @Override
    public void a(int i) {

    }

    @Override
    public void a(Bundle bundle) {
        if (state == 0) {
            // Returns without reporting anything unless fine or coarse location is granted; either
            // one is enough.
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            Location curLocation = com.google.android.gms.location.d_2.d.a(googleClient);

            if (curLocation != null) {
                AppLog.StringUtils.newBuilder("Google play location! ").append(curLocation.getLatitude()).append(",")
                        .append(curLocation.getLongitude()).append(",")
                        .append(curLocation.getAccuracy()).toString();

                // Only a fix judged better than the last one reported is forwarded;
                // clearLocation() resets that comparison.
                if (LocationCallback.isBetterLocation(curLocation, lastLocation)) {
                    lastLocation = curLocation;
                    listener.onNewLocation(curLocation);
                }
            } else {
                // A missing fix is reported as null, so the listener must accept null.
                listener.onNewLocation(null);
            }

            googleClient.b();
        } else if (state == 1) {
            // Updates arrive at a(Location), which forwards each one without filtering.
            com.google.android.gms.location.d_2.d.a(googleClient, locationRequest, this);
        }
    }

    @Override
    public void a(ConnectionResult connectionResult) {

    }

    // Receives location updates and passes them on to the listener.
    public void a(Location location) {
        listener.onNewLocation(location);
    }

    /**
     * Takes effect at the next connection callback, so set it before connecting.
     */
    public void setState(short state) {
        this.state = state;
    }

    public void clearLocation() {
        lastLocation = null;
    }
}
