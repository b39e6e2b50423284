/*
 * Lazily creates one shared OkHttpClient whose network interceptor wraps each response body in
 * ProgressResponseBody, then builds and enqueues requests through it. Each request is tagged with
 * an UpdateActivityHolder, and the interceptor reads that tag back as the progress and hash
 * listener. release() drops the shared instance, so the next getInstance() builds a new client.
 */
package net.dortevo.xctool;

import android.support.v4.media.session.a_2;

import app.ui2.UpdateActivityHolder;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class HttpClientHolder {
    public static volatile HttpClientHolder instance = null;
    public final OkHttpClient client;

    public HttpClientHolder() {
        // The network interceptor wraps every response body in ProgressResponseBody, with the
        // UpdateActivityHolder tag of the request as its listener.
        this.client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(45, TimeUnit.SECONDS)
            .writeTimeout(45, TimeUnit.SECONDS)
            .addNetworkInterceptor(chain -> {
                Response response = chain.proceed(chain.request());
                // Only the body is replaced, and status and headers stay as received. With no
                // holder tagged, the tag is null and HashVerifyingSource skips every UI update.
                return response.newBuilder()
                    .body(new ProgressResponseBody(chain.call(), response.body(), chain.request().tag(UpdateActivityHolder.class)))
                    .build();
            })
            .build();
    }

    public static HttpClientHolder getInstance() {
        // Double-checked locking: the volatile field means a thread that sees a non-null instance
        // also sees its fully built client.
        if (HttpClientHolder.instance == null) {
            synchronized (HttpClientHolder.class) {
                if (HttpClientHolder.instance == null) {
                    HttpClientHolder.instance = new HttpClientHolder();
                }
            }
        }
        return HttpClientHolder.instance;
    }

    public static void release() {
        a_2.logDebug("w0", "release");
        synchronized (HttpClientHolder.class) {
            HttpClientHolder.instance = null;
        }
    }

    public final Call enqueue(
        String endPoint, String url,
        String userAgent, Callback httpCallback,
        UpdateActivityHolder callFinishListener
    ) {
        if (!url.isEmpty()) {
            endPoint = endPoint + "/" + url;
        }
        String resultURL = endPoint;
        a_2.logDebug("w0", "result url " + resultURL + " user agent " + userAgent);

        // Identity encoding asks for uncompressed bytes, so the hashed data and the content length
        // used for the percent match the file itself. url() turns ws: and wss: into http: and https:.
        Request request = new Request.Builder()
            .url(resultURL)
            .header("User-Agent", userAgent)
            .header("Accept-Encoding", "identity")
            .tag(UpdateActivityHolder.class, callFinishListener)
            .build();

        // The call is returned so it can be passed to cancel(), and the callback runs on OkHttp's
        // dispatcher threads.
        Call call = this.client.newCall(request);
        call.enqueue(httpCallback);
        return call;
    }

    public static void cancel(
        Call httpCall
    ) {
        a_2.logDebug("w0", "cancel");
        // After this, HashVerifyingSource.read sees the cancelled call and returns -1 on its next
        // read.
        httpCall.cancel();
    }
}
