package net.dortevo.xctool;

import app.ui.UiUtils;
import app.ui2.UpdateActivityHolder;

// Response body whose source hashes the data and reports the progress to the listener
public final class ProgressResponseBody extends c3.a0_2 {
    public final c3.d call;

    public final c3.a0_2 responseBody;

    public final UpdateActivityHolder listener;

    /**
     * Null until m() runs; HashVerifyingSource reads its MessageDigest at end of stream.
     */
    public s3.k_2 progressSource;
    public s3.p_2 bufferedSource;

    public ProgressResponseBody(c3.d call, c3.a0_2 responseBody, UpdateActivityHolder listener) {
        this.call = call;
        this.responseBody = responseBody;
        this.listener = listener;
    }

    @Override
    public final long k() {
        // Reports the wrapped length, so the progress percent is computed against the real body
        // size.
        return responseBody.k();
    }

    @Override
    public final c3.s_2 l() {
        return responseBody.l();
    }

    @Override
    public final s3.f_2 m() {
        s3.f_2 source;
        // Built once and cached, so every caller shares one stream, one running hash and one byte
        // count.
        if (bufferedSource == null) {
            source = responseBody.m();
            HashVerifyingSource hashVerifyingSource = new HashVerifyingSource(this, source);
            bufferedSource = UiUtils.createScopeWrapper(
                this.progressSource = new s3.k_2(hashVerifyingSource)
            );
        }
        return bufferedSource;
    }
}
