/*
 * Wear screen that checks a server for an app update, offers to download and install it, and
 * reports the outcome in a four-row list made of an icon header, a title, a message and a button.
 * onResume starts the HTTP check when the state is idle and hands the response to checkListener,
 * and onPause cancels that request. Every screen change goes through showDialog, which rewrites
 * rows 1 to 3 and records the new state; onResume and onPause then branch on that state. Install
 * results come back from the package installer as a new intent, which onNewIntent handles.
 */
package net.obvalia.wearable;

import app.channel.BitrateFormatter;
import app.check.AppUtils;
import app.messages.ui.IconItem;
import app.messages.ui.ImageUtils;
import app.messages.ui.LabelItem;
import app.messages.ui.SimpleItem;
import app.ui.UiUtils;
import app.ui2.CellAdapter;
import app.ui2.MirrorPermissionActivity;
import app.ui2.UpdateActivityHolder;
import app.ui2.UpdateFlowHandler;

import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Bundle;
import android.support.v4.media.session.a_2;
import android.view.WindowManager;

import okhttp3.Call;

import logging.Log2;

import java.io.OutputStream;
import java.util.ArrayList;

import net.alfacastx.wearos.R;
import net.dortevo.xctool.UpdateInfo;
import net.dortevo.xctool.HttpClientHolder;
import net.dortevo.xiwear.XIWearableRecyclerView;

public class UpdateActivity extends MirrorPermissionActivity {

    static private final String TAG = "UpdateActivity";

    /* Initial state: checking for updates. */
    public static final int STATE_IDLE = 0;

    /******************************************************************************
     * Members
     ******************************************************************************/

    public CellAdapter menuAdapter;

    /**
     * Request started in onResume. onPause cancels it and sets it back to null, so a second pause
     * does not cancel it again.
     */
    public Call callHandle;

    /**
     * Starts empty and may be replaced by the serialized "UPDATE_RESULT" extra in onCreate. It is
     * reset after an aborted install, and onResume reads its enabled flag and version numbers.
     */
    public UpdateInfo updateResult = new UpdateInfo();

    /**
     * Last state passed to showDialog. onResume starts a check only at STATE_IDLE, and onPause
     * moves state 3 back to idle.
     */
    public int state     = STATE_IDLE;

    public long downloadProgress = 0L;

    public PackageInstaller.Session installSession = null;

    public OutputStream outputStream = null;

    /******************************************************************************
     * Listeners
     ******************************************************************************/

    public final UpdateFlowHandler checkListener = new UpdateFlowHandler(this,0);

    public final UpdateFlowHandler downloadListener = new UpdateFlowHandler(this,1);

    public final UpdateActivityHolder progressHolder = new UpdateActivityHolder(this);

    /******************************************************************************
     * Methods
     ******************************************************************************/

    public final void showDialog(String message, int state) {
        // The state is stored before any row changes, so it is recorded even when it matches no
        // case below.
        this.state = state;

        // Stays -1 only for a state that has no case; then no row is touched and nothing is
        // refreshed.
        int button = -1;
        // Every case uses the same layout, with rows 1, 2 and 3 getting a title, the message and a
        // button label. States 0 and 3 show wait text with Cancel, 1, 6 and 7 Information with Ok,
        // 2 Information with Download, 4 the download notice with Update, 5 Congratulations with
        // Ok, and 8 Error with Ok.
        switch (state) {
            case 0:
            case 3:
                // Each replaceItem result goes straight to refreshItem so the changed row is
                // redrawn; the button row is refreshed once, after the switch.
                menuAdapter.refreshItem(menuAdapter.replaceItem(new SimpleItem(getString(R.string.Please_wait)+"...", 1, "")));
                menuAdapter.refreshItem(menuAdapter.replaceItem(new SimpleItem(message, 2, "")));
                button = menuAdapter.replaceItem(new LabelItem(getString(R.string.Cancel), 3));
                break;
            case 1:
                menuAdapter.refreshItem(menuAdapter.replaceItem(new SimpleItem(getString(R.string.Information), 1, "")));
                menuAdapter.refreshItem(menuAdapter.replaceItem(new SimpleItem(message, 2, "")));
                button = menuAdapter.replaceItem(new LabelItem(getString(R.string.Ok), 3));
                break;
            case 2:
                menuAdapter.refreshItem(menuAdapter.replaceItem(new SimpleItem(getString(R.string.Information), 1, "")));
                menuAdapter.refreshItem(menuAdapter.replaceItem(new SimpleItem(message, 2, "")));
                button = menuAdapter.replaceItem(new LabelItem(getString(R.string.Download), 3));
                break;
            case 4:
                menuAdapter.refreshItem(menuAdapter.replaceItem(new SimpleItem(getString(R.string.The_update_file_successfully_downloaded), 1, "")));
                menuAdapter.refreshItem(menuAdapter.replaceItem(new SimpleItem(message, 2, "")));
                button = menuAdapter.replaceItem(new LabelItem(getString(R.string.Update), 3));
                break;
            case 5:
                menuAdapter.refreshItem(menuAdapter.replaceItem(new SimpleItem(getString(R.string.Congratulations), 1, "")));
                menuAdapter.refreshItem(menuAdapter.replaceItem(new SimpleItem(message, 2, "")));
                button = menuAdapter.replaceItem(new LabelItem(getString(R.string.Ok), 3));
                break;
            case 6:
            case 7:
                menuAdapter.refreshItem(menuAdapter.replaceItem(new SimpleItem(getString(R.string.Information), 1, "")));
                menuAdapter.refreshItem(menuAdapter.replaceItem(new SimpleItem(message, 2, "")));
                button = menuAdapter.replaceItem(new LabelItem(getString(R.string.Ok), 3));
                break;
            case 8:
                menuAdapter.refreshItem(menuAdapter.replaceItem(new SimpleItem(getString(R.string.Error), 1, "")));
                menuAdapter.refreshItem(menuAdapter.replaceItem(new SimpleItem(message, 2, "")));
                button = menuAdapter.replaceItem(new LabelItem(getString(R.string.Ok), 3));
                break;
        }

        if(button != -1) {
            menuAdapter.refreshItem(button);
        }
    }

    /******************************************************************************
     * Activity override methods
     ******************************************************************************/

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        a_2.logDebug(TAG, "onCreate");

        setContentView(R.layout.activity_update);
        // Keeps the display on while this window is visible. Otherwise a screen timeout would
        // pause the activity, and onPause would cancel the request.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        /* Extract arguments. */

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();

            a_2.logDebug(TAG, "get extras");

            // getSerializable returns null when the key is absent, and the fallback keeps
            // updateResult non-null for onResume.
            updateResult = (UpdateInfo) extras.getSerializable("UPDATE_RESULT");
            if (updateResult == null) {
                updateResult = new UpdateInfo();
            }
        }

        // Initial menu.
        final ArrayList menuItems = new ArrayList<>();
        // The initial rows use ids 0 to 3, the same ids that showDialog replaces, and they show
        // the STATE_IDLE wait screen.
        menuItems.add(new IconItem(getString(R.string.Update), 0, "icon_update"));
        menuItems.add(new SimpleItem(getString(R.string.Please_wait)+"...", 1, ""));
        menuItems.add(new SimpleItem(getString(R.string.Checking_for_updates)+"...", 2, ""));
        menuItems.add(new LabelItem(getString(R.string.Cancel), 3));

        XIWearableRecyclerView list = findViewById(R.id.update_items);
        // Divider, colour and section data are derived from the same item list that the adapter
        // receives.
        list.setupAdapter(UiUtils.createScrollLayoutManager(this), getDrawable(R.drawable.wear_divider), getColor(R.color.colorMenuItemNormal), ImageUtils.findConsecutiveSections(menuItems));

        // Menu adapter with listener.
        menuAdapter = new CellAdapter(menuItems);
        // The adapter gets its own handler instance, built with 2, separate from the check and
        // download listener fields.
        menuAdapter.listener = new UpdateFlowHandler(this, 2);
        list.setAdapter(menuAdapter);
        list.requestFocus();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only the installer callback action is handled; any other new intent is ignored.
        if (".wearable.UpdateActivity.SESSION_API_PACKAGE_INSTALLED".equals(intent.getAction())) {
            Bundle extras = intent.getExtras();

            if (extras == null) {
                a_2.logError(TAG, "no extras");
                return;
            }

            // getInt returns 0 when the status is absent, and 0 equals STATUS_SUCCESS, so such an
            // intent shows the success screen.
            final int status = extras.getInt(PackageInstaller.EXTRA_STATUS);
            String message = extras.getString(PackageInstaller.EXTRA_STATUS_MESSAGE);
            if (message == null) {
                message = "";
            }

            switch (status) {
                case PackageInstaller.STATUS_PENDING_USER_ACTION:
                    a_2.logDebug(TAG, "wait user action");
                    // The installer needs confirmation, so its own intent is started, and the
                    // final status arrives later in another call here.
                    startActivity((Intent) extras.get(Intent.EXTRA_INTENT));
                    break;
                case PackageInstaller.STATUS_SUCCESS:
                    a_2.logDebug(TAG, "success");
                    showDialog(getString(R.string.Succeeded)+".", 5);
                    break;
                case PackageInstaller.STATUS_FAILURE_ABORTED:
                    a_2.logDebug(TAG, "aborted status " + status + " message " + message);
                    showDialog(getString(R.string.The_operation_was_cancelled)+".", 7);
                    // A fresh default instance replaces the aborted update's data, so onResume
                    // reads the defaults from then on.
                    updateResult = new UpdateInfo();
                    break;
                case PackageInstaller.STATUS_FAILURE:
                case PackageInstaller.STATUS_FAILURE_BLOCKED:
                case PackageInstaller.STATUS_FAILURE_CONFLICT:
                case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
                case PackageInstaller.STATUS_FAILURE_INVALID:
                case PackageInstaller.STATUS_FAILURE_STORAGE:
                    a_2.logDebug(TAG, "status " + status + " message " + message);
                    // The error text carries the numeric status and the installer's message, which
                    // is empty when none was given.
                    showDialog(getString(R.string.Failed_on_update_the_application)+". "+getString(R.string.Details)+": "+getString(R.string.Status)+" "+status+". "+getString(R.string.Information)+": "+message+".", 8);
                    break;
                // Unknown codes get the same error screen as the known failures but a separate log
                // line.
                default:
                    a_2.logDebug(TAG, "unrecognized status " + status + " message " + message);
                    showDialog(getString(R.string.Failed_on_update_the_application)+". "+getString(R.string.Details)+": "+getString(R.string.Status)+" "+status+". "+getString(R.string.Information)+": "+message+".", 8);
                    break;
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        a_2.logDebug(TAG, "onPause");

        if (callHandle != null) {
            a_2.logDebug(TAG, "cancel call");
            // Cancellation goes through the shared client holder that returned the call from
            // enqueue.
            HttpClientHolder.getInstance().cancel(callHandle);
            callHandle = null;
        }

        // A pause during state 3 drops back to the idle wait screen. Because the call was just
        // cancelled, onResume then starts a fresh check.
        if (state == 3) {
            // Wait new update check result.
            showDialog(getString(R.string.Checking_for_updates) + "...", STATE_IDLE);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        a_2.logDebug(TAG, "onResume");

        // A server version that passes isVersionAtLeast takes priority: state 6 shows a
        // manual-update notice, and no new check is made.
        if (updateResult.enabled && AppUtils.isVersionAtLeast(updateResult.major, updateResult.minor)) {
            showDialog(getString(R.string.There_is_new_application_version)+": "+
                    updateResult.major +
                    "." +
                    updateResult.minor +
                    ". "+getString(R.string.Please_try_to_do_update_manually)+".", 6);
        } else if (state == STATE_IDLE) {
            a_2.logDebug(TAG, "check update");

            // Request update info.
            String url = "https://updates.example";
            // The update.server system property, when set, overrides the default base URL.
            url = System.getProperty("update.server", url);
            String endpoint = "update.json";
            // The handle is kept so onPause can cancel it; the response goes to checkListener.
            callHandle = HttpClientHolder.getInstance().enqueue(url, endpoint, new BitrateFormatter().getUserAgent(this), checkListener, null);
        } else {
            // Any other state keeps its current screen; only the state is logged.
            Log2.logBuilder(new StringBuilder("already have check update result state "), state, TAG);
        }
    }
}
