package app.front;

import android.support.v4.media.session.a_2;

import app.check.AppUtils;
import app.util.UiRunnable;

import java.io.IOException;

import net.obvalia.wearable.FrontActivity;
import net.dortevo.xctool.UpdateInfo;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Answer of FrontActivity's daily update check: the parsed update info goes to the UI thread as
 * UiRunnable kind 6. A failed or unreadable answer leaves the check to the next timer run.
 */
public final class UpdateCheckCallback implements Callback {
    public final FrontActivity activity;

    public UpdateCheckCallback(FrontActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException cause) {
        a_2.logError("FrontActivity", "update check failure " + cause.getMessage());
        this.activity.pendingRequest = null;
    }

    @Override
    public void onResponse(Call call, Response response) {
        this.activity.pendingRequest = null;
        try {
            ResponseBody body = response.body();
            if (response.isSuccessful() && body != null) {
                UpdateInfo update = AppUtils.parseUpdateInfo(body.string(), this.activity.getPackageName());
                this.activity.runOnUiThread(new UiRunnable(this, update, 6, false));
            } else {
                a_2.logError("FrontActivity", "update check response code " + response.code());
            }
        } catch (IOException | RuntimeException cause) {
            a_2.logError("FrontActivity", "update check failed on response " + cause.getMessage());
        } finally {
            response.close();
        }
    }
}
