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
        offer(XCNetstreamService.class);
        offer(XCCaptureService.class);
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

    private ShadowActivity.IntentForResult nextStarted() {
        Activity any = top() != null ? top() : null;
        if (any != null) {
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

    /** Another app's answer to the oldest request the app made of it (a consent, a pick). */
    public void answerOutside(int resultCode, Intent data) {
        ShadowActivity.IntentForResult request = outside.remove(0);
        Activity caller = outsideCallers.remove(0);
        if (request.requestCode >= 0 && !caller.isFinishing()) {
            shadowOf(caller).callOnActivityResult(request.requestCode, resultCode, data);
        }
        settle();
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
