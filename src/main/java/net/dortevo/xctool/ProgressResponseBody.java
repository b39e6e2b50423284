/*
 * Wraps an OkHttp response body so that reads of its source pass through progress reporting and
 * SHA-256 hashing. Length and type pass through from the wrapped body unchanged.
 */
package net.dortevo.xctool;

import app.ui2.UpdateActivityHolder;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import okio.HashingSource;
import okio.Okio;

// Response body whose source hashes the data and reports the progress to the listener
public final class ProgressResponseBody extends ResponseBody {
    public final Call call;

    public final ResponseBody responseBody;

    public final UpdateActivityHolder listener;

    /**
     * Null until source() runs; HashVerifyingSource reads its MessageDigest at end of stream.
     */
    public HashingSource progressSource;
    public BufferedSource bufferedSource;

    public ProgressResponseBody(Call call, ResponseBody responseBody, UpdateActivityHolder listener) {
        this.call = call;
        this.responseBody = responseBody;
        this.listener = listener;
    }

    @Override
    public final long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public final MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public final BufferedSource source() {
        BufferedSource source;
        // The chain is built once, so there is only one digest and one byte count for the body.
        // From bottom to top it runs: raw source, HashVerifyingSource, HashingSource, then the
        // buffer. The hash therefore covers every byte returned before the final -1 read, where
        // HashVerifyingSource reads it.
        if (bufferedSource == null) {
            source = responseBody.source();
            HashVerifyingSource hashVerifyingSource = new HashVerifyingSource(this, source);
            bufferedSource = Okio.buffer(
                this.progressSource = HashingSource.sha256(hashVerifyingSource)
            );
        }
        return bufferedSource;
    }
}
