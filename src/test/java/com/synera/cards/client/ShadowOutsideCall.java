package com.synera.cards.client;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Keeps the app's OkHttp calls on this machine (with okhttp3 instrumented): calls to the stand-in
 * server go out as usual; the outside map search server (search.synera.com) is answered with what
 * the test's mapSearch gives for the request URL, and each request is recorded; any other outside
 * host is unreachable.
 */
@Implements(className = "okhttp3.RealCall", isInAndroidSdk = false)
public class ShadowOutsideCall {
    static final List<HttpUrl> mapSearches = new CopyOnWriteArrayList<>();
    static volatile Function<HttpUrl, String> mapSearch = url -> "{\"data\":[]}";

    @RealObject
    private Call call;

    @Implementation
    protected Response execute() throws IOException {
        if (local()) {
            return reflector(CallReflector.class, call).execute();
        }
        return answer();
    }

    @Implementation
    protected void enqueue(Callback callback) {
        if (local()) {
            reflector(CallReflector.class, call).enqueue(callback);
            return;
        }
        try {
            callback.onResponse(call, answer());
        } catch (IOException e) {
            callback.onFailure(call, e);
        }
    }

    private boolean local() {
        return call.request().url().host().equals("127.0.0.1");
    }

    private Response answer() throws IOException {
        Request request = call.request();
        if (!request.url().host().equals("search.synera.com")) {
            throw new IOException("outside host: " + request.url().host());
        }
        mapSearches.add(request.url());
        return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.get("application/json"), mapSearch.apply(request.url()))).build();
    }

    /** For each test's start: static state outlives a test. */
    static void reset() {
        mapSearches.clear();
        mapSearch = url -> "{\"data\":[]}";
    }

    @ForType(className = "okhttp3.RealCall")
    interface CallReflector {
        @Direct
        Response execute() throws IOException;

        @Direct
        void enqueue(Callback callback);
    }
}
