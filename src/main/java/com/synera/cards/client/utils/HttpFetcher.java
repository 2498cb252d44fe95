package com.synera.cards.client.utils;

import android.os.Bundle;

import java.io.IOException;

import okhttp3.logging.HttpLoggingInterceptor$Level;

/**
 * execute blocks the calling thread until the response arrives, and Android forbids network calls
 * on the main thread.
 */
public class HttpFetcher {
    /**
     * A new client with BASIC logging is built for every call. "status" and "success" are set only
     * when a response arrives. After an IllegalStateException or IOException, the bundle holds
     * only "data" with the exception text.
     */
    public Bundle fetchToBundle(String url, okhttp3.X headers) {
        Bundle bundle = new Bundle();
        String errorMessage = null;
        okhttp3.logging.c_2 loggingInterceptor = new okhttp3.logging.c_2();
        loggingInterceptor.a(HttpLoggingInterceptor$Level.BASIC);
        okhttp3.P httpClientBuilder = new okhttp3.P();
        httpClientBuilder.b().add(loggingInterceptor);
        okhttp3.Q client = httpClientBuilder.a();
        okhttp3.Z response = null;
        try {
            okhttp3.U request;
            if(headers == null){
                okhttp3.T rb = new okhttp3.T();
                rb.b(url);
                request = rb.a();
            } else {
                okhttp3.T rb = new okhttp3.T();
                rb.b(url);
                rb.a(headers);
                request = rb.a();
            }
            response = client.a(request).execute();
            response.l();
            bundle.putInt("status",response.l());
            if(response.o()) {
                bundle.putBoolean("success",true);
                bundle.putString("data",response.j().m());
            }else{
                bundle.putBoolean("success",false);
                bundle.putString("data",response.p());
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            errorMessage = e.getLocalizedMessage();
            bundle.putString("data",errorMessage);
        } catch (IOException e) {
            e.printStackTrace();
            errorMessage = e.getLocalizedMessage();
            bundle.putString("data",errorMessage);
        }
        return bundle;
    }
}
