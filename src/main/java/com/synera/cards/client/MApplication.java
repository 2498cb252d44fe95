/*
 * Application start-up: rewrites the ServerUrls statics from CardUtils.getBaseUrl before any
 * screen uses them. It then sets up the Facebook SDK, Firebase, analytics, remote config and
 * Crashlytics.
 */
package com.synera.cards.client;

import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ServerUrls;

import io.fabric.sdk.android.Fabric;

public class MApplication extends MultiDexApplication{

    public static FirebaseAnalytics analytics;

    @Override
    public void onCreate() {
        // clientJsonUrl is computed before baseUrl is reassigned, so both getBaseUrl calls receive
        // the original baseUrl as their second argument.
        ServerUrls.clientJsonUrl = CardUtils.getBaseUrl(this, ServerUrls.baseUrl)+"clientjson" ;
        ServerUrls.baseUrl = CardUtils.getBaseUrl(this, ServerUrls.baseUrl) ;
        ServerUrls.BASE_URL = ServerUrls.cardImageBase = ServerUrls.baseUrl;
        ServerUrls.hostUrl  = ServerUrls.baseUrl.substring(0, ServerUrls.baseUrl.length() -1);
        FacebookSdk.sdkInitialize(getApplicationContext());
        FirebaseApp.initializeApp(getApplicationContext());
        super.onCreate();
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setAnalyticsCollectionEnabled(true);

        // activate applies the last fetched remote config values; nothing is fetched here.
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().activate();

        Fabric.with(this, new Crashlytics());
    }
}
