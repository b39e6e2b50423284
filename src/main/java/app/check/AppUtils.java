/*
 * Collects stateless helpers that an Android app calls from many places: geometry for directional
 * focus search, display and aspect-ratio sizing, conversion of JSON answers from a license service
 * into small integer states, a hashed device identifier, channel and stream name handling, and
 * tinting and accessibility setup for a text field's end icon. Most members are static and keep
 * nothing between calls. The exceptions are the static alpha-API flag and the cached reflective
 * field used by the instance methods near the end. The focus helpers form a chain: isBestCandidate
 * calls isInBeamInDirection and getGapInDirection. getDeviceId drives computeDeviceHash, which
 * relies on bytesToHex and toUpperCaseAscii, and readRawResourceAsString builds on
 * openRawResource.
 */
package app.check;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.media.session.a_2;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EdgeEffect;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.TooltipCompat;

import app.channel.BitrateFormatter;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

import logging.Log2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;

import net.obvalia.wearable.InstructionActivity;
import net.dortevo.xctool.UpdateInfo;
import net.dortevo.xctool.DeviceInfo;
import net.dortevo.xctool.HttpClientHolder;
import net.dortevo.xctool.ToolApplication;
import net.dortevo.xctool.XCFraction;
import net.dortevo.xctool.XCSize;
import net.dortevo.xctool.XCXID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;

/**
 * Abstract, so the instance methods at the end run only through a subclass, while the static
 * helpers need no instance at all.
 */
public abstract class AppUtils {
    /**
     * Starts true and is switched off for good the first time getTransitionAlpha or
     * setTransitionAlpha throws NoSuchMethodError; being static, one failure changes the path for
     * every instance.
     */
    public static boolean useAlphaApi = true;
    /**
     * Reflective handle to View's mViewFlags, filled by setViewFlags on its first call and left
     * null when the field lookup fails.
     */
    public static Field viewFlagsField;
    /**
     * Set after the first lookup attempt whether or not it succeeded, so the lookup is tried only
     * once per process.
     */
    public static boolean viewFlagsFieldLoaded;
    public static final int zeroConstD = 0;
    public static final int zeroConstE = 0;
    public static final int zeroConstF = 0;
    public static final int zeroConstG = 0;

    /**
     * Reverses buildChannelName for binding-mode-1 names: the text must start with "p2m.bnd." (8
     * characters) and have ".chnl" at index 16, which leaves exactly 8 hex digits in between. For
     * "p2m.bnd.000000FF.chnl" this returns 255, and any text not of that shape returns -1.
     * parseUnsignedInt lets digits from 80000000 up come back as negative ints, and a non-hex
     * middle throws NumberFormatException.
     */
    public static int buildBindingId(XCXID id) {
        int result = -1;
        String str = id.getString();
        str.indexOf("p2p.bnd.");
        if (str.indexOf("p2m.bnd.") == 0 && str.indexOf(".chnl") == 16)
            result = Integer.parseUnsignedInt(str.substring(8, 16), 16);
        return result;
    }

    /**
     * Formats a signed nanosecond count as whole seconds, milliseconds or microseconds, rounding
     * half away from zero by adding or subtracting half a unit before integer division truncates.
     * Thresholds sit half a unit below 1000 so a value never prints as 1000 of the smaller unit:
     * 999,499 ns gives "999 µs", 999,500 ns gives "1 ms", and -1,500,000 ns gives "-2 ms".
     */
    public static final String formatDuration(long nanos) {
        String string;
        if (nanos <= -999500000L)
            string = (nanos - 500000000) / 1000000000 + " s ";
        else if (nanos <= -999500L)
            string = (nanos - 500000) / 1000000 + " ms";
        else if (nanos <= 0L)
            string = (nanos - 500) / 1000 + " \u00b5s";
        else if (nanos < 999500L)
            string = (nanos + 500) / 1000 + " \u00b5s";
        else if (nanos < 999500000L)
            string = (nanos + 500000) / 1000000 + " ms";
        else
            string = (nanos + 500000000) / 1000000000 + " s ";
        // Right-aligns to width 6; the seconds suffix carries a trailing space so it is as wide as
        // "ms" and "µs" and the numbers line up in a column.
        return String.format("%6s", new Object[]{string});
    }

    /**
     * Returns every audio input device the AudioManager reports, in its order, as a raw list of
     * AudioDeviceInfo objects, passing each one's id, type, product name, address and sink/source
     * flags to a_2.logDebug on the way.
     */
    public static ArrayList listAudioDevices(ToolApplication app) {

        String tag = "h";

        String type;
        AudioDeviceInfo[] adi_array = ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getDevices(AudioManager.GET_DEVICES_INPUTS);

        ArrayList array = new ArrayList();

        for (int i = 0; i < adi_array.length; i++) {
            // getAddress exists only from API 28, so older releases log a placeholder instead of
            // calling it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
                type = "[invalid]";
            else
                type = adi_array[i].getAddress();
            a_2.logDebug(tag,"audio info " + i + " id " + adi_array[i].getId() + " type " + adi_array[i].getType() + " product name '" + adi_array[i].getProductName() + "' address '" + type + "' sink " + adi_array[i].isSink() + " source " + adi_array[i].isSource());
            array.add(adi_array[i]);
        }

        return array;
    }

    /**
     * Builds a readable device name from the brand and model build fields without doubling the
     * brand when the model already begins with it.
     */
    public static String getDeviceName() {
        String device_name;
        String manufacturer = Build.BRAND;
        String model = Build.MODEL;
        // The prefix test is case-sensitive: brand "Foo" with model "Foo X1" gives "Foo X1", while
        // model "foo X1" gives "Foo foo X1". A null brand or model is not an error here; string
        // concatenation writes it as "null".
        if (manufacturer != null && !manufacturer.isEmpty() && model != null && !model.isEmpty()
                && model.indexOf(manufacturer) == 0) {
            device_name = model;
        } else {
            device_name = manufacturer + " " + model;
        }

        // Only the first character is upper-cased, and a one-character name is left as it is.
        if (device_name.length() >= 2) {
            device_name = Character.toUpperCase(device_name.charAt(0)) + device_name.substring(1);
        }
        // The returned text is what XCXID gives back after setFromString, not the raw
        // concatenation.
        XCXID device_name_xcxid = new XCXID().setFromString(device_name);

        return device_name_xcxid.getString();
    }

    /**
     * Physical pixel size of the window manager's default display, obtained through
     * getDisplaySize.
     */
    public static XCSize getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return getDisplaySize(windowManager.getDefaultDisplay());
    }

    /**
     * Reads width and height from the display's current mode; if getMode returns null the point
     * keeps its zero fields and the result is 0 by 0.
     */
    public static XCSize getDisplaySize(Display display) {
        Point outPoint = new Point();

        Display.Mode mode = display.getMode();
        if (mode != null) {
            outPoint.x = mode.getPhysicalWidth();
            outPoint.y = mode.getPhysicalHeight();
        }

        return new XCSize(outPoint.x, outPoint.y);
    }

    /**
     * EdgeEffect.getDistance exists from API 31; earlier releases report a stretch distance of 0.
     */
    public static float getEdgeEffectDistance(EdgeEffect edgeEffect) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            return edgeEffect.getDistance();
        else
            return 0;
    }

    /**
     * Looks up the platform's emoji consistency set by reflection so this code still loads where
     * that class is absent. Any lookup or invoke failure, a null result, or a single element that
     * is not an int[] yields the immutable empty set rather than a partial one.
     */
    public static Set getEmojiConsistencySet() {
        try {
            Object consistencySet = Class.forName("android.text.EmojiConsistency").getMethod("getEmojiConsistencySet").invoke(null);
            if (consistencySet == null)
                return Collections.EMPTY_SET;

            Set set = (Set) consistencySet;
            // Only a set made entirely of code point arrays is accepted
            Iterator iter = set.iterator();
            while (iter.hasNext()) {
                if (!((iter.next()) instanceof int[]))
                    return Collections.EMPTY_SET;
            }

            return set;
        }
        catch (Throwable excp) {
            return Collections.EMPTY_SET;
        }
    }

    /**
     * Maps the device locale onto one of the languages listed below, falling back to "en".
     * Matching runs in stages and the first hit in list order wins, so reordering the list changes
     * results.
     */
    public static String getSupportedLanguage(InstructionActivity activity) {
        String lang = "";
        try {
            Configuration sysConf = activity.getResources().getConfiguration();
            Locale sysLocale = sysConf.locale;

            // Built as language_country, for example "es_US", and lower-cased below to "es_us" so
            // it can equal a region entry.
            String sysPLocale = sysLocale.getLanguage() + "_" + sysLocale.getCountry();

            ArrayList supported_locales = new ArrayList();

            supported_locales.add("en");
            supported_locales.add("de");
            supported_locales.add("fr");
            supported_locales.add("it");
            supported_locales.add("tr");
            supported_locales.add("pl");
            supported_locales.add("ko");
            supported_locales.add("ja");
            supported_locales.add("ru");
            supported_locales.add("hy");
            supported_locales.add("zh_hans");
            supported_locales.add("es_us");
            supported_locales.add("pt_br");
            supported_locales.add("es");

            String testLocale;
            testLocale = sysPLocale.toLowerCase();

            Iterator iter = supported_locales.iterator();

            // Each while(true) here runs once and ends at its break; the loops only give the break
            // statements a target.
            while(true) {
                while(iter.hasNext()) {
                    String item = (String)iter.next();

                    boolean found = false;
                    // Stage one: a region entry must equal the full language_country string, a
                    // plain entry must equal the language. For es_US the scan reaches "es_us"
                    // before "es", so "es_us" is picked; for es_MX no region entry matches and
                    // "es" is picked.
                    if (item.contains("_") && item.compareTo(testLocale) == 0) {
                        found = true;
                    } else  if (item.compareTo(sysLocale.getLanguage()) == 0) {
                        found = true;
                    }
                    if (found == true) {
                        lang = item;
                        break;
                    }
                }

                // Reference comparison: lang still points at the initial literal only when stage
                // one assigned nothing.
                if (lang == "") {
                    iter = supported_locales.iterator();

                    while (true) {
                        while (iter.hasNext()) {
                            String item = (String) iter.next();

                            boolean found = false;

                            // Stage two takes the first entry that starts with the language, so
                            // zh_CN yields "zh_hans" and pt_PT yields "pt_br"; a language absent
                            // from the list ends in "en".
                            if (item.contains(sysLocale.getLanguage()) && item.indexOf(sysLocale.getLanguage()) == 0) {
                                found = true;
                            }

                            if (found == true) {
                                lang = item;
                                break;
                            }
                        }
                        if (lang == "")
                            lang = "en";
                        break;
                    }

                }

                break;
            }

        } catch (Exception e) {
            // An exception while reading the configuration also ends in "en".
            a_2.logError("h", "failed on get lang " + e.getLocalizedMessage());
            lang = "en";
        }

        return lang;

    }
    /**
     * Reads the method name at index 2 of the current thread's stack trace; which frame that is
     * depends on how many frames the runtime places above the caller, and calling this through
     * another helper shifts it by one.
     */
    public static String getCurrentMethodName()
    {
        return Thread.currentThread().getStackTrace()[2].getMethodName();
    }

    /**
     * Tells whether dest lies in the given direction from source, the first filter of a
     * directional focus search. For FOCUS_LEFT, dest must start further left (source.left >
     * dest.left) and source must either reach past dest's right edge or start at or beyond it.
     * Source spanning x 100 to 200 and dest 50 to 150 qualifies (200 > 150, 100 > 50); dest 120 to
     * 250 does not, since 100 is not greater than 120. The other directions mirror this on their
     * axis, and any other direction value throws.
     */
    public static boolean isCandidateInDirection(int direction, Rect source, Rect dest) {
        boolean isCandidate;
        switch (direction) {
            case View.FOCUS_LEFT:
                isCandidate = ((source.right > dest.right || source.left >= dest.right) && source.left > dest.left);
                break;
            case View.FOCUS_RIGHT:
                isCandidate = ((source.left < dest.left || source.right <= dest.left) && source.right < dest.right);
                break;
            case View.FOCUS_DOWN:
                isCandidate = ((source.top < dest.top || source.bottom <= dest.top) && source.bottom < dest.bottom);
                break;
            case View.FOCUS_UP:
                isCandidate = ((source.bottom > dest.bottom || source.top >= dest.bottom) && source.top > dest.top);
                break;
            default:
                throw new IllegalArgumentException("direction must be one of {FOCUS_UP, "
                        + "FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        return isCandidate;
    }

    /**
     * True only when every bit of source is set in the event's source flags, so a combined class
     * mask needs all of its bits, not just one.
     */
    public static boolean isFromSource(MotionEvent event, int source) {
        return (event.getSource() & source) == source;
    }

    /**
     * Rejects null, empty and "unknown", the text Android build fields carry when a value is not
     * known.
     */
    public static boolean isValidString(String target) {
        if (target == null || target.isEmpty() || target.equals("unknown"))
            return false;
        return true;
    }

    /**
     * Compares against the fixed version "3.1", not the running system, and is true only when the
     * target is strictly greater: (3, 2) and (4, 0) give true, (3, 1) and (2, 9) give false.
     * Parsing takes one digit for the major part and everything after the dot for the minor.
     */
    public static boolean isVersionAtLeast(int targetMajor, int targetMinor) {

        boolean result = false;
        String androidVersion = "3.1";
        int androidMajor = Integer.parseInt(androidVersion.substring(0, 1));
        int androidMinor = Integer.parseInt(androidVersion.substring(2));

        if (targetMajor > androidMajor || (targetMajor == androidMajor && targetMinor > androidMinor)) {
            result = true;
        }

        return result;
    }

    /**
     * Immutable list holding just this element; null is accepted as the element.
     */
    public static List toSingletonList(Object element) {
        return Collections.singletonList(element);
    }

    /**
     * Reads the whole avatar file from the app's private files directory into memory, returning an
     * empty array when the file is missing or cannot be read.
     */
    public static byte[] readAvatarFile(Context context) {
        // Construct the path to the avatar file
        String avatarFileName = "/settings/obvalia.avatar";
        File avatarFile = new File(context.getFilesDir(), avatarFileName);

        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        byte[] avatarData = new byte[0];

        try {
            inputStream = new FileInputStream(avatarFile);
            // available() only sizes the initial buffer; the copy loop grows it as needed, so a
            // poor estimate costs copying, not data.
            byteArrayOutputStream = new ByteArrayOutputStream(inputStream.available());

            // Create a buffer for reading the data
            byte[] buffer = new byte[1024];
            int bytesRead;

            // Read the input stream and directly write to the byte array output stream
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }

            // Get the byte array from the output stream
            avatarData = byteArrayOutputStream.toByteArray();

        } catch (IOException e) {
            // Log the exception message
            String tag = "h";
            a_2.logWarning(tag,"failed on read file " + avatarFile.getName() + " message " + e.getMessage());

        } finally {
            // Ensure streams are closed to free resources
            try {
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                // Log the exception if closing streams fails
                String tag = "h";
                a_2.logWarning(tag,"failed on read file " + avatarFile.getName() + " message " + e.getMessage());
                // A failure while closing also discards what was read, so the caller gets either
                // the full content or an empty array.
                avatarData = new byte[0];
            }
        }

        return avatarData;
    }

    /**
     * Distance from the leading edge of from to the near edge of to in the given direction,
     * clamped at 0 so overlapping or touching rectangles score 0. For FOCUS_RIGHT with from ending
     * at x 200 and to starting at 260 the gap is 60; if to starts at 180 the raw -20 becomes 0.
     */
    public static int getGapInDirection(int direction, Rect from, Rect to) {
        int gap = 0;
        switch (direction) {
            case View.FOCUS_LEFT:
                gap = from.left - to.right;
                break;
            case View.FOCUS_RIGHT:
                gap = to.left - from.right;
                break;
            case View.FOCUS_UP:
                gap = from.top - to.bottom;
                break;
            case View.FOCUS_DOWN:
                gap = to.top - from.bottom;
                break;
            default:
                throw new IllegalArgumentException("direction must be one of {FOCUS_UP, "
                        + "FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        return Math.max(0, gap);
    }

    /**
     * Hands a license validation request to HttpClientHolder together with httpCallback and
     * returns the Call it gives back.
     */
    public static Call buildValidateRequest(Context context, BitrateFormatter channel, Callback httpCallback, BitrateFormatter online_key_infos) {
        String subPath = "wp-json/wcsn/validate";

        String url = "https://service.example";
        // The JVM system property validation.server, when set, replaces the default base URL.
        url = System.getProperty("validation.server", url);
        // getCode() and the key are appended to the query without encoding, so they must already
        // be safe in a URL query.
        String parms = subPath + "?product_id=" + online_key_infos.getCode() +"&serial_key=" + online_key_infos.value;

        String encData = channel.getUserAgent(context);

        return HttpClientHolder.getInstance().enqueue(url, parms, encData, httpCallback, null);
    }

    /**
     * Distance between centers on the axis across the move: vertical centers for left and right,
     * horizontal centers for up and down. From with top 0 and height 100 (center 50) and to with
     * top 80 and height 40 (center 100) give 50 for FOCUS_LEFT. Integer halving drops odd halves,
     * so a height of 5 counts as 2.
     */
    public static int getCenterDistanceInDirection(int direction, Rect from, Rect to) {
        int gap = 0;
        switch (direction) {
            case View.FOCUS_LEFT:
            case View.FOCUS_RIGHT:
                gap = Math.abs((from.top + from.height() / 2) -
                        (to.top + to.height() / 2));
                break;
            case View.FOCUS_UP:
            case View.FOCUS_DOWN:
                gap = Math.abs((from.left + from.width() / 2) -
                        (to.left + to.width() / 2));
                break;
            default:
                throw new IllegalArgumentException("direction must be one of {FOCUS_UP, "
                        + "FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        return gap;
    }

    public static void walkParentViews(EditorInfo outAttrs, InputConnection ic, TextView view) {
        if (ic != null && outAttrs.hintText == null) {
            ViewParent parent;
            for(parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            }

        }
    }

    /**
     * Before API 31 the older pull call is made and all of deltaDistance is reported as consumed.
     */
    public static float onPullEdgeEffect(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
        // From API 31 the returned value is what onPullDistance reports as consumed, which may be
        // smaller than deltaDistance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            return edgeEffect.onPullDistance(deltaDistance, displacement);
        else
            edgeEffect.onPull(deltaDistance, displacement);
        return deltaDistance;
    }

    /**
     * Looks a raw resource up by name in the app's own package and opens it, returning null when
     * no such resource exists because getIdentifier reports an unknown name as 0. The caller owns
     * the stream and must close it.
     */
    public static InputStream openRawResource(Context contextActivity, String resName) {

        InputStream result = null;
        Resources res = contextActivity.getResources();
        String packName = contextActivity.getPackageName();

        Configuration cfg = new Configuration(res.getConfiguration());

        int resID = res.getIdentifier(resName, "raw", packName);

        if (resID == 0) {
            result = null;
        } else {
            result = res.openRawResource(resID);
        }

        return result;
    }

    /**
     * Turns the license server's activation answer into a state: 0 activated for this instance, 1
     * already activated for it, 2 the activations listed do not include this device, 3 invalid
     * key, and -1 for other codes, mismatches, an empty list or a parse failure. An activation
     * counts for this device only when its instance equals Instance and its platform is "wearos",
     * ignoring case.
     */
    public static int parseActivateResponse(String data, String Instance, String product) {

        int result_state = -1;
        String tag = "h";

        String json = data;

        a_2.logDebug(tag, json);

        String text_invalid_cjson_size = "failed cJSON_GetArraySize is zero";
        String text_wearos_platform = "wearos";
        String text_key_active_in_other = "key activated with the other instance ";
        String text_inst_id = "instance ";
        String text_plat_id = "platform ";

        String text_key_active_in_other_platform = "key activated with the other platform ";

        try {
            JSONObject json_per_data = new JSONObject(json);

            String code = json_per_data.getString("code");
            String message = json_per_data.getString("message");

            a_2.logDebug(tag,"code " + code);
            a_2.logDebug(tag,"message " + message);

            // With no activations left, 1 means one listed activation already belongs to this
            // device; otherwise the state stays 2 after the scan. Entries (A, android) and (B,
            // wearos) give 1 for Instance B and 2 for Instance C.
            if (code.equals("no_activations_left")) {
                result_state = 2;
                JSONArray activations = json_per_data.getJSONArray("activations");

                if (activations.length() < 1) {
                    a_2.logError(tag, "failed cJSON_GetArraySize is zero");
                    result_state = -1;
                } else {
                    result_state = -1;

                    for (int i = 0; i < activations.length(); i++) {

                        JSONObject activation = activations.getJSONObject(i);
                        String per_instance = activation.getString("instance");
                        String per_platform = activation.getString("platform");
                        a_2.logDebug(tag,text_inst_id + per_instance + " " + text_plat_id + per_platform);
                        result_state = 2;
                        if (per_instance.equals(Instance) && per_platform.equalsIgnoreCase(text_wearos_platform)) {
                            a_2.logDebug(tag,"key already activated with the same instance " + per_instance + " and platform " + per_platform);
                            result_state = 1;
                            break;
                        } else {
                            a_2.logDebug(tag,"no activations left with " + text_inst_id + per_instance +" and " + text_plat_id + per_platform);
                        }

                    }

                    return result_state;
                }
            } else if (code.equals("instance_already_activated")) {
                a_2.logDebug(tag,"key already activated");
                result_state = 1;
            } else if (code.equals("key_activated")) {
                String per_instance = json_per_data.getString("instance");
                String per_platform = json_per_data.getString("platform");

                int product_id = json_per_data.getInt("product_id");

                a_2.logDebug(tag,"product " + product_id);

                // The server's numeric product id is compared as text with the caller's product
                // string, so "0042" does not match 42.
                if (Integer.toString(product_id).equals(product) == false) {
                    a_2.logError(tag,"product " + product_id + " does not match with user product " + product);
                    result_state = -1;

                } else if (per_instance.equals(Instance) == false) {
                    a_2.logError(tag, text_key_active_in_other + per_instance);
                    result_state = -1;

                } else if (per_platform.equalsIgnoreCase(text_wearos_platform) == false) {
                    a_2.logError(tag,text_key_active_in_other_platform + per_platform);
                    result_state = -1;
                } else {

                    JSONArray activations = json_per_data.getJSONArray("activations");
                    if (activations.length() < 1) {
                        a_2.logError(tag,text_invalid_cjson_size);
                        result_state = -1;
                    } else {
                        for (int i = 0; i < activations.length(); i++) {
                            JSONObject activation = activations.getJSONObject(i);
                            String next_instance = activation.getString("instance");
                            String next_platform = activation.getString("platform");
                            a_2.logDebug(tag,text_inst_id + next_instance +" " + text_plat_id + next_platform);

                            // Reset to 2 for each entry, so the state ends as 0 only if some entry
                            // matches and as 2 if the list runs out without one.
                            result_state = 2;

                            if (next_instance.equals(Instance) && next_platform.equalsIgnoreCase(text_wearos_platform)) {
                                a_2.logDebug(tag,"key activated with instance " + next_instance + " and platform " + next_platform);

                                result_state = 0;
                                break;
                            } else {
                                a_2.logDebug(tag,"key activated with other instance " + next_instance + " and platform " + next_platform);
                            }

                        }
                    }
                }
            } else if (code.equals("invalid_key")) {
                result_state = 3;
                a_2.logDebug(tag,"invalid key");
            } else
                result_state = -1;

        } catch (JSONException e) {
            a_2.logError(tag, "failed on parse activate json " + e.getMessage());
        }

        return result_state;

    }

    /**
     * Picks the first entry in the "subject" array whose cpu is "universal", os is "wearos" and
     * product equals the given product, all ignoring case, and copies its method, url, sha256 and
     * version numbers into an enabled UpdateInfo. Every entry scanned must carry all nine fields,
     * or a JSONException ends the scan; no match or a parse failure returns a fresh default
     * UpdateInfo.
     */
    public static UpdateInfo parseUpdateInfo(String data, String product) {
        String tag = "h";

        String json = data;

        a_2.logDebug(tag, json);

        String text_wearos_platform = "wearos";

        try {
            JSONObject json_per_data = new JSONObject(json);

            String subject_key = "subject";
            String version_key = "version";

            String str_version = json_per_data.getString(version_key);

            JSONArray subjects = json_per_data.getJSONArray(subject_key);

            a_2.logDebug(tag,version_key + " " + str_version);


            for (int i = 0; i < subjects.length(); i++) {
                JSONObject per_page = subjects.getJSONObject(i);

                String os = per_page.getString("os");
                String cpu = per_page.getString("cpu");
                String product_str = per_page.getString("product");
                String method = per_page.getString("method");
                String url = per_page.getString("url");
                String sha256 = per_page.getString("sha256");

                String channel = per_page.getString("type");
                int major = per_page.getInt("major");
                int minor = per_page.getInt("minor");

                a_2.logDebug(tag,"os      : " + os);
                a_2.logDebug(tag,"cpu     : " + cpu);
                a_2.logDebug(tag,"product : " + product_str);
                a_2.logDebug(tag,"method  : " + method);
                a_2.logDebug(tag,"url     : " + url);
                a_2.logDebug(tag,"sha256  : " + sha256);
                a_2.logDebug(tag,"type    : " + channel);
                a_2.logDebug(tag,"major   : " + major);
                a_2.logDebug(tag,"minor   : " + minor);

                if(cpu.equalsIgnoreCase("universal") && product.equalsIgnoreCase(product_str) && os.equalsIgnoreCase(text_wearos_platform)) {
                    a_2.logDebug(tag,"found match");
                    UpdateInfo retValues = new UpdateInfo(0);
                    retValues.enabled = true;
                    retValues.method = method;
                    retValues.url = url;
                    retValues.sha256 = sha256;
                    retValues.major = major;
                    retValues.minor = minor;
                    return retValues;

                }

            }

        }
        catch(JSONException e) {
            a_2.logError(tag, "failed on parse update json " + e.getMessage());
        }

        return new UpdateInfo();

    }

    /**
     * Rounds value down or up to a multiple of multiplier through integer division. For value 10
     * and multiplier 4, plain rounding gives 10 / 4 = 2, so 8; with isCeiling the value is first
     * raised to 14, which gives 3, so 12. An exact multiple such as 12 comes back unchanged either
     * way. A zero value or zero multiplier returns value as is, which also keeps the division from
     * dividing by zero. Division truncates toward zero, so these results hold for positive inputs.
     */
    public static int roundToMultiple(int value, boolean isCeiling, int multiplier) {
        int returVaue = value;

        if(value != 0 && multiplier != 0) {

            if(isCeiling && (value % multiplier) != 0) {
                value += multiplier;
            }

            returVaue = (value/multiplier) * multiplier;

        }

        return returVaue;


    }

    /**
     * Turns the license server's validate answer into a state: 0 when an activation belongs to
     * this device, 2 when activations exist but none does, 3 for an invalid key and -1 for every
     * other case. Unlike activation, a match here also accepts any instance found in userExtraIDs,
     * whose elements must be Strings.
     */
    public static int parseValidateResponse(String data, String Instance, String product, ArrayList userExtraIDs) {

        int result_state = -1;
        String tag = "h";

        String json = data;

        a_2.logDebug(tag, json);

        String text_invalid_cjson_size = "failed cJSON_GetArraySize is zero";
        String text_wearos_platform = "wearos";
        String text_inst_id = "instance ";
        String text_plat_id = "platform ";

        try {
            JSONObject json_per_data = new JSONObject(json);

            String code = json_per_data.getString("code");
            String message = json_per_data.getString("message");

            a_2.logDebug(tag,"code " + code);
            a_2.logDebug(tag,"message " + message);

            if (code.equals("invalid_key")) {
                result_state = 3;
                a_2.logDebug(tag,"invalid key");
            } else if (code.equals("key_valid")) {

                // For "key_valid" the product must match, status must be "active", and
                // activation_count must be nonzero and equal the array length; failing any of
                // these gives -1. An activation_count of 2 with three entries gives -1 without any
                // entry being examined.
                result_state = -1;

                String status = json_per_data.getString("status");
                int product_id = json_per_data.getInt("product_id");

                a_2.logDebug(tag,"product " + product_id);

                if (Integer.toString(product_id).equals(product) == false) {
                    a_2.logError(tag,"product " + product_id + " does not match with user product " + product);
                    result_state = -1;
                } else if (status.equals("active") == false) {
                    a_2.logError(tag, "invalid status " + status);
                    result_state = -1;
                } else {
                    int active_cnt = json_per_data.getInt("activation_count");
                    if (active_cnt == 0) {
                        a_2.logError(tag, "failed on cJSON_GetObjectItem 'activation_count'");
                        result_state = -1;
                    } else {
                        JSONArray activations = json_per_data.getJSONArray("activations");
                        if (activations.length() < 1) {
                            a_2.logError(tag, text_invalid_cjson_size);
                            result_state = -1;
                        } else {

                            if (activations.length() != active_cnt) {
                                a_2.logError(tag, "failed on check field 'activation_count' " + active_cnt + " does not match with array activations size " + activations.length());
                                result_state = -1;
                            } else {
                                // The label lets a match found in the inner loop over userExtraIDs
                                // end the outer scan too; a plain break would leave only the inner
                                // loop, and the next entry would reset the state to 2.
                                activationLoop:
                                for (int i = 0; i < activations.length(); i++) {
                                    JSONObject activation = activations.getJSONObject(i);
                                    String next_instance = activation.getString("instance");
                                    String next_platform = activation.getString("platform");
                                    a_2.logDebug(tag,text_inst_id + next_instance +" " + text_plat_id + next_platform);

                                    result_state = 2;

                                    if (next_instance.equals(Instance) && next_platform.equalsIgnoreCase(text_wearos_platform)) {
                                        a_2.logDebug(tag,"key validated with instance " + next_instance + " and platform " + next_platform);

                                        result_state = 0;
                                        break;
                                    } else {
                                        a_2.logDebug(tag, "validate with all IDs " + i);
                                        Iterator iter = userExtraIDs.iterator();
                                        while(iter.hasNext()) {
                                            String item = (String) iter.next();

                                            a_2.logDebug(tag, "validate with ID " + item);
                                            if (next_instance.equals(item) && next_platform.equalsIgnoreCase(text_wearos_platform)) {
                                                a_2.logDebug(tag,"key activated with other instance " + next_instance + " and platform " + next_platform);
                                                result_state = 0;
                                                break activationLoop;
                                            }
                                        }
                                    }

                                }
                            }
                        }

                    }

                }

            }

        } catch (JSONException e) {
            // The state returned keeps the last value assigned; an exception on an entry after the
            // first leaves 2.
            a_2.logError(tag, "failed on parse validate json " + e.getMessage());
        }

        return result_state;

    }

    /**
     * Tints the end icon's drawable. With a stateful tint list it resolves one color from the
     * layout's drawable state followed by the button's and applies that color as a fixed tint, so
     * the icon reflects the combined state at call time and must be tinted again when either state
     * changes. A null or non-stateful list is applied directly.
     */
    public static void applyIconTint(TextInputLayout textInputLayout, CheckableImageButton checkableImageButton, ColorStateList colorStateList, PorterDuff.Mode mode) {
        Drawable drawable = checkableImageButton.getDrawable();
        if (drawable != null) {
            // mutate gives this drawable its own state, so the tint does not spread to other users
            // of the same drawable resource.
            drawable = drawable.mutate();
            if (colorStateList != null && colorStateList.isStateful()) {
                int[] state = textInputLayout.getDrawableState();
                int[] stateFromButton = checkableImageButton.getDrawableState();
                int labelState = state.length;
                // The merged array is the layout's states followed by the button's; lengths 3 and
                // 2 give five entries with the button's at indexes 3 and 4.
                int[] state2 = Arrays.copyOf(state, state.length + stateFromButton.length);
                System.arraycopy(stateFromButton, 0, state2, labelState, stateFromButton.length);
                drawable.setTintList(ColorStateList.valueOf(colorStateList.getColorForState(state2, colorStateList.getDefaultColor())));
            } else {
                drawable.setTintList(colorStateList);
            }
            if (mode != null) {
                drawable.setTintMode(mode);
            }
        }
        // mutate can return a different object, so the button is only given the drawable when it
        // is not already showing that exact instance.
        if (checkableImageButton.getDrawable() != drawable) {
            checkableImageButton.setImageDrawable(drawable);
        }
    }

    /**
     * Target aspect ratio for a mode: 0 uses the screen size, 1 the last window size, 2 to 9 fixed
     * ratios from 16:9 to 3:2, and any other mode falls back to 1:1.
     */
    public static XCFraction getAspectRatio(XCSize lastWindowSize, XCSize screenSize, int mode) {
        XCFraction ratio = new XCFraction(1, 1);

        switch(mode){
            case 0:
                ratio = new XCFraction(screenSize.width, screenSize.height);
                break;
            case 1:
                ratio = new XCFraction(lastWindowSize.width, lastWindowSize.height);
                break;
            case 2:
                ratio = new XCFraction(16, 9);
                break;
            case 3:
                ratio = new XCFraction(16, 10);
                break;
            case 4:
                ratio = new XCFraction(21, 9);
                break;
            case 5:
                ratio = new XCFraction(1, 1);
                break;
            case 6:
                ratio = new XCFraction(2, 1);
                break;
            case 7:
                ratio = new XCFraction(4, 3);
                break;
            case 8:
                ratio = new XCFraction(5, 4);
                break;
            case 9:
                ratio = new XCFraction(3, 2);
                break;
        }


        return ratio;
    }

    /**
     * Decides whether candidate should replace best in a directional focus search. Only a
     * candidate inside the beam can win, and only against a best outside it; then it wins when
     * best is not wholly past source's leading edge, and for horizontal moves it always wins. For
     * vertical moves it wins when its gap is smaller than the distance to best's far edge. For
     * FOCUS_DOWN with source bottom 100 and best spanning 150 to 200 the far edge is 100, so a
     * candidate starting at 180 (gap 80) wins and one at 210 (gap 110) does not.
     */
    public static boolean isBestCandidate(int direction, Rect source, Rect candidate, Rect best) {
        boolean inBeamCand = isInBeamInDirection(direction, source, candidate);
        boolean isInBeam = !isInBeamInDirection(direction, source, best) && inBeamCand;
        // Only a candidate in the beam can beat a best that is not
        if (!isInBeam) {
            return false;
        }

        switch (direction) {
            case View.FOCUS_LEFT:
                if (source.left < best.right) {
                    return true;
                }
                break;
            case View.FOCUS_RIGHT:
                if (source.right > best.left) {
                    return true;
                }
                break;
            case View.FOCUS_DOWN:
                if (source.bottom > best.top) {
                    return true;
                }
                break;
            case View.FOCUS_UP:
                if (source.top < best.bottom) {
                    return true;
                }
                break;
            default:
                throw new IllegalArgumentException("direction must be one of {FOCUS_UP, "
                        + "FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }

        // Horizontal moves always prefer the candidate in the beam
        if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
            return true;
        }

        int c_dist = getGapInDirection(direction, source, candidate);
        int far_edge;

        // Distance from the source to the far edge of the current best
        switch (direction) {
            case View.FOCUS_LEFT:
                far_edge = source.left - best.left;
                break;
            case View.FOCUS_UP:
                far_edge = source.top - best.top;
                break;
            case View.FOCUS_RIGHT:
                far_edge = best.right - source.right;
                break;
            case View.FOCUS_DOWN:
                far_edge = best.bottom - source.bottom;
                break;
            default:
                throw new IllegalArgumentException("direction must be one of {FOCUS_UP, "
                        + "FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }

        // Math.max keeps the limit at least 1, so a candidate touching source (gap 0) still wins
        // when the far-edge distance comes out as zero or less.
        return c_dist < Math.max(1, far_edge);
    }


    /**
     * Reads a raw resource fully and decodes it with the platform default charset; a missing
     * resource or a read error gives an empty string.
     */
    public static String readRawResourceAsString(InstructionActivity contextActivity, String resName) {
        String result_string = "";

        InputStream inStream = openRawResource(contextActivity, resName);

        if (inStream != null) {

            ByteArrayOutputStream arrayOutStrem = new ByteArrayOutputStream();

            byte[] buffer = new byte[4096];
            int read_cnt;
            int write_lpos = 0;

            try {

                while((read_cnt = inStream.read(buffer)) != -1) {
                    // write_lpos stays 0 because each read fills the buffer from its start, so
                    // offset 0 with read_cnt bytes copies exactly the new data.
                    arrayOutStrem.write(buffer, write_lpos, read_cnt);
                }

                arrayOutStrem.close();
                inStream.close();

            } catch (IOException ex) {
                String tag = "h";
                a_2.logError(tag, "failed on read package file " + resName + " message " + ex.getMessage());
                arrayOutStrem = null;
            }

            if (arrayOutStrem != null) {
                result_string = arrayOutStrem.toString();
            }

        }

        return result_string;
    }

    /**
     * True when dest overlaps source on the axis across the move: vertical spans for left and
     * right, horizontal spans for up and down. Edges are inclusive, so a rectangle whose top
     * equals source's bottom still counts as in the beam for FOCUS_LEFT when their vertical spans
     * touch.
     */
    public static boolean isInBeamInDirection(int direction, Rect source, Rect dest) {
        boolean isBeam;
        switch (direction) {
            case View.FOCUS_LEFT:
            case View.FOCUS_RIGHT:
                isBeam = dest.bottom >= source.top && dest.top <= source.bottom;
                break;
            case View.FOCUS_UP:
            case View.FOCUS_DOWN:
                isBeam = dest.right >= source.left && dest.left <= source.right;
                break;
            default:
                throw new IllegalArgumentException("direction must be one of "
                        + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        return isBeam;
    }

    /**
     * Like applyIconTint, but acts only when a drawable exists and the tint list is stateful;
     * otherwise the button is left untouched, including any earlier tint. When it acts, it always
     * sets the mutated drawable back on the button.
     */
    public static void applyIconTintIfStateful(TextInputLayout til, CheckableImageButton button, ColorStateList tintList) {
        Drawable drawable = button.getDrawable();
        if (button.getDrawable() != null && tintList != null && tintList.isStateful()) {
            int[] textInputLayoutState = til.getDrawableState();

            int[] buttonDrawableState = button.getDrawableState();
            int length = textInputLayoutState.length;
            int[] newState = Arrays.copyOf(textInputLayoutState, textInputLayoutState.length
                    + buttonDrawableState.length);
            System.arraycopy(buttonDrawableState, 0, newState, length, buttonDrawableState.length);
            int newColor = tintList.getColorForState(newState, tintList.getDefaultColor());

            Drawable newDrawable = drawable.mutate();
            newDrawable.setTintList(ColorStateList.valueOf(newColor));
            button.setImageDrawable(newDrawable);
        }
    }

    /**
     * Builds a channel id from a binding mode and number: mode 1 gives the "p2m.bnd." prefix and
     * any other mode "p2p.bnd.". The number is written as eight upper-case hex digits in two's
     * complement, so 255 gives "p2m.bnd.000000FF.chnl" and -1 gives digits FFFFFFFF.
     */
    public static XCXID buildChannelName(int bindingMode, int binding) {

        String chanName;

        if (bindingMode == 1)
            chanName = "p2m.bnd.";
        else
            chanName = "p2p.bnd.";
        chanName += String.format("%08X", binding) + ".chnl";
        return new XCXID().setFromString(chanName);
    }

    /**
     * Returns the upper-cased result of computeDeviceHash, trying method 0 first and method 1 only
     * when method 0 comes back empty; if both are empty the result is empty too.
     */
    public static String getDeviceId(Context context) {

        int hashMethod = 0;
        String reqString = computeDeviceHash(context, hashMethod);

        if (reqString.isEmpty()) {
            hashMethod = 1;
            reqString = computeDeviceHash(context, hashMethod);
        }

        String retString = "";
        if (!reqString.isEmpty()) {
            retString = toUpperCaseAscii(reqString);
        }

        return retString;
    }

    /**
     * Derives the button's interaction flags from its listeners: clickable and pressable only with
     * a click listener, focusable when either kind of listener exists, and important for
     * accessibility exactly when focusable, so a bare icon is skipped by accessibility services.
     */
    public static void updateClickableState(CheckableImageButton checkableImageButton, View.OnLongClickListener onLongClickListener) {
        boolean isClickable = checkableImageButton.hasOnClickListeners();
        boolean isLongClickable = onLongClickListener != null;
        boolean isFocusable = isClickable || isLongClickable;

        checkableImageButton.setFocusable(isFocusable);
        checkableImageButton.setClickable(isClickable);
        checkableImageButton.setPressable(isClickable);
        // Before API 26 a focusable button without a long-click listener keeps its long-click state
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                || !isFocusable || isLongClickable) {
            checkableImageButton.setLongClickable(isLongClickable);
        }
        checkableImageButton.setImportantForAccessibility(isFocusable
                ? View.IMPORTANT_FOR_ACCESSIBILITY_YES
                : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * Takes initials from the first letters of the first and last name properties; when both are
     * null or empty it splits the peer id on whitespace and takes the first letter of its first
     * and last tokens. "Ann Lee" gives "AL" and "bob" gives "b"; "  bob" splits into "" and "bob",
     * so the empty first token is skipped and the result is "b". Case is kept as found, and an
     * empty id gives an empty string.
     */
    public static String getInitials(DeviceInfo deviceInfo) {
        String initials = "";
        String first_name, last_name, user_id;

        first_name = deviceInfo.getProperty("node.firstname." + "field").value;
        last_name = deviceInfo.getProperty("node.lastname." + "field").value;
        user_id = deviceInfo.peerId.getString();

        if ((first_name != null && !first_name.isEmpty()) || (last_name != null && !last_name.isEmpty())) {

            if (first_name != null && !first_name.isEmpty())
                initials += first_name.charAt(0);
            if (last_name != null && !last_name.isEmpty())
                initials += last_name.charAt(0);

        } else if (!user_id.isEmpty()) {
            String delims = "\\s+";
            String[] tokens = user_id.split(delims);
            if (tokens != null) {
                if (tokens.length > 0) {
                    if (tokens[0] != null && !tokens[0].isEmpty())
                        initials += tokens[0].charAt(0);
                    if (tokens.length >= 2) {
                        if (tokens[tokens.length - 1] != null && !tokens[tokens.length - 1].isEmpty())
                            initials += tokens[tokens.length - 1].charAt(0);
                    }
                }
            }
        }

        return initials;
    }

    /**
     * Uses the names when either is non-empty, otherwise the peer id text, then appends deviceInfo.name
     * with no separator. Both name values must be non-null.
     */
    public static String buildDisplayName(DeviceInfo deviceInfo) {
        StringBuilder display_user = new StringBuilder();
        String first_name, last_name, userName;
        first_name = deviceInfo.getProperty("node.firstname." + "field").value;
        last_name = deviceInfo.getProperty("node.lastname." + "field").value;
        userName = new XCXID(deviceInfo.peerId).getString();

        // First "Ann" with last "Lee" passes "Ann " and "Lee" to Log2.concat; an empty first name
        // passes "" and "Lee"; an empty last name gives "Ann" alone.
        if (!first_name.isEmpty() || !last_name.isEmpty()) {
            if (first_name.isEmpty()) {
                first_name = "";
            }

            if (last_name.isEmpty()) {
                userName = first_name;
            } else {

                if (!first_name.isEmpty()) {
                    first_name += " ";
                }

                userName = Log2.concat(first_name, last_name);
            }
        }

        display_user.append(userName);
        display_user.append(deviceInfo.name);

        return display_user.toString();
    }

    /**
     * Produces a lower-case hex SHA-256 of a device identifier: method 0 uses the secure
     * ANDROID_ID setting, method 1 joins six build fields when all are valid, and any other method
     * uses an empty identifier. The upper-cased identifier is first compared against three
     * families of trivial patterns, and one that matches, or an empty one, is hashed as an empty
     * string, so all such devices share one digest. The result has 64 characters, or none if
     * SHA-256 is not available.
     */
    public static String computeDeviceHash(Context context, int method) {
        String hardwareAddress = "";

        switch (method) {
            case 0:
                hardwareAddress = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                break;
            case 1:
                // Build based identifier is only used when every field is available
                if (isValidString(Build.DISPLAY) && isValidString(Build.HARDWARE) && isValidString(Build.ID)
                        && isValidString(Build.PRODUCT) && isValidString(Build.BOARD) && isValidString(Build.MODEL)) {
                    hardwareAddress = Log2.concat(Log2.concat(Log2.concat(Log2.concat(Log2.concat("" + Build.DISPLAY, Build.HARDWARE), Build.ID),
                            Build.PRODUCT), Build.BOARD), Build.MODEL);
                }
                break;
        }

        String upperAddress = toUpperCaseAscii(hardwareAddress);
        boolean passed = false;

        // Reject identifiers made of trivial repeating patterns
        if (!upperAddress.isEmpty()) {
            // The labeled block lets any pattern match jump past passed = true; only getting
            // through all three families sets it.
            labelPatternFull: {
                for (int patternIndex = 0; patternIndex < 0x10; patternIndex++) {
                    // Without padding a value below 0x10 gives one hex digit, so this family is
                    // one digit repeated, such as "0000" or "FFFF" for a four-character identifier
                    // once upper-cased.
                    String hashStr = bytesToHex(new byte[]{(byte) patternIndex}, false);
                    StringBuilder strBuilder = new StringBuilder();

                    for (int j = 0; j < upperAddress.length(); j++) {
                        strBuilder.append(hashStr);
                    }
                    StringBuilder pattern = new StringBuilder(toUpperCaseAscii(strBuilder.toString()));
                    if (upperAddress.equals(pattern.toString())) {
                        a_2.logDebug("h", "not pass checking with pattern " + pattern + " check " + upperAddress);
                        break labelPatternFull;
                    }
                }

                // The second family alternates "0" with one digit, starting with "0": for length 4
                // and digit A that is "0A0A".
                for (int patternIndex = 0; patternIndex < 0x10; patternIndex++) {
                    byte[] variousBytes = new byte[]{(byte) (patternIndex & 0xff)};
                    String hashStr2 = bytesToHex(variousBytes, false);
                    StringBuilder strBuilder = new StringBuilder();

                    for (int j = 0; j < upperAddress.length(); j++) {
                        if (j % 2 != 0) {
                            strBuilder.append(hashStr2);
                        } else {
                            strBuilder.append("0");
                        }
                    }
                    StringBuilder pattern = new StringBuilder(toUpperCaseAscii(strBuilder.toString()));
                    if (upperAddress.equals(pattern.toString())) {
                        a_2.logDebug("h", "not pass checking with pattern " + pattern + " check " + upperAddress);
                        break labelPatternFull;
                    } else {
                        if ((upperAddress.length() % 2) == 0) {
                            // even length: the alternating pattern reversed
                            strBuilder = new StringBuilder(pattern.toString()).reverse();
                            StringBuilder pattern2 = new StringBuilder(toUpperCaseAscii(strBuilder.toString()));
                            if (upperAddress.equals(pattern2.toString())) {
                                a_2.logDebug("h", "not pass checking with pattern " + pattern2 + " check " + upperAddress);
                                break labelPatternFull;
                            }
                        } else {
                            // odd length: the alternating pattern starting with the digit
                            strBuilder = new StringBuilder();

                            for (int j2 = 0; j2 < upperAddress.length(); j2++) {
                                if (j2 % 2 != 0) {
                                    strBuilder.append("0");
                                } else {
                                    strBuilder.append(hashStr2);
                                }
                            }

                            StringBuilder pattern3 = new StringBuilder(toUpperCaseAscii(strBuilder.toString()));

                            if (upperAddress.equals(pattern3.toString())) {
                                a_2.logDebug("h", "not pass checking with pattern " + pattern3 + " check " + upperAddress);
                                break labelPatternFull;
                            }
                        }
                    }
                }

                // The third family starts from all zeros and slides an ascending hex run in from
                // the right, testing each string and its reverse. For length 4 the rounds test
                // "0000", then "0001" and "1000", "0012" and "2100", "0123" and "3210", "1234" and
                // "4321", and so on through digit F.
                StringBuilder strBuilder = new StringBuilder();

                for (int patternIndex2 = 0; patternIndex2 < upperAddress.length(); patternIndex2++) {
                    strBuilder.append("0");
                }

                for (int patternIndex3 = 0; patternIndex3 < 0x10; patternIndex3++) {
                    StringBuilder stringBuilderPattern = new StringBuilder(toUpperCaseAscii(strBuilder.toString()));
                    if (upperAddress.equals(stringBuilderPattern.toString())) {
                        a_2.logDebug("h", "not pass checking with pattern " + stringBuilderPattern + " check " + upperAddress);
                        break labelPatternFull;
                    }

                    StringBuilder reversedPattern = new StringBuilder(toUpperCaseAscii(
                            new StringBuilder(stringBuilderPattern.toString()).reverse().toString()));
                    if (upperAddress.equals(reversedPattern.toString())) {
                        a_2.logDebug("h", "not pass checking with pattern " + reversedPattern + " check " + upperAddress);
                        break labelPatternFull;
                    }

                    // Reversing the reversed string restores the tested pattern, which is then
                    // shifted left by one character with the next digit appended.
                    strBuilder = new StringBuilder(reversedPattern.toString()).reverse();
                    String hashStr2 = bytesToHex(new byte[]{(byte) ((patternIndex3 + 1) & 0xFF)}, false);
                    strBuilder.delete(0, 1);
                    strBuilder.append(hashStr2);
                }

                passed = true;
            }
        }

        if (!passed) {
            hardwareAddress = "";
        }

        byte digest[] = new byte[0];

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // getBytes encodes with the platform default charset.
            digest = messageDigest.digest(hardwareAddress.getBytes());
        } catch (NoSuchAlgorithmException e) {
            a_2.logError("h", "failed on build SHA256");
        }

        // Convert the byte array to a hexadecimal string
        return bytesToHex(digest, true);
    }

    /**
     * Sleeps without making callers handle InterruptedException; an interrupt ends the sleep
     * early, and since the exception only goes to a_2.logDebug the thread's interrupted status
     * stays cleared.
     */
    public static void sleepQuietly(long durationMillis) {
        try {
            Thread.sleep(durationMillis);
        } catch (InterruptedException e) {
            a_2.logDebug("h", "processing thread exception " + e.getMessage());
        }
    }

    /**
     * Lowercase hex. With padding false, bytes below 0x10 give one char, so {0x0A, 0xFF} gives
     * "aff" rather than "0aff". The 0xFF mask keeps negative bytes positive.
     */
    public static String bytesToHex(byte[] in, boolean padding) {
        // The capacity assumes two characters per byte, which is exact only with padding.
        StringBuilder builder = new StringBuilder(in.length * 2);
        int len = in.length;
        for (int i = 0; i < len; i++) {
            String hex = (Integer.toHexString(in[i] & 0xFF));
            if (padding && hex.length() == 1) {
                builder.append('0');
            }
            builder.append(hex);
        }
        return builder.toString();
    }

    /**
     * Inset from each edge to the square inscribed in a circle whose diameter is the display's
     * longer side. For a 454-pixel side the square is 454 / √2 ≈ 321.0 and the inset (454 − 321.0)
     * / 2 ≈ 66.5, truncated to 66.
     */
    public static int getSquareInset(Context context) {
        XCSize desSize = getDisplaySize(((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());

        float maxLength = Math.max(desSize.width, desSize.height);
        float smallerLength = (float) (maxLength / Math.sqrt(2));
        float insetLength = (maxLength - smallerLength) / 2;
        return (int) insetLength;
    }

    /**
     * Largest size with the target aspect ratio that fits the window while keeping one window
     * dimension. A window narrower than the target, such as 400 by 400 against 16:9 (1.0 < 1.78),
     * keeps its width and gets height 400 × 9 / 16 = 225; a wider one keeps its height. Products
     * are formed in long before division truncates, and the result is cast back to int.
     */
    public static XCSize fitSizeToAspect(XCSize window_size, XCFraction cur_fraction) {
        long new_width, new_height;
        XCFraction fraction_window = new XCFraction(window_size.width, window_size.height);

        a_2.logDebug("h", "window size " + window_size.width + "x" + window_size.height
                + " new aspect ratio " + cur_fraction.numerator + ":" + cur_fraction.denominator);

        // Equal ratios take the height branch.
        if (fraction_window.convert2Double() < cur_fraction.convert2Double()) {
            Log2.logBuilder(new StringBuilder("align to window width " ), window_size.width, "h");
            new_width = window_size.width;
            new_height = (new_width * cur_fraction.denominator) / cur_fraction.numerator;
        } else {
            Log2.logBuilder(new StringBuilder("align to window height " ), window_size.height, "h");
            new_height = window_size.height;
            new_width = (new_height * cur_fraction.numerator) / cur_fraction.denominator;
        }

        return new XCSize((int)new_width,(int)new_height);
    }

    /**
     * Classifies a stream id by the number after its prefix. Mode 0 expects "stream." plus eight
     * characters and mode 1 "split.stream." plus eight; any other mode, a name equal to the bare
     * prefix or of the wrong length, or a failed extractNumber gives -1. The extracted value
     * yields 2 from 0x80000000 up, 1 from 0x40000000 up and 0 below, so 0x50000000 gives class 1.
     */
    public static int getStreamSizeClass(int streamSize, XCXID szName) {

        int class_id = -1;
        String id_lo = "stream.";
        String id_hi = "split.stream.";
        String test_id_lo = "stream.00000000";
        String test_id_hi = "split.stream.00000000";
        String tag = "h";

        // A null name skips all checks and returns -1 without logging.
        if (szName != null) {

            XCXID startToken;
            XCXID testToken;
            if (streamSize == 0) {
                startToken = (new XCXID()).setFromString(id_lo);
                testToken = new XCXID().setFromString(test_id_lo);
            } else if (streamSize == 1) {
                startToken = (new XCXID()).setFromString(id_hi);
                testToken = new XCXID().setFromString(test_id_hi);
            } else {
                a_2.logError(tag, "invalid method " + streamSize);
                return class_id;
            }

            int start_len = startToken.getString().length();
            int klen = testToken.getString().length();
            // The length check leaves room for exactly eight characters after the prefix: for mode
            // 0 a 15-character name passes and "stream.A" does not.
            if (szName.getString().compareTo(startToken.getString()) != 0 && szName.getString().length() == klen) {

                Long k = szName.extractNumber(start_len, 8);

                if (k == null) {
                    a_2.logError(tag, "failed on extractNumber stream " + szName.getString());
                    return class_id;
                }


                class_id = 0;

                if (k >= 0x80000000L) {
                    class_id = 2;
                } else if (k >= 0x40000000L) {
                    class_id = 1;
                }
            } else {
                a_2.logError(tag, "stream " + szName.getString() + " is not match with template" + streamSize);
            }
        }

        return class_id;

    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so any Throwable, checked or not,
        // leaves a method that declares none. The RuntimeException return type only lets callers
        // write throw sneakyThrow(e).
        throw (T) thrown;
    }


    /**
     * Upper-cases only ASCII a to z by subtracting 32 and leaves every other character alone, so
     * the result does not depend on the default locale the way String.toUpperCase does.
     */
    public static String toUpperCaseAscii(String input) {
        char[] array = input.toCharArray();
        for (int index = 0; index < array.length; index++) {
            int ch = array[index];
            if (ch >= 'a' && ch <= 'z') {
                ch = ch - 32;
                array[index] = (char) ch;
            }
        }
        return new String(array);
    }




    /**
     * Sets the tooltip only while the button is focusable and otherwise passes null, which clears
     * it. Before API 26 TooltipCompat is called only when no long-click listener is given.
     */
    public static void setTooltipCompat(CheckableImageButton checkableImageButton, View.OnLongClickListener onLongClickListener, CharSequence tooltipText) {
        CharSequence tooltiptext = checkableImageButton.isFocusable() ? tooltipText : null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            checkableImageButton.setTooltipText(tooltiptext);
        } else {
            if (onLongClickListener == null) {
                TooltipCompat.setTooltipText(checkableImageButton, tooltiptext);
            }
        }

    }

    /**
     * Checks a range against a size with toIndex allowed to equal size. Bounds are checked first,
     * so fromIndex -1 throws IndexOutOfBoundsException even when it also exceeds toIndex; an
     * in-bounds reversed range such as 3 to 2 in size 5 throws IllegalArgumentException, and an
     * empty range like 5 to 5 in size 5 passes.
     */
    public static void checkRangeBounds(int fromIndex, int toIndex, int size) {
        if (fromIndex < 0 || toIndex > size) {
            throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size);
        }
        if (fromIndex > toIndex) {
            throw new IllegalArgumentException("fromIndex: " + fromIndex + " > toIndex: " + toIndex);
        }
    }



    /**
     * Maps a stretch code to a factor: 0 gives 0, 1 to 3 give -1 to -3, 4 to 10 give 1 to 4, and
     * 11 to 13 give 0.25 to 0.75. Any other code gives 1.0, the same as code 4.
     */
    public static double getScaleFactor(int stretch) {
        double factor = 1.0;

        switch (stretch) {

            case 0:
                factor = 0;
                break;
            case 1:
                factor = -1.0;
                break;
            case 2:
                factor = -2.0;
                break;
            case 3:
                factor = -3.0;
                break;
            case 4:
                factor = 1.0;
                break;
            case 5:
                factor = 1.25;
                break;
            case 6:
                factor = 1.5;
                break;
            case 7:
                factor = 2.0;
                break;
            case 8:
                factor = 2.5;
                break;
            case 9:
                factor = 3.0;
                break;
            case 10:
                factor = 4.0;
                break;

            case 11:
                factor = 0.25;
                break;
            case 12:
                factor = 0.5;
                break;
            case 13:
                factor = 0.75;
                break;
            default:
                factor = 1.0;
        }
        return factor;
    }
    /* *
 * Clamp a value to a minimum and maximum range.
 *
 * @param value Value to clamp.
 * @param min   Lower bound of the range.
 * @param max   Upper bound of the range.
 * @return Value clamped into the range min..max.
 */
    public static float clampFloat(float value, float min, float max) {
        // When min exceeds max, a value below min returns min and any other value returns max. A
        // NaN value fails both comparisons and comes back as NaN.
        if ( value < min )
            return min;
        else if ( value > max )
            return max;
        else
            return value;
    }
    /* *
 * Clamp a value to a minimum and maximum range.
 *
 * @param value Value to clamp.
 * @param min   Lower bound of the range.
 * @param max   Upper bound of the range.
 * @return Value clamped into the range min..max.
 */
    public static int clampInt(int value, int min, int max) {
        // Same order of checks for ints: when min exceeds max, min wins for values below it and
        // max for the rest.
        if( value < min )
            return min;
        else if( value > max )
            return max;
        else
            return value;
    }

    /**
     * Colors the whole text with one span; SPAN_EXCLUSIVE_EXCLUSIVE means text later inserted at
     * either end does not take the color.
     */
    public static SpannableString createColoredText(String text, int textColor) {
        SpannableString styledText = new SpannableString(text);
        styledText.setSpan(new ForegroundColorSpan(textColor), 0,
                text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styledText;
    }

    /**
     * Maps a stored integer to a scale type in the order 0 FIT_XY to 6 CENTER_INSIDE; unknown ids
     * fall back to CENTER, the same as 4.
     */
    public static ImageView.ScaleType toScaleType(int id) {
        switch (id) {
            case 0:
                return ImageView.ScaleType.FIT_XY;
            case 1:
                return ImageView.ScaleType.FIT_START;
            case 2:
                return ImageView.ScaleType.FIT_CENTER;
            case 3:
                return ImageView.ScaleType.FIT_END;
            case 4:
                return ImageView.ScaleType.CENTER;
            case 5:
                return ImageView.ScaleType.CENTER_CROP;
            case 6:
                return ImageView.ScaleType.CENTER_INSIDE;
            default:
                return ImageView.ScaleType.CENTER;
        }
    }
    // Returns the first index in [pos, limit) whose date-character status differs from invert
    public static int dateCharacterOffset(String input, int pos, int limit, boolean invert) {
        // On "12 Jan", starting at 0 with invert false returns 0 because '1' counts; with invert
        // true it returns 2, the space. Digits, letters, the colon, control characters other than
        // tab and anything from DEL upward count as date characters; space, tab and other
        // punctuation do not. When no position qualifies, limit is returned.
        for (int i = pos; i < limit; i++) {
            char c = input.charAt(i);
            boolean dateCharacter = (c < ' ' && c != '\t') || c >= '\u007f'
                    || ('0' <= c && c < ':') || ('a' <= c && c < '{') || ('A' <= c && c < '[') || c == ':';
            if (dateCharacter == !invert) {
                return i;
            }
        }
        return limit;
    }

    public boolean supportsLegacyAnimation() {
        return false;
    }

    public void onReset() {
        // Do nothing by default
    }

    /**
     * The first NoSuchMethodError switches the shared flag off, and every later call on any
     * instance reads getAlpha directly.
     */
    public float getAlphaCompat(View view) {
        boolean useAlphaApi = this.useAlphaApi;

        if(useAlphaApi) {
            try {
                return view.getTransitionAlpha();
            } catch (NoSuchMethodError e) {
                this.useAlphaApi = false;
            }
        }

        return view.getAlpha();
    }

    /**
     * Same fallback as getAlphaCompat; it returns right after a successful transition-alpha write
     * so the plain alpha is not also set.
     */
    public void setAlphaCompat(View view, float alpha) {
        boolean useAlphaApi = this.useAlphaApi;

        if (useAlphaApi) {
            try {
                view.setTransitionAlpha(alpha);
                return;
            } catch (NoSuchMethodError e) {
                this.useAlphaApi = false;
            }
        }

        view.setAlpha(alpha);
    }

    /**
     * Writes View's private mViewFlags through reflection. The field is looked up once per process
     * and cached in static fields; when the lookup fails, nothing is written on this or any later
     * call.
     */
    public void setViewFlags(View view, int flags) {
        if (!viewFlagsFieldLoaded) {
            try {
                viewFlagsField = View.class.getDeclaredField("mViewFlags");
                viewFlagsField.setAccessible(true);
            } catch (NoSuchFieldException e) {
                Log.i("ViewUtilsApi19", "fetchViewFlagsField: ");
            }

            viewFlagsFieldLoaded = true;
        }

        Field viewFlagsField = this.viewFlagsField;
        if (viewFlagsField != null) {
            try {
                int currentFlags = viewFlagsField.getInt(view);
                // & binds tighter than |, so this is flags | (currentFlags & ~0xc): the two bits
                // of 0xc are cleared from the current value and then flags is ORed in. Bits of
                // flags outside 0xc are added too, never cleared; current 0x1C with flags 0x4
                // gives 0x14.
                this.viewFlagsField.setInt(view, flags | currentFlags & ~0xc);
            } catch (IllegalAccessException e) {
            }
        }

    }

}
