/*
 * Static helpers for an Android and Wear OS app. They open web links and fall back to a toast when
 * no browser is found, filter and check runtime permissions around the notification permission
 * that exists only from API 33, and read theme attributes. They also turn codec, resolution, audio
 * source and channel identifiers into localized labels, and compute scrollbar metrics for a
 * RecyclerView layout. Instance methods load fonts by copying data to a temporary file before
 * building a Typeface, and abstract hooks are left to subclasses. The static helpers share no
 * state, though several build on one another, such as videoDescription calling codecName.
 */
package app.ui;

import app.messages.ui.AlertNotifier;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.emoji2.text.IconDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.graphics.TypefaceCompatUtil;
import androidx.core.provider.FontsContractCompat;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.wear.widget.WearableLinearLayoutManager;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

import app.check.AppUtils;
import app.util.LocalizedTexts;

import net.obvalia.wearable.SettingsActivity;
import net.alfacastx.wearos.R;
import net.dortevo.xctool.XCCodec;
import net.dortevo.xctool.XCCodecAudio;
import net.dortevo.xctool.XCCodecVideo;
import net.dortevo.xctool.XCSize;
import net.dortevo.xctool.XCXID;
import net.dortevo.xctool.ResolutionLevel;
import net.dortevo.xctool.ToolApplication;
import net.dortevo.xctool.VirtualDeviceIds;
import net.dortevo.xiwear.XIScalingScrollLayoutCallback;
import net.dortevo.xiwear.XISimpleScrollLayoutCallback;

public abstract class UiUtils
{
    public UiUtils()
    {
    }

    public UiUtils(int i)
    {
    }

    public static void openWebLink(Context context, String url)
    {
        // The intent is built outside the try block so that the toast fallback below can still use
        // the url.
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {

            final PackageManager packageManager = context.getPackageManager();
            // Checking resolveActivity first means startActivity is tried only when some app can
            // handle the link. On success the method returns, so the toast is shown only when no
            // handler exists or the launch threw.
            if (launchBrowser.resolveActivity(packageManager) != null) {
                context.startActivity(launchBrowser);
                return;
            }

        } catch (Exception ex) {
            // The exception is logged and control falls through to the not-found toast instead of
            // propagating.
            android.support.v4.media.session.a_2.logError("e", "failed on startActivity " + ex.getMessage());
        }

        // The integer-keyed bag is passed to LocalizedTexts.buildNotificationText. Key 2 holds the
        // watch flag that is read back before the toast is positioned.
        SparseArray<Object> info = new SparseArray<Object>();
        info.put(32, 22);
        info.put(10, context.getString(R.string.The_web_browser_was_not_found) + ". " + url);
        info.put(2, ToolApplication.isWatch(context));

        int xOffset, yOffset;
        // getDimension returns pixels as a float, and the cast truncates it, for example 12.75
        // becomes 12.
        xOffset = (int) context.getResources().getDimension(R.dimen.infoXOffset);
        yOffset = (int) context.getResources().getDimension(R.dimen.infoYOffset);

        // A null result shows nothing at all, so the user gets no feedback in that case.
        Spannable msg = LocalizedTexts.buildNotificationText(context, info, true);
        if (msg != null) {
            // Key 5 is read only after the builder has run. When it holds text, that text is
            // appended directly after the message with no separator.
            String recommendation = (String) info.get(5);
            if (recommendation != null) {
                SpannableString spfReq = new SpannableString(recommendation);
                SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
                spanBuilder.append(msg);
                spanBuilder.append(spfReq);
                msg = spanBuilder;
            }

            // Every foreground colour span is stripped so the toast draws the whole text in its
            // default colour.
            ForegroundColorSpan[] spans = msg.getSpans(0, msg.length(), ForegroundColorSpan.class);
            for (ForegroundColorSpan span : spans)
                msg.removeSpan(span);

            Toast toast = Toast.makeText(context, msg, 2);
            // This defaults to false when key 2 is missing, which leaves the toast at the
            // platform's default position.
            boolean isWatch = (Boolean) info.get(2, false);
            if (isWatch) {
                // Only on a watch is the toast pinned to the bottom-end corner, shifted by the two
                // dimension offsets read earlier.
                toast.setGravity(Gravity.BOTTOM | Gravity.END, xOffset, yOffset);
            }
            toast.show();
        }
    }

    public static void addAppNameInfo(Context context, SparseArray<Object> info)
    {
        // The lowercase app name is stored under key 100 and is also passed as the notifier's
        // third argument, so both carry the same string.
        info.put(100, context.getString(R.string.app_name_lower));
        AlertNotifier.getInstance().showNotification(context, info, context.getString(R.string.app_name_lower));
    }


    public static void requestPermissionsFiltered(final Activity activity,
                                                  final String[] permissions,
                                                  final int requestCode)
    {
        // Indices are collected rather than values, so duplicate notification entries are each
        // dropped on their own.
        HashSet<Integer> rejectedIndices = new HashSet<>();

        // Any null or empty entry aborts the whole request with an exception before anything is
        // filtered.
        for (int i=0; i<permissions.length; i++) {
            if (TextUtils.isEmpty(permissions[i])) {
                throw new IllegalArgumentException(
                        "Permission request for permissions " + Arrays.toString(permissions) +
                                " must not contain null or empty values");
            }
            // DROP THROUGH. Don't try to pass this through.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) &&
                    (TextUtils.equals(permissions[i],
                            Manifest.permission.POST_NOTIFICATIONS))) {
                // Below API 33 the notification permission cannot be requested at runtime, so its
                // index is marked for removal.
                rejectedIndices.add(i);
            }
        }

        int rejectCount = rejectedIndices.size();
        // When nothing was rejected, the caller's array is passed through unchanged and not
        // copied.
        String[] outputPerms = (rejectCount > 0)
                ? new String[permissions.length - rejectCount]
                : permissions;

        // If we have any stashed perms in "rejectedIndices", we need to drop those from the array.
        if (rejectedIndices.size() > 0) {
            if (rejectedIndices.size() == permissions.length) {
                // We filtered out everything; we shouldn't respond.
                return;
            }
            // The compaction keeps the original order. For example, [CAMERA, POST_NOTIFICATIONS,
            // RECORD_AUDIO] on API 32 becomes [CAMERA, RECORD_AUDIO].
            int outputIndex = 0;
            for (int i = 0; i<permissions.length; i++) {
                if (!rejectedIndices.contains(i)) {
                    outputPerms[outputIndex++] = permissions[i];
                }
            }
        }

        // When every entry was filtered out, the earlier return means this call never runs and no
        // permission result callback follows.
        activity.requestPermissions(outputPerms, requestCode);
    }

    @Nullable
    public static TypedValue resolveThemeAttribute(
            @NonNull Resources.Theme theme, @AttrRes int resId) {

        TypedValue tv = new TypedValue();
        // Passing true for resolveRefs follows attribute references through to their final value,
        // and a false result maps to null.
        if (theme.resolveAttribute(resId, tv, true)) {
            return tv;
        } else {
            return null;
        }
    }

    public static boolean resolveThemeBoolean(
            @NonNull Resources.Theme theme,
            @AttrRes int resId,
            boolean defaultValue) {

        TypedValue tv = resolveThemeAttribute(theme, resId);
        // A value of any other type, such as an integer or a reference, falls back to defaultValue
        // and is not coerced.
        if (tv != null && tv.type == TypedValue.TYPE_INT_BOOLEAN) {
            return tv.data != 0;
        } else {
            return defaultValue;
        }
    }

    // Falls back to the Material default size when the theme sets no dimension.
    public static int getMinTouchTargetSize(Context context)
    {
        final int minTouchTargetSize = com.google.android.material.R.attr.minTouchTargetSize;
        final int minDefault = com.google.android.material.R.dimen.mtrl_min_touch_target_size;


        final Resources.Theme theme = context.getTheme();
        final TypedValue mtsTV = resolveThemeAttribute(theme, minTouchTargetSize);
        float minimumTargetDp = Float.NaN;
        // Only a dimension-typed value is used. A missing attribute or any other type leaves NaN,
        // which selects the Material default below.
        if (mtsTV != null && mtsTV.type == TypedValue.TYPE_DIMENSION) {
            // getDimension converts the dp or sp value to pixels with the theme's display metrics,
            // and the cast below truncates, for example 47.9 becomes 47.
            minimumTargetDp =
                    mtsTV.getDimension(theme.getResources().getDisplayMetrics());
        }
        return Float.isNaN(minimumTargetDp) ? (int) context.getResources().getDimension(minDefault) : (int) minimumTargetDp;
    }

    @NonNull
    public static TypedValue requireThemeAttribute(
            @NonNull Context context, @AttrRes int attrResId, @NonNull String name) {

        // Resolution goes through resolveThemeAttribute, so any resolved value is returned
        // whatever its type.
        TypedValue resId = resolveThemeAttribute(context.getTheme(), attrResId);
        if (resId != null) {
            return resId;
        } else {
            // The message names both the caller-supplied component name and the attribute's
            // resource name, which identifies the missing theme setting.
            throw new IllegalArgumentException(
                    String.format(
                            "%1$s requires a value for the %2$s attribute to be set in your app theme."
                                    + " You can either set the attribute in your theme or update "
                                    + "your theme to inherit from Theme.MaterialComponents (or a descendant).",
                            name, context.getResources().getResourceName(attrResId)));
        }
    }

    public static IntProgression withStep(IntProgression range, int step) {
        // Zero and negative steps are rejected. The sign is taken from the range's own direction
        // instead.
        if (!(step > 0)) {
            throw new IllegalArgumentException(("Step must be positive, was: " + step + '.').toString());
        } else {
            // The bounds are kept and only the stride changes, with the sign following the source
            // range. For example, 10 down to 0 with step 3 gives 10, 7, 4, 1.
            return IntProgression.Companion.fromClosedRange(range.getFirst(), range.getLast(), range.getStep() > 0 ? step : -step);
        }
    }

    // Formats are FourCC codes; 1162760014 marks an invalid format.
    public static String codecName(Context context, @NonNull XCCodec codec)
    {
        int formatCode = 1162760014;
        // A decoder is labelled by its source format and an encoder by its destination format. Any
        // other type keeps the invalid marker.
        switch (codec.getType())
        {
            case 2: // decoder

                formatCode = codec.getSourceFormat();
                break;

            case 1: // encoder

                formatCode = codec.getDestinationFormat();
                break;

            default:

                break;
        }

        if (formatCode == 1162760014) {
            return context.getString(R.string.Invalid);
        }

        // Audio and video codecs have separate code tables. A code that matches neither table, or
        // a codec of another class, falls through to the Invalid string below.
        if (codec instanceof XCCodecAudio) {
            switch (formatCode) {
                case 1835233388:
                    return "PCM";
                case 1937076335:
                    return "Opus";
            }
        }
        else if (codec instanceof XCCodecVideo) {
            switch (formatCode) {
                case 875967048:
                    return "H.264";
                case 892744264:
                    return "H.265";
                case 825259617:
                    return "AV1";
                case 1480085590:
                    return "VP8";
                case 1480151126:
                    return "VP9";
            }
        }

        return context.getString(R.string.Invalid);
    }

    // Type 1 is an encoder, 2 a decoder; room 0 automatic, 1 platform, 2 third party;
    // method 2 hardware, 1 software.
    public static String videoCodecLabel(Context context, XCCodecVideo codec)
    {
        // The encoder and decoder branches mirror each other and differ only in which localized
        // strings they return.
        if (codec.getType() == 1)
        {
            switch (codec.getRoom())
            {
                case 0:

                    // Room 0 means automatic selection, which is labelled the same way whatever
                    // the method value is.
                    return context.getString(R.string.Automatic_best);

                case 1:

                    if (codec.getMethod() == 2)
                        return  context.getString(R.string.Platform_hardware_encoder);
                    if (codec.getMethod() == 1)
                        return  context.getString(R.string.Platform_software_encoder);

                case 2:

                    if (codec.getMethod() == 2)
                        return context.getString(R.string.Third_party_hardware_encoder);
                    if (codec.getMethod() == 1)
                        return context.getString(R.string.Third_party_software_encoder);
            }
        }
        else if (codec.getType() == 2)
        {
            switch (codec.getRoom())
            {
                case 0:

                    return context.getString(R.string.Automatic_best);

                case 1:

                    if (codec.getMethod() == 2)
                        return context.getString(R.string.Platform_hardware_decoder);
                    if (codec.getMethod() == 1)
                        return context.getString(R.string.Platform_software_decoder);

                case 2:

                    if (codec.getMethod() == 2)
                        return context.getString(R.string.Third_party_hardware_decoder);
                    if (codec.getMethod() == 1)
                        return context.getString(R.string.Third_party_software_decoder);
            }
        }

        return context.getString(R.string.Invalid);
    }

    public static String resolutionLabel(Context context, ResolutionLevel resolutionLevel)
    {
        // The comparison is exact and case-sensitive, so "Low" or " low" gives the Unknown label.
        String code = resolutionLevel.value;
        if (code.compareTo("low") == 0)
            return context.getString(R.string.Low_resolution);
        if (code.compareTo("classic") == 0)
            return context.getString(R.string.Classic_resolution);
        if (code.compareTo("medium") == 0)
            return context.getString(R.string.Medium_resolution);
        if (code.compareTo("high") == 0)
            return context.getString(R.string.High_resolution);
        if (code.compareTo("super") == 0)
            return context.getString(R.string.Super_resolution);
        if (code.compareTo("maximum") == 0)
            return context.getString(R.string.Maximum_resolution);
        if (code.compareTo("automatic") == 0)
            return context.getString(R.string.Automatic_best);
        return context.getString(R.string.Unknown);
    }

    public static IntRange createUntilRange(int from, int to) {
        // The guard keeps to - 1 from wrapping round to Integer.MAX_VALUE. Otherwise the range is
        // half-open, for example (0, 3) gives 0..2, and from >= to gives an empty range.
        return to <= Integer.MIN_VALUE ? IntRange.Companion.getEMPTY() : new IntRange(from, to - 1);
    }

    public static String audioSourceName(SettingsActivity context, XCXID sourceId)
    {
        // Only the two virtual streamer sources have names. Any other identifier is shown as Off.
        if (sourceId.equals(VirtualDeviceIds.streamerLoopAudio)) {
            return context.getString(R.string.Loopback_audio_capture_source);
        }

        if (sourceId.equals(VirtualDeviceIds.streamerDefAudio)) {
            return context.getString(R.string.Default_device);
        }

        return context.getString(R.string.Off);
    }

    public static WearableLinearLayoutManager createScrollLayoutManager(Context context)
    {
        // Round screens get a scaling callback sized by the square inset and the screen height,
        // while other screens scroll without scaling.
        if (context.getResources().getConfiguration().isScreenRound())
        {
            int screenPaddingSpaceSize = AppUtils.getSquareInset(context);

            final XCSize screenSize = AppUtils.getScreenSize(context);
            return  new WearableLinearLayoutManager(context, new XIScalingScrollLayoutCallback
                    (
                            -1,
                            screenPaddingSpaceSize,
                            screenSize.height
                    ));
        }
        else
        {
            return new WearableLinearLayoutManager(context, new XISimpleScrollLayoutCallback());
        }
    }

    public static String channelName(Context context, XCXID receiverId)
    {
        String strRID = receiverId.getString();

        // Only identifiers that contain ".chnl" are examined further. Anything else, including a
        // channel id with neither binding marker, is labelled the main channel.
        if (strRID.contains(".chnl")) {
            if (strRID.contains("p2p.bnd.")) {
                // main channel
                return context.getString(R.string.Main_channel);
            } else if (strRID.contains("p2m.bnd.")) {
                // extra channel
                int channelId = AppUtils.buildBindingId(receiverId);
                // The binding id is zero-based and the label is one-based, so binding id 0 is
                // shown as "Channel 1".
                return context.getString(R.string.Channel) + " " + (channelId + 1);
            }
        }

        return context.getString(R.string.Main_channel);
    }

    public static void checkRadix(int radix) {
        // Valid radices are 2 to 36 inclusive. For example, 37 throws and 36 passes.
        if (2 > radix || radix >= 37) {
            throw new IllegalArgumentException("radix " + radix + " was not in valid range " + new IntRange(2, 36));
        }
    }

    public static int checkPermissionState(ContextWrapper wrapper, String permission) {
        int sdkInt = Build.VERSION.SDK_INT;
        // Below API 33 there is no runtime notification permission, so the notification setting
        // itself is reported as granted or denied.
        if (sdkInt < Build.VERSION_CODES.TIRAMISU && TextUtils.equals(Manifest.permission.POST_NOTIFICATIONS, permission)) {
            NotificationManagerCompat helper = NotificationManagerCompat.from(wrapper);
            boolean enabled;
            if (sdkInt >= Build.VERSION_CODES.N) {
                // From API 24 NotificationManagerCompat can report directly whether the app's
                // notifications are enabled.
                enabled = helper.areNotificationsEnabled();
            } else {
                AppOpsManager appOps = (AppOpsManager) wrapper.getSystemService(Context.APP_OPS_SERVICE);
                ApplicationInfo appInfo = wrapper.getApplicationInfo();
                String packageName = wrapper.getApplicationContext().getPackageName();
                int uid = appInfo.uid;

                // Older platforms expose the notification op only through hidden API.
                try {
                    Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                    Method checkOpNoThrow = appOpsClass.getMethod("checkOpNoThrow", int.class, int.class, String.class);
                    // The field is static, so the argument given to get is ignored and the op code
                    // is read from the class.
                    Integer op = (Integer) appOpsClass.getDeclaredField("OP_POST_NOTIFICATION").get(Integer.class);
                    enabled = ((Integer) checkOpNoThrow.invoke(appOps, op, uid, packageName)).intValue() == AppOpsManager.MODE_ALLOWED;
                } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException
                         | InvocationTargetException | IllegalAccessException | RuntimeException e) {
                    // When the reflective lookup fails in any way, notifications are assumed
                    // enabled and the result is PERMISSION_GRANTED.
                    enabled = true;
                }
            }

            return enabled ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }

        // Every other permission, and the notification permission on API 33 and later, is checked
        // for this process's own pid and uid.
        return wrapper.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static int computeScrollRangeSpan(RecyclerView.State state, OrientationHelper helper, View focusedChild, View child, RecyclerView.LayoutManager layout, boolean smoothScrollbarEnabled) {
        // An empty layout, an empty adapter or a missing boundary view gives 0.
        if (layout.getChildCount() == 0 || state.getItemCount() == 0 || focusedChild == null || child == null) {
            return 0;
        }

        if (!smoothScrollbarEnabled) {
            // Without smooth scrolling the result is an item count, inclusive of both ends. For
            // example, positions 3 and 7 give 5.
            return Math.abs(layout.getPosition(focusedChild) - layout.getPosition(child)) + 1;
        }

        // With smooth scrolling the result is the pixel span from the start of focusedChild to the
        // end of child, capped at the layout's total space.
        final int extent = helper.getDecoratedEnd(child) - helper.getDecoratedStart(focusedChild);

        return Math.min(helper.getTotalSpace(), extent);
    }

    public static int computeScrollOffset(RecyclerView.State state, OrientationHelper helper, View focusedChild, View child, RecyclerView.LayoutManager layout, boolean smoothScrollbarEnabled, boolean shouldReverseLayout) {
        if (layout.getChildCount() == 0 || state.getItemCount() == 0 || focusedChild == null || child == null) {
            return 0;
        }

        int minPosition = Math.min(layout.getPosition(focusedChild), layout.getPosition(child));
        int maxPosition = Math.max(layout.getPosition(focusedChild), layout.getPosition(child));

        // In reverse layout the offset counts items after the larger position. For example, with
        // 20 items and positions 4..8 the result is 20 - 8 - 1 = 11, and with a normal layout it
        // is 4.
        int itemsBefore = shouldReverseLayout
                ? Math.max(0, state.getItemCount() - maxPosition - 1)
                : Math.max(0, minPosition);

        if (!smoothScrollbarEnabled) {
            return itemsBefore;
        }

        // The average decorated size per visible row is the pixel span divided by the inclusive
        // row count, for example 250 px over 5 rows gives 50 px.
        final float avgSizePerRow = (float) Math.abs(helper.getDecoratedEnd(child) - helper.getDecoratedStart(focusedChild)) /
                (Math.abs(layout.getPosition(focusedChild) - layout.getPosition(child)) + 1);

        // The pixel offset is the rows above times the average size, plus how far the first view
        // has scrolled past the padding. For example, 4 * 50 + (0 - (-10)) gives 210.
        return Math.round(itemsBefore * avgSizePerRow + (helper.getStartAfterPadding() - helper.getDecoratedStart(focusedChild)));
    }

    public static int computeScrollExtent(RecyclerView.State state, OrientationHelper helper, View visibleFirstView, View visibleLastView, RecyclerView.LayoutManager layout, boolean smoothScrollbarEnabled) {
        if (layout.getChildCount() == 0 || state.getItemCount() == 0 || visibleFirstView == null || visibleLastView == null) {
            return 0;
        }
        if (!smoothScrollbarEnabled) {
            // Without smooth scrolling the whole adapter size is returned, not the number of
            // visible items.
            return state.getItemCount();
        }
        float f = (float) (helper.getDecoratedEnd(visibleLastView) - helper.getDecoratedStart(visibleFirstView))
                / (Math.abs(layout.getPosition(visibleFirstView) - layout.getPosition(visibleLastView)) + 1);
        // This estimates the full content length as average row size times item count, and the
        // cast truncates. For example, 50 px times 40 items gives 2000.
        return (int) (f * state.getItemCount());
    }

    public static IconDialog createErrorDialog(Context context, String title, String content)
    {
        // The two dialog factories differ only in the icon name, and both use the localized OK
        // label for the button.
        return new IconDialog(context, "icon_error", title, content, context.getString(R.string.Ok), "");
    }

    public static IconDialog createInfoDialog(Context context, String title, String content)
    {
        return new IconDialog(context, "icon_information", title, content, context.getString(R.string.Ok), "");
    }

    public static final boolean charsEqual(char first, char other, boolean ignoreCase) {
        if (first == other) {
            return true;
        } else if (!ignoreCase) {
            return false;
        } else {
            char upper1 = Character.toUpperCase(first);
            char upper2 = Character.toUpperCase(other);
            // Comparing the lowercase forms of the uppercased characters also catches characters
            // whose uppercase forms differ but whose lowercase forms agree.
            return upper1 == upper2 ? true : Character.toLowerCase(upper1) == Character.toLowerCase(upper2);
        }
    }

    public static String videoDescription(SettingsActivity context, XCCodecVideo codec)
    {
        if (codec.isAutomatic()) {
            return context.getString(R.string.Automatically_selection);
        }

        // Automatic codecs are checked before the name, so an automatic codec with an empty name
        // still gets the automatic label.
        if (codec.getName().isEmpty()) {
            return context.getString(R.string.Invalid);
        }

        String method = "";
        if (codec.getMethod() == 2) {
            method = context.getString(R.string.HW);
        } else if (codec.getMethod() == 1) {
            method = context.getString(R.string.SW);
        } else {
            method = context.getString(R.string.Invalid);
        }

        // This produces a string such as "encoder / HW / H.264". The last part comes from
        // codecName and can itself be the Invalid label.
        return codec.getName() + " / " + method + " / " + codecName(context, codec);
    }

    public Typeface createFromFontInfoWithFallback(Context context, List fonts, int style) {
        // This base version always throws, whatever the arguments are.
        throw new IllegalStateException("createFromFontInfoWithFallback must only be called on API 29+");
    }

    public Typeface createFromInputStream(Context context, InputStream stream) {
        // The stream is copied to a temporary file because the Typeface here is created from a
        // file path.
        File file = TypefaceCompatUtil.getTempFile(context);
        if (file == null) {
            return null;
        }
        try {
            if (!TypefaceCompatUtil.copyToFile(file, stream)) {
                return null;
            }
            // The Typeface is built before the finally block deletes the file, and the file is
            // removed on every path, including success.
            return Typeface.createFromFile(file.getPath());
        } catch (RuntimeException e) {
            // A runtime failure while creating the typeface gives null instead of propagating,
            // just as a failed copy does.
            return null;
        } finally {
            file.delete();
        }
    }

    public Typeface createFromResourcesFontFile(Context context, Resources resources, int id, String path, int style) {
        File file = TypefaceCompatUtil.getTempFile(context);
        if (file == null) {
            return null;
        }
        try {
            // This follows the same temporary-file steps as createFromInputStream, but copies the
            // data from the resource id.
            if (!TypefaceCompatUtil.copyToFile(file, resources, id)) {
                return null;
            }
            return Typeface.createFromFile(file.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            file.delete();
        }
    }

    // Picks the font closest to the requested weight, preferring a matching italic flag.
    public FontsContractCompat.FontInfo findBestInfo(FontsContractCompat.FontInfo[] fonts, int style) {
        // Plain styles target weight 400 and bold styles target 700. Only the bold and italic bits
        // of style are considered.
        int targetWeight = (style & Typeface.BOLD) == 0 ? 400 : 700;
        boolean italic = (style & Typeface.ITALIC) != 0;
        FontsContractCompat.FontInfo best = null;
        int bestScore = Integer.MAX_VALUE;
        for (FontsContractCompat.FontInfo font : fonts) {
            // Weight distance is doubled so that even a 1-point weight difference outweighs an
            // italic mismatch. For example, for bold italic a 700 upright font scores 1, which
            // beats a 600 italic font at 200.
            int score = Math.abs(font.getWeight() - targetWeight) * 2 + (font.isItalic() == italic ? 0 : 1);
            // The strict comparison keeps the earliest font on a tie, and an empty array returns
            // null.
            if (best == null || bestScore > score) {
                best = font;
                bestScore = score;
            }
        }
        return best;
    }

    /**
     * These abstract hooks have no shared base behaviour, so each concrete subclass supplies its
     * own.
     */
    public abstract void setAllCaps(boolean allCaps);

    public abstract void setEnabled(boolean enabled);

    public abstract List filterByName(List items, String name);

    public abstract Typeface createFromFamilyEntry(Context context, FontResourcesParserCompat.FontFamilyFilesResourceEntry entry, Resources resources, int style);

    public abstract Typeface createFromFontSpecs(Context context, FontsContractCompat.FontInfo[] fonts, int style);

    public abstract InputFilter[] getFilters(InputFilter[] filters);

    public abstract void setMode(int mode);

    public abstract void onTypefaceLoaded(Typeface typeface, boolean fromCache);

}
