/*
 * Shows one session's video on a surface view, with a ring of menu buttons, a
 * brightness/contrast/saturation/hue toolbar with slider, and a scrolling info list of session
 * details. onCreate reads channel and session ids from the intent extras, builds the views and
 * lays the buttons out on circles; if any piece is missing it shows only an error dialog and
 * stops. The channel is bound in surfaceChanged once the surface exists. It is unbound in
 * surfaceDestroyed, onStop and on a back press that finds nothing left to close, and channelBound
 * keeps the bind to once per surface. updateAspectRatioAndZoom fits the picture in one of two
 * ways, picked from modeFlags: it either sends scale factors to the engine or resizes the surface
 * cover view. updateUI switches the connecting overlay according to state.
 */
package net.obvalia.wearable;

import app.messages.ui.BaseItem;
import app.messages.ui.IconItem;
import app.messages.ui.ImageSource;
import app.messages.ui.ImageUtils;
import app.messages.ui.LabelItem;
import app.messages.ui.PlainItem;
import app.check.AppUtils;
import app.channel.NotifyReceiver;
import app.channel.SessionConfig;
import app.ui.UiUtils;
import app.ui2.CellAdapter;
import app.ui2.VideoBackInvokeListener;
import app.ui2.VideoCallbacks;
import app.ui2.VideoControlClickListener;
import app.ui2.VideoDialogActionHandler;
import app.ui2.VideoLayoutRunnable;
import app.ui2.VideoToolbarClickListener;
import app.ui2.SpinAnimationListener;
import app.ui2.WindowInsetsMarginListener;
import logging.Log2;
import support.ViewTouchListener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.a_2;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.emoji2.text.IconDialog;
import androidx.wear.widget.WearableRecyclerView;

import com.google.android.material.slider.Slider;


import java.util.ArrayList;
import java.util.List;


import net.alfacastx.wearos.R;
import net.dortevo.GStreamerSurfaceView;
import net.dortevo.xctool.XCCenterAction;
import net.dortevo.xctool.XCCenterNotify;
import net.dortevo.xctool.XCFraction;
import net.dortevo.xctool.XCSize;
import net.dortevo.xctool.XCValue;
import net.dortevo.xctool.XCXID;
import net.dortevo.xctool.DeviceInfo;
import net.dortevo.ximobile.XIImageButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Implements SurfaceHolder.Callback itself, so the three surface methods below only run between
 * onStart, which adds this as callback, and onStop, which removes it. The public fields are
 * reachable by the listener objects that onCreate constructs with this.
 */
public class VideoActivity extends Activity implements SurfaceHolder.Callback {
    /**
     * Zero, the start value of the mode and state fields and the success code checked at the end
     * of the extras validation in onCreate.
     */
    public static final int DEFAULT_VALUE = 0;
    public ConstraintLayout rootLayout;
    public ConstraintLayout surfaceCover;
    public ConstraintLayout menuBar;
    public ConstraintLayout bcshBar;
    public ConstraintLayout sliderBar;
    public ConstraintLayout messageBar;
    public TextView messageText;
    public Slider slider;
    public SurfaceHolder surfaceHolder;
    public ImageView backgroundView;
    public ImageView connectionProgress;
    public GStreamerSurfaceView surfaceView;
    /**
     * Uptime in milliseconds, with 0 meaning unset; onCreate sets it to 300000 ms, five minutes,
     * past the current uptime when it is still 0.
     */
    public long autoHideAt = 0;
    public Dialog dialog = null;
    public XCXID channelId;
    public XCXID sessionId;
    public ImageView avatarView;
    public WearableRecyclerView infoList;
    public CellAdapter adapter;
    public XIImageButton infoButton;
    public XIImageButton controlButton;
    public XIImageButton aspectButton;
    public XIImageButton zoomButton;
    public XIImageButton lockButton;
    public XIImageButton unlockButton;
    public XIImageButton brightnessButton;
    public XIImageButton contrastButton;
    public XIImageButton saturationButton;
    public XIImageButton hueButton;
    public XIImageButton bcshDecButton;
    public XIImageButton bcshIncButton;
    public XIImageButton resetButton;
    /**
     * Values 2 and 4 make scale mode rotate the video resolution and swap the x and y scale
     * factors before they are sent.
     */
    public int rotationMode = DEFAULT_VALUE;
    public int lastMode = DEFAULT_VALUE;
    /**
     * The engine's video interfaces, as a video stream start reports them: bit 1 BCSH, bit 2
     * scale mode, bit 4 reform mode (zoom and aspect). Bit 8 allows forced aspect ratio in
     * reform mode.
     */
    public int modeFlags = 0;
    public boolean pendingUpdate = false;
    public boolean hasOverlay = false;
    public boolean stopAnimation = false;
    public boolean controlsVisible = true;
    public int pendingState = DEFAULT_VALUE;
    /**
     * Last state passed to updateUI; state 2 hides the connecting visuals, while states 0, 3 and 4
     * restart the spinner.
     */
    public int state = DEFAULT_VALUE;
    public int lastState = DEFAULT_VALUE;
    public String label;
    /**
     * True from the bind in surfaceChanged until the next unbind in surfaceDestroyed or onStop;
     * while true, further surfaceChanged calls do nothing.
     */
    public boolean channelBound;
    public boolean locked;
    /**
     * Turned into a factor by AppUtils.getScaleFactor; as the code below reads that factor, 0
     * means no scale, a positive value a percentage, -1 crop, -2 horizontal fit and -3 vertical
     * fit.
     */
    public int scaleMode;
    /**
     * 0 is labelled Default and 1 Stretch; other values show a numerator:denominator ratio, and in
     * reform mode values 2 to 9 size the cover from a ratio.
     */
    public int aspectMode;
    /**
     * Sizing in onCreate and onConfigurationChanged runs only while isValid() reports this size as
     * valid.
     */
    public XCSize videoSize = new XCSize();
    public VideoBackInvokeListener backInvokeCallback = null;
    public NotifyReceiver notifyReceiver = null;
    /**
     * Posted on messageBar one second after a message is shown; any earlier pending post is
     * removed first.
     */
    public final VideoLayoutRunnable layoutRunnable = new VideoLayoutRunnable(this, 0);
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The BCSH value the slider and the -/+ buttons change: 0 brightness, 1 contrast, 2
     * saturation, 3 hue.
     */
    public int bcshMode = 0;
    public int audioInterfaces = 0;
    public boolean initialResizeStarted = false;
    public boolean bcshResizeStarted = false;

    /**
     * Brightness, contrast and saturation share the bounds 0 and 100, while hue gets -50 and 50. A
     * null settings field throws on intValue().
     */
    public static void applySessionSettings(VideoActivity context, SessionConfig settings) {
        // The four setters run one after another on the XCCenterAction singleton, so a null hue
        // still leaves brightness, contrast and saturation applied before the exception.
        XCCenterAction.getInstance().mediaSetBrightness(new XCValue(1L, 0L, 100L, settings.brightness.intValue()));
        XCCenterAction.getInstance().mediaSetContrast(new XCValue(1L, 0L, 100L, settings.contrast.intValue()));
        XCCenterAction.getInstance().mediaSetSaturation(new XCValue(1L, 0L, 100L, settings.saturation.intValue()));
        XCCenterAction.getInstance().mediaSetHue(new XCValue(1L, -50L, 50L, settings.hue.intValue()));
    }

    /**
     * Builds the whole screen once: validates the extras, looks up views, fills the info list,
     * wires the listeners, places the buttons on circles and hides every bar until a tap. The
     * error path returns before any view field is set.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getOnBackInvokedDispatcher exists only from API 33. Older versions reach onBackPressed
        // instead. onStart registers the callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            backInvokeCallback = new VideoBackInvokeListener(this);
        }

        // Set here so each new instance starts unlocked, unbound and with scale and aspect mode 0,
        // even when the error path returns early.
        this.label = "";
        this.channelBound = false;
        this.locked = false;
        this.scaleMode = 0;
        this.aspectMode = 0;

        a_2.logDebug("VideoActivity","onCreate");

        setContentView(R.layout.activity_video);

        // The flag lasts for the window's lifetime, so the screen stays on while connecting as
        // well as during playback.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DeviceInfo session = null;
        // Set to 1 at the first missing piece: intent, extras, either id, or a session that
        // XCCenterNotify knows. The code below needs a non-null session.
        int code = DEFAULT_VALUE;
        Intent intent = this.getIntent();
        if (intent == null) {
            a_2.logError("VideoActivity","no extras");
            code = 1;
        } else {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                a_2.logError("VideoActivity","no extras");
                code = 1;
            } else {
                channelId = (XCXID) extras.getSerializable("CHANNELID");
                sessionId = (XCXID) extras.getSerializable("SESSIONID");
                if (channelId == null || sessionId == null){
                    a_2.logError("VideoActivity","no session id / channel id");
                    code = 1;
                } else {
                    session = XCCenterNotify.getInstance().getSession(sessionId);
                    if (session == null){
                        a_2.logError("VideoActivity","no session");
                        code = 1;
                    }
                }
            }
        }

        // On failure only the error dialog is shown, with its positive action built with code 1;
        // every view field stays null, which is why onStart checks surfaceHolder before using it.
        if (code != DEFAULT_VALUE) {
            a_2.logError("VideoActivity","no extra");
            IconDialog dialogHolder = UiUtils.createErrorDialog(this,
                    this.getString(R.string.Error),
                    this.getString(R.string.Failed_on_create_activity) + ".");
            dialogHolder.positiveAction = new VideoDialogActionHandler(this, 1);
            Dialog errorDialog = dialogHolder.dialog;
            errorDialog.show();
            return;
        }

        connectionProgress = this.findViewById(R.id.video_connection_progress);
        avatarView = this.findViewById(R.id.video_avatar);
        backgroundView = this.findViewById(R.id.video_background);
        menuBar = this.findViewById(R.id.video_menu_bar);
        bcshBar = this.findViewById(R.id.video_bcsh_bar);
        sliderBar = this.findViewById(R.id.video_slider_bar);
        messageBar = this.findViewById(R.id.video_message_bar);
        messageText = this.findViewById(R.id.video_message);
        slider = this.findViewById(R.id.video_bcsh_slider);
        bcshDecButton = this.findViewById(R.id.video_bcsh_dec);
        bcshIncButton = this.findViewById(R.id.video_bcsh_inc);
        a_2.logDebug("VideoActivity","rotateUI setAspectRatio");
        if (videoSize.isValid()) this.updateAspectRatioAndZoom(false, false,false);
        rootLayout = this.findViewById(R.id.video_root);
        surfaceCover = this.findViewById(R.id.video_surface_cover);
        surfaceView = this.findViewById(R.id.video_surface);
        infoList = this.findViewById(R.id.video_info_items);

        surfaceView.setBackgroundColor(Color.TRANSPARENT);
        surfaceHolder = surfaceView.getHolder();

        // State 0 makes the progress view, avatar and background visible and starts the spinner.
        this.updateUI(0);

        infoList.setHasFixedSize(true);
        infoList.setEdgeItemsCenteringEnabled(true);
        infoList.setLayoutManager(UiUtils.createScrollLayoutManager(this));
        // Rows carry ids 0 to 7: the avatar icon at 0, the user name at 1, five rows from 2 to 6
        // showing N/A, and Cancel at 7.
        ArrayList<BaseItem> items = new ArrayList<>();
        PlainItem pItem;
        BaseItem item = new IconItem("", 0, "");
        Bitmap bitmap = ImageUtils.loadUserImage(session);
        // The bitmap is rounded and then encoded to PNG bytes for the list; with no bitmap the
        // icon row keeps no image until updateAvatar supplies one.
        if (bitmap != null) {
            bitmap = ImageUtils.toRoundedBitmap(bitmap);
            byte[] data = ImageUtils.toPngBytes(bitmap);
            item.image = new ImageSource(data);
        }
        items.add(item);
        pItem = new PlainItem(this.getString(R.string.User),1, AppUtils.buildDisplayName(session));
        items.add(pItem);
        pItem = new PlainItem(this.getString(R.string.Resolution),2,
                this.getString(R.string.N_A));
        items.add(pItem);
        pItem = new PlainItem(this.getString(R.string.Encryption),3,
                this.getString(R.string.N_A));
        items.add(pItem);
        pItem = new PlainItem(this.getString(R.string.Bitrate),4,
                this.getString(R.string.N_A));
        items.add(pItem);
        pItem = new PlainItem(this.getString(R.string.Connected_time),5,
                this.getString(R.string.N_A));
        items.add(pItem);
        pItem = new PlainItem(this.getString(R.string.Source),6,
                this.getString(R.string.N_A));
        items.add(pItem);
        LabelItem lItem = new LabelItem(this.getString(R.string.Cancel),7);
        items.add(lItem);
        adapter = new CellAdapter(items);
        adapter.listener = new VideoCallbacks(this);
        infoList.setAdapter(adapter);
        // With no item animator, refreshItem redraws a row without change animations.
        infoList.setItemAnimator(null);

        infoButton = this.findViewById(R.id.video_info);
        unlockButton = this.findViewById(R.id.video_unlock);
        lockButton = this.findViewById(R.id.video_lock);
        controlButton = this.findViewById(R.id.video_control);
        aspectButton = this.findViewById(R.id.video_aspect);
        zoomButton = this.findViewById(R.id.video_zoom);
        brightnessButton = this.findViewById(R.id.video_brightness);
        contrastButton = this.findViewById(R.id.video_contrast);
        saturationButton = this.findViewById(R.id.video_saturation);
        hueButton = this.findViewById(R.id.video_hue);
        resetButton = this.findViewById(R.id.video_reset);
        XIImageButton nextButton = this.findViewById(R.id.video_next);
        XIImageButton doneButton = this.findViewById(R.id.video_done);
        // VideoControlClickListener codes: 2 info, 3 control, 4 done, 5 lock, 6 unlock, 0 next,
        // and 1 for taps on the video area, set further down.
        infoButton.setOnClickListener(new VideoControlClickListener(this,
                2));
        controlButton.setOnClickListener(new VideoControlClickListener(this,
                3));
        doneButton.setOnClickListener(new VideoControlClickListener(this,
                4));
        lockButton.setOnClickListener(new VideoControlClickListener(this,
                5));
        unlockButton.setOnClickListener(new VideoControlClickListener(this,
                6));
        nextButton.setOnClickListener(new VideoControlClickListener(this,
                0));
        // The next button has a listener but starts hidden.
        nextButton.setVisibility(View.GONE);
        // VideoToolbarClickListener codes: 4 aspect, 0 zoom, 1 for the four BCSH selectors, 2 for
        // both -/+ buttons, 3 reset; one listener instance serves each shared group.
        aspectButton.setOnClickListener(new VideoToolbarClickListener(this,
                4));
        zoomButton.setOnClickListener(new VideoToolbarClickListener(this,
                0));
        VideoToolbarClickListener listener = new VideoToolbarClickListener(this,
                1);
        brightnessButton.setOnClickListener(listener);
        contrastButton.setOnClickListener(listener);
        saturationButton.setOnClickListener(listener);
        hueButton.setOnClickListener(listener);
        // The slider gets a touch listener with code 1 rather than a click listener.
        slider.setOnTouchListener(new ViewTouchListener(1, this));
        VideoToolbarClickListener clickListener = new VideoToolbarClickListener(this,
                2);
        bcshDecButton.setOnClickListener(clickListener);
        bcshIncButton.setOnClickListener(clickListener);
        resetButton.setOnClickListener(new VideoToolbarClickListener(this,
                3));

        final List<ImageButton> buttons = new ArrayList<>();
        buttons.add(infoButton);
        buttons.add(lockButton);
        buttons.add(controlButton);
        buttons.add(aspectButton);
        buttons.add(zoomButton);
        buttons.add(doneButton);
        // Six buttons share the circle, so angle is 360 / 6 = 60 degrees, and button i is placed
        // at 60 * i: info at 0, lock at 60, up to done at 300.
        float angle = 360.0f / buttons.size();
        a_2.logDebug("VideoActivity","count buttons " + buttons.size() +
                " angle " + angle);

        // distance is half the display width and padding a quarter; for a 400 px wide display they
        // are 200 and 100. Both stay 0 without a WindowManager, and then the avatar size and
        // circle radii keep their layout values.
        int distance = 0;
        int padding = 0;
        WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            XCSize screen = AppUtils.getDisplaySize(display);
            distance = screen.width / 2;
            padding = screen.width / 4;
        }

        if (padding != 0) {
            ConstraintLayout.LayoutParams avatarParams = (ConstraintLayout.LayoutParams)avatarView.getLayoutParams();
            Log2.logValue("set avatar cover ",padding, "VideoActivity");
            avatarParams.width = padding;
            avatarParams.height = padding;
            avatarView.setLayoutParams(avatarParams);
        }

        Bitmap avatar = ImageUtils.loadUserImage(session);
        if (avatar != null) {
            avatar = ImageUtils.toRoundedBitmap(avatar);
            avatarView.setImageBitmap(avatar);
        }

        XCSize screen = AppUtils.getScreenSize(this);
        // The radius is the longer screen side; on a 400x400 screen that is 400, more than the 283
        // px from centre to corner, so the end colour is never fully reached on screen.
        int gradientRadius = Math.max(screen.width, screen.height);
        int[] colors = {this.getColor(R.color.colorGradientStart),
                this.getColor(R.color.colorGradientEnd)};

        GradientDrawable background = new GradientDrawable();
        background.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        background.setGradientRadius(gradientRadius);
        background.setColors(colors);
        backgroundView.setBackground(background);

        // place the menu buttons evenly on a circle
        for (int i = 0; i<buttons.size(); i++) {
            View view = buttons.get(i);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)view.getLayoutParams();
            params.circleAngle = angle * i;
            final int width = params.width;
            params.circleAngle += 0;
            // Puts each button centre three quarters of its width inside the edge circle: distance
            // 200 and a 48 px button give 200 - 24 - 12 = 164.
            if (distance != 0) params.circleRadius = distance - width / 2 - width / 4;
        }

        buttons.clear();
        buttons.add(brightnessButton);
        buttons.add(contrastButton);
        buttons.add(saturationButton);
        buttons.add(hueButton);
        // The four BCSH selectors keep the angles from the layout; only their radius is set, with
        // the same formula as the menu ring.
        for (int i = 0; i<buttons.size(); i++) {
            View view = buttons.get(i);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)view.getLayoutParams();
            final int width = params.width;
            if (distance != 0) params.circleRadius = distance - width / 2 - width / 4;
        }

        // One code-1 listener covers root, cover and surface, so a tap anywhere on the video area
        // reaches the same handler.
        VideoControlClickListener showBarsListener = new VideoControlClickListener(this,
                1);
        rootLayout.setOnClickListener(showBarsListener);
        surfaceCover.setOnClickListener(showBarsListener);
        surfaceView.setOnClickListener(showBarsListener);
        // Controls that depend on the stream's modes start disabled, and every bar, the info list
        // and the unlock button start hidden.
        lockButton.setEnabled(false);
        aspectButton.setEnabled(false);
        zoomButton.setEnabled(false);
        controlButton.setEnabled(false);
        menuBar.setVisibility(View.GONE);
        bcshBar.setVisibility(View.GONE);
        sliderBar.setVisibility(View.GONE);
        infoList.setVisibility(View.GONE);
        unlockButton.setVisibility(View.GONE);
        menuBar.setOnApplyWindowInsetsListener(new WindowInsetsMarginListener(this));

        // Loads the avatar again and hands a new icon item to the adapter, on top of the image
        // already placed in the list above.
        this.updateAvatar(sessionId);

        // The check keeps an already set deadline from being pushed back.
        if (autoHideAt == 0) autoHideAt = SystemClock.uptimeMillis() + 300000;
    }

    /**
     * Registers the surface callback, the local notify receiver and, from API 33, the back
     * callback; onStop undoes each of them, so they pair up across every start/stop cycle.
     */
    @Override
    public final void onStart() {
        super.onStart();

        a_2.logDebug("VideoActivity","onStart");

        if (this.surfaceHolder != null) {
            this.surfaceHolder.addCallback(this);
        }

        // Receives only in-process broadcasts sent through LocalBroadcastManager with the action
        // net.local.notify.center.
        notifyReceiver = new NotifyReceiver(this,
                5);
        LocalBroadcastManager.getInstance(this).registerReceiver(notifyReceiver,
                new IntentFilter("net.local.notify.center"));

        // Registered on every start, as onStop unregisters it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && backInvokeCallback != null) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, backInvokeCallback);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        a_2.logDebug("VideoActivity","onResume");
    }

    @Override
    public final void onPause() {
        super.onPause();
        a_2.logDebug("VideoActivity","onPause");
    }

    /**
     * Undoes the onStart registrations and unbinds the channel even if surfaceDestroyed already
     * did; clearing channelBound lets the next surfaceChanged configure preview and bind again.
     */
    @Override
    public final void onStop() {
        super.onStop();

        a_2.logDebug("VideoActivity","onStop");

        if (this.surfaceHolder != null) {
            this.surfaceHolder.removeCallback(this);
        }

        if (notifyReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(notifyReceiver);
            notifyReceiver = null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (backInvokeCallback != null){
                this.getOnBackInvokedDispatcher()
                        .unregisterOnBackInvokedCallback(backInvokeCallback);
            }
        }

        a_2.logDebug("VideoActivity","onStop unbind");
        XCCenterAction.getInstance().connectorChannelUnbind(channelId);
        channelBound = false;
    }

    /**
     * Each press closes one layer through dismissOverlays, and only when none is open is the
     * channel unbound. super.onBackPressed is never called, so this method does not finish the
     * activity.
     */
    @Override
    public final void onBackPressed() {
        a_2.logDebug("VideoActivity","onBackPressed");
        if (!dismissOverlays()) return;

        a_2.logDebug("VideoActivity","onBackPressed unbind");
        XCCenterAction.getInstance().connectorChannelUnbind(channelId);
    }

    /**
     * Closes the topmost open layer and returns false, or returns true when none is open. Example:
     * with the slider open, the first press goes back to the BCSH bar, the second to the menu bar,
     * the third hides the menu, and the fourth returns true.
     */
    public final boolean dismissOverlays() {
        if (infoList.getVisibility() != View.GONE) {
            infoList.setVisibility(View.GONE);
            return false;
        } else  if (menuBar.getVisibility() != View.GONE) {
            menuBar.setVisibility(View.GONE);
            return false;
        } else if (bcshBar.getVisibility() != View.GONE) {
            bcshBar.setVisibility(View.GONE);
            menuBar.setVisibility(View.VISIBLE);
            return false;
        } else if (sliderBar.getVisibility() != View.GONE) {
            sliderBar.setVisibility(View.GONE);
            bcshBar.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    /**
     * While locked the unlock button is hidden along with the menu bar; otherwise its visibility
     * is left unchanged.
     */
    public final void hideMenuBar(){
        menuBar.setVisibility(View.GONE);
        if (locked) {
            unlockButton.setVisibility(View.GONE);
        }
    }

    /**
     * An informational dialog with no positive action set, shown over the video.
     */
    public final void showIncompatibleDialog(){
        IconDialog dialogHolder = UiUtils.createInfoDialog(this,
                this.getString(R.string.Information),
                this.getString(R.string.This_feature_is_not_compatible_with_the_current_video_resolution));
        Dialog infoDialog = dialogHolder.dialog;
        infoDialog.show();
    }

    /**
     * Configures the preview surface first and binds after it. It passes this.surfaceHolder's
     * surface, which is the holder the callback was added to in onStart.
     */
    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log2.logBuilder(new StringBuilder("surface changed to format ").append(format)
                        .append(" width ").append(width).append(" height "),
                height, "VideoActivity");

        // surfaceChanged can fire several times for one surface. The flag makes preview setup and
        // bind run only once until the channel is unbound in onStop or surfaceDestroyed.
        if (channelBound) return;

        XCCenterAction.getInstance().mediaConfigurePreview(null,
                this.surfaceHolder.getSurface());

        XCCenterAction.getInstance().connectorChannelBind(channelId, sessionId);

        channelBound = true;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        a_2.logDebug("VideoActivity","surface created");
    }

    /**
     * Unbinds while the surface goes away and clears channelBound, so a new surface is configured
     * and bound again in surfaceChanged.
     */
    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        a_2.logDebug("VideoActivity","surface destroyed");

        XCCenterAction.getInstance().connectorChannelUnbind(channelId);
        channelBound = false;
    }

    /**
     * Android calls this only for changes the manifest declares as handled; the activity is not
     * recreated, so sizing is redone here without a message.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            a_2.logDebug("VideoActivity","config portrait");
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            a_2.logDebug("VideoActivity","config landscape");
        } else {
            a_2.logWarning("VideoActivity","config other orientation " + newConfig.orientation);
        }
        a_2.logDebug("VideoActivity","rotateUI setAspectRatio");
        if (videoSize.isValid()) this.updateAspectRatioAndZoom(false, false,false);
    }

    /**
     * The features that only the extended edition offers are not in this edition.
     */
    public final boolean isExtendedVersion() {
        return false;
    }

    /**
     * Bit 2 of modeFlags; updateAspectRatioAndZoom checks it before the reform bit, so scale mode
     * wins when both are set.
     */
    public final boolean isScaleModeEnabled() {
        return (modeFlags & 2) != 0;
    }

    /**
     * Scale mode sends x/y factors relative to the surface view, while reform mode resizes the
     * surface cover; with neither bit set it logs and returns before any message. showText false
     * shows nothing. With both isZoom and isClick set, the scale label overwrites the aspect
     * label.
     */
    public final void updateAspectRatioAndZoom(boolean isZoom, boolean isClick, boolean showText) {
        XCFraction fraction = new XCFraction(1, 1);
        Configuration config = getResources().getConfiguration();

        XCSize videoResolution = new XCSize(videoSize);

        double scale = AppUtils.getScaleFactor(scaleMode);

        if (isScaleModeEnabled()) {
            final XCSize surfaceSize =
                    new XCSize(surfaceView.getWidth(),
                            surfaceView.getHeight());

            boolean rotateX = false;
            if (rotationMode == 2 ||
                    rotationMode == 4) {
                rotateX = true;
            }

            XCSize scaledSize = calcScaleAspectRatio(scale, surfaceSize, videoResolution,
                    config, aspectMode, rotateX);

            // calcScaleAspectRatio has already rotated surfaceSize to the current orientation. A
            // 300x200 result on a 400x400 surface gives scaleX 0.75 and scaleY 0.5, and
            // rotationMode 2 or 4 swaps them before sending.
            Double scaleX = (double) scaledSize.width /
                    (double) surfaceSize.width;
            Double scaleY = (double) scaledSize.height /
                    (double) surfaceSize.height;

            a_2.logDebug("h",
                    "calcScaleAspectRatio ar mode " + aspectMode +
                            " scale " + scale +
                            " scale x " + scaleX +
                            " scale y " + scaleY);

            if (rotateX) {
                Double temp = scaleX;
                scaleX = scaleY;
                scaleY = temp;
            }

            a_2.logDebug("VideoActivity","updateAspectRatioAndZoom use scale mode");

            // This fraction is only used for the ratio text below; the engine gets just the two
            // factors.
            fraction = AppUtils.getAspectRatio(surfaceSize,
                    videoResolution, aspectMode);
            XCCenterAction.getInstance().mediaSendSetScale(scaleX,
                    scaleY);
        } else if ((modeFlags & 4) != 0) {
            XCSize deviceResolution = AppUtils.getScreenSize(this);
            XCSize aspectRatioSize = calcReformAspectRatio(scale, deviceResolution,
                    config, aspectMode);
            // The cast requires the cover's layout params to be ConstraintLayout.LayoutParams, or it throws
            // ClassCastException.
            ViewGroup.MarginLayoutParams coverParams =
                    (ConstraintLayout.LayoutParams) surfaceCover.getLayoutParams();

            a_2.logDebug("VideoActivity","updateAspectRatioAndZoom use reform mode");
            fraction = AppUtils.getAspectRatio(deviceResolution,
                    videoResolution, aspectMode);

            // Forced aspect goes on for aspect mode 0 and off for the others, and is sent only
            // when bit 8 is set.
            if (aspectMode == 0) {
                if ((modeFlags & 8) != 0) {
                    XCCenterAction.getInstance().mediaSendSetForceAspectRatio(true);
                }
            } else {
                if ((modeFlags & 8) != 0) {
                    XCCenterAction.getInstance().mediaSendSetForceAspectRatio(false);
                }
            }

            Log2.logBuilder(new StringBuilder("updateAspectRatioAndZoom width ")
                            .append(aspectRatioSize.width).append(" height "),
                    aspectRatioSize.height, "VideoActivity");

            // The width and height can be MATCH_PARENT from calcReformAspectRatio. For an aspect
            // mode outside 0 to 9 they come from a default-constructed XCSize.
            coverParams.width = aspectRatioSize.width;
            coverParams.height = aspectRatioSize.height;
            surfaceCover.setLayoutParams(coverParams);
        } else {
            a_2.logError("VideoActivity","updateAspectRatioAndZoom invalid AR and scale mode");
            return;
        }

        if (showText) {
            String text = "";
            if (isZoom) {
                if (aspectMode == 0) {
                    text = this.getString(R.string.Default);
                } else if (aspectMode == 1) {
                    text = this.getString(R.string.Stretch);
                } else {
                    // Other aspect modes show the fraction from AppUtils.getAspectRatio, written
                    // as numerator:denominator.
                    text = fraction.numerator + ":" + fraction.denominator;
                }
                messageText.setText(text);
            }

            if (isClick) {
                // Exact comparisons pick the label: -2 Horizontally, -3 Vertically, -1 Crop, a
                // positive scale as a truncated percentage (0.5 shows 50%), 0 No scale, and any
                // other negative an empty text.
                if (scale == -2.0) {
                    text = this.getString(R.string.Horizontally);
                } else if (scale == -3.0) {
                    text = this.getString(R.string.Vertically);
                } else if (scale == -1.0) {
                    text = this.getString(R.string.Crop);
                } else if (scale > 0) {
                    text = ((int) (scale * 100)) + "%";
                } else if (scale == 0) {
                    text = this.getString(R.string.No_scale);
                } else {
                    text = "";
                }
                messageText.setText(text);
            }

            messageBar.setVisibility(View.VISIBLE);
            // Removing the pending post first means quick repeated messages push the one-second
            // delay back from the latest one.
            messageBar.removeCallbacks(layoutRunnable);
            messageBar.postDelayed(layoutRunnable, 1000L);
        }
    }

    // Rotates windowSize (and videoRes when rotateVideo is set) in place and
    // returns the scaled surface size.
    private XCSize calcScaleAspectRatio(double scale, XCSize windowSize, XCSize videoRes,
                                        Configuration config, int aspectMode,
                                        boolean rotateVideo) {
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            windowSize.rotate2Landscape();
        } else {
            windowSize.rotate2Portrait();
        }

        a_2.logDebug("h","calcScaleAspectRatio ar mode " + aspectMode +
                " window size " + windowSize.width + "x" +
                windowSize.height);

        // Forced aspect is switched off on every scale-mode pass, whatever bit 8 says.
        XCCenterAction.getInstance().mediaSendSetForceAspectRatio(false);

        if (rotateVideo) {
            videoRes.rotate();
            Log2.logBuilder(new StringBuilder("calcScaleAspectRatio rotate video resolution to ")
                    .append(videoRes.width).append("x"), videoRes.height, "h");
        }

        // The ratio is computed from the rotated window and, when rotateVideo is set, from the
        // rotated video size.
        XCFraction aspectRatio = AppUtils.getAspectRatio(windowSize, videoRes, aspectMode);
        return calcSurfaceDimensions(scale, windowSize, videoRes, aspectRatio);
    }

    // Rotates windowSize in place to the current orientation.
    private XCSize calcReformAspectRatio(double scale, XCSize windowSize, Configuration config,
                                         int aspectMode) {

        XCSize resultSize = new XCSize();
        Log2.logBuilder(new StringBuilder("calcReformAspectRatio ar mode ").append(aspectMode)
                        .append(" window size ").append(windowSize.width).append("x"),
                windowSize.height, "h");

        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            windowSize.rotate2Landscape();
        } else {
            windowSize.rotate2Portrait();
        }

        // Modes 0 and 1 scale the whole window: scale 0.5 on 400x400 gives 200x200, and a scale of
        // zero or below gives MATCH_PARENT both ways. Modes 2 to 9 fit the window to the ratio and
        // then apply any positive scale. Other modes return the empty XCSize.
        switch (aspectMode) {
            case 0:
            case 1:
                if (scale > 0) {
                    resultSize.width =
                            (int)((double)windowSize.width * scale);
                    resultSize.height =
                            (int)((double)windowSize.height * scale);
                } else {
                    resultSize = new XCSize(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                // Uses the videoSize field directly, not a rotated copy.
                XCFraction ratio = AppUtils.getAspectRatio(windowSize,
                        videoSize, aspectMode);
                resultSize = AppUtils.fitSizeToAspect(windowSize, ratio);
                if (scale > 0) {
                    resultSize.width = (int)((double)resultSize.width * scale);
                    resultSize.height = (int)((double)resultSize.height * scale);
                }
                break;
            default:
                break;
        }

        return resultSize;
    }

    private XCSize calcSurfaceDimensions(double scale, XCSize windowSize, XCSize videoRes,
                                         XCFraction aspectRatio) {
        // Scale 0 fits the window to the ratio. A positive scale multiplies the video size before
        // fitting: 640x480 at 0.5 becomes 320x240. A negative scale takes its size from
        // scaleByMode.
        if (scale == 0) return AppUtils.fitSizeToAspect(windowSize, aspectRatio);

        double scaledW = (double)videoRes.width * scale;
        double scaledH = (double)videoRes.height * scale;
        if (scale < 0) {
            XCSize modeSize = scaleByMode(scale, windowSize, aspectRatio);
            if (modeSize != null) {
                scaledW = modeSize.width;
                scaledH = modeSize.height;
            }
        }
        // The doubles are truncated to int before the final fit to the ratio.
        return AppUtils.fitSizeToAspect(new XCSize((int)scaledW, (int)scaledH), aspectRatio);
    }

    // Returns null for a negative scale without a crop / horizontal / vertical fit.
    private XCSize scaleByMode(double scale, XCSize outerDim,
                               XCFraction aspectRatio) {
        // Every mode starts from the window fitted to the ratio and then stretches that box to the
        // window edge along one side, keeping its proportions.
        XCSize calculatedSize = AppUtils.fitSizeToAspect(outerDim, aspectRatio);
        double width;
        double height;
        if (scale == -1) {
            double scaleX = new XCFraction(calculatedSize.width,
                    calculatedSize.height).convert2Double();
            double scaleY = new XCFraction(outerDim.width, outerDim.height)
                    .convert2Double();

            // Crop compares the fitted box's width/height ratio with the window's. Window 400x400
            // and fitted 400x300 give 1.33 against 1.0, so height becomes 400 and width 400 * 400
            // / 300 = 533, overflowing horizontally. A box narrower than the window takes the
            // window width instead.
            if (scaleX < scaleY) {
                width = outerDim.width;
                height = calculatedSize.height * width / calculatedSize.width;
            } else {
                height = outerDim.height;
                width = calculatedSize.width * height / calculatedSize.height;
            }
        } else if (scale == -2) {
            // Horizontal fit matches the window width: fitted 300x400 in a 400x400 window becomes
            // 400x533.
            width = outerDim.width;
            height = calculatedSize.height * width / calculatedSize.width;
        } else if (scale == -3) {
            // Vertical fit matches the window height: fitted 400x300 in a 400x400 window becomes
            // 533x400.
            height = outerDim.height;
            width = calculatedSize.width * height / calculatedSize.height;
        } else {
            return null;
        }
        return new XCSize((int)width, (int)height);
    }

    /**
     * Stops silently when the session or its image is missing, leaving avatarView and the list as
     * they are. It needs adapter, so it can only run after onCreate has built the list.
     */
    public final void updateAvatar(XCXID sessionId) {
        DeviceInfo session = XCCenterNotify.getInstance().getSession(sessionId);
        if (session == null) return;

        Bitmap bitmap = ImageUtils.loadUserImage(session);
        if (bitmap == null) return ;

        BaseItem item = new IconItem("",
                0, "");
        bitmap = ImageUtils.toRoundedBitmap(bitmap);
        avatarView.setImageBitmap(bitmap);
        byte[] data = ImageUtils.toPngBytes(bitmap);
        item.image = new ImageSource(data);
        // replaceItem's return value is what refreshItem receives, so the redraw targets whatever
        // replaceItem reports for the new id-0 item.
        adapter.refreshItem(adapter.replaceItem(item));
    }

    /**
     * The parameter shadows the pendingState field, which this method leaves unchanged. Any state
     * but 2 shows progress, avatar and background, and only state 2 sets stopAnimation. The
     * spinner restarts only for 0, 3 and 4; other states change visibility and leave any running
     * animation alone.
     */
    public final void updateUI(int pendingState) {
        Log2.logBuilder(new StringBuilder("updateUI new state ").append(pendingState)
                        .append(" current state "),
                this.state, "VideoActivity");

        int bgVisibility = View.VISIBLE;
        if (pendingState == 2) {
            bgVisibility = View.GONE;
        }

        this.state = pendingState;
        Log2.logBuilder(new StringBuilder("updateUI switch to state "), this.state, "VideoActivity");
        connectionProgress.setVisibility(bgVisibility);
        avatarView.setVisibility(bgVisibility);
        backgroundView.setVisibility(bgVisibility);

        stopAnimation = (pendingState == 2);
        a_2.logDebug("VideoActivity","updateUI stop animation " +
                stopAnimation);

        if (pendingState != 0 &&
                pendingState != 3 &&
                pendingState != 4) return;
        // Clears the running spin so a repeat call starts one fresh animation.
        connectionProgress.clearAnimation();
        RotateAnimation animation = new RotateAnimation(
                0f, 360.0F,
                Animation.RELATIVE_TO_SELF,
                0.5F,
                Animation.RELATIVE_TO_SELF,
                0.5F
        );

        // The listener is given the animation itself, with code 1.
        SpinAnimationListener listener = new SpinAnimationListener(this,
                animation,1);
        // One full turn around the view centre takes 1 s.
        animation.setRepeatCount(Animation.INFINITE);
        // Keeps the end transform when the animation ends instead of snapping back to the start
        // angle.
        animation.setFillAfter(true);
        animation.setDuration(1000L);
        // The easing applies to each repetition, so the spinner slows at the end of every
        // one-second turn.
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setAnimationListener(listener);
        a_2.logDebug("VideoActivity","updateUI start animation");
        connectionProgress.startAnimation(animation);
    }
}
