package net.obvalia.wearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import app.channel.SessionConfig;
import app.channel.SettingsStore;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import net.dortevo.xctool.SessionState;
import net.dortevo.xctool.VirtualDeviceIds;
import net.dortevo.xctool.XCCenterNotify;
import net.obvalia.AppHost;
import net.obvalia.TextBoundsPaint;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

/** SettingsActivity: the avatar, the login name and the choices made through IndexSelectionActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextBoundsPaint.class) // the avatars' initials are measured text
public class SettingsTest {
    private AppHost host;

    @Before
    public void start() {
        AppHost.peers();
        host = new AppHost();
        openSettings();
    }

    private void openSettings() {
        host.launch();
        host.waitFor("discovery", 20000, () -> XCCenterNotify.getInstance().getNodeState() == 3);
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            host.tap("Ok");
        }
        host.top().findViewById(AppHost.id("front_menu")).performClick();
        host.settle();
        host.tap("Settings");
    }

    @After
    public void tearDown() {
        host.shutdown();
    }

    private SessionConfig saved() {
        return SettingsStore.loadSettings(host.app);
    }

    private boolean shows(String text) {
        return AppHost.findText(host.top().getWindow().getDecorView(), text) != null;
    }

    @Test
    public void avatarPickedFromAnImageIsCutScaledAndSavedAndDefaultClearsIt() {
        // the picture: 150x100, its middle square amber, the strips left and right of it blue
        int amber = 0xFFFFB300;
        Bitmap picture = Bitmap.createBitmap(150, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        int[] square = new int[100 * 100];
        Arrays.fill(square, amber);
        picture.setPixels(square, 0, 100, 25, 0, 100, 100);
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, image);
        host.tap("Avatar picture");
        host.tap("Select avatar");
        assertTrue(host.answerPermission(host.top(), true));
        assertEquals(Intent.ACTION_CHOOSER, host.outside.get(0).intent.getAction());
        // the picker's answer: a content Uri of a picture that has no file path
        Uri picked = Uri.parse("content://media.example/picture/1");
        shadowOf(host.app.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return null; }
            @Override public void close() { }
        });
        shadowOf(host.app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image.toByteArray()));
        host.answerOutside(Activity.RESULT_OK, new Intent().setData(picked));

        byte[] avatar = saved().avatar;
        Bitmap sent = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
        assertEquals(320, sent.getWidth());
        assertEquals(320, sent.getHeight());
        for (int x : new int[] {2, 160, 317}) { // amber from edge to edge: the blue strips were cut away
            int actual = sent.getPixel(x, 160);
            assertTrue(Math.abs(Color.red(amber) - Color.red(actual)) < 8 && Math.abs(Color.blue(amber) - Color.blue(actual)) < 8);
        }
        assertEquals(SettingsActivity.class, host.top().getClass());

        host.tap("Avatar picture");
        host.tap("Default");
        assertEquals(0, saved().avatar.length);
    }

    @Test
    public void avatarPickedWithoutARowOrAPathColumnIsReadFromItsStream() {
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, image);
        // the provider's answers: no row at all, or a row without the file path column
        MatrixCursor empty = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
        MatrixCursor noPath = new MatrixCursor(new String[] {MediaStore.Images.Media.DISPLAY_NAME});
        noPath.addRow(new Object[] {"picture.png"});
        for (MatrixCursor rows : new MatrixCursor[] {empty, noPath}) {
            host.tap("Avatar picture");
            host.tap("Select avatar");
            host.answerPermission(host.top(), true);
            Uri picked = Uri.parse("content://media.example/picture/" + rows.getColumnName(0));
            shadowOf(host.app.getContentResolver()).setCursor(picked, new BaseCursor() {
                @Override public boolean moveToFirst() { return rows.moveToFirst(); }
                @Override public int getColumnIndex(String column) { return rows.getColumnIndex(column); }
                @Override public String getString(int column) { return rows.getString(column); }
                @Override public void close() { rows.close(); }
            });
            shadowOf(host.app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image.toByteArray()));
            host.answerOutside(Activity.RESULT_OK, new Intent().setData(picked));

            byte[] avatar = saved().avatar;
            assertEquals(320, BitmapFactory.decodeByteArray(avatar, 0, avatar.length).getWidth());
            assertTrue(rows.isClosed());
            host.tap("Avatar picture");
            host.tap("Default");
            assertEquals(0, saved().avatar.length);
        }
    }

    private void typeLoginName(String name) {
        host.tap("Login name");
        EditText field = host.top().findViewById(AppHost.id("wear_cell_edit_subject"));
        field.setText(name);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        host.tap("Ok");
    }

    @Test
    public void validLoginNameIsSentAndSavedAndAnInvalidOneRefused() {
        typeLoginName("Watch_01");
        assertEquals("Watch_01", saved().userName.getString());
        assertEquals("Watch_01", SessionState.getInstance().userId.getString());
        assertTrue(shows("Watch_01"));

        for (String wrong : new String[] {"abc", "Watch/01", "a23456789012345678901234567890123"}) {
            typeLoginName(wrong);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertNotNull(AppHost.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                    "Invalid login name. Please provide correct value."));
            host.tap("Ok");
            assertEquals("Watch_01", saved().userName.getString());
        }
    }

    @Test
    public void eachSelectionIsSavedAndReadBackAfterARestart() {
        String[][] choices = {
            {"Audio capture", "Default device"},
            {"Video resolution", "High resolution"},
            {"Bitrate policy", "Unchanged constant bitrate"},
            {"Playback method", "Smooth playback with buffering (2000 ms)"},
            {"Video decoder", "Platform software decoder"},
        };
        for (String[] choice : choices) {
            host.tap(choice[0]);
            assertEquals(IndexSelectionActivity.class, host.top().getClass());
            host.tap(choice[1]);
            assertEquals(SettingsActivity.class, host.top().getClass());
        }
        host.top().finish();
        host.settle();
        host.tap("Quit");
        assertEquals(null, host.top());

        openSettings();
        assertEquals(VirtualDeviceIds.streamerDefAudio, SessionState.getInstance().audioStreamerId);
        assertEquals("high", SessionState.getInstance().resolution.value);
        assertEquals("constant", SessionState.getInstance().bitratePolicy.mode);
        assertEquals("2000", SessionState.getInstance().delayPreview.value);
        assertEquals(1, SessionState.getInstance().viewerVideoDecoder);
        for (int i = 0; i < 4; i++) { // the decoder's cell shows its description
            assertTrue(choices[i][1], shows(choices[i][1]));
        }
    }
}
