/*
 * Handles both the HTTP callbacks and the action taps of the update screen. The mode field decides
 * whether a response belongs to the version check (0) or to the update file download (1 or any
 * other value). The check parses a JSON reply, compares versions and posts a status message to the
 * UI thread, storing the parsed info on the activity when an enabled newer version is found. Taps
 * on action items of type 3 are routed by the activity's state: cancel the running call, finish
 * the screen, open an install session and download into it, or commit that session. The activity's
 * callHandle, updateResult, installSession and outputStream fields carry the shared state between
 * these callbacks.
 */
package app.ui2;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;

import java.io.IOException;
import java.util.List;

import app.messages.ui.BaseItem;
import net.obvalia.wearable.UpdateActivity;
import net.alfacastx.wearos.R;
import net.dortevo.xctool.UpdateInfo;
import net.dortevo.xctool.HttpClientHolder;
import app.util.StatusRunnable;
import app.util.UiRunnable;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import app.check.AppUtils;

public final class UpdateFlowHandler implements Callback, ActionListener {
    /**
     * The mode is fixed per instance, so the check and the download each need their own handler.
     */
    public final int mode;
    public final UpdateActivity activity;

    public UpdateFlowHandler(UpdateActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException exception) {
        switch (mode) {
            case 0:
                android.support.v4.media.session.a_2.logError("UpdateActivity",
                        "result failure " + "IOException " + exception.getMessage());
                activity.runOnUiThread(new UiRunnable(this, call, 9, false));
                break;
            case 1:
            default:
                android.support.v4.media.session.a_2.logError("UpdateActivity",
                        "result failure on download " + "IOException " + exception.getMessage());
                activity.runOnUiThread(new UiRunnable(this, call, 10, false));
                break;
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        switch (mode) {
            case 0:
                // Version check response
                int code = response.code();
                try {
                    android.support.v4.media.session.a_2.logDebug("UpdateActivity", "response code " + code);
                    // A response that is not successful is turned into an exception, so every
                    // failure takes the single catch path below.
                    if (!response.isSuccessful())
                        throw new RuntimeException("not success response code " + code + " network " + response.networkResponse());
                    ResponseBody body = response.body();
                    if (body == null)
                        throw new RuntimeException("no response body");
                    if (body.contentType() == null)
                        throw new RuntimeException("no content type");
                    // The content type must begin with the JSON type: "application/json;
                    // charset=utf-8" passes, while "text/html" throws.
                    if (body.contentType().toString().indexOf("application/json") != 0)
                        throw new RuntimeException("invalid content type");
                    // string() reads the whole body into memory before the response is closed.
                    String content = body.string();
                    UpdateInfo update = AppUtils.parseUpdateInfo(content, activity.getPackageName());
                    int minor = update.minor;
                    int major = update.major;
                    response.close();
                    String message = activity.getString(R.string.Current_application_version_is_actual) + ".";
                    // State 1 goes with the up-to-date message. It becomes 6 only for an enabled
                    // update at a version accepted by isVersionAtLeast, and only then is
                    // updateResult replaced.
                    int state = 1;
                    if (update.enabled && AppUtils.isVersionAtLeast(major, minor)) {
                        android.support.v4.media.session.a_2.logDebug("UpdateActivity",
                                "new version " + major + "." + minor + " is available");
                        state = 6;
                        message = activity.getString(R.string.There_is_new_application_version) + ": "
                                + major + "." + minor + ". "
                                + activity.getString(R.string.Please_try_to_do_update_manually) + ".";
                        activity.updateResult = update;
                    }
                    activity.runOnUiThread(new StatusRunnable(this, state, message, 3));
                    break;
                } catch (RuntimeException | IOException exception) {
                    android.support.v4.media.session.a_2.logError("UpdateActivity",
                            "failed on response " + "IOException " + exception.getMessage());
                    // The response is closed on the failure path as well, so the connection is
                    // released whatever went wrong.
                    response.close();
                    activity.runOnUiThread(new androidx.fragment.app.UiStepRunnable(19, this));
                }
                break;
            case 1:
            default:
                // Update file download response
                int code2 = response.code();
                try {
                    android.support.v4.media.session.a_2.logDebug("UpdateActivity", "download response code " + code2);
                    if (!response.isSuccessful())
                        throw new RuntimeException("not success response code " + code2 + " network " + response.networkResponse());
                    ResponseBody body2 = response.body();
                    if (body2 == null)
                        throw new RuntimeException("no response body");
                    // The whole body is streamed into an UpdateDownloadSink made for this handler
                    // before the install stream is closed.
                    body2.source().readAll(new UpdateDownloadSink(this));
                    // The installer commits only once every stream it opened is closed
                    activity.outputStream.close();
                } catch (RuntimeException | IOException exception) {
                    android.support.v4.media.session.a_2.logError("UpdateActivity",
                            "failed on response " + "IOException " + exception.getMessage());
                    activity.runOnUiThread(new androidx.fragment.app.UiStepRunnable(20, this));
                }
                // Here the response is closed once, after both the success path and the failure
                // path.
                response.close();
                break;
        }
    }

    @Override
    public void onActionSelected(int position, BaseItem actionItem) {
        // Any action item whose type is not 3 is ignored.
        if (actionItem.type != 3)
            return;
        switch (activity.state) {
            case 0:
            case 3:
                // The pending request is cancelled through the shared client and the handle is
                // cleared so no later path reuses it. The cancelled dialog is shown whether or not
                // a call was running.
                Call callHandle = activity.callHandle;
                if (callHandle != null) {
                    android.support.v4.media.session.a_2.logDebug("UpdateActivity", "cancel call");
                    HttpClientHolder.getInstance().cancel(callHandle);
                    activity.callHandle = null;
                }
                activity.showDialog(activity.getString(R.string.The_operation_was_cancelled) + ".", 7);
                break;
            case 1:
            case 6:
            case 7:
            case 8:
                activity.finish();
                break;
            case 2:
                // If the stored update is not enabled, the tap does nothing.
                if (activity.updateResult.enabled) {
                    String originUrl;
                    String method = activity.updateResult.method;
                    String sourceUrl = activity.updateResult.url;
                    android.support.v4.media.session.a_2.logDebug("h", "method " + method);
                    String downloadUrl = "";
                    // The method name is compared without regard to case. An unrecognised method
                    // leaves downloadUrl as an empty string.
                    if (method.equalsIgnoreCase("googledrive")) {
                        // The file id is the fourth path part of a shared link
                        originUrl = sourceUrl;
                        // The scheme is stripped before splitting: with the scheme removed,
                        // "a/b/c/X/y" splits into five parts and paths[3] is "X".
                        if (sourceUrl.startsWith("http://")) {
                            originUrl = sourceUrl.substring(7);
                        } else if (sourceUrl.startsWith("https://")) {
                            originUrl = sourceUrl.substring(8);
                        }
                        String[] paths = originUrl.split("/");
                        String fileId = "";
                        // A link with fewer than four path parts leaves fileId empty.
                        if (paths.length > 3) {
                            fileId = paths[3];
                        }
                        if (fileId.isEmpty()) {
                            android.support.v4.media.session.a_2.logError("h", "empty file id");
                            downloadUrl = "";
                        } else {
                            String query = "id=" + fileId;
                            originUrl = "https://drive.usercontent.google.com/download?" + (query + "&confirm=yes");
                            android.support.v4.media.session.a_2.logDebug("h", "result URL " + originUrl);
                            downloadUrl = originUrl;
                        }
                    } else if (method.equalsIgnoreCase("dropbox")) {
                        // String.replace changes every "dl=0" in the link to "dl=1"; a link
                        // without it is used unchanged.
                        originUrl = sourceUrl.replace("dl=0", "dl=1");
                        downloadUrl = originUrl;
                    } else if (method.equalsIgnoreCase("link")) {
                        originUrl = sourceUrl;
                        android.support.v4.media.session.a_2.logDebug("h", "result URL " + sourceUrl);
                        downloadUrl = originUrl;
                    }
                    android.support.v4.media.session.a_2.logDebug("i", "start install");
                    // The field is cleared first, so the null check below catches a failure at any
                    // step of the session setup.
                    activity.installSession = null;
                    try {
                        PackageInstaller packageInstaller = activity.getPackageManager().getPackageInstaller();
                        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                        params.setAppPackageName(activity.getPackageName());
                        try {
                            // Every session this app already owns is abandoned before a new one is
                            // created. A SecurityException only stops this cleanup and does not
                            // stop the install.
                            List<PackageInstaller.SessionInfo> sessions = packageInstaller.getMySessions();
                            int N = sessions.size();
                            for (int i = 0; i < N; i++) {
                                int sessionId = sessions.get(i).getSessionId();
                                android.support.v4.media.session.a_2.logDebug("i", "abandon session " + sessionId);
                                packageInstaller.abandonSession(sessionId);
                            }
                        } catch (SecurityException ex) {
                            android.support.v4.media.session.a_2.logError("i", "failed on abandon session " + ex.getMessage());
                        }
                        // createSession returns an id, and openSession turns it into the Session
                        // whose stream receives the download.
                        int installerSessionId = packageInstaller.createSession(params);
                        android.support.v4.media.session.a_2.logDebug("i", "open session " + installerSessionId);
                        activity.installSession = packageInstaller.openSession(installerSessionId);
                    } catch (IOException ex) {
                        android.support.v4.media.session.a_2.logError("i", "failed on install pkg start " + ex.getMessage());
                    }
                    if (activity.installSession == null) {
                        activity.showDialog(activity.getString(R.string.Failed_on_update_the_application) + ". "
                                + activity.getString(R.string.Please_try_to_do_update_manually) + ".", 8);
                        return;
                    }
                    try {
                        // The stream is named "package" and starts at offset 0. A length of -1
                        // tells PackageInstaller that the size is not known in advance.
                        activity.outputStream = activity.installSession.openWrite("package", 0L, -1L);
                    } catch (IOException ex) {
                        android.support.v4.media.session.a_2.logError("UpdateActivity", ex.getMessage());
                    }
                    if (activity.outputStream == null) {
                        android.support.v4.media.session.a_2.logError("UpdateActivity", "no out stream");
                        activity.showDialog(activity.getString(R.string.Failed_on_update_the_application) + ". "
                                + activity.getString(R.string.Please_try_to_do_update_manually) + ".", 8);
                        return;
                    }
                    // The returned call is kept in callHandle so that a tap in state 0 or 3 can
                    // cancel it. The progress holder and listener receive the download as it runs.
                    activity.callHandle = HttpClientHolder.getInstance().enqueue(downloadUrl, "", "Mozilla/5.0", activity.downloadListener, activity.progressHolder);
                    // Progress is reset before the dialog is built, so the dialog first reads 0%.
                    activity.downloadProgress = 0L;
                    activity.showDialog(activity.getString(R.string.Downloading_update_file) + ": " + activity.downloadProgress + "%", 3);
                    return;
                }
                return;
            case 4:
                // This step commits the download already written into the session and resets
                // callHandle and updateResult for any later check.
                activity.callHandle = null;
                activity.updateResult = new UpdateInfo();
                PackageInstaller.Session activeInstallSession = activity.installSession;
                android.support.v4.media.session.a_2.logDebug("i", "end install");
                if (activeInstallSession == null) {
                    android.support.v4.media.session.a_2.logError("i", "invalid session");
                    activity.showDialog(activity.getString(R.string.Failed_on_update_the_application) + ". "
                            + activity.getString(R.string.Please_try_to_do_update_manually) + ".", 8);
                } else {
                    try {
                        // The PendingIntent targets this activity with an action and
                        // FLAG_ACTIVITY_REORDER_TO_FRONT, so the installer's result brings a
                        // running instance of the screen forward rather than starting a second
                        // one.
                        IntentSender statusReceiver = PendingIntent.getActivity(activity, 0, new Intent(activity, UpdateActivity.class).setAction(".wearable.UpdateActivity.SESSION_API_PACKAGE_INSTALLED").addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), PendingIntent.FLAG_MUTABLE).getIntentSender();
                        android.support.v4.media.session.a_2.logDebug("i", "commit session");
                        activeInstallSession.commit(statusReceiver);
                    } catch (RuntimeException ex) {
                        android.support.v4.media.session.a_2.logError("i", "failed on install pkg end " + ex.getMessage());
                        // On failure the session is abandoned, so it does not stay open in the
                        // installer.
                        activeInstallSession.abandon();
                        activity.showDialog(activity.getString(R.string.Failed_on_update_the_application) + ". "
                                + activity.getString(R.string.Please_try_to_do_update_manually) + ".", 8);
                        activity.installSession = null;
                        return;
                    }
                }
                // The session is cleared after commit or when it was missing, so a later step
                // never reuses a committed session.
                activity.installSession = null;
        }
    }
}
