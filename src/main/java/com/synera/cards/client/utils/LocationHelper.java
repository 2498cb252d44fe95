/*
 * Gets the device location from the platform LocationManager, using single updates from the GPS
 * and network providers, and from a Google Play services API client when that is available.
 * requestLocation starts a request, sets state to 1 and schedules a timeout. Fixes come back
 * through onNewLocation, which passes to the callback only those that isBetterLocation prefers
 * over the last one kept. stopLocationUpdates, called by the caller or by LocationTimeoutTask on
 * its timer thread, cancels everything and resets state to 0.
 */
package com.synera.cards.client.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Timer;

public class LocationHelper{
    private BestLocationListener locationListener;
    private LocationManager locationManager;
    private boolean isLocationEnabled;
    /**
     * True from a request until its first fix; while it is true, another requestLocation call
     * returns at once.
     */
    private boolean waitingForFix;
    /**
     * Package-visible so the timeout task can tell whether any fix arrived before it fired.
     */
    boolean receivedUpdate;

    private Location lastLocation;
    private LocationCallback callback;
    private Context context;
    /**
     * 120000 ms, two minutes, counted from the latest requestLocation.
     */
    long timeoutMillis = 120000;
    /**
     * 0 while idle and 1 while a request is running.
     */
    private short state = 0;
    private Timer timeoutTimer;

    private PlayLocationProvider playLocationProvider;
    private com.google.android.gms.common.api.GoogleApiClient apiClient;
    private boolean playServicesAvailable;

    public LocationHelper(Context context, LocationCallback locationCallback) {
        this.context = context;
        this.callback = locationCallback;

        // The Play services client is built only when a provider is enabled at construction; if
        // location is off then, apiClient stays null and later requests use LocationManager alone.
        if(initLocationProviders())
        {
            int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.context);
            if (ConnectionResult.SUCCESS != playServicesStatus) {
                //Google Play Services is not available
                this.playServicesAvailable = false;
            } else {
                this.playServicesAvailable = true;
                // The provider serves as both the connection callbacks and the failure listener
                // and gets the built client through setClient.
                this.playLocationProvider = new PlayLocationProvider(this, this.context);
                com.google.android.gms.common.api.GoogleApiClient.Builder builder = new com.google.android.gms.common.api.GoogleApiClient.Builder(this.context);
                builder.addApi(com.google.android.gms.location.LocationServices.API);
                builder.addConnectionCallbacks(this.playLocationProvider);
                builder.addOnConnectionFailedListener(this.playLocationProvider);
                this.apiClient = builder.build();
                this.playLocationProvider.setClient(this.apiClient);
            }
            if (this.playServicesAvailable == true) {
            }

        }
    }

    /**
     * Location counts as enabled when either the GPS or the network provider is enabled; each
     * successful check makes a new BestLocationListener.
     */
    public boolean initLocationProviders() {
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);

        if (this.locationManager != null && (this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            this.locationListener = new BestLocationListener(this);

            this.isLocationEnabled = true;
        } else {
            //Location is not enabled in settings
            this.isLocationEnabled = false;
        }
        return this.isLocationEnabled;
    }

    /**
     * Safe to call when idle: each resource is released only if it exists. lastLocation is kept,
     * so the next request compares new fixes against it.
     */
    public void stopLocationUpdates() {
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
            this.timeoutTimer = null;
        }
        if (this.apiClient != null) {
            this.apiClient.disconnect();
            this.playLocationProvider.clearLocation();
        }

        if(this.locationManager != null && this.locationListener != null)
        {
            boolean hasPermission = true;
            // From API 23 on, removeUpdates is skipped unless fine or coarse permission is
            // granted; the listener is cleared either way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if ((this.context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        && (this.context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    hasPermission = false;

                }
                if (hasPermission)
                    this.locationManager.removeUpdates(this.locationListener);

            }else {
                this.locationManager.removeUpdates(this.locationListener);
            }
            this.locationListener.clear();
        }
        this.waitingForFix = false;
        this.state = 0;
    }

    public void requestLocation() {
        boolean coarsePermission = true;//for android 6+
        // A disabled state is checked again on every call, so turning location on later works
        // without building a new helper.
        if (this.isLocationEnabled == false) {
            initLocationProviders();
            if (this.isLocationEnabled == false) {
                //location is not enabled in settings
                return;
            }
        }
        if (this.state == 2) {
            if (this.lastLocation != null) {
                this.callback.onLocation(this.lastLocation.getLatitude(), this.lastLocation.getLongitude());
            }
            return;
        } else if (this.state == 1) {
            if (this.waitingForFix)
                return;
            //force stop and request a new location
            stopLocationUpdates();
        }

        this.state = 1;
        this.waitingForFix = true;
        this.receivedUpdate = false;
        // Either fine or coarse permission is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((this.context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    && (this.context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                coarsePermission = false;
            }
        }
        // Nothing is requested without a permission, so a later call (once it is granted) asks again.
        this.waitingForFix = coarsePermission;
        if (coarsePermission == true && this.playServicesAvailable) {
            this.playLocationProvider.setState((short) 0);
            this.apiClient.connect();
        }

        if (coarsePermission == true && this.isLocationEnabled) {
            // Each enabled provider sends one update to the same listener, so the callback can
            // fire more than once per request. A null looper delivers the updates on the calling
            // thread, which must therefore have a Looper.
            if (this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                this.locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this.locationListener, null);
            }
            if (this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                this.locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this.locationListener, null);
            }
        }

        // The timeout is scheduled even without permission, so state returns to 0 after two
        // minutes. Cancelling any earlier timer leaves only the newest request's timeout pending.
        LocationTimeoutTask timeoutTask = new LocationTimeoutTask(this);
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
        }
        this.timeoutTimer = new Timer();
        this.timeoutTimer.schedule(timeoutTask, timeoutMillis);
    }

    /**
     * Rules, with accuracy as a radius in metres where smaller is better: a fix two minutes or
     * more newer wins, and one more than two minutes older loses. Otherwise a more accurate fix
     * wins, a newer one that is no less accurate wins, and a newer one from the same provider wins
     * if it is at most 200 m less accurate. For example, a fix 30 s newer with accuracy 250
     * against 20 gives a delta of 230, above 200, so it loses.
     */
    public static boolean isBetterLocation(Location location, Location currentBestLocation) {
        final long TWO_MINUTES = 1000 * 60 * 2;
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta >= TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        String provider1 = location.getProvider();
        String provider2 = currentBestLocation.getProvider();
        // Two null providers count as the same provider.
        boolean isFromSameProvider = provider1 == null ? provider2 == null : provider1.equals(provider2);

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * Null fixes are ignored, and so are fixes arriving after a stop or timeout, because state is
     * then 0.
     */
    public void onNewLocation(Location location) {
        if (location == null)
            return;
        if (this.state == 2) {
            this.lastLocation = location;
            this.callback.onLocation(location.getLatitude(), location.getLongitude());
        } else if (this.state == 1) {
            this.waitingForFix = false;
            this.receivedUpdate = true;
            // Every fix during a request clears waitingForFix, even one that is not reported;
            // since lastLocation outlives a request, a fix within two minutes of the last kept one
            // but 300 m less accurate is dropped.
            if (LocationHelper.isBetterLocation(location, this.lastLocation)) {
                this.lastLocation = location;
                this.callback.onLocation(location.getLatitude(), location.getLongitude());
            }
        }
    }
}
