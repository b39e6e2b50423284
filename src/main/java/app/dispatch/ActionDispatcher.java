/*
 * Routes list clicks and dialog callbacks from several screens to navigation, pickers, dialogs and
 * app teardown. The kind fixed at construction picks which screen the instance serves, and the
 * clicked item's type picks the action within that screen. Most branches fill an ArrayList of
 * rows, put it in an Intent extra and call startActivityForResult with a request code, so the
 * chosen row comes back to the calling activity under that code. onDialogAction pushes back the
 * update deadline of the front screen. onResultReceived maps a ProfileInstaller result code to its
 * name, logs it and hands the code to a broadcast receiver. The menu's quit action releases
 * services and shared singletons in a fixed order, guarded by the application's state field.
 */
package app.dispatch;

import app.dialog.ResponseCallback;
import app.channel.SessionConfig;
import app.channel.SettingsStore;
import app.channel.StreamTitleBuilder;
import app.check.AppUtils;
import app.codec.DisconnectDialogAction;
import app.front.UpdateCheckCallback;
import app.messages.ui.AlertNotifier;
import app.messages.ui.BaseItem;
import app.messages.ui.IconItem;
import app.messages.ui.ImageSource;
import app.messages.ui.ImageUtils;
import app.messages.ui.LabelItem;
import app.messages.ui.EditTextItem;
import app.messages.ui.PhotoItem;
import app.messages.ui.SectionItem;
import app.ui.UiUtils;
import app.ui2.ActionListener;
import app.util.LocalizedTexts;
import app.util.UiRunnable;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.util.Log;

import androidx.emoji2.text.IconDialog;

import cache.ConnectorRequest;

import java.util.ArrayList;

import listeners.ChannelClickListener;

import net.obvalia.ObvaliaApplication;
import net.obvalia.wearable.AboutActivity;
import net.obvalia.wearable.ActivateActivity;
import net.obvalia.wearable.FrontActivity;
import net.obvalia.wearable.IndexSelectionActivity;
import net.obvalia.wearable.InfoActivity;
import net.obvalia.wearable.InputTextActivity;
import net.obvalia.wearable.InstructionActivity;
import net.obvalia.wearable.LiveActivity;
import net.obvalia.wearable.MenuActivity;
import net.obvalia.wearable.SettingsActivity;
import net.obvalia.wearable.SwitchActivity;
import net.obvalia.wearable.UpdateActivity;
import net.alfacastx.wearos.R;
import net.dortevo.xctool.SessionState;
import net.dortevo.xctool.HttpClientHolder;
import net.dortevo.xctool.LatencyOption;
import net.dortevo.xctool.ModeHolder;
import net.dortevo.xctool.NetworkScanner;
import net.dortevo.xctool.ResolutionLevel;
import net.dortevo.xctool.ToolApplication;
import net.dortevo.xctool.XCCenterAction;
import net.dortevo.xctool.XCCodecVideo;
import net.dortevo.xctool.XCXID;
import net.dortevo.xitool.XISpannableString;

import okhttp3.Call;

/**
 * One class serves several callback roles. The kind field decides which role applies, and every
 * use of target casts it without checking. So target must hold what that role expects: the
 * UiRunnable of the update notice for kind 6, an activity for kinds 7 to 11.
 */
public final class ActionDispatcher implements ResponseCallback, ActionListener {
    /**
     * Selects the role for this instance and cannot change after construction. onActionSelected
     * has cases for 7 to 11, and any other value, including the 4 set by the no-argument
     * constructor, reaches its default branch.
     */
    public final int kind;
    /**
     * Public and non-final, so it can be replaced after construction. It stays null when the
     * no-argument constructor is used, and any method that reads it needs it set first.
     */
    public Object target;

    /**
     * Leaves target null and fixes kind at 4, which has no case of its own in onActionSelected.
     */
    public ActionDispatcher() {
        this.kind = 4;
    }

    /**
     * Writes a fixed debug line under the ProfileInstaller tag, the same tag onResultReceived
     * uses. It reads neither kind nor target, so it works on any instance.
     */
    public void logProfileCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    /**
     * Shows nothing and only writes the front activity's updateTimeout field. Two unchecked casts
     * lead there: target must be a UiRunnable whose holder is an UpdateCheckCallback.
     */
    @Override
    public void onDialogAction() {
        FrontActivity frontActivity = ((UpdateCheckCallback) ((UiRunnable) this.target).holder).activity;
        // uptimeMillis counts from boot and pauses during deep sleep, so the deadline is on that
        // clock, not wall time. For example, at an uptime of 5,000 ms the new timeout is 5,000 +
        // 86,400,000 = 86,405,000 ms.
        long uptimeMillis = SystemClock.uptimeMillis();
        // push the expiry one day ahead
        frontActivity.updateTimeout = uptimeMillis + DateUtils.DAY_IN_MILLIS;
    }

    /**
     * Entry point for row clicks. position is the row index in the shown list, and item is the
     * clicked row, whose type field picks the action. Each role returns after handling its type,
     * and a type a role does not know has no effect.
     */
    @Override
    public void onActionSelected(int position, BaseItem item) {
        // Each case casts target to the activity of its role before reading anything from it, so
        // the pairing of kind and target has to match.
        switch (this.kind) {
            case 7: {
                InfoActivity infoActivity = (InfoActivity) this.target;
                // Type 1 opens the channel picker, type 32 asks for confirmation to disconnect,
                // and any other type does nothing.
                int type = item.type;
                if (type != 1) {
                    if (type == 32) {
                        // The texts start with the single-client wording and switch to the
                        // all-clients wording when selectedClient is empty, so one dialog serves
                        // both cases.
                        String title = infoActivity.getString(R.string.Disconnect);
                        String message = infoActivity.getString(R.string.Do_you_want_to_disconnect_client);
                        if (infoActivity.selectedClient.isEmpty()) {
                            title = infoActivity.getString(R.string.Disconnect_all);
                            message = infoActivity.getString(R.string.Do_you_want_to_disconnect_all_clients);
                        }
                        String positive = infoActivity.getString(R.string.Yes);
                        String negative = infoActivity.getString(R.string.No);
                        // The positive button runs a DisconnectDialogAction built with 13 and this
                        // activity. No negative action is assigned here, so that button only
                        // closes the prompt.
                        IconDialog dialog = new IconDialog(infoActivity, "icon_question", title, message, positive, negative);
                        dialog.positiveAction = new DisconnectDialogAction(13, infoActivity);
                        dialog.dialog.show();
                    }
                } else {
                    Intent intent = new Intent(infoActivity, IndexSelectionActivity.class);
                    // REORDER_TO_FRONT brings an existing instance forward instead of stacking a
                    // new one, and every screen opened below uses the same flag.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    // The list holds a header row, a total row and one row per channel, in that
                    // order.
                    ArrayList<BaseItem> list = new ArrayList<>();
                    // The count is parsed from the session's current connector request value,
                    // which is cast to String. A count of zero leaves only the header and total
                    // rows.
                    int channelCount = ConnectorRequest.channelCount((String) SessionState.getInstance().connectorRequest.value);

                    // The header is an IconItem with index -1, while the selectable rows start at
                    // 0.
                    list.add(new IconItem(infoActivity.getString(R.string.Total_info), -1, "icon_selection"));
                    // The total row takes index 0, which is why the channel rows below are
                    // numbered from 1.
                    list.add(new SectionItem(infoActivity.getString(R.string.Total_info), 0,
                            infoActivity.getString(R.string.Show_total_info)));

                    // With three channels the rows get indices 1, 2 and 3, built from loop values
                    // 0, 1 and 2. Subtracting one from a returned index gives the loop value its
                    // channel was built from.
                    for (int index = 0; index < channelCount; index++) {
                        XCXID channelId = AppUtils.buildChannelName(1, index);
                        String channelName = UiUtils.channelName(infoActivity, channelId);
                        list.add(new SectionItem(index + 1, new XISpannableString(channelName),
                                new XISpannableString(infoActivity.getString(R.string.Show_channel_info))));
                    }

                    // Every picker in this class puts its rows under this same extra key.
                    intent.putExtra("SELECTION_ITEMS_ARRAY", list);

                    android.support.v4.media.session.a_2.logDebug("InfoActivity", "show channels");
                    // Request code 7000 lets the info activity tell this result apart from its
                    // other results.
                    infoActivity.startActivityForResult(intent, 7000);
                }
                return;
            }
            case 8: {
                Intent intent = new Intent();
                InputTextActivity inputActivity = (InputTextActivity) this.target;
                // text is read here only for the log line; the result extra below reads the field
                // again.
                String text = inputActivity.text;
                int type = item.type;
                android.support.v4.media.session.a_2.logDebug("InputTextActivity",
                        "click result " + text + " id " + type + " position " + position);

                // The result carries the typed text, the clicked row's type and its position. The
                // caller can therefore tell which button closed the screen as well as what was
                // entered.
                intent.putExtra("INPUT_TEXT_RESULT", inputActivity.text);
                intent.putExtra("INPUT_TEXT_RESULT_ID", type);
                intent.putExtra("INPUT_TEXT_RESULT_POSITION", position);
                // setResult comes before finish, so the closing activity delivers this intent as
                // its result.
                inputActivity.setResult(Activity.RESULT_OK, intent);
                inputActivity.finish();
                return;
            }
            case 9: {
                LiveActivity liveActivity = (LiveActivity) this.target;
                // Type 1 prompts for an upgrade, type 2 opens the mode picker, type 4 shows the
                // current mode, and other types do nothing.
                int type = item.type;
                if (type != 1) {
                    if (type != 2) {
                        if (type == 4) {
                            // The mode text starts with the single-channel wording. It is rebuilt
                            // from the connector request only when the connector is broadcasting
                            // and a request value is present.
                            String modeTitle = liveActivity.getString(R.string.Single_channel_streamer);
                            if (XCCenterAction.getInstance().connectorIsBroadcast()
                                    && SessionState.getInstance().connectorRequest.hasValue()) {
                                modeTitle = StreamTitleBuilder.buildStreamTitle(liveActivity,
                                        (String) SessionState.getInstance().connectorRequest.value);
                            }
                            String title = liveActivity.getString(R.string.Information);
                            String message = liveActivity.getString(R.string.Current_streamer_mode) + ": " + modeTitle;

                            // Only an informational dialog is shown here; nothing in the session
                            // changes.
                            UiUtils.createInfoDialog(liveActivity, title, message).dialog.show();
                        }
                        return;
                    }
                    // The picker lists the single-channel mode at index 0 and the multichannel
                    // mode at index 1, each with its own icon, below a header row at -1. The
                    // choice returns to the live activity with request code 6000.
                    Intent intent = new Intent(liveActivity, IndexSelectionActivity.class);
                    ArrayList<BaseItem> list = new ArrayList<>();

                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    String header = liveActivity.getString(R.string.Switch_streamer_mode);
                    list.add(new IconItem(header, -1, "icon_switch"));

                    String singleTitle = liveActivity.getString(R.string.Single_channel_streamer);
                    String singleSubtitle = liveActivity.getString(R.string.Switch_streamer_mode);
                    list.add(new SectionItem(0, singleTitle, singleSubtitle, "icon_p2p"));
                    String multiTitle = liveActivity.getString(R.string.Multichannel_streamer);
                    String multiSubtitle = liveActivity.getString(R.string.Switch_streamer_mode);
                    list.add(new SectionItem(1, multiTitle, multiSubtitle, "icon_p2m"));

                    intent.putExtra("SELECTION_ITEMS_ARRAY", list);
                    android.support.v4.media.session.a_2.logDebug("LiveActivity", "mode switch");

                    liveActivity.startActivityForResult(intent, 6000);

                    return;
                }

                // Only a SectionItem reaches the upgrade prompt, because the listener below keeps
                // the clicked row. Any other kind of item is ignored.
                if (!(item instanceof SectionItem)) {
                    return;
                }
                SectionItem sectionItem = (SectionItem) item;
                // The message joins two localized strings around a fixed app label and ends with a
                // heart character. The settings pickers below build the same text.
                String message = liveActivity.getString(R.string.This_feature_is_available_only_in) + " castapp x.\n"
                        + liveActivity.getString(R.string.We_are_always_grateful_for_your_upgrade_to_extended_app_version) + " \u2764";
                String title = liveActivity.getString(R.string.Information);
                String positive = liveActivity.getString(R.string.Visit_the_store);
                String negative = liveActivity.getString(R.string.Not_now);

                IconDialog dialog = new IconDialog(liveActivity, "icon_alfax", title, message, positive, negative);
                // The positive button gets a ChannelClickListener holding the activity and the
                // clicked row, built with 29 and false. No negative action is assigned.
                dialog.positiveAction = new ChannelClickListener(liveActivity, sectionItem, 29, false);

                dialog.dialog.show();
                return;
            }
            // Menu types 1 to 8 each open one screen, type 9 quits, and other types do nothing.
            case 10:
                switch (item.type) {
                    // Types 1 to 8 share one pattern: cast target, log the choice and start the
                    // screen with REORDER_TO_FRONT. They use startActivity rather than
                    // startActivityForResult, so no result comes back to the menu.
                    case 1: {
                        MenuActivity menuActivity = (MenuActivity) this.target;
                        Intent intent = new Intent(menuActivity, SwitchActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        android.support.v4.media.session.a_2.logDebug("MenuActivity", "switch");
                        menuActivity.startActivity(intent);
                        break;
                    }
                    case 2: {
                        MenuActivity menuActivity = (MenuActivity) this.target;
                        Intent intent = new Intent(menuActivity, LiveActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        android.support.v4.media.session.a_2.logDebug("MenuActivity", "broadcast");
                        menuActivity.startActivity(intent);
                        break;
                    }
                    case 3: {
                        MenuActivity menuActivity = (MenuActivity) this.target;
                        Intent intent = new Intent(menuActivity, InfoActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        android.support.v4.media.session.a_2.logDebug("MenuActivity", "connection");
                        menuActivity.startActivity(intent);
                        break;
                    }
                    case 4: {
                        MenuActivity menuActivity = (MenuActivity) this.target;
                        Intent intent = new Intent(menuActivity, SettingsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        android.support.v4.media.session.a_2.logDebug("MenuActivity", "settings");
                        menuActivity.startActivity(intent);
                        break;
                    }
                    case 5: {
                        MenuActivity menuActivity = (MenuActivity) this.target;
                        Intent intent = new Intent(menuActivity, InstructionActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        android.support.v4.media.session.a_2.logDebug("MenuActivity", "instruction");
                        menuActivity.startActivity(intent);
                        break;
                    }
                    case 6: {
                        MenuActivity menuActivity = (MenuActivity) this.target;
                        Intent intent = new Intent(menuActivity, UpdateActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        android.support.v4.media.session.a_2.logDebug("MenuActivity", "update");
                        menuActivity.startActivity(intent);
                        break;
                    }
                    case 7: {
                        MenuActivity menuActivity = (MenuActivity) this.target;
                        Intent intent = new Intent(menuActivity, AboutActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        android.support.v4.media.session.a_2.logDebug("MenuActivity", "about");
                        menuActivity.startActivity(intent);
                        break;
                    }
                    case 8: {
                        MenuActivity menuActivity = (MenuActivity) this.target;
                        Intent intent = new Intent(menuActivity, ActivateActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        android.support.v4.media.session.a_2.logDebug("MenuActivity", "license");
                        menuActivity.startActivity(intent);
                        break;
                    }
                    // Quit first hands OPTIONS_QUIT back to whoever started the menu and finishes
                    // the menu. It then releases application-wide resources in the same call,
                    // because finish only schedules the close.
                    case 9: {
                        MenuActivity menuActivity = (MenuActivity) this.target;
                        Intent intent = new Intent();
                        android.support.v4.media.session.a_2.logDebug("MenuActivity", "set quit result");
                        intent.putExtra("OPTIONS_QUIT", true);
                        menuActivity.setResult(Activity.RESULT_OK, intent);
                        menuActivity.finish();
                        android.support.v4.media.session.a_2.logDebug("MenuActivity", "release app");
                        // The teardown state lives on the application object, so the steps below
                        // act on what every screen shares, not on the menu alone.
                        ObvaliaApplication applicationContext = (ObvaliaApplication) menuActivity.getApplicationContext();
                        // Quitting twice, or quitting before setup ran, must not tear everything
                        // down again. state is the guard here, and it is zeroed at the end of
                        // this block.
                        if (applicationContext.state <= 0) {
                            // setResult and finish have already run, so the menu closes even when
                            // nothing is released.
                            android.support.v4.media.session.a_2.logError("ObvaliaApplication", "not initialized");
                            break;
                        }
                        android.support.v4.media.session.a_2.logDebug("ObvaliaApplication", "release");
                        // The pending web call is cancelled through the shared client, and the
                        // field is cleared so that a later pass skips the cancel.
                        if (applicationContext.sessionInfo != null) {
                            android.support.v4.media.session.a_2.logDebug("ObvaliaApplication", "cancel web call");
                            HttpClientHolder webClient = HttpClientHolder.getInstance();
                            Call webCall = applicationContext.sessionInfo;
                            webClient.cancel(webCall);
                            applicationContext.sessionInfo = null;
                        }
                        android.support.v4.media.session.a_2.logDebug("ObvaliaApplication", "clear notifications");
                        // Notifications are cleared while the notifier instance still exists; the
                        // notifier itself is released further down.
                        AlertNotifier.getInstance().cancelAll(applicationContext);
                        android.support.v4.media.session.a_2.logDebug("ObvaliaApplication", "unbind all");
                        // The connector is told to unbind, using a freshly built id, and to stop
                        // broadcasting before the capture and network services are stopped.
                        XCCenterAction.getInstance().connectorChannelUnbind(new XCXID());
                        android.support.v4.media.session.a_2.logDebug("ObvaliaApplication", "stop broadcast");
                        XCCenterAction.getInstance().connectorStopBroadcast();
                        android.support.v4.media.session.a_2.logDebug("ObvaliaApplication", "stop capture service");
                        ObvaliaApplication.stopCaptureService(applicationContext);
                        android.support.v4.media.session.a_2.logDebug("ObvaliaApplication", "reset stream start");
                        // isStarted is cleared between the two service stops, so code that reads
                        // it after quit sees no started stream.
                        applicationContext.isStarted = false;
                        android.support.v4.media.session.a_2.logDebug("ObvaliaApplication", "stop network service");
                        applicationContext.stopNetstreamService();
                        android.support.v4.media.session.a_2.logDebug("ObvaliaApplication", "release network scanning");
                        android.support.v4.media.session.a_2.logDebug("j0", "release");
                        // The scanner reference is cleared while holding the NetworkScanner class
                        // lock. The clear is therefore ordered with any other code that locks the
                        // same class.
                        synchronized (NetworkScanner.class) {
                            NetworkScanner.instance = null;
                        }
                        // Singletons are released only after the services that use them have
                        // stopped, and SessionState is released last.
                        android.support.v4.media.session.a_2.logDebug("ObvaliaApplication", "release app settings manager");
                        SettingsStore.release();
                        android.support.v4.media.session.a_2.logDebug("ObvaliaApplication", "release web");
                        HttpClientHolder.release();
                        android.support.v4.media.session.a_2.logDebug("ObvaliaApplication", "release notification manager");
                        AlertNotifier.release();
                        android.support.v4.media.session.a_2.logDebug("ObvaliaApplication", "release config");
                        SessionState.reset();
                        // Because state is zeroed only after every step, an exception earlier in
                        // the sequence leaves state positive, and a later quit runs the whole
                        // sequence again.
                        applicationContext.state = 0;
                        android.support.v4.media.session.a_2.logDebug("ObvaliaApplication", "release done");
                        break;
                    }
                    default:
                        break;
                }
                return;
            // Type 1 opens the avatar picker, 2 the login name editor, 4 audio capture, 5
            // resolution, 6 bitrate policy, 8 playback method and 9 video decoder. Types 3, 7 and
            // any others do nothing.
            case 11: {
                SettingsActivity settingsActivity = (SettingsActivity) this.target;
                int type = item.type;
                if (type != 1) {
                    if (type == 2) {
                        // Settings are loaded from the store, so the editor starts from the saved
                        // name.
                        SettingsStore settingsStore = SettingsStore.getInstance();
                        SessionConfig settings = settingsStore.loadSettings(settingsActivity);
                        Intent intent = new Intent(settingsActivity, InputTextActivity.class);
                        // This list is typed ArrayList<Object> and goes under
                        // INPUT_TEXT_ITEMS_ARRAY for the text input screen, not under the
                        // selection key.
                        ArrayList<Object> list = new ArrayList<>();
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        // The hint is display text only; neither the 6 to 32 length nor the symbol
                        // set is checked here.
                        String hint = "* " + settingsActivity.getString(R.string.Allowed_symbols_for)
                                + " " + settingsActivity.getString(R.string.login_name_lower) + " ("
                                + settingsActivity.getString(R.string.from) + " 6 "
                                + settingsActivity.getString(R.string.to) + " 32 "
                                + settingsActivity.getString(R.string.chars)
                                + "): 'A-Z' 'a-z' '0-9' '_+-(){}[]<>!@#$^&*=.,:;| '";
                        String header = settingsActivity.getString(R.string.login_name_upper);
                        list.add(new IconItem(header, -1, "icon_alfax"));

                        String nameTitle = settingsActivity.getString(R.string.login_name_upper);
                        String name = settings.userName.getString();
                        // The edit row is prefilled with the saved user name read from the
                        // settings just loaded.
                        list.add(new EditTextItem(nameTitle, name));

                        // The hint is colored first and then copied into a new SpannableString.
                        // The italic span can then cover the whole text, from 0 to the colored
                        // text's length, on top of the color.
                        SpannableString coloredHint = AppUtils.createColoredText(hint, settingsActivity.getColor(R.color.colorSectionText));
                        SpannableString italicHint = new SpannableString(coloredHint);

                        italicHint.setSpan(new StyleSpan(Typeface.ITALIC), 0, coloredHint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // The hint row is built with 0, and the three buttons with 2 (Ok), 3
                        // (Reset) and 4 (Cancel).
                        list.add(new PhotoItem(new XISpannableString(italicHint), 0));
                        list.add(new LabelItem(settingsActivity.getString(R.string.Ok), 2));

                        list.add(new LabelItem(settingsActivity.getString(R.string.Reset), 3));

                        list.add(new LabelItem(settingsActivity.getString(R.string.Cancel), 4));

                        intent.putExtra("INPUT_TEXT_ITEMS_ARRAY", list);

                        android.support.v4.media.session.a_2.logDebug("SettingsActivity", "login name");
                        // Request code 2000 returns the editor's result to the settings screen.
                        settingsActivity.startActivityForResult(intent, 2000);
                    } else if (type == 4) {
                        Intent intent = new Intent(settingsActivity, IndexSelectionActivity.class);
                        ArrayList<BaseItem> list = new ArrayList<>();
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        String header = settingsActivity.getString(R.string.Audio_capture);
                        list.add(new IconItem(header, -1, "icon_note"));

                        // On Android 10 (API 29, Q) and later, loopback capture is a normal row.
                        // On older systems a row with the same index 0 is still listed, but marked
                        // not available.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            list.add(new SectionItem(0,
                                    new XISpannableString(settingsActivity.getString(R.string.Loopback_audio_capture_source)),
                                    new XISpannableString(settingsActivity.getString(R.string.System_sound_from_default_audio_device))));
                        } else {
                            XISpannableString loopbackTitle = new XISpannableString(settingsActivity.getString(R.string.Loopback_audio_capture_source));
                            XISpannableString loopbackSubtitle = new XISpannableString(settingsActivity.getString(R.string.Not_available));
                            // The help page is chosen by device: television first, then watch,
                            // otherwise the phone page. It is stored in the row's header field,
                            // and footer is set to an empty string.
                            String helpLink = ToolApplication.isTelevision(settingsActivity)
                                    ? "https://castapp.example/android-tv-screen-mirroring/#sac"
                                    : ToolApplication.isWatch(settingsActivity)
                                    ? "https://castapp.example/wear-os-screen-mirroring/#sac"
                                    : "https://castapp.example/android-screen-mirroring/#sac";
                            SectionItem loopbackItem = new SectionItem(0, loopbackTitle, loopbackSubtitle, 0);
                            loopbackItem.header = helpLink;
                            loopbackItem.footer = "";
                            list.add(loopbackItem);
                        }
                        // The default device and disabled-capture rows are listed at indices 1 and
                        // 2 on every system version, so a returned index means the same thing on
                        // all versions.
                        list.add(new SectionItem(1,
                                new XISpannableString(settingsActivity.getString(R.string.Default_device)),
                                new XISpannableString(settingsActivity.getString(R.string.Default_input_audio_device))));
                        list.add(new SectionItem(2,
                                new XISpannableString(settingsActivity.getString(R.string.Disable_audio_capture)),
                                new XISpannableString(settingsActivity.getString(R.string.Turn_off_audio_capture))));

                        intent.putExtra("SELECTION_ITEMS_ARRAY", list);
                        android.support.v4.media.session.a_2.logDebug("SettingsActivity", "audio capture");
                        // Request code 2003 returns the chosen audio source index to settings.
                        settingsActivity.startActivityForResult(intent, 2003);
                    } else if (type == 5) {
                        Intent intent = new Intent(settingsActivity, IndexSelectionActivity.class);
                        ArrayList<BaseItem> list = new ArrayList<>();

                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        String header = settingsActivity.getString(R.string.Video_resolution);
                        list.add(new IconItem(header, -1, "icon_film"));
                        // One row per entry of the activity's resolutionOptions, indexed by
                        // position, so a returned index maps straight back into that list.
                        for (int i = 0; i < settingsActivity.resolutionOptions.size(); i++) {
                            ResolutionLevel resolution = (ResolutionLevel) settingsActivity.resolutionOptions.get(i);
                            BaseItem resolutionItem = new SectionItem(i);
                            String label = UiUtils.resolutionLabel(settingsActivity, resolution);
                            String value = resolution.value;
                            resolutionItem.title = new XISpannableString(label);
                            String subtitle;
                            // compareTo(...) == 0 acts as string equality here. "automatic" and
                            // "maximum" get their own subtitles, and every other value is
                            // described as downscaled.
                            if (value.compareTo("automatic") == 0) {
                                subtitle = settingsActivity.getString(R.string.Automatically_selection);
                            } else {
                                subtitle = value.compareTo("maximum") == 0 ? settingsActivity.getString(R.string.Original_display_resolution) : settingsActivity.getString(R.string.Downscaled_resolution);
                            }
                            resolutionItem.subtitle = new XISpannableString(subtitle);
                            list.add(resolutionItem);
                        }

                        intent.putExtra("SELECTION_ITEMS_ARRAY", list);
                        // Unlike the plain pickers, this one also carries the title, message,
                        // buttons and icon of an upgrade dialog in SELECTION_DIALOG_ extras. The
                        // selection screen decides when to use them.
                        intent.putExtra("SELECTION_DIALOG_TITLE", settingsActivity.getString(R.string.Information));
                        String message = settingsActivity.getString(R.string.This_feature_is_available_only_in) + " castapp x.\n"
                                + settingsActivity.getString(R.string.We_are_always_grateful_for_your_upgrade_to_extended_app_version) + " \u2764";
                        intent.putExtra("SELECTION_DIALOG_MESSAGE", message);
                        intent.putExtra("SELECTION_DIALOG_POSITIVE", settingsActivity.getString(R.string.Visit_the_store));
                        intent.putExtra("SELECTION_DIALOG_NEGATIVE", settingsActivity.getString(R.string.Not_now));
                        intent.putExtra("SELECTION_DIALOG_ICON", "icon_alfax");

                        android.support.v4.media.session.a_2.logDebug("SettingsActivity", "video resolution");
                        // Request code 2004 returns the chosen resolution index.
                        settingsActivity.startActivityForResult(intent, 2004);
                    } else if (type == 6) {
                        Intent intent = new Intent(settingsActivity, IndexSelectionActivity.class);
                        ArrayList<BaseItem> list = new ArrayList<>();
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        String header = settingsActivity.getString(R.string.Bitrate_policy);
                        list.add(new IconItem(header, -1, "icon_bitrate"));
                        // Rows follow bitratePolicies in order. Modes "adaptive" and "constant"
                        // have their own subtitles, and any other mode shows the Unknown text.
                        for (int i = 0; i < settingsActivity.bitratePolicies.size(); i++) {
                            ModeHolder mode = (ModeHolder) settingsActivity.bitratePolicies.get(i);
                            BaseItem bitrateItem = new SectionItem(i);
                            String label = LocalizedTexts.bitratePolicyLabel(settingsActivity, mode);
                            String modeName = mode.mode;
                            bitrateItem.title = new XISpannableString(label);
                            String subtitle;
                            if (modeName.compareTo("adaptive") == 0) {
                                subtitle = settingsActivity.getString(R.string.Adaptive_bitrate_by_network_bandwidth);
                            } else {
                                subtitle = modeName.compareTo("constant") == 0 ? settingsActivity.getString(R.string.Unchanged_constant_bitrate) : settingsActivity.getString(R.string.Unknown);
                            }
                            bitrateItem.subtitle = new XISpannableString(subtitle);
                            list.add(bitrateItem);
                        }
                        intent.putExtra("SELECTION_ITEMS_ARRAY", list);
                        // The same upgrade dialog extras as in the resolution picker are attached,
                        // and the choice returns with request code 2005.
                        intent.putExtra("SELECTION_DIALOG_TITLE", settingsActivity.getString(R.string.Information));

                        String message = settingsActivity.getString(R.string.This_feature_is_available_only_in) + " castapp x.\n"
                                + settingsActivity.getString(R.string.We_are_always_grateful_for_your_upgrade_to_extended_app_version) + " \u2764";
                        intent.putExtra("SELECTION_DIALOG_MESSAGE", message);
                        intent.putExtra("SELECTION_DIALOG_POSITIVE", settingsActivity.getString(R.string.Visit_the_store));
                        intent.putExtra("SELECTION_DIALOG_NEGATIVE", settingsActivity.getString(R.string.Not_now));
                        intent.putExtra("SELECTION_DIALOG_ICON", "icon_alfax");

                        android.support.v4.media.session.a_2.logDebug("SettingsActivity", "bitrate policy");
                        settingsActivity.startActivityForResult(intent, 2005);
                    } else if (type == 8) {
                        Intent intent = new Intent(settingsActivity, IndexSelectionActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        ArrayList<BaseItem> list = new ArrayList<>();

                        ArrayList allOptions = LatencyOption.allOptions();
                        int index = 0;
                        while (true) {
                            if (index >= allOptions.size()) {
                                index = allOptions.size();
                                break;
                            } else if (((LatencyOption) allOptions.get(index)).value.compareTo("3000") == 0) {
                                break;
                            } else {
                                index++;
                            }
                        }

                        String header = settingsActivity.getString(R.string.Playback_method);
                        list.add(new IconItem(header, -1, "icon_delay"));
                        // Each entry of the activity's delayOptions becomes a row at its list
                        // index. Value "0" is described as minimum latency, and any other value as
                        // buffered playback.
                        for (int i = 0; i < settingsActivity.delayOptions.size(); i++) {
                            LatencyOption delayOption = (LatencyOption) settingsActivity.delayOptions.get(i);
                            String option = LocalizedTexts.latencyLabel(settingsActivity, delayOption);

                            String subtitle;
                            if (delayOption.value.compareTo("0") == 0) {
                                subtitle = settingsActivity.getString(R.string.Minimum_latency_without_buffering);
                            } else {
                                subtitle = settingsActivity.getString(R.string.Smooth_playback_with_buffering);
                            }
                            // This SectionItem constructor takes the title, then the index, then
                            // the subtitle, unlike the index-first form used for the audio rows.
                            list.add(new SectionItem(option, i, subtitle));
                        }
                        intent.putExtra("SELECTION_ITEMS_ARRAY", list);
                        intent.putExtra("SELECTION_DIALOG_TITLE", settingsActivity.getString(R.string.Information));

                        String message = settingsActivity.getString(R.string.This_feature_is_available_only_in) + " castapp x.\n"
                                + settingsActivity.getString(R.string.We_are_always_grateful_for_your_upgrade_to_extended_app_version) + " \u2764";

                        // The same upgrade dialog extras as in the other pickers are attached, and
                        // the choice returns with request code 2006.
                        intent.putExtra("SELECTION_DIALOG_MESSAGE", message);
                        intent.putExtra("SELECTION_DIALOG_POSITIVE", settingsActivity.getString(R.string.Visit_the_store));
                        intent.putExtra("SELECTION_DIALOG_NEGATIVE", settingsActivity.getString(R.string.Not_now));
                        intent.putExtra("SELECTION_DIALOG_ICON", "icon_alfax");

                        android.support.v4.media.session.a_2.logDebug("SettingsActivity", "playback method");
                        settingsActivity.startActivityForResult(intent, 2006);
                    } else if (type == 9) {
                        Intent intent = new Intent(settingsActivity, IndexSelectionActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        ArrayList<BaseItem> list = new ArrayList<>();

                        // The media layer's decoder count is cast to int. A count of zero leaves
                        // only the header row.
                        int decodersCount = (int) XCCenterAction.getInstance().mediaGetDecodersCount(1);
                        String header = settingsActivity.getString(R.string.Video_decoder);
                        list.add(new IconItem(header, -1, "icon_decoder"));
                        for (int i = 0; i < decodersCount; i++) {
                            // Each decoder is looked up by its loop index, and that index becomes
                            // the row index, so a returned index selects the same decoder.
                            XCCodecVideo videoCodec = XCCenterAction.getInstance().mediaGetDecoder(1, i).getVideoCodec();
                            String label = UiUtils.videoCodecLabel(settingsActivity, videoCodec);

                            String subtitle;
                            // Subtitle priority: an automatic decoder gets the automatic text, a
                            // decoder with an empty name is marked invalid, and otherwise the
                            // name, codec name and maximum resolution are joined by slashes and
                            // end in "max.".
                            if (videoCodec.isAutomatic()) {
                                subtitle = settingsActivity.getString(R.string.Automatically_selection);
                            } else if (videoCodec.getName().isEmpty()) {
                                subtitle = settingsActivity.getString(R.string.Invalid);
                            } else {
                                subtitle = videoCodec.getName() + " / "
                                        + UiUtils.codecName(settingsActivity, videoCodec) + " / "
                                        + videoCodec.getMaximumResolution().toString() + " max.";
                            }

                            list.add(new SectionItem(label, i, subtitle));
                        }
                        intent.putExtra("SELECTION_ITEMS_ARRAY", list);

                        android.support.v4.media.session.a_2.logDebug("SettingsActivity", "video decoder");
                        // Request code 2007 returns the chosen decoder index.
                        settingsActivity.startActivityForResult(intent, 2007);
                    }
                } else {
                    // The avatar picker shows a header with the current avatar, a photo library
                    // row at index 1 and a default row at index 2.
                    Intent intent = new Intent(settingsActivity, IndexSelectionActivity.class);
                    ArrayList<BaseItem> list = new ArrayList<>();
                    SettingsStore settingsStore = SettingsStore.getInstance();
                    SessionConfig settings = settingsStore.loadSettings(settingsActivity);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    String header = settingsActivity.getString(R.string.Avatar_picture);
                    // The header is an IconItem with index 0 and an empty icon name, so any
                    // picture it shows comes from the decoded avatar below.
                    BaseItem avatarItem = new IconItem(header, 0, "");
                    byte[] avatar = settings.avatar;
                    // The saved avatar bytes are decoded together with the user name. When the
                    // loader returns null, the header gets no image.
                    Bitmap avatarBitmap = ImageUtils.loadAvatar(settings.userName, avatar);
                    if (avatarBitmap != null) {
                        avatarItem.image = new ImageSource(ImageUtils.toPngBytes(avatarBitmap));
                    }
                    String defaultTitle = settingsActivity.getString(R.string.Default);
                    String defaultSubtitle = settingsActivity.getString(R.string.Default_avatar);
                    BaseItem defaultItem = new SectionItem(defaultTitle, 2, defaultSubtitle);
                    // The default row's preview uses the same loader with an empty avatar array. A
                    // null result leaves that row without an image.
                    Bitmap defaultBitmap = ImageUtils.loadAvatar(settings.userName, new byte[0]);
                    if (defaultBitmap != null) {
                        defaultItem.image = new ImageSource(ImageUtils.toPngBytes(defaultBitmap));
                    }
                    // The rows are listed as header, photo library row, default row, which differs
                    // from the order they were built in.
                    list.add(avatarItem);
                    String selectTitle = settingsActivity.getString(R.string.Select_avatar);
                    String selectSubtitle = settingsActivity.getString(R.string.Select_avatar_from_photo_library);
                    list.add(new SectionItem(1, selectTitle, selectSubtitle, "icon_image"));
                    list.add(defaultItem);
                    intent.putExtra("SELECTION_ITEMS_ARRAY", list);
                    android.support.v4.media.session.a_2.logDebug("SettingsActivity", "avatar selection");
                    // Request code 4000 returns the avatar choice to settings.
                    settingsActivity.startActivityForResult(intent, 4000);
                }
                return;
            }
            // Any kind without its own case lands here, and target is treated as the switch
            // screen.
            default: {
                Activity switchActivity = (SwitchActivity) this.target;
                int type = item.type;
                // Types 1 and 2 both open the downloads page through UiUtils.openWebLink, type 3
                // closes the screen, and other types do nothing.
                if (type != 1 && type != 2) {
                    if (type == 3) {
                        switchActivity.finish();
                    }
                } else {
                    android.support.v4.media.session.a_2.logDebug("SwitchActivity", "extended 'https://castapp.example/downloads'");
                    UiUtils.openWebLink(switchActivity, "https://castapp.example/downloads");
                }
                return;
            }
        }
    }

    /**
     * Maps a ProfileInstaller result code to its name, logs it, then sets that same raw code as
     * the result of the BroadcastReceiver held in target, even when the code has no name. For
     * codes 6, 7 and 8, object is cast to Throwable and logged at error level, so it must be a
     * Throwable or null. Code 9 and unknown codes log an empty string at debug level.
     */
    public void onResultReceived(int result, Object object) {
        String str;
        switch (result) {
            case 1:
                str = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                str = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                str = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                str = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                str = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                str = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            default:
                str = "";
                break;
        }
        // For example, result 7 logs RESULT_IO_EXCEPTION at error level together with the attached
        // exception, while result 1 logs RESULT_INSTALL_SUCCESS at debug level.
        if (result != 6 && result != 7 && result != 8) {
            Log.d("ProfileInstaller", str);
        } else {
            Log.e("ProfileInstaller", str, (Throwable) object);
        }
        ((BroadcastReceiver) this.target).setResultCode(result);
    }

    /**
     * Binds a role to its target. kind is fixed from here on, while target can still be reassigned
     * through its public field.
     */
    public ActionDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
