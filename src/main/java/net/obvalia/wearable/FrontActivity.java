/*
 * Runs the launch screen of the wearable app: it installs a splash screen, does one-time session
 * setup on the application object, and shows a session list under a status image. onCreate fills
 * the shared SessionState singleton and saves merged settings only while the application state is
 * still 0, then builds the views, list and adapter. onResume loads the current sessions from
 * XCCenterNotify, registers a local broadcast receiver, draws the node state through showState and
 * starts a repeating NotifyTimerTask. onPause removes that receiver and timer, so the two methods
 * must stay paired. updateTimeout is kept across activity recreation in the saved instance state
 * bundle.
 */
package net.obvalia.wearable;

import actions.MenuClickListener;
import app.host.SessionHost;
import app.ui2.MirrorPermissionActivity;
import app.ui2.SessionAdapter;
import app.ui2.SpinAnimationListener;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import common.SessionComparator;
import common.TransportTypes;
import app.check.AppUtils;
import layout.ContentPreDrawListener;
import app.channel.NotifyReceiver;
import app.channel.SessionConfig;
import app.channel.SettingsStore;
import splash.SplashScreenImpl;
import splash.SplashScreenApi31;
import app.ui.UiUtils;
import app.messages.ui.AlertNotifier;
import app.messages.ui.ImageUtils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.session.a_2;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.wear.widget.WearableLinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;

import net.obvalia.ObvaliaApplication;
import okhttp3.Call;
import net.alfacastx.wearos.R;
import net.dortevo.xctool.SessionState;
import net.dortevo.xctool.LatencyOption;
import net.dortevo.xctool.ModeHolder;
import net.dortevo.xctool.NotifyTimerTask;
import net.dortevo.xctool.ResolutionLevel;
import net.dortevo.xctool.ToolApplication;
import net.dortevo.xctool.VirtualDeviceIds;
import net.dortevo.xctool.XCCastMethod;
import net.dortevo.xctool.XCCenterAction;
import net.dortevo.xctool.XCCenterNotify;
import net.dortevo.xctool.XCDirection;
import net.dortevo.xctool.XCSize;
import net.dortevo.xctool.XCXID;
import net.dortevo.ximobile.XIImageButton;

public class FrontActivity extends MirrorPermissionActivity {
    private static final String TAG = "FrontActivity";
    private static final String APP_TAG = "ObvaliaApplication";
    /**
     * Delay in milliseconds before the first run of the update task scheduled in onResume.
     */
    private static final int SPLASH_TIME = 10000;
    /**
     * Added to SystemClock.uptimeMillis() to set deadline in onCreate and again in each onResume,
     * so the deadline falls 30 seconds after the latest of the two.
     */
    private static final int SPLASH_DELAY = 30000;
    /**
     * Repeat period in milliseconds of the update task; with SPLASH_TIME the task first runs at 10
     * s and then every 100 s.
     */
    private static final int UPDATE_PERIOD = 100000;
    /**
     * Public request code; onActivityResult acts on a result only when it carries this code.
     */
    public static final int OPTIONS_REQUEST = 10000;
    /**
     * Request code for the notification permission request; onRequestPermissionsResult restarts
     * the service only for this code.
     */
    private static final int PERMISSIONS_REQUEST = 5000;
    public final static int defaultState = 0;

    // properties
    public int spinTurns = defaultState;
    public boolean spinSpeedingUp = true;
    public boolean spinning = false;
    public int pollCount = 0;
    /**
     * Uptime-based time in milliseconds, not wall-clock time; uptimeMillis does not advance during
     * deep sleep.
     */
    public long deadline = 0;
    public long lastTime = 0;
    public boolean flag = true;

    // timer
    public Timer updateTimer;

    // task
    public NotifyTimerTask updateTask;
    /**
     * Written into and read back from the instance state bundle under "UPDATE_TIMEOUT", so it
     * survives recreation of the activity.
     */
    public long updateTimeout = 0;
    public Call pendingRequest;

    // views
    public ImageView statusImage;
    public XIImageButton menuButton;
    public WearableRecyclerView list;
    /**
     * Same adapter set on list in onCreate; onResume swaps in its session list and showState
     * refreshes it.
     */
    public SessionAdapter listAdapter;
    /**
     * Non-null only between onResume and onPause, which null it after unregistering so no second
     * unregister happens.
     */
    public NotifyReceiver notifyReceiver = null;

    // operations
    public final SplashScreenImpl helper = new SplashScreenImpl(this);

    /**
     * Renders a text bitmap for node states 0 to 3 into statusImage; for any other value the
     * switch matches no case, so the image and the spinning flag keep their earlier values, and if
     * spinning was already true the animation is started again.
     */
    public final void showState(int value) {
        // display size
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        XCSize max = AppUtils.getDisplaySize(display);
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        boolean round = config.isScreenRound();
        // A zero width or height from the display query falls back to a 512 by 512 bitmap, so
        // createTextBitmap never gets an empty size.
        if (max.width == 0 || max.height == 0) {
            max.width = 512;
            max.height = 512;
        }

        // dispatch state
        switch (value) {
            case 0: {
                spinning = false;
                Bitmap bitmap = ImageUtils.createTextBitmap(max, getString(R.string.Initializing) + "...",
                        getColor(android.R.color.transparent), getColor(android.R.color.white), round);
                statusImage.setImageBitmap(bitmap);
                break;
            }
            case 1: {
                spinning = false;
                Bitmap bitmap = ImageUtils.createTextBitmap(max, getString(R.string.Please_wait) + "...",
                        getColor(android.R.color.transparent), getColor(android.R.color.white), round);
                statusImage.setImageBitmap(bitmap);
                break;
            }
            case 2: {
                spinning = false;
                Bitmap bitmap = ImageUtils.createTextBitmap(max, getString(R.string.No_connection),
                        getColor(android.R.color.transparent), getColor(android.R.color.white), round);
                statusImage.setImageBitmap(bitmap);
                break;
            }
            // Discovery is the only state that sets spinning to true and forces a refresh of the
            // session list.
            case 3: {
                spinning = true;
                Bitmap bitmap = ImageUtils.createTextBitmap(max, getString(R.string.Discovery) + "...",
                        getColor(android.R.color.transparent), getColor(android.R.color.white), round);
                statusImage.setImageBitmap(bitmap);
                listAdapter.refresh(true);
                break;
            }
        }

        // start animation
        if (spinning) {
            // Clearing first keeps repeated calls from starting a second animation over one still
            // running on the button.
            menuButton.clearAnimation();
            // Turns the button a full 0 to 360 degrees about its own center, with both pivots set
            // to 0.5 relative to the view's size.
            RotateAnimation spinAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            SpinAnimationListener listener = new SpinAnimationListener(this, spinAnimation, 0);
            spinAnimation.setRepeatCount(Animation.INFINITE);
            spinAnimation.setFillAfter(true);
            // Each turn lasts 1000 ms and repeats with no end, easing in and out on every turn,
            // until something clears the button's animation.
            spinAnimation.setDuration(1000);
            spinAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            spinAnimation.setAnimationListener(listener);
            a_2.logDebug(TAG, "start animation");
            menuButton.startAnimation(spinAnimation);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent or any result other than RESULT_OK is ignored, as is a bundle with no
        // extras.
        if (data != null && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                if (requestCode == OPTIONS_REQUEST) {
                    // Only the options screen can close this activity, by returning the boolean
                    // extra OPTIONS_QUIT set to true; a missing extra reads as false.
                    if (extras.getBoolean("OPTIONS_QUIT", false)) {
                        a_2.logDebug(TAG, "quit");
                        finish();
                    }
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        SplashScreenImpl delegate;
        // Android 12 (API 31, S) and later get the SplashScreenApi31 delegate; older versions use
        // the base SplashScreenImpl.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            delegate = new SplashScreenApi31(this);
        } else {
            delegate = new SplashScreenImpl(this);
        }
        // The splash delegate is installed before super.onCreate and before setContentView is
        // called.
        delegate.install();
        super.onCreate(savedInstanceState);

        // init state
        pollCount = 0;
        deadline = SystemClock.uptimeMillis() + SPLASH_DELAY;

        // set layout
        setContentView(R.layout.activity_front);

        // get application
        ObvaliaApplication application = (ObvaliaApplication)getApplicationContext();

        // intialize application
        a_2.logDebug(TAG, "initialize app");
        // state lives on the application object, so this setup runs once per process. A
        // recreated activity skips it and the service is not started again.
        if (application.state > 0) {
            a_2.logDebug(APP_TAG, "already initialized");
            a_2.logDebug(TAG, "app already initialized");
        } else {
            a_2.logDebug(APP_TAG, "configure");
            String deviceName = AppUtils.getDeviceName();
            a_2.logDebug(APP_TAG, "configure with name " + deviceName);

            // load settings
            SettingsStore settingsStore = SettingsStore.getInstance();
            // Loaded settings supply the audio device, decoder, delay, bitrate policy and
            // resolution that are copied into SessionState below.
            SessionConfig config = settingsStore.loadSettings(application);

            // configure
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                SessionState.getInstance().useAudioPts = true;
            }
            SessionState.getInstance().audioStreamerId = new XCXID(config.audioDevice);
            SessionState.getInstance().videoStreamerId = new XCXID(VirtualDeviceIds.streamerDisplay);
            SessionState.getInstance().enableAudioViewer = true;
            SessionState.getInstance().enableVideoViewer = true;
            SessionState.getInstance().audioPermissionState = 0;
            SessionState.getInstance().videoPermissionState = 2;
            SessionState.getInstance().viewerVideoDecoder = config.videoDecoder;
            SessionState.getInstance().codecProfile = 2;
            SessionState.getInstance().delayPreview = config.playbackDelay;
            SessionState.getInstance().bitratePolicy = config.bitratePolicy;
            SessionState.getInstance().bitrateMethod = 1;
            SessionState.getInstance().resolution = config.resolutionProfile;
            // Sets runtime to 2 only when ToolApplication reports a watch; otherwise runtime keeps
            // whatever value it had.
            if (ToolApplication.isWatch(application)) {
                SessionState.getInstance().runtime = 2;
            }

            // copy back to config
            config.bitratePolicy = new ModeHolder(SessionState.getInstance().bitratePolicy);
            config.playbackDelay = new LatencyOption(SessionState.getInstance().delayPreview);
            config.resolutionProfile = new ResolutionLevel(SessionState.getInstance().resolution);

            // set device name
            if (config.userName.isEmpty()) {
                config.userName.setFromString(deviceName);
            }

            // save config
            settingsStore.saveSettings(application, config);

            // set stats
            SessionState.getInstance().audioProviderPipe = 1;
            SessionState.getInstance().audioConsumerPipe = 6;
            SessionState.getInstance().videoProviderPipe = 1;
            SessionState.getInstance().videoConsumerPipe = 2;
            SessionState.getInstance().audioProviderProcess = 1;
            SessionState.getInstance().audioConsumerProcess = 1;
            SessionState.getInstance().videoProviderProcess = 13;
            SessionState.getInstance().videoConsumerProcess = 2;
            SessionState.getInstance().audioProviderProcessSecondary = 1;
            SessionState.getInstance().audioConsumerProcessSecondary = 1;
            SessionState.getInstance().videoProviderProcessSecondary = 2;
            SessionState.getInstance().videoConsumerProcessSecondary = 2;

            // add initial items
            SessionState.getInstance().audioFeatures.add(new Pair<>(1, 12));
            SessionState.getInstance().videoFeatures.add(new Pair<>(1, 104));
            SessionState.getInstance().videoFeatures.add(new Pair<>(13, 120));
            SessionState.getInstance().videoFeatures.add(new Pair<>(2, 126));

            // version code
            SessionState.getInstance().sourceFourCC = 0x41424752;
            SessionState.getInstance().destinationFourCC = 0x41424752;

            // The base mode is 23; from Android 11 (API 30, R) the 0x20 bit is set as well, giving
            // 23 | 32 = 55.
            SessionState.getInstance().networkMode = 23;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                SessionState.getInstance().networkMode |= 0x20;
            }

            SessionState.getInstance().discoveryPort = 0xEAF5;
            SessionState.getInstance().features = 10;
            SessionState.getInstance().streamerVideoMedium = 4;
            SessionState.getInstance().streamerAudioMedium = 4;
            SessionState.getInstance().viewerVideoMedium = 4;
            SessionState.getInstance().viewerAudioMedium = 4;
            SessionState.getInstance().streamerDirection = new XCDirection(2);
            SessionState.getInstance().viewerDirection = new XCDirection(1);
            SessionState.getInstance().binderDirection = new XCDirection(3);
            // A new random node session id is drawn only on this first-time setup path, so it
            // stays the same for the rest of the process.
            SessionState.getInstance().nodeSessionId = new XCXID().setFromRandom();
            SessionState.getInstance().systemId = new XCXID().setFromString("obvalia.system");
            SessionState.getInstance().userId = new XCXID(config.userName);

            // configure events
            new XCCastMethod(1, 1, 0);
            XCCastMethod preferredMethod = new XCCastMethod(0, 2, 1);
            XCCastMethod directMethod = new XCCastMethod(1, 2, 0);

            // check preffered method
            if (SessionState.getInstance().connectorRequest.isSet()) {
                int transportType = TransportTypes.fromName((String) SessionState.getInstance().connectorRequest.name);
                int interfaceType = SessionState.getInstance().connectorRequest.type;
                preferredMethod = new XCCastMethod(transportType, interfaceType, 1);
            }
            // Cleared before adding, so the list holds exactly two entries, the direct method
            // first and then the preferred one.
            SessionState.getInstance().castMethods.clear();
            SessionState.getInstance().castMethods.add(directMethod);
            SessionState.getInstance().castMethods.add(preferredMethod);

            // configure notify center
            XCCenterNotify.getInstance();
            XCCenterAction.getInstance();

            // set state
            a_2.logDebug(APP_TAG, "set initialized state");
            // state is set before the service starts, so the guard above is already closed
            // when startNetstreamService runs.
            application.state = 1;

            // init service
            a_2.logDebug(APP_TAG, "initialize");
            application.startNetstreamService();
            a_2.logDebug(APP_TAG, "initialize done");
            a_2.logDebug(TAG, "app successfully initialized");
        }

        // request permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            a_2.logDebug(TAG, "post notifications permissions");
            try {
                int permission = UiUtils.checkPermissionState(this, Manifest.permission.POST_NOTIFICATIONS);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    a_2.logDebug(TAG, "request post notifications permissions");
                    String[] requestPermissions = new String[]{Manifest.permission.POST_NOTIFICATIONS};
                    UiUtils.requestPermissionsFiltered(this, requestPermissions, PERMISSIONS_REQUEST);
                }
            } catch (Exception ex) {
                a_2.logError(TAG, "failed on request permissions " + ex.getLocalizedMessage());
            }
        }

        // get buttons
        statusImage = findViewById(R.id.front_status);
        menuButton = findViewById(R.id.front_menu);
        list = findViewById(R.id.front_list);

        // click event
        menuButton.setOnClickListener(new MenuClickListener(3, this));

        // set list options
        list.setHasFixedSize(true);
        list.setEdgeItemsCenteringEnabled(true);

        // set layout manager
        WearableLinearLayoutManager manager = new WearableLinearLayoutManager(this);
        list.setLayoutManager(manager);

        // set adapter
        Display list_display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        XCSize list_size = AppUtils.getDisplaySize(list_display);
        // Each list item is given the full display width.
        int itemWidth = list_size.width;
        SessionHost adapterHost = new SessionHost(this);
        SessionAdapter adapter = new SessionAdapter();
        // The session list starts empty here; onResume replaces it with the sessions from
        // XCCenterNotify and sorts it with this comparator.
        adapter.sessions = new ArrayList<>();
        adapter.comparator = new SessionComparator(1);
        adapter.host = adapterHost;
        adapter.itemWidth = itemWidth;
        listAdapter = adapter;
        list.setAdapter(adapter);
        list.requestFocus();

        // add bottom margin
        Resources list_resources = getResources();
        Configuration list_config = list_resources.getConfiguration();
        // Only a non-round screen gets a bottom margin of 20 percent of the display height, for
        // example 0.20 × 450 = 90 px; round screens keep the layout's margin.
        if (!list_config.isScreenRound()) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)list.getLayoutParams();
            params.bottomMargin = (int)(list_size.height * 0.20f);
        }

        // init state
        if (XCCenterNotify.getInstance().getNodeState() != 0) {
            listAdapter.refresh(true);
        }

        // cancel notification
        AlertNotifier.getInstance().cancelAll(this);

        // configure preDraw
        final View rootView = findViewById(android.R.id.content);
        ViewTreeObserver vto = rootView.getViewTreeObserver();
        // The listener is added to the root content view and is called before each draw of that
        // view tree.
        vto.addOnPreDrawListener(new ContentPreDrawListener(this, 2));

        // show alert
        SettingsStore store = SettingsStore.getInstance();
        // The info dialog appears only when the static loadFailed flag is set; resetting it
        // afterward stops it from showing again on a later onCreate in the same process.
        if (SettingsStore.loadFailed) {
            StringBuilder message = new StringBuilder();
            message.append(getString(R.string.This_is_trial_application_version)).append(".\n");
            message.append(getString(R.string.Please_test_the_application_before_purchase_full_version)).append(".\n");
            message.append("\u2022 ").append(getString(R.string.Maximum_number_of_session_attempts)).append(": 50.\n");
            message.append("\u2022 ").append(getString(R.string.Maximum_broadcast_time_per_one_session)).append(": 5 ").append(getString(R.string.minute_s)).append(".");
            Dialog dialog = (Dialog) UiUtils.createInfoDialog(this, getString(R.string.Information), message.toString()).dialog;
            dialog.show();
            SettingsStore.loadFailed = false;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        a_2.logDebug(TAG, "onPause");

        // stop update timer
        a_2.logDebug(TAG, "update enabled");
        // Mirrors onResume in reverse: the task and the timer are cancelled and nulled so no
        // update runs while the activity is paused.
        if (updateTask != null) {
            a_2.logDebug(TAG, "cancel update timer task");
            updateTask.cancel();
            updateTask = null;
        }
        if (updateTimer != null) {
            a_2.logDebug(TAG, "cancel update timer");
            updateTimer.cancel();
            // purge drops cancelled tasks from the timer's queue after cancel.
            updateTimer.purge();
            updateTimer = null;
        }

        // remove receiver
        if (notifyReceiver != null) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
            manager.unregisterReceiver(notifyReceiver);
            notifyReceiver = null;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST) {
            // Only the first grant result is checked; an empty result array, as when the request
            // is interrupted, leaves the service untouched.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                a_2.logDebug(TAG, "restart network service");
                ObvaliaApplication application = (ObvaliaApplication)getApplicationContext();
                a_2.logDebug(APP_TAG, "restartNetstreamService stop");
                // The service is stopped and then started again, so it runs once the permission
                // has been granted.
                application.stopNetstreamService();
                a_2.logDebug(APP_TAG, "restartNetstreamService start");
                application.startNetstreamService();
                a_2.logDebug(APP_TAG, "restartNetstreamService success");
            }
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        // Bundle.getLong returns 0 when the key is absent.
        updateTimeout = savedInstanceState.getLong("UPDATE_TIMEOUT");
        a_2.logDebug(TAG, "restore update timeout " + updateTimeout);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Moves the deadline 30 seconds past this resume, so every return to the screen sets a new
        // one.
        deadline = SystemClock.uptimeMillis() + SPLASH_DELAY;

        // restore state
        SessionAdapter adapter = listAdapter;
        // The session list is taken from XCCenterNotify and sorted with the adapter's comparator
        // before notifying the list of the change.
        adapter.sessions = XCCenterNotify.getInstance().getSessions();
        Collections.sort(adapter.sessions, adapter.comparator);
        adapter.notifyDataSetChanged();
        a_2.logDebug(TAG, "onResume");

        // install local receiver
        notifyReceiver = new NotifyReceiver(this,1);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.registerReceiver(notifyReceiver, new IntentFilter("net.local.notify.center"));

        // refresh state
        int current_state = XCCenterNotify.getInstance().getNodeState();
        // Draws the status image for the node state current at resume time, so the screen matches
        // the state even if broadcasts came while paused.
        showState(current_state);

        // connect peer
        ObvaliaApplication application = (ObvaliaApplication)getApplicationContext();
        application.acceptIncomingConnection(this);

        // start update timer
        a_2.logDebug(TAG, "update enabled");
        // Any task or timer still present is cancelled before new ones are made, so at most one
        // update timer runs at a time.
        if (updateTask != null) {
            a_2.logDebug(TAG, "cancel update timer task");
            updateTask.cancel();
            updateTask = null;
        }
        if (updateTimer != null) {
            a_2.logDebug(TAG, "cancel update timer");
            updateTimer.cancel();
            updateTimer.purge();
            updateTimer = null;
        }
        updateTimer = new Timer();
        updateTask = new NotifyTimerTask(1,this);
        a_2.logDebug(TAG, "update timeout " + UPDATE_PERIOD);
        // java.util.Timer runs the task on its own background thread, first after 10000 ms and
        // then every 100000 ms, measured from the end of each run.
        updateTimer.schedule(updateTask, SPLASH_TIME, UPDATE_PERIOD);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Stored under the same "UPDATE_TIMEOUT" key that onRestoreInstanceState reads.
        outState.putLong("UPDATE_TIMEOUT", updateTimeout);
        a_2.logDebug(TAG, "saved update timeout " + updateTimeout);
        super.onSaveInstanceState(outState);
    }
}
