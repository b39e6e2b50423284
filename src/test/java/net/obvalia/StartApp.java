package net.obvalia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import app.check.AppUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import net.dortevo.xctool.DeviceInfo;
import net.dortevo.xctool.XCCenterNotify;
import net.obvalia.wearable.FrontActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command, not a test: runs ObvaliaApplication and FrontActivity under
 * Robolectric with the engine stand-in, lets the engine answer, prints the screen shown and its
 * texts, and saves a PNG of it under target/. -Dstart.taps="a,b" then taps each in turn: a text on
 * the screen or in its dialog, a device's name on the front list, "menu" (the menu button),
 * "id:view_id_name" (a view without text, e.g. id:video_root, id:video_aspect),
 * "back", "type:text" (types into the text field and presses done), or "allow"/"deny" (answers
 * the permission or consent that the app asked Android for).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = FrameImageReader.class)
public class StartApp {
    private static final String[] NODE_STATES = {"Initializing...", "Please wait...", "No connection", "Discovery..."};
    private AppHost host;
    private int step;
    private volatile net.dortevo.xctool.FrameStats total; // the engine's last MediaTotalInfo (53), as the app got it

    @Test
    public void start() throws IOException {
        if (Boolean.getBoolean("start.servers")) {
            startServers();
        }
        host = new AppHost();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(host.app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, android.content.Intent intent) {
                if (intent.getIntExtra("NOTIFY", 0) == 53) {
                    total = (net.dortevo.xctool.FrameStats) intent.getSerializableExtra("TOTAL_INFO");
                }
            }
        }, new android.content.IntentFilter("net.local.notify.center"));
        host.launch();
        host.waitFor("the engine's node state", 15000, () -> XCCenterNotify.getInstance().getNodeState() != 0);
        pause(2000);
        show();
        String taps = System.getProperty("start.taps", "");
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
            System.out.println("> " + tap.trim());
            tap(tap.trim());
            pause(2000);
            show();
        }
        host.shutdown();
    }

    /**
     * -Dstart.servers=true: starts the update and licence stand-ins of stubs/http (the update one
     * serving target/resources.ap_ as version 3.2) and points the app's three addresses at them.
     */
    private static void startServers() throws IOException {
        standin.UpdateServer update = new standin.UpdateServer(new File("target", "resources.ap_"), "3.2",
                org.robolectric.RuntimeEnvironment.getApplication().getPackageName());
        standin.LicenseServer license = new standin.LicenseServer();
        System.setProperty("update.server", update.address());
        System.setProperty("activation.server", license.address());
        System.setProperty("validation.server", license.address());
        System.out.println("update stand-in at " + update.address() + " (version " + update.version + "), licence stand-in at " + license.address());
    }

    private void pause(long ms) {
        long end = System.currentTimeMillis() + ms;
        host.waitFor("a pause", ms + 5000, () -> System.currentTimeMillis() >= end);
    }

    private void tap(String tap) {
        Activity top = host.top();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (tap.equals("menu")) {
            top.findViewById(AppHost.id("front_menu")).performClick();
        } else if (tap.startsWith("id:")) {
            top.findViewById(AppHost.id(tap.substring(3))).performClick();
        } else if (tap.equals("back")) {
            top.onBackPressed();
        } else if (tap.equals("allow") || tap.equals("deny")) {
            answer(top, tap.equals("allow"));
        } else if (tap.startsWith("type:")) {
            EditText field = top.findViewById(AppHost.id("wear_cell_edit_subject"));
            field.setText(tap.substring(5));
            field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        } else if (top instanceof FrontActivity && !(dialog != null && dialog.isShowing()) && device((FrontActivity) top, tap) >= 0) {
            FrontActivity front = (FrontActivity) top;
            AppHost.cell(front.list, device(front, tap)).findViewById(AppHost.id("wear_cell_session_icon")).performClick();
        } else {
            host.tap(tap);
        }
        host.settle();
    }

    private void answer(Activity top, boolean allow) {
        if (!host.answerPermission(top, allow)) {
            host.answerOutside(allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, allow ? new android.content.Intent() : null);
        }
    }

    private static int device(FrontActivity front, String name) {
        for (int i = 0; i < front.listAdapter.sessions.size(); i++) {
            if (name.equalsIgnoreCase(AppUtils.buildDisplayName((DeviceInfo) front.listAdapter.sessions.get(i)))) {
                return i;
            }
        }
        return -1;
    }

    /** Prints the screen on top and the texts on it, and saves it as target/start-N-Screen.png. */
    private void show() throws IOException {
        Activity top = host.top();
        if (top == null) {
            System.out.println("screen: none (the app is closed)");
            return;
        }
        String name = top.getClass().getSimpleName();
        System.out.println("screen: " + name);
        if (top instanceof FrontActivity) {
            FrontActivity front = (FrontActivity) top;
            System.out.println("  state: " + NODE_STATES[Math.max(0, Math.min(3, XCCenterNotify.getInstance().getNodeState()))]);
            for (Object session : front.listAdapter.sessions) {
                System.out.println("  device: " + AppUtils.buildDisplayName((DeviceInfo) session));
            }
            if (front.listAdapter.sessions.isEmpty()) {
                System.out.println("  device: none (No streamers)");
            }
        }
        printTexts(top.getWindow().getDecorView(), "  ");
        for (android.app.Notification notification : shadowOf(host.app.getSystemService(android.app.NotificationManager.class)).getAllNotifications()) {
            System.out.println("  notification: " + notification.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
        }
        if (host.app.captureService != null) {
            System.out.println("  capture service: running, screen capture " + (net.dortevo.xctool.ScreenCapturer.getInstance().running ? "on" : "off")
                    + ", stream " + (host.app.isStarted ? "started" : "not started by the engine"));
        }
        if (total != null) {
            System.out.println("  engine total: " + total.timestamp.getTime() + " bytes sent, " + total.fps + " video frames/s, " + total.resolution);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            printTexts(dialog.getWindow().getDecorView(), "    ");
        }
        View root = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        if (dialog != null && dialog.isShowing()) {
            dialog.getWindow().getDecorView().draw(new Canvas(bitmap));
        }
        File file = new File("target", "start-" + (step++) + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + (view instanceof Button ? "button: " : "text: ") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
