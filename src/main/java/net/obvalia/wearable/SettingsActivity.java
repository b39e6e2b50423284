/*
 * Shows the wearable settings list and applies the choices that other screens send back. onCreate
 * builds fixed option lists and one list item per id, with ids 1, 2, 4, 5, 6, 8 and 9 for settings
 * and 0, 3 and 7 for headers. Current values come from SettingsStore and decoder info from
 * XCCenterAction, and taps go to an ActionDispatcher. Results arrive in onActivityResult by
 * request code, and most branches load the stored SessionConfig, change one field, save it,
 * sometimes push the value to XCCenterAction, then call refreshItem so only that cell is rebuilt.
 * Changing the avatar takes a permission check, the image chooser and a JPEG re-encoding loop.
 */
package net.obvalia.wearable;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.media.session.a_2;

import app.channel.SessionConfig;
import app.channel.SettingsStore;
import app.check.AppUtils;
import app.dispatch.ActionDispatcher;
import logging.Log2;
import app.messages.ui.BaseItem;
import app.messages.ui.IconItem;
import app.messages.ui.ImageSource;
import app.messages.ui.ImageUtils;
import app.messages.ui.SectionItem;
import app.util.LocalizedTexts;
import app.ui.UiUtils;
import app.ui2.CellAdapter;
import app.ui2.MirrorPermissionActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import net.alfacastx.wearos.R;
import net.dortevo.xctool.SessionState;
import net.dortevo.xctool.ByteArrayObject;
import net.dortevo.xctool.LatencyOption;
import net.dortevo.xctool.ModeHolder;
import net.dortevo.xctool.ResolutionLevel;
import net.dortevo.xctool.VirtualDeviceIds;
import net.dortevo.xctool.XCCenterAction;
import net.dortevo.xctool.XCCodecMedia;
import net.dortevo.xctool.XCSize;
import net.dortevo.xctool.XCXID;
import net.dortevo.xiwear.XIWearableRecyclerView;

public class SettingsActivity extends MirrorPermissionActivity {
    public static final int NONE_ID = 0;

    /**
     * Option lists filled in onCreate. A picker returns an index into one of them, and
     * onActivityResult checks that index against the list size before casting the element to
     * ModeHolder, ResolutionLevel or LatencyOption.
     */
    public ArrayList bitratePolicies;
    public ArrayList resolutionOptions;
    public ArrayList delayOptions;

    /**
     * Holds the items built in onCreate. refreshItem replaces one item in it by id and redraws
     * only that position, so it must be set before any result is handled.
     */
    public CellAdapter adapter;

    public final void showFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");

        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.Select_avatar));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {galleryIntent});

        a_2.logDebug("SettingsActivity","show file picker");

        startActivityForResult(chooserIntent, 4001);
    }

    /**
     * Rebuilds the cell for one item id from freshly loaded settings, using the same title, icon
     * and description text as onCreate. replaceItem gives back the position to redraw. For ids
     * without a branch here, such as the header ids 0, 3 and 7, position stays -1 and nothing is
     * redrawn.
     */
    public final void refreshItem(int code) {
        SessionConfig settings = SettingsStore.getInstance().loadSettings(SettingsActivity.this);
        int position = -1;
        if (code == 2) {
            String description = settings.userName.getString();
            SectionItem item = new SectionItem(code, getString(R.string.login_name_upper), description, "icon_alfax");
            position = adapter.replaceItem(item);
        } else if (code == 4) {
            String description = UiUtils.audioSourceName(SettingsActivity.this, settings.audioDevice);
            SectionItem item = new SectionItem(code, getString(R.string.Audio_capture), description, "icon_note");
            position = adapter.replaceItem(item);
        } else if (code == 5) {
            String description = UiUtils.resolutionLabel(SettingsActivity.this, settings.resolutionProfile);
            SectionItem item = new SectionItem(code, getString(R.string.Video_resolution), description, "icon_film");
            position = adapter.replaceItem(item);
        } else if (code == 6) {
            String description = LocalizedTexts.bitratePolicyLabel(SettingsActivity.this, settings.bitratePolicy);
            SectionItem item = new SectionItem(code, getString(R.string.Bitrate_policy), description, "icon_bitrate");
            position = adapter.replaceItem(item);
        } else if (code == 8) {
            String description = LocalizedTexts.latencyLabel(this, settings.playbackDelay);
            SectionItem item = new SectionItem(code, getString(R.string.Playback_method), description, "icon_delay");
            position = adapter.replaceItem(item);
        } else if (code == 9) {
            String videoDesc = "";
            // Decoder type 1 is looked up as in onCreate. If the stored decoder index is not below
            // the count, the default XCCodecMedia is described instead, so a stored index of 3
            // with only 2 decoders shows the default.
            long count = XCCenterAction.getInstance().mediaGetDecodersCount(1);

            XCCodecMedia codec = new XCCodecMedia();
            if (settings.videoDecoder < count)
                codec = XCCenterAction.getInstance().mediaGetDecoder(1, settings.videoDecoder);

            videoDesc = UiUtils.videoDescription(SettingsActivity.this, codec.getVideoCodec());
            // For an automatic codec, the codec label replaces the description.
            if (codec.getVideoCodec().isAutomatic())
                videoDesc = UiUtils.videoCodecLabel(SettingsActivity.this, codec.getVideoCodec());

            SectionItem item = new SectionItem(code, getString(R.string.Video_decoder), videoDesc, "icon_decoder");
            position = adapter.replaceItem(item);
        } else if (code == 1) {
            // The avatar cell uses a different constructor order (title, id, subtitle). It carries
            // an image only when loadAvatar returns a bitmap, which is stored as PNG bytes.
            SectionItem item = new SectionItem(getString(R.string.Avatar_picture), code, getString(R.string.Select_avatar));
            Bitmap avatar = ImageUtils.loadAvatar(settings.userName, settings.avatar);
            if (avatar != null) {
                item.image = new ImageSource(ImageUtils.toPngBytes(avatar));
            }
            position = adapter.replaceItem(item);
        }
        if (position != -1) {
            adapter.refreshItem(position);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 4001) {
            Bitmap bitmap = null;
            Uri uri = data.getData();
            a_2.logDebug("SettingsActivity","process avatar result");
            if (uri != null) {
                String scheme = uri.getScheme();
                if (scheme != null) {
                    // For content URIs the media DATA column is queried first. The path is not
                    // used for loading; it only picks the route. With a path the image is decoded
                    // through ImageDecoder or getBitmap, and with no row, no column or no path the
                    // stream is read with BitmapFactory.
                    if (scheme.compareTo(ContentResolver.SCHEME_CONTENT) == 0) {
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                        if (cursor != null) {
                            boolean hasRow = cursor.moveToFirst();
                            //get the column index for data(the media data)
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            //get the picturePath by
                            //using cursor.getString(columnIndex); no row or no such column gives no path
                            String picturePath = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                            //close cursor
                            cursor.close();
                            if (picturePath != null) {
                                try {
                                    // ImageDecoder exists from API 28 (P), so older systems use
                                    // the MediaStore helper.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        android.graphics.ImageDecoder.Source source = android.graphics.ImageDecoder.createSource(getContentResolver(), uri);
                                        bitmap = android.graphics.ImageDecoder.decodeBitmap(source);
                                    } else {
                                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                                    }
                                } catch (Exception e) {
                                    a_2.logError("SettingsActivity","failed on decodeFile " + e.getLocalizedMessage());
                                }
                            } else {
                                try (InputStream stream = getContentResolver().openInputStream(uri)) {
                                    bitmap = BitmapFactory.decodeStream(stream);
                                } catch (Exception e) {
                                    a_2.logError("SettingsActivity", "failed on decodeStream " + e.getLocalizedMessage());
                                }
                            }
                        }
                    } else if (scheme.compareTo(ContentResolver.SCHEME_FILE) == 0) {
                        // File URIs are decoded straight from their path. Any other scheme leaves
                        // bitmap null and ends at the check below.
                        bitmap = BitmapFactory.decodeFile(uri.getPath());
                    }
                    // A null bitmap here covers a failed decode, a null cursor and an unhandled
                    // scheme. In each case nothing is sent or saved.
                    if (bitmap == null) {
                        a_2.logError("SettingsActivity","no bitmap");
                        return;
                    } else {
                        // The image is cropped and scaled to 320x320 before it is encoded.
                        bitmap = ImageUtils.cropAndScale(bitmap, new XCSize(320, 320));
                    }
                    if (bitmap != null) {
                        int quality = 100;
                        byte[] dataBuffer = null;
                        // lower the JPEG quality until the avatar fits the size limit
                        do {
                            // Quality drops by 10 after each encode, so the passes use 100, 90, 80
                            // and so on. The loop stops once the bytes fit in 98304, or after the
                            // pass at quality 20, because the decrement leaves 10 and fails the
                            // quality > 10 test. For example, if the encodes at 100 and 90 are too
                            // big but the one at 80 fits, dataBuffer holds the 80 encode.
                            ByteArrayOutputStream thumbnail = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, thumbnail);
                            quality -= 10;
                            dataBuffer = thumbnail.toByteArray();
                        }
                        while (dataBuffer.length > 98304L && quality > 10);

                        // The image is sent to the node first, then stored as cfg.avatar, so the
                        // refreshed cell shows the new avatar.
                        SessionConfig cfg = SettingsStore.getInstance().loadSettings(SettingsActivity.this);
                        XCCenterAction.getInstance().nodeSendField(new XCXID().setFromString("node.avatar.field"), dataBuffer);
                        cfg.avatar = dataBuffer;
                        SettingsStore.getInstance().saveSettings(SettingsActivity.this, cfg);
                        refreshItem(1);
                    }
                }
            }
        } else if (requestCode == 4000) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // Row 1 starts the image pick flow, and row 2 is handled further down.
                int selectedID = extras.getInt("SELECTION_RESULT_ID");
                Log2.logValue("selectedID ", selectedID, "SettingsActivity");
                if (selectedID == 1) {
                    // Android 13 (TIRAMISU) and later ask for READ_MEDIA_IMAGES instead of
                    // READ_EXTERNAL_STORAGE. If permission is already granted the chooser opens at
                    // once. Otherwise request 100 is issued, and onRequestPermissionsResult opens
                    // the chooser on a grant.
                    String readImagesPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
                    try {
                        if (UiUtils.checkPermissionState(this, readImagesPermission) != PackageManager.PERMISSION_GRANTED) {
                            UiUtils.requestPermissionsFiltered(this, new String[]{readImagesPermission}, 100);
                        } else {
                            showFilePicker();
                        }
                    } catch (Exception e) {
                        a_2.logError("SettingsActivity","failed on request permissions " + e.getLocalizedMessage());
                    }
                } else if (selectedID == 2) {
                    // Selection 2 replaces the profile with a new ByteArrayObject. Its bytes are
                    // sent as the avatar field and stored as cfg.avatar.
                    SessionConfig cfg = SettingsStore.getInstance().loadSettings(this);
                    SessionState.getInstance().avatar = new ByteArrayObject();
                    XCCenterAction.getInstance().nodeSendField(new XCXID().setFromString("node.avatar.field"), SessionState.getInstance().avatar.bytes);
                    cfg.avatar = SessionState.getInstance().avatar.bytes;
                    SettingsStore.getInstance().saveSettings(SettingsActivity.this, cfg);
                    refreshItem(1);
                }
            }
        } else if (requestCode == 2003) {
            SessionConfig cfg = SettingsStore.getInstance().loadSettings(this);
            Bundle extras = data.getExtras();
            if (extras != null) {
                int selectedID = extras.getInt("SELECTION_RESULT_ID");
                // Audio source: 0 is loop audio, 1 is the default streamer audio, and any other
                // index stores a new XCXID.
                if (selectedID == 0) {
                    cfg.audioDevice = VirtualDeviceIds.streamerLoopAudio;
                } else if (selectedID == 1) {
                    cfg.audioDevice = VirtualDeviceIds.streamerDefAudio;
                } else {
                    cfg.audioDevice = new XCXID();
                }
                SettingsStore.getInstance().saveSettings(this, cfg);
                refreshItem(4);
            }
        } else if (requestCode == 2004) {
            SessionConfig cfg = SettingsStore.getInstance().loadSettings(this);
            Bundle extras = data.getExtras();
            if (extras != null) {
                int selectedID = extras.getInt("SELECTION_RESULT_ID");
                // The index is range-checked, so an out-of-range result is ignored with no save
                // and no refresh. With seven levels, the valid ids are 0 to 6.
                if (selectedID >= 0 && selectedID < resolutionOptions.size()) {
                    cfg.resolutionProfile = (ResolutionLevel) resolutionOptions.get(selectedID);
                    SettingsStore.getInstance().saveSettings(this, cfg);
                    refreshItem(5);
                }
            }
        } else if (requestCode == 2005) {
            SessionConfig cfg = SettingsStore.getInstance().loadSettings(this);
            Bundle extras = data.getExtras();
            if (extras != null) {
                int selectedID = extras.getInt("SELECTION_RESULT_ID");
                if (selectedID >= 0 && selectedID < bitratePolicies.size()) {
                    cfg.bitratePolicy = (ModeHolder) bitratePolicies.get(selectedID);
                    SettingsStore.getInstance().saveSettings(this, cfg);
                    // Maps the saved mode string to the number sent to the media layer: adaptive
                    // is 0, constant is 1, and any other string also gives 0.
                    int targetPolicy;
                    String mode = cfg.bitratePolicy.mode;
                    if (mode.compareTo("adaptive") == 0)
                        targetPolicy = 0;
                    else if (mode.compareTo("constant") == 0)
                        targetPolicy = 1;
                    else
                        targetPolicy = 0;
                    XCCenterAction.getInstance().mediaSendSetBitratePolicy(targetPolicy);
                    refreshItem(6);
                }
            }
        } else if (requestCode == 2006) {
            SessionConfig cfg = SettingsStore.getInstance().loadSettings(this);
            Bundle extras = data.getExtras();
            if (extras != null) {
                int selectedID = extras.getInt("SELECTION_RESULT_ID");
                if (selectedID >= 0 && selectedID < delayOptions.size()) {
                    cfg.playbackDelay = (LatencyOption) delayOptions.get(selectedID);
                    SettingsStore.getInstance().saveSettings(SettingsActivity.this, cfg);
                    // The delay option's value string is parsed as an integer and sent as the
                    // preview delay. The config has already been saved at this point.
                    int delay = Integer.parseInt(cfg.playbackDelay.value);
                    XCCenterAction.getInstance().mediaSendSetDelayPreview(delay);
                    refreshItem(8);
                }
            }
        } else if (requestCode == 2007) {
            SessionConfig cfg = SettingsStore.getInstance().loadSettings(this);
            Bundle extras = data.getExtras();
            if (extras != null) {
                int selectedID = extras.getInt("SELECTION_RESULT_ID");
                long decodersCount = XCCenterAction.getInstance().mediaGetDecodersCount(1);

                if (selectedID >= 0 && selectedID < decodersCount) {
                    // The stored decoder index changes only when mediaSelectDecoder returns 0. Any
                    // other return shows an error dialog and keeps the old setting. The cell is
                    // refreshed in both cases.
                    if (XCCenterAction.getInstance().mediaSelectDecoder(1, selectedID) == 0) {
                        cfg.videoDecoder = selectedID;
                        SettingsStore.getInstance().saveSettings(this, cfg);
                    } else {
                        a_2.logError("SettingsActivity","failed on select video decoder");
                        Dialog dialog = UiUtils.createErrorDialog(this, getString(R.string.Error), getString(R.string.Failed_on_perform_this_action) + ".").dialog;
                        dialog.show();
                    }
                    refreshItem(9);
                }
            }
        } else if (requestCode == 2000) {
            SessionConfig cfg = SettingsStore.getInstance().loadSettings(SettingsActivity.this);
            Bundle extras = data.getExtras();
            if (extras != null) {
                // The id under INPUT_TEXT_RESULT_ID says which field was edited. When it is
                // missing, the default -1 skips all handling.
                String enteredText = extras.getString("INPUT_TEXT_RESULT");
                if (enteredText != null) {
                    int tag = extras.getInt("INPUT_TEXT_RESULT_ID", -1);
                    if (tag != -1) {
                        boolean invalidCharFound = false;
                        // A name must be 6 to 32 characters long, and every character must appear
                        // in allowedCharset: letters, digits, space and the listed punctuation.
                        // For example, "abc" fails on length, and "name_é1" fails on the é.
                        if (enteredText.length() < 6 || enteredText.length() > 32) {
                            invalidCharFound = true;
                        } else {
                            String allowedCharset = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 _+-(){}[]<>!@#$^&*=.,:;|";
                            for (int i = 0; i < enteredText.length(); ++i) {
                                if (!allowedCharset.contains(String.valueOf(enteredText.charAt(i)))) {
                                    invalidCharFound = true;
                                    break;
                                }
                            }
                        }
                        if (invalidCharFound) {
                            String msg = getString(R.string.Invalid) + " " + getString(R.string.login_name_lower) + ". " + getString(R.string.Please_provide_correct_value) + ".";
                            Dialog dialog = UiUtils.createInfoDialog(this, getString(R.string.Information), msg).dialog;
                            dialog.show();
                            return;
                        }
                        // Tag 2 stores the typed text. Tag 3 stores the device name from AppUtils
                        // instead, though the typed text still had to pass the check above. Any
                        // other tag returns without saving.
                        if (tag == 2)
                            cfg.userName.setFromString(enteredText);
                        else if (tag == 3)
                            cfg.userName.setFromString(AppUtils.getDeviceName());
                        else
                            return;
                        // The new id is copied into SessionState and sent to the node as the user id
                        // field before being saved.
                        SessionState.getInstance().userId = new XCXID(cfg.userName);
                        XCCenterAction.getInstance().nodeSendField(new XCXID().setFromString("node.userid.field"), new XCXID(cfg.userName).getBytes());
                        SettingsStore.getInstance().saveSettings(SettingsActivity.this, cfg);
                        // The avatar cell is refreshed too, because loadAvatar also takes the user
                        // name.
                        refreshItem(1);
                        refreshItem(2);
                    }
                }
            }
        }
    }

    /**
     * Builds the option lists, then the cells in display order: header 0, avatar 1, name 2, the
     * Streamer header 3 with ids 4 to 6, then the Viewer header 7 with ids 8 and 9. These ids are
     * the codes that refreshItem and the result handlers use.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Picker results index into this list by position, so index 0 is adaptive and index 1 is
        // constant.
        ArrayList bitratePolicies = new ArrayList<ModeHolder>();

        bitratePolicies.add(new ModeHolder("adaptive"));
        bitratePolicies.add(new ModeHolder("constant"));

        this.bitratePolicies = bitratePolicies;

        ArrayList resolutionOptions = new ArrayList<ResolutionLevel>();

        // Seven levels at indices 0 to 6, in the order that the resolution picker's indices refer
        // to.
        resolutionOptions.add(new ResolutionLevel("automatic"));
        resolutionOptions.add(new ResolutionLevel("maximum"));
        resolutionOptions.add(new ResolutionLevel("super"));
        resolutionOptions.add(new ResolutionLevel("high"));
        resolutionOptions.add(new ResolutionLevel("medium"));
        resolutionOptions.add(new ResolutionLevel("classic"));
        resolutionOptions.add(new ResolutionLevel("low"));

        this.resolutionOptions = resolutionOptions;

        this.delayOptions = LatencyOption.allOptions();

        SessionConfig settings = SettingsStore.getInstance().loadSettings(SettingsActivity.this);

        long count = XCCenterAction.getInstance().mediaGetDecodersCount(1);

        XCCodecMedia codec = new XCCodecMedia();
        // A stored index at or above the decoder count falls back to a default XCCodecMedia, as in
        // refreshItem.
        if (settings.videoDecoder < count)
            codec = XCCenterAction.getInstance().mediaGetDecoder(1, settings.videoDecoder);

        String latencyText = LocalizedTexts.latencyLabel(this, settings.playbackDelay);
        String videoDesc = UiUtils.videoDescription(this, codec.getVideoCodec());
        String resolutionDesc = UiUtils.resolutionLabel(this, settings.resolutionProfile);
        String bitratePolicyDesc = LocalizedTexts.bitratePolicyLabel(this, settings.bitratePolicy);
        String audioDesc = UiUtils.audioSourceName(this, settings.audioDevice);
        String userNameDesc = settings.userName.getString();

        if (codec.getVideoCodec().isAutomatic())
            videoDesc = UiUtils.videoCodecLabel(this, codec.getVideoCodec());

        ArrayList<BaseItem> items = new ArrayList<>();
        // The avatar cell is built first but added after the header, so it sits at position 1.
        SectionItem avatarItem = new SectionItem(getString(R.string.Avatar_picture), 1, getString(R.string.Select_avatar));
        Bitmap avatar = ImageUtils.loadAvatar(settings.userName, settings.avatar);
        if (avatar != null) {
            avatarItem.image = new ImageSource(ImageUtils.toPngBytes(avatar));
        }

        items.add(new IconItem(getString(R.string.Settings), 0, "icon_settings"));

        items.add(avatarItem);
        items.add(new SectionItem(2, getString(R.string.login_name_upper), userNameDesc, "icon_alfax"));

        items.add(new IconItem(getString(R.string.Streamer), 3, ""));
        items.add(new SectionItem(4, getString(R.string.Audio_capture), audioDesc, "icon_note"));
        items.add(new SectionItem(5, getString(R.string.Video_resolution), resolutionDesc, "icon_film"));
        items.add(new SectionItem(6, getString(R.string.Bitrate_policy), bitratePolicyDesc, "icon_bitrate"));
        items.add(new IconItem(getString(R.string.Viewer), 7, ""));
        items.add(new SectionItem(8, getString(R.string.Playback_method), latencyText, "icon_delay"));
        items.add(new SectionItem(9, getString(R.string.Video_decoder), videoDesc, "icon_decoder"));

        XIWearableRecyclerView listView = findViewById(R.id.settings_items);
        Drawable divider = getDrawable(R.drawable.wear_divider);
        int color = getColor(R.color.colorMenuItemNormal);
        // The view is set up with the layout manager, divider, color and a value computed from the
        // finished item list before the adapter is attached.
        listView.setupAdapter(UiUtils.createScrollLayoutManager(SettingsActivity.this), divider, color, ImageUtils.findConsecutiveSections(items));

        adapter = new CellAdapter(items);
        // Taps are routed through an ActionDispatcher created with code 11. SwitchActivity uses
        // the same pattern with 12.
        adapter.listener = new ActionDispatcher(11, SettingsActivity.this);
        listView.setAdapter(adapter);

        listView.requestFocus();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                showFilePicker();
            }
        }
    }
}
