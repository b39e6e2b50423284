package net.dortevo.xctool;

import android.support.v4.media.session.a_2;

import app.ui2.UpdateActivityHolder;

/**
 * Process-wide holder of a single client; release() drops it, and the next getInstance() builds a
 * new client.
 */
public final class HttpClientHolder {
    /**
     * volatile is required for double-checked locking, so other threads never see a partly
     * constructed instance.
     */
    public static volatile HttpClientHolder instance = null;
    public final c3.u_2 client;

    public HttpClientHolder() {
        c3.t_2 builder = new c3.t_2();
        builder.s = d3.g_2.b(15000L);
        builder.u = d3.g_2.b(45000L);
        builder.t = d3.g_2.b(45000L);
        e3.a_2 interceptor = new e3.a_2(1);

        builder.d.add(interceptor);
        this.client = new c3.u_2(builder);
    }

    public static HttpClientHolder getInstance() {
        if (HttpClientHolder.instance == null) {
            synchronized (HttpClientHolder.class) {
                if (HttpClientHolder.instance == null) {
                    HttpClientHolder.instance = new HttpClientHolder();
                }
            }
        }
        return HttpClientHolder.instance;
    }

    /**
     * Only clears the reference; calls already created keep the client they were built with.
     */
    public static void release() {
        a_2.c0("w0", "release");
        synchronized (HttpClientHolder.class) {
            HttpClientHolder.instance = null;
        }
    }

    public final g3.p_2 enqueue(
        String endPoint, String url,
        String userAgent, c3.e_2 httpCallback,
        UpdateActivityHolder callFinishListener
    ) {
        // An empty url sends endPoint unchanged. Otherwise exactly one "/" is inserted, e.g.
        // "base" and "v1" give "base/v1". A slash already at either end is doubled, and a null url
        // throws.
        if (!url.isEmpty()) {
            endPoint = endPoint + "/" + url;
        }
        String resultURL = endPoint;
        a_2.c0("w0", "result url " + resultURL + " user agent " + userAgent);

        androidx.emoji2.text.y_2 requestBuilder = new androidx.emoji2.text.y_2(2);

        requestBuilder.e("User-Agent", userAgent);

        // Validate and set the Accept-Encoding header
        a2.f0_2 headers = (a2.f0_2) requestBuilder.d;
        a_2.C("Accept-Encoding");
        a_2.D("identity", "Accept-Encoding");
        // Identity encoding asks for uncompressed bytes, so the hashed data and the content length
        // used for the percent match the file itself.
        a_2.h(headers, "Accept-Encoding", "identity");

        // Check whether it's a WebSocket URL and change the protocol
        if (w2.o_2.T(resultURL, "ws:", true)) {
            String substring = resultURL.substring(3);
            resultURL = "http:".concat(substring);
        } else if (w2.o_2.T(resultURL, "wss:", true)) {
            String substring2 = resultURL.substring(4);
            resultURL = "https:".concat(substring2);
        }

        a2.d0_2 urlBuilder = new a2.d0_2(1);
        urlBuilder.f(null, resultURL);
        requestBuilder.b = urlBuilder.c();
        requestBuilder.e = ((a_2) requestBuilder.e).O(s2.d.a(UpdateActivityHolder.class), callFinishListener);

        c3.w_2 request = new c3.w_2(requestBuilder);
        c3.u_2 client = this.client;

        g3.p_2 call = new g3.p_2(client, request);

        // The call is new, so this always succeeds here; the flag stops one call from being
        // enqueued twice.
        if (call.f.compareAndSet(false, true)) {
            m3.f_2 platform = m3.f_2.a;
            call.g = m3.f_2.a.h();
            androidx.emoji2.text.y_2 dispatcher = client.a;
            g3.m_2 asyncCall = new g3.m_2(call, httpCallback);
            androidx.emoji2.text.y_2.g(dispatcher, asyncCall, null, 6);
            // The call is returned so the caller can pass it to cancel().
            return call;
        }
        throw new IllegalStateException("Already Executed");
    }

    /**
     * httpCall must be a g3.p_2, or the cast throws ClassCastException.
     */
    public static void cancel(
        c3.d httpCall
    ) {
        a_2.c0("w0", "cancel");
        ((g3.p_2)httpCall).d();
    }
}
