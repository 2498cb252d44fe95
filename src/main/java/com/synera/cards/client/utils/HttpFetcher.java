/*
 * Runs one blocking HTTP request through OkHttp and reports the outcome in a Bundle under the keys
 * status, success and data. A null body gives a GET and a non-null body gives a POST. On success,
 * data holds the response body; on an HTTP error, it holds the reason phrase; on an exception, it
 * holds the exception's message.
 */
package com.synera.cards.client.utils;

import android.os.Bundle;

import java.io.IOException;

import okhttp3.logging.HttpLoggingInterceptor;

public class HttpFetcher {
    /**
     * Despite its name, headers is the request body; it decides the method as well as what is
     * sent.
     */
    public Bundle fetchToBundle(String url, okhttp3.RequestBody headers) {
        Bundle bundle = new Bundle();
        String errorMessage = null;
        // A new client with BASIC logging is built on each call, so each request line and response
        // code is logged.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        okhttp3.OkHttpClient.Builder httpClientBuilder = new okhttp3.OkHttpClient.Builder();
        httpClientBuilder.interceptors().add(loggingInterceptor);
        okhttp3.OkHttpClient client = httpClientBuilder.build();
        okhttp3.Response response = null;
        try {
            okhttp3.Request request;
            if(headers == null){
                okhttp3.Request.Builder rb = new okhttp3.Request.Builder();
                rb.url(url);
                request = rb.build();
            } else {
                okhttp3.Request.Builder rb = new okhttp3.Request.Builder();
                rb.url(url);
                rb.post(headers);
                request = rb.build();
            }
            response = client.newCall(request).execute();
            response.code();
            // status is stored before the success check; a 404, for example, gives status 404,
            // success false and data set to the reason phrase.
            bundle.putInt("status",response.code());
            if(response.isSuccessful()) {
                bundle.putBoolean("success",true);
                // string() reads the whole body into memory and closes it.
                bundle.putString("data",response.body().string());
            }else{
                bundle.putBoolean("success",false);
                bundle.putString("data",response.message());
                response.close();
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
