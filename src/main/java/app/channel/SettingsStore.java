/*
 * Loads and saves a session settings record and mirrors part of it into SessionState. loadSettings
 * reads an XML string from SharedPreferences and joins the open tag names into a slash path. It
 * looks that path up in a table of typed defaults and parses the tag's value attribute by the
 * default's type. It then copies the collected values into a SessionConfig and hands it to
 * applySettings. saveSettings first applies the settings, then builds a TreeNode tree, writes or
 * deletes the avatar file, serializes the tree and stores it under the same preference key. The
 * class also holds a double-checked singleton, a one-segment Path helper, callback stubs and
 * logging of profile-installer result codes.
 */
package app.channel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Path;
import android.net.Uri;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.util.Xml;

import androidx.appcompat.view.menu.MenuBuilder;

import app.check.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.dortevo.xctool.SessionState;
import net.dortevo.xctool.ByteArrayObject;
import net.dortevo.xctool.LatencyOption;
import net.dortevo.xctool.ModeHolder;
import net.dortevo.xctool.ResolutionLevel;
import net.dortevo.xctool.TextKey;
import net.dortevo.xctool.TreeNode;
import net.dortevo.xctool.ValueWrapper;
import net.dortevo.xctool.XCAddress;
import net.dortevo.xctool.XCVideoResolution;
import net.dortevo.xctool.XCXID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class SettingsStore {

    /**
     * Set by loadSettings when reading or converting the stored values fails; only ever set to
     * true in this class.
     */
    public static boolean loadFailed;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    public static volatile SettingsStore instance;
    public static SettingsStore legacyInstance;

    /**
     * The first check skips the lock once an instance exists; the second check, inside the lock,
     * stops two racing threads from each creating one.
     */
    public static SettingsStore getInstance() {
        if (instance == null) {
            synchronized (SettingsStore.class) {
                if (instance == null) {
                    instance = new SettingsStore();
                }
            }
        }
        return instance;
    }

    /**
     * Returns a path holding one straight segment, for example (0,0) to (10,5) gives a single move
     * and a single line.
     */
    public static Path createLinePath(float startX, float startY, float endX, float endY) {
        Path linePath = new Path();
        linePath.moveTo(startX, startY);
        linePath.lineTo(endX, endY);
        return linePath;
    }

    /**
     * Always declines to handle the submenu.
     */
    public boolean onOpenSubMenu(MenuBuilder menu) {
        return false;
    }

    public void onCloseMenu(MenuBuilder menu, boolean closing) {

    }

    /**
     * Parses the XML stored under "obvalia.main.xml" into a SessionConfig and pushes it to
     * SessionState. Any parse, lookup or cast failure yields a default SessionConfig and sets
     * loadFailed. loadFailed is never cleared here.
     */
    public static SessionConfig loadSettings(Context context) {
        // The defaults table below decides which tag paths are accepted and how each value
        // attribute is parsed; tags outside it are ignored.
        android.support.v4.media.session.a_2.logDebug("h", "load");

        SessionConfig settings = new SessionConfig();
        HashMap<TextKey, ValueWrapper> defaultData = new HashMap<TextKey, ValueWrapper>();
        TextKey version = new TextKey("settings/version");
        TextKey license = new TextKey("settings/general/license.key");
        TextKey trialTries = new TextKey("settings/general/trial.tries");
        TextKey userInfoName = new TextKey("settings/general/user.info.name");
        TextKey audioDevice = new TextKey("settings/streamer/audio.capture.device");
        TextKey videoResolution = new TextKey("settings/streamer/video.resolution.profile");
        TextKey bitratePolicy = new TextKey("settings/streamer/bitrate.policy");
        TextKey playbackDelay = new TextKey("settings/viewer/playback.delay");
        TextKey videoDecoder = new TextKey("settings/viewer/video.decoder");
        TextKey videoBrightness = new TextKey("settings/viewer/video.brightness");
        TextKey videoContrast = new TextKey("settings/viewer/video.contrast");
        TextKey videoSaturation = new TextKey("settings/viewer/video.saturation");
        TextKey videoHue = new TextKey("settings/viewer/video.hue");

        // The Java type of each default picks the parser branch further down, so changing a
        // default's type changes how the stored text is read.
        defaultData.put(version, new ValueWrapper(0));
        defaultData.put(license, new ValueWrapper(new String()));
        defaultData.put(trialTries, new ValueWrapper(0));
        defaultData.put(userInfoName, new ValueWrapper(new XCXID()));
        defaultData.put(audioDevice, new ValueWrapper(new XCXID()));
        defaultData.put(videoResolution, new ValueWrapper(new ResolutionLevel()));
        defaultData.put(bitratePolicy, new ValueWrapper(new ModeHolder()));
        defaultData.put(playbackDelay, new ValueWrapper(new LatencyOption()));
        defaultData.put(videoDecoder, new ValueWrapper(0));
        defaultData.put(videoBrightness, new ValueWrapper(0));
        defaultData.put(videoContrast, new ValueWrapper(0));
        defaultData.put(videoSaturation, new ValueWrapper(0));
        defaultData.put(videoHue, new ValueWrapper(0));

        SharedPreferences prefs = context.getSharedPreferences("app.preferences", Context.MODE_PRIVATE);
        String mainXml = prefs.getString("obvalia.main.xml", "");

        List<HashMap<TextKey, ValueWrapper>> dataObjectArray = new ArrayList<HashMap<TextKey, ValueWrapper>>();
        List<String> currentTestList = new ArrayList<String>();
        HashMap<TextKey, ValueWrapper> dataObject;
        String currentItem;
        XmlPullParser xmlParser = Xml.newPullParser();
        // With no stored XML the list stays empty, so every start tag only logs a wait message and
        // nothing is collected; the later lookups then find nothing, and the result is a default
        // SessionConfig with loadFailed set.
        if (mainXml.compareTo("") != 0) {
            dataObjectArray.add(new HashMap<TextKey, ValueWrapper>());
        }
        try {
            int eventType = xmlParser.getEventType();
            // The parser receives its input only after the initial event type has been read into
            // eventType.
            xmlParser.setInput(new StringReader(mainXml));

            event_loop:
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Build the slash-separated path of the currently open tags
                        currentTestList.add(xmlParser.getName());
                        // Tags settings, general and license.key, open in that order, join to
                        // settings/general/license.key, which matches the license default.
                        currentItem = "";
                        for (int index = 0; index < currentTestList.size(); index++) {
                            currentItem += currentTestList.get(index);
                            if (index != currentTestList.size() - 1) {
                                currentItem += "/";
                            }
                        }
                        // Only an empty joined path starts a new map; otherwise values keep going
                        // into the last map in the list.
                        if (currentItem.compareTo("") == 0) {
                            dataObjectArray.add(new HashMap<TextKey, ValueWrapper>());
                        }
                        if (!dataObjectArray.isEmpty())
                            dataObject = dataObjectArray.get(dataObjectArray.size() - 1);
                        else
                            dataObject = null;
                        if (dataObject == null)
                            android.support.v4.media.session.a_2.logDebug("a", "wait start sequence delimiter");
                        else {
                            // A path with no default, such as a container tag like
                            // settings/general, gets no entry.
                            ValueWrapper valueStruct = defaultData.get(new TextKey(currentItem));
                            if (valueStruct != null) {

                                // The attribute is read with no namespace, so only a plain value
                                // attribute is seen.
                                String rawValue = xmlParser.getAttributeValue(null, "value");
                                if (rawValue != null) {
                                    ValueWrapper processedValue = null;

                                    // Parse the attribute by the type of the default value
                                    if (valueStruct.value instanceof Boolean) {
                                        processedValue = new ValueWrapper(Boolean.parseBoolean(rawValue.trim()));
                                    } else if (valueStruct.value instanceof Integer) {
                                        // A non-numeric value, for example value="abc" on
                                        // trial.tries, throws here; the outer catch discards every
                                        // value collected so far.
                                        processedValue = new ValueWrapper(Integer.parseInt(rawValue.trim()));
                                    } else if (valueStruct.value instanceof String) {
                                        processedValue = new ValueWrapper(rawValue);
                                    } else if (valueStruct.value instanceof XCVideoResolution) {
                                        processedValue = new ValueWrapper(new XCVideoResolution(rawValue));
                                    } else if (valueStruct.value instanceof ResolutionLevel) {
                                        processedValue = new ValueWrapper(new ResolutionLevel(rawValue));
                                    } else if (valueStruct.value instanceof LatencyOption) {
                                        processedValue = new ValueWrapper(new LatencyOption(rawValue));
                                    } else if (valueStruct.value instanceof XCXID) {
                                        processedValue = new ValueWrapper(new XCXID().setFromHexString(rawValue));
                                    } else if (valueStruct.value instanceof XCAddress) {
                                        processedValue = new ValueWrapper(new XCAddress(rawValue));
                                    } else if (valueStruct.value instanceof ModeHolder) {
                                        processedValue = new ValueWrapper(new ModeHolder(rawValue));
                                    }

                                    if (processedValue != null) {
                                        dataObject.put(new TextKey(currentItem), processedValue);
                                        // Leaves the switch so the default put below is skipped
                                        // once a parsed value has been stored.
                                        break;
                                    }
                                }
                                // Reached when the tag has no value attribute or no branch matched
                                // its type, so the default is stored for that path.
                                dataObject.put(new TextKey(currentItem), valueStruct);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // The guard keeps an unmatched end tag from failing on an empty path list.
                        if (!currentTestList.isEmpty())
                            currentTestList.remove(currentTestList.size() - 1);
                        break;
                }
                try {
                    eventType = xmlParser.next();
                } catch (Exception e) {
                    android.support.v4.media.session.a_2.logError("a", "exception " + e.getMessage());

                    // Any error while advancing the parser drops everything collected, so a partly
                    // read document yields no values at all.
                    dataObjectArray = new ArrayList<HashMap<TextKey, ValueWrapper>>();
                    break event_loop;
                }
            }

        } catch (Exception e) {
            android.support.v4.media.session.a_2.logError("a", "exception " + e.getMessage());

            dataObjectArray = new ArrayList<HashMap<TextKey, ValueWrapper>>();
        }


        HashMap<TextKey, ValueWrapper> data;

        // Only the first map is used; an empty list gives an empty map, which makes every lookup
        // below fail.
        if (dataObjectArray.isEmpty())
            data = new HashMap<TextKey, ValueWrapper>();
        else
            data = dataObjectArray.get(0);

        try {

            // Each key, version included, must have been stored; a missing tag yields a null
            // entry, and dereferencing it throws into the catch below, which replaces the whole
            // result with defaults.
            int versionNumber = (int) data.get(version).value;
            String licenseString = (String) data.get(license).value;
            int trialTriesCount = (int) data.get(trialTries).value;
            XCXID userName = (XCXID) data.get(userInfoName).value;
            XCXID audioDeviceId = (XCXID) data.get(audioDevice).value;
            ResolutionLevel resolutionProfile = (ResolutionLevel) data.get(videoResolution).value;
            ModeHolder policy = (ModeHolder) data.get(bitratePolicy).value;
            LatencyOption delay = (LatencyOption) data.get(playbackDelay).value;
            int decoder = (int) data.get(videoDecoder).value;
            int brightness = (int) data.get(videoBrightness).value;
            int contrast = (int) data.get(videoContrast).value;
            int saturation = (int) data.get(videoSaturation).value;
            int hue = (int) data.get(videoHue).value;

            // The license text goes into name and the trial count into priority.
            settings.name = licenseString;
            settings.priority = trialTriesCount;
            settings.userName = userName;
            settings.audioDevice = audioDeviceId;
            settings.resolutionProfile = resolutionProfile;
            settings.bitratePolicy = policy;

            settings.playbackDelay = delay;
            settings.videoDecoder = decoder;
            settings.brightness = brightness;
            settings.contrast = contrast;
            settings.saturation = saturation;
            settings.hue = hue;

            // The avatar bytes come from a separate file, not from the XML.
            settings.avatar = AppUtils.readAvatarFile(context);

        } catch (java.lang.Exception e) {
            android.support.v4.media.session.a_2.logError("h", "failed on loadInternalSettingsData " + e.getLocalizedMessage());
            // A partial result is never returned: on any failure all fields fall back to
            // SessionConfig defaults.
            settings = new SessionConfig();
            SettingsStore.loadFailed = true;
        }
        // Applied even after a failure, so SessionState always matches the returned settings.
        applySettings(settings);

        return settings;
    }

    /**
     * Clears the singleton under the same lock as getInstance, so the next getInstance call builds
     * a fresh instance; legacyInstance is not touched.
     */
    public static void release() {
        android.support.v4.media.session.a_2.logDebug("h", "release");
        synchronized (SettingsStore.class) {
            instance = null;
        }
    }

    /**
     * Writes the avatar bytes to a file, then stores the settings as XML in SharedPreferences.
     */
    public static void saveSettings(Context context, SessionConfig settings) {
        android.support.v4.media.session.a_2.logDebug("h", "save");


        // Node names here, nested under settings, give the same slash paths that loadSettings
        // expects, such as settings/viewer/video.hue.
        TreeNode version = new TreeNode("version");
        TreeNode general = new TreeNode("general");
        TreeNode streamer = new TreeNode("streamer");
        TreeNode viewer = new TreeNode("viewer");

        TreeNode rootNode = new TreeNode("root");
        TreeNode settingsNode = new TreeNode("settings");

        // SessionState is updated before anything is written, even if the save later fails.
        applySettings(settings);

        // The stored format version is written as 4; loadSettings requires this key to exist but
        // does not compare its value.
        version.addEntry(new TextKey(""), new ValueWrapper(4));
        general.addEntry(new TextKey("license.key"), new ValueWrapper(settings.name));
        general.addEntry(new TextKey("trial.tries"), new ValueWrapper(settings.priority));
        // Identifiers are stored as hex strings, which the loader turns back into XCXID values
        // with setFromHexString.
        general.addEntry(new TextKey("user.info.name"), new ValueWrapper(settings.userName.getHexString()));

        streamer.addEntry(new TextKey("audio.capture.device"), new ValueWrapper(settings.audioDevice.getHexString()));
        streamer.addEntry(new TextKey("video.resolution.profile"), new ValueWrapper(settings.resolutionProfile.value));
        streamer.addEntry(new TextKey("bitrate.policy"), new ValueWrapper(settings.bitratePolicy.mode));

        viewer.addEntry(new TextKey("playback.delay"), new ValueWrapper(settings.playbackDelay.value));
        viewer.addEntry(new TextKey("video.decoder"), new ValueWrapper(settings.videoDecoder));
        viewer.addEntry(new TextKey("video.brightness"), new ValueWrapper(settings.brightness));
        viewer.addEntry(new TextKey("video.contrast"), new ValueWrapper(settings.contrast));
        viewer.addEntry(new TextKey("video.saturation"), new ValueWrapper(settings.saturation));
        viewer.addEntry(new TextKey("video.hue"), new ValueWrapper(settings.hue));

        settingsNode.addNode(version);
        settingsNode.addNode(general);
        settingsNode.addNode(streamer);
        settingsNode.addNode(viewer);
        rootNode.addNode(settingsNode);

        byte[] data = settings.avatar;

        // The file sits in a settings folder under the app files directory; if that folder does
        // not exist, FileOutputStream throws and the write is only logged.
        File file = new File(context.getFilesDir(), "/settings/obvalia.avatar");
        // A null or empty avatar removes the stored file instead of writing it.
        if (data == null || data.length == 0) {
            // No avatar: delete the stored file and let the media scanner know
            List<File> files = new ArrayList<>();
            files.add(file);

            // The list holds one file, so the loop runs once; a failed delete, which also happens
            // when the file is already absent, stops before the broadcast.
            for (File file1 : files) {
                try {
                    File localFile = file1.getCanonicalFile();

                    boolean fileDeleted = localFile.delete();
                    android.support.v4.media.session.a_2.logDebug("h", "delete file '" + file1.getName() + "' result " + fileDeleted);
                    if (!fileDeleted) {
                        break;
                    }
                    // The media scanner is told only after a successful delete.
                    Intent mediaScanIntent =
                            new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file1));
                    context.sendBroadcast(mediaScanIntent);

                } catch (IOException e) {
                    android.support.v4.media.session.a_2.logError("h", "failed on delete file '" + file1.getName() + "'");
                    break;
                }
            }


        } else {
            try {

                // try-with-resources closes the stream even when the write throws; a write failure
                // is logged and the XML is still saved.
                try (FileOutputStream fout = new FileOutputStream(file)) {
                    fout.write(data); // Write in the file
                }
            } catch (IOException e) {
                android.support.v4.media.session.a_2.logError("h", "failed on write file " + file.getName() + " message " + e.getMessage());
            }

        }

        XmlSerializer xmlSerializer = Xml.newSerializer();

        StringWriter writer = new StringWriter();
        String xmlString;
        try {
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", true);

            // A non-zero result from writeChildNodes ends the save with the old XML kept, although
            // SessionState and the avatar file have already changed.
            if (android.support.v4.media.session.a_2.writeChildNodes(xmlSerializer, rootNode) == 0) {
                xmlSerializer.endDocument();
            } else {
                return;
            }

            xmlString = writer.toString();

        } catch (Exception e) {
            android.support.v4.media.session.a_2.logError("a", "exception " + e.getMessage());

            return;
        }


        // Same preferences file and key that loadSettings reads.
        SharedPreferences prefs = context.getSharedPreferences("app.preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();


        // An empty serialized string removes the key, so the next load produces defaults.
        if (xmlString == null || xmlString.length() == 0) {
            prefsEditor.remove("obvalia.main.xml");
        } else {
            prefsEditor.putString("obvalia.main.xml", xmlString);
        }

        // apply updates the in-memory preferences at once and writes them to disk in the
        // background, so a later loadSettings in this process sees the new XML.
        prefsEditor.apply();


    }


    /**
     * Each field is rebuilt as a new object from the settings before it is stored in SessionState.
     * retryCount goes into viewerVideoDecoder.
     */
    public static void applySettings(SessionConfig settings) {
        // Only the avatar, user id, decoder, audio device, delay and resolution reach
        // SessionState; license, trial count, bitrate policy and the picture adjustments stay only
        // in the SessionConfig.
        SessionState.getInstance().avatar = new ByteArrayObject(settings.avatar);
        SessionState.getInstance().userId = new XCXID(settings.userName);
        SessionState.getInstance().viewerVideoDecoder = settings.videoDecoder;
        SessionState.getInstance().audioStreamerId = new XCXID(settings.audioDevice);
        SessionState.getInstance().delayPreview = new LatencyOption(settings.playbackDelay);
        SessionState.getInstance().resolution = new ResolutionLevel(settings.resolutionProfile);
    }

    /**
     * Always returns null.
     */
    public Object apply() {
        return null;
    }

    /**
     * Logs one fixed diagnostic message under the ProfileInstaller tag.
     */
    public void logProfileCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    /**
     * Maps a result code to its name; codes not listed, such as 9, leave the name empty.
     */
    public void onResultReceived(int code, Object diagnostics) {
        String diagnosticName = "";
        switch (code) {
            case 1:
                diagnosticName = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                diagnosticName = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                diagnosticName = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                diagnosticName = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                diagnosticName = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                diagnosticName = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                diagnosticName = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                diagnosticName = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                diagnosticName = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                diagnosticName = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
        }
        // Codes 6, 7 and 8 are logged as errors with diagnostics cast to Throwable, so for these
        // codes diagnostics must be a Throwable or null; other codes are logged at debug level and
        // diagnostics is ignored.
        if (code == 6 ||
                code == 7 ||
                code == 8) {
            Log.e("ProfileInstaller", diagnosticName, (Throwable) diagnostics);
        } else {
            Log.d("ProfileInstaller", diagnosticName);
        }
    }

    /**
     * Rejects every sequence.
     */
    public boolean accepts(CharSequence sequence) {
        return false;
    }
}
