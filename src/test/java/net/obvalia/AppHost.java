package net.obvalia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import java.util.ArrayList;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import net.dortevo.xctool.XCCaptureService;
import net.dortevo.xctool.XCNetstreamService;
import net.obvalia.wearable.FrontActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

/**
 * Does the host's part for the app under Robolectric, what Android itself would do: creates and
 * starts the services that the app starts, hands their binders to the app's binds, destroys the
 * ones it stops, opens the screens that the app starts and hands their results back, and lets
 * the main looper run while the engine answers from its own thread.
 */
public final class AppHost {
    public final ObvaliaApplication app = (ObvaliaApplication) RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final Map<Class<?>, ServiceController<?>> services = new HashMap<>();
    private final ArrayList<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final ArrayList<Integer> requests = new ArrayList<>();
    /** What the app asked of other apps (browser, screen-capture consent, picker), and who asked. */
    public final ArrayList<ShadowActivity.IntentForResult> outside = new ArrayList<>();
    public final ArrayList<Activity> outsideCallers = new ArrayList<>();

    public AppHost() {
        // the user allows notifications when Android asks
        shadowApp.grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        // Android gives every device its ANDROID_ID; Robolectric leaves it unset
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5e3a9c0f17b2d846");
        // the watch has a built-in microphone (Robolectric's device info leaves out its source role)
        android.media.AudioDeviceInfo microphone = org.robolectric.shadows.AudioDeviceInfoBuilder.newBuilder()
                .setType(android.media.AudioDeviceInfo.TYPE_BUILTIN_MIC).build();
        org.robolectric.util.ReflectionHelpers.setField(org.robolectric.util.ReflectionHelpers.getField(microphone, "mPort"),
                "mRole", android.media.AudioPort.ROLE_SOURCE);
        shadowOf(app.getSystemService(android.media.AudioManager.class)).setInputDevices(java.util.Collections.singletonList(microphone));
        // Android's audio service lets an app that holds a projection record what plays (Robolectric's
        // refuses every audio policy), and a recording delivers its samples (silence) in real time
        Object audioService = org.robolectric.util.ReflectionHelpers.callStaticMethod(android.media.AudioManager.class, "getService");
        org.robolectric.util.ReflectionHelpers.setStaticField(android.media.AudioManager.class, "sService", java.lang.reflect.Proxy.newProxyInstance(
                android.media.IAudioService.class.getClassLoader(), new Class<?>[] {android.media.IAudioService.class},
                (proxy, method, args) -> method.getName().equals("registerAudioPolicy") && args[6] != null ? "playback-capture" : forward(audioService, method, args)));
        org.robolectric.shadows.ShadowAudioRecord.setSourceProvider(record -> new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(java.nio.ByteBuffer buffer, int size, boolean blocking) {
                java.util.concurrent.locks.LockSupport.parkNanos(size * 1000000000L / (record.getSampleRate() * record.getChannelCount() * 2));
                return size;
            }
        });
        offer(XCNetstreamService.class);
        offer(XCCaptureService.class);
        keepVirtualDisplays();
    }

    /** The surfaces of the app's virtual displays, by display: Android mirrors the screen into them. */
    private final Map<Object, android.view.Surface> virtualDisplays = new java.util.concurrent.ConcurrentHashMap<>();

    /** Android's display manager keeps the surface that the app gives each virtual display, until it is released. */
    private void keepVirtualDisplays() {
        android.hardware.display.DisplayManagerGlobal displays = android.hardware.display.DisplayManagerGlobal.getInstance();
        Object manager = org.robolectric.util.ReflectionHelpers.getField(displays, "mDm");
        org.robolectric.util.ReflectionHelpers.setField(displays, "mDm", java.lang.reflect.Proxy.newProxyInstance(
                android.hardware.display.IDisplayManager.class.getClassLoader(), new Class<?>[] {android.hardware.display.IDisplayManager.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("createVirtualDisplay") && ((android.hardware.display.VirtualDisplayConfig) args[0]).getSurface() != null) {
                        virtualDisplays.put(args[1], ((android.hardware.display.VirtualDisplayConfig) args[0]).getSurface());
                    } else if (method.getName().equals("setVirtualDisplaySurface") || method.getName().equals("releaseVirtualDisplay")) {
                        virtualDisplays.remove(args[0]);
                        if (args.length > 1 && args[1] != null) {
                            virtualDisplays.put(args[0], (android.view.Surface) args[1]);
                        }
                    }
                    return forward(manager, method, args);
                }));
    }

    private static Object forward(Object target, java.lang.reflect.Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /**
     * What Android does for a virtual display that mirrors the screen: draws the screen on top into
     * its surface, one frame each call. In the native graphics mode only a FrameImageReader's surface
     * gets frames; in the default mode the frame is posted without drawing (its images are FrameImages).
     */
    private void mirrorScreen() {
        boolean legacy = org.robolectric.config.ConfigurationRegistry.get(org.robolectric.annotation.GraphicsMode.Mode.class)
                == org.robolectric.annotation.GraphicsMode.Mode.LEGACY;
        for (android.view.Surface surface : virtualDisplays.values()) {
            if (!surface.isValid() || !legacy && !FrameImageReader.queue(surface)) {
                continue;
            }
            if (legacy) {
                surface.unlockCanvasAndPost(surface.lockCanvas(null));
                continue;
            }
            android.graphics.Canvas canvas = surface.lockHardwareCanvas();
            canvas.drawColor(android.graphics.Color.BLACK);
            if (top() != null) {
                top().getWindow().getDecorView().draw(canvas);
            }
            surface.unlockCanvasAndPost(canvas);
        }
    }

    /** The devices that the engine stand-in announces: lines of stubs/native/peers.txt's form. */
    public static void peers(String... lines) {
        try {
            File file = new File(System.getenv("DEAM_PEERS"));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private <T extends android.app.Service> void offer(Class<T> type) {
        ServiceController<T> controller = Robolectric.buildService(type);
        services.put(type, controller);
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, type), new ComponentName(app, type), controller.get().onBind(null));
    }

    /** Launches the launcher screen as Android does, then runs what it started. */
    public ActivityController<FrontActivity> launch() {
        ActivityController<FrontActivity> front = Robolectric.buildActivity(FrontActivity.class).setup();
        screens.add(front);
        requests.add(-1);
        settle();
        return front;
    }

    /** The screen on top, or null when the app has none open. */
    public Activity top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
    }

    /**
     * What Android does between two user actions: runs the main looper, starts and stops services,
     * opens the screens that were started (the one below is paused and stopped), and closes the
     * finished ones, handing their result to the screen below.
     */
    public void settle() {
        boolean changed = true;
        while (changed) {
            changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            ShadowActivity.IntentForResult started;
            while ((started = nextStarted()) != null) {
                Class<?> type = classOf(started.intent);
                if (android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                    continue; // Android's permission question: answerPermission answers it
                }
                if (type == null || !Activity.class.isAssignableFrom(type)) {
                    outside.add(started);
                    outsideCallers.add(top());
                    continue;
                }
                if (!screens.isEmpty()) {
                    screens.get(screens.size() - 1).pause().stop();
                }
                screens.add(Robolectric.buildActivity(type.asSubclass(Activity.class), started.intent).setup());
                requests.add(started.requestCode);
                shadowOf(Looper.getMainLooper()).idle();
                showSurfaces(top().getWindow().getDecorView());
                changed = true;
            }
            for (int i = screens.size() - 1; i >= 0; i--) {
                Activity activity = screens.get(i).get();
                if (!activity.isFinishing()) {
                    continue;
                }
                boolean wasTop = i == screens.size() - 1;
                ActivityController<? extends Activity> closed = screens.remove(i);
                int request = requests.remove(i);
                if (wasTop) {
                    closed.pause().stop();
                }
                closed.destroy();
                if (wasTop && i > 0) {
                    ActivityController<? extends Activity> below = screens.get(i - 1);
                    if (request >= 0) {
                        shadowOf(below.get()).callOnActivityResult(request,
                                shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                    }
                    below.restart().resume();
                }
                changed = true;
            }
        }
    }

    /**
     * What Android does when the user leaves the app from the screen on top and comes back a second
     * later: the screen is paused and stopped, then restarted and resumed, and its window shows again.
     */
    public void leaveAndReturn() {
        ActivityController<? extends Activity> screen = screens.get(screens.size() - 1);
        screen.pause().stop();
        long back = System.currentTimeMillis() + 1000;
        waitFor("the user to come back", 5000, () -> System.currentTimeMillis() >= back);
        screen.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        showSurfaces(top().getWindow().getDecorView());
        settle();
    }

    /** What Android does once a screen's window shows: each SurfaceView's surface is created and sized. */
    private static void showSurfaces(android.view.View view) {
        if (view instanceof android.view.SurfaceView) {
            org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder =
                    shadowOf((android.view.SurfaceView) view).getFakeSurfaceHolder();
            for (android.view.SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
            holder.emitSurfaceChanged(android.graphics.PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                showSurfaces(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
    }

    private Activity lastScreen;

    private ShadowActivity.IntentForResult nextStarted() {
        // Robolectric logs each start in two lists: once a screen has been open, only the one with
        // request codes is read, so that the other does not replay old starts when the app closes.
        Activity any = top() != null ? top() : lastScreen;
        if (any != null) {
            lastScreen = any;
            return shadowOf(any).getNextStartedActivityForResult();
        }
        Intent intent = shadowApp.getNextStartedActivity();
        return intent == null ? null : new ShadowActivity.IntentForResult(intent, -1);
    }

    /** The user's answer to the permission that the screen asked Android for; false when none is pending. */
    public boolean answerPermission(Activity screen, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        if (request == null || request == answered) {
            return false;
        }
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            shadowApp.grantPermissions(request.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
            shadowApp.denyPermissions(request.requestedPermissions);
        }
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
        return true;
    }

    private ShadowActivity.PermissionsRequest answered;

    /** A view id of the app's resources, by name. */
    public static int id(String name) {
        android.content.Context context = RuntimeEnvironment.getApplication();
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /**
     * The TextView showing the text (case ignored) on the screen, scrolling the screen's list one
     * item at a time until it is laid out, as the user would; null when there is none.
     */
    public static android.widget.TextView findText(android.view.View root, String text) {
        androidx.recyclerview.widget.RecyclerView list = viewIn(root, androidx.recyclerview.widget.RecyclerView.class, null);
        for (int position = 0; ; position++) {
            android.widget.TextView found = viewIn(root, android.widget.TextView.class, text);
            if (found != null || list == null || position >= list.getAdapter().getItemCount()) {
                return found;
            }
            cell(list, position);
        }
    }

    /** Scrolls the list to the position and lays it out, so that the cell there is bound, and gives that cell. */
    public static android.view.View cell(androidx.recyclerview.widget.RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(list.getWidth(), android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(list.getHeight(), android.view.View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A web browser on the device, as Android has one: it answers the https links the app opens. */
    public void installBrowser() throws android.content.pm.PackageManager.NameNotFoundException {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    /** Taps what shows the text in the dialog on top, or else on the top screen, then lets the app run. */
    public void tap(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.View view = dialog != null && dialog.isShowing() ? findText(dialog.getWindow().getDecorView(), text) : null;
        view = view != null ? view : findText(top().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + top().getClass().getSimpleName());
        }
        while (!view.isClickable() && view.getParent() instanceof android.view.View) {
            view = (android.view.View) view.getParent();
        }
        view.performClick();
        settle();
    }

    private static <T extends android.view.View> T viewIn(android.view.View view, Class<T> type, String text) {
        if (type.isInstance(view) && view.isShown() && (text == null
                || ((android.widget.TextView) view).getText().toString().trim().equalsIgnoreCase(text))) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = viewIn(((android.view.ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Another app's answer to the oldest request the app made of it (a consent, a pick). */
    public void answerOutside(int resultCode, Intent data) {
        ShadowActivity.IntentForResult request = outside.remove(0);
        Activity caller = outsideCallers.remove(0);
        if (resultCode == Activity.RESULT_OK && data != null && request.intent.getComponent() != null && request.intent.getComponent().equals(
                app.getSystemService(android.media.projection.MediaProjectionManager.class).createScreenCaptureIntent().getComponent())) {
            data.putExtras(projectionGrant()); // the screen-capture consent hands over a projection, as Android's does
        }
        if (request.requestCode >= 0 && !caller.isFinishing()) {
            shadowOf(caller).callOnActivityResult(request.requestCode, resultCode, data);
        }
        settle();
    }

    /**
     * The projection that Android's screen-capture consent grants: the system's side of it, which
     * starts and stops as asked and allows video and audio. Robolectric's virtual display that the app
     * makes with it draws nothing into the app's surface.
     */
    private static android.os.Bundle projectionGrant() {
        android.os.Binder token = new android.os.Binder();
        android.media.projection.IMediaProjection projection = (android.media.projection.IMediaProjection) java.lang.reflect.Proxy.newProxyInstance(
                android.media.projection.IMediaProjection.class.getClassLoader(), new Class<?>[] {android.media.projection.IMediaProjection.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? token
                        : method.getName().equals("applyVirtualDisplayFlags") ? args[0]
                        : method.getReturnType() == boolean.class ? (Object) true
                        : method.getReturnType() == int.class ? (Object) 0 : null);
        token.attachInterface(projection, "android.media.projection.IMediaProjection");
        android.os.Bundle grant = new android.os.Bundle();
        grant.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return grant;
    }

    /** Creates and starts every service that the app asked for, destroys every one it stopped. */
    public void runServices() {
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            ServiceController<?> controller = services.get(classOf(intent));
            if (controller != null) {
                controller.withIntent(intent).create().startCommand(0, 1);
            }
        }
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            ServiceController<?> controller = services.get(classOf(intent));
            if (controller != null && controller.get().getApplication() != null) {
                controller.destroy();
                services.remove(classOf(intent));
                offer(classOf(intent).asSubclass(android.app.Service.class));
            }
        }
    }

    public <T extends android.app.Service> T service(Class<T> type) {
        return type.cast(services.get(type).get());
    }

    private static Class<?> classOf(Intent intent) {
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Lets the main looper and the services run until the condition holds, or fails after ms. */
    public void waitFor(String what, long ms, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            settle();
            mirrorScreen();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Stops the app's network service as Quit does, and destroys what is left. */
    public void shutdown() {
        if (app.state == 2) {
            app.stopNetstreamService();
        }
        settle();
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).get().finish();
        }
        settle();
        for (ServiceController<?> controller : services.values()) {
            if (controller.get().getApplication() != null) {
                controller.destroy();
            }
        }
    }
}
