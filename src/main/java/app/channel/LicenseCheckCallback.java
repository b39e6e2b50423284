/*
 * Receives the OkHttp result of a license validation request and updates shared fields on the
 * ObvaliaApplication. Every outcome clears sessionInfo and sets lastNotifyTime to the next check
 * time, while streamReady and retryCount track success and retries. A transport failure after an
 * earlier success is retried up to three times. Otherwise, and on any response that does not
 * validate, sendUnbind is called with a reason string. A response that does not validate also
 * blanks the stored license name.
 */
package app.channel;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.session.a_2;

import app.check.AppUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

import logging.Log2;

import java.io.IOException;
import java.util.ArrayList;

import net.obvalia.ObvaliaApplication;
import net.alfacastx.wearos.R;

/**
 * Handles the license key validation response
 */
public final class LicenseCheckCallback implements Callback
{
    public final ObvaliaApplication app;

    public LicenseCheckCallback(ObvaliaApplication app) {
        this.app = app;
    }

    @Override
    public void onFailure(Call call, IOException cause) {
        Handler handler = ObvaliaApplication.mainHandler;
        a_2.logError("ObvaliaApplication", "result failure IOException " + cause.getMessage());
        boolean retry = false;
        // Default delay, used when no retry count applies.
        long delayTime = a_2.z(2);
        this.app.sessionInfo = null;
        // Retries happen only when an earlier check succeeded and set streamReady; before that,
        // any failure unbinds at once.
        if (this.app.streamReady) {
            a_2.logDebug("ObvaliaApplication", "key validated previously use tries");
            this.app.retryCount += 1;
            // Counts 1, 2 and 3 retry with delay a_2.z of that same count. A fourth failure falls
            // to the else branch and unbinds, and retryCount is not reset on this path.
            if (this.app.retryCount <= 3) {
                retry = true;
                Log2.logBuilder(new StringBuilder("validate try again number "), this.app.retryCount,
                        "ObvaliaApplication");
                if (this.app.retryCount >= 1) {
                    delayTime = a_2.z(1);
                }
                if (this.app.retryCount >= 2) {
                    delayTime = a_2.z(2);
                }
                if (this.app.retryCount >= 3) {
                    delayTime = a_2.z(3);
                }
            } else {
                a_2.logDebug("ObvaliaApplication", "exceeded validate try counter");
            }
        }
        // Set on both paths, so even an unbind schedules the next check time.
        this.app.lastNotifyTime = SystemClock.uptimeMillis() + delayTime;
        if (!retry) {
            a_2.logDebug("ObvaliaApplication", "send unbind failed on checking");
            ObvaliaApplication.sendUnbind(this.app, app.getString(R.string.Failed_to_establish_connection_with_the_activation_server) + ".");
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Provisional next time, set before parsing; only a successful result replaces it.
        long nextTime = SystemClock.uptimeMillis() + a_2.z(3);
        this.app.lastNotifyTime = nextTime;
        this.app.sessionInfo = null;
        int responseResult = 0;
        try {
            Handler handler = ObvaliaApplication.mainHandler;
            int responseCode = response.code();
            Response cacheResponse = response.networkResponse();
            a_2.logDebug("ObvaliaApplication", "response code " + responseCode);
            ResponseBody body = response.body();
            if (body != null) {
                MediaType type = body.contentType();
                if (type != null) {
                    // The content type must begin with application/json, so a charset suffix is
                    // still accepted.
                    if (type.toString().indexOf("application/json") == 0) {
                        String json = body.string();
                        if (!json.isEmpty()) {
                            // Both 200 and 400 carry a body to parse; any other code throws and
                            // ends as result 3.
                            if (responseCode == 200 || responseCode == 400) {
                                response.close();
                                SessionConfig config = SettingsStore.getInstance().loadSettings(this.app.getApplicationContext());
                                String deviceId = AppUtils.getDeviceId(this.app.getApplicationContext());
                                BitrateFormatter bits = new BitrateFormatter(config.name);
                                String licenseCode = bits.getCode();
                                this.app.getApplicationContext();
                                Context context = this.app.getApplicationContext();
                                ArrayList<String> deviceList = new ArrayList<>();
                                deviceList.add(AppUtils.getDeviceId(context));
                                // A parse result of 0 is success and 2 means an invalid key; every
                                // other value is treated as a failed check.
                                int parseResult = AppUtils.parseValidateResponse(json, deviceId, licenseCode, deviceList);
                                a_2.logDebug("ObvaliaApplication", "parse result " + parseResult);
                                if (parseResult == 0) {
                                    responseResult = 0;
                                } else if (parseResult == 2) {
                                    responseResult = 2;
                                } else {
                                    responseResult = 3;
                                }
                            } else {
                                throw new RuntimeException("not success response code " + responseCode + " network " + cacheResponse);
                            }
                        } else {
                            throw new RuntimeException("empty response result network " + cacheResponse);
                        }
                    } else {
                        throw new RuntimeException("invalid content type");
                    }
                } else {
                    throw new RuntimeException("no content type");
                }
            } else {
                throw new RuntimeException("no response body");
            }
        } catch (IOException | RuntimeException cause) {
            Handler handler = ObvaliaApplication.mainHandler;
            a_2.logError("ObvaliaApplication", "failed on response IOException " + cause.getMessage());
            responseResult = 3;
        }
        // Success marks the stream ready, resets the retry counter, and schedules the next check
        // with delay a_2.z(0).
        if (responseResult == 0) {
            this.app.streamReady = true;
            this.app.retryCount = 0;
            long readyTime = SystemClock.uptimeMillis() + a_2.z(0);
            this.app.lastNotifyTime = readyTime;
        } else {
            String reason = "";
            if (responseResult == 2) {
                reason = app.getString(R.string.The_application_license_key_is_not_valid) + ". " +
                        app.getString(R.string.To_continue_usage_please_purchase_and_activate_the_license_key) + ".";
            } else if (responseResult == 3) {
                reason = app.getString(R.string.Failed_on_check_the_license_key) + ".";
            }
            a_2.logDebug("ObvaliaApplication", "reset key");
            SessionConfig config = SettingsStore.getInstance().loadSettings(this.app.getApplicationContext());
            // The stored name is blanked before unbinding, for both the invalid-key and the
            // failed-check reasons.
            config.name = "";
            SettingsStore.getInstance().saveSettings(this.app.getApplicationContext(), config);
            a_2.logDebug("ObvaliaApplication", "send unbind invalid key");
            ObvaliaApplication.sendUnbind(this.app, reason);
        }
    }
}
