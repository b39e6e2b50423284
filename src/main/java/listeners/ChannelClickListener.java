package listeners;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import app.channel.BitrateFormatter;
import app.channel.SessionConfig;
import app.channel.SettingsStore;
import app.check.AppUtils;
import app.dialog.ResponseCallback;
import app.messages.ui.BaseItem;
import app.ui.UiUtils;
import app.ui2.ActionListener;
import net.alfacastx.wearos.R;
import net.dortevo.xctool.XCXID;
import net.obvalia.wearable.VideoActivity;

/**
 * One listener for the roles its kind picks. Kind 26: a tapped channel row of ChannelsActivity
 * opens VideoActivity on that channel of session view, through the same trial count as a session
 * tap. Kind 29: the positive button of the upgrade dialog opens the store page. Any other kind
 * only holds the text entry screen (owner) and its list (view) for EditorActionListener.
 */
public final class ChannelClickListener implements ActionListener, ResponseCallback {
    public final Activity owner;
    public final Object view;
    public final int kind;
    public final boolean flag;

    public ChannelClickListener(Activity owner, Object view, int kind, boolean flag) {
        this.owner = owner;
        this.view = view;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public void onActionSelected(int position, BaseItem item) {
        if (kind != 26) {
            return;
        }
        SessionConfig config = SettingsStore.loadSettings(owner);
        if (!new BitrateFormatter(config.name).isValid()) {
            int priority = Math.max(config.priority, 0);
            if (priority >= 50) {
                ((Dialog) UiUtils.createInfoDialog(owner,
                        owner.getString(R.string.Information),
                        owner.getString(R.string.This_is_trial_application_version) + ". "
                                + owner.getString(R.string.The_trial_period_was_finished) + ". "
                                + owner.getString(R.string.To_continue_usage_please_purchase_and_activate_the_license_key) + ".").dialog)
                        .show();
                return;
            }
            config.priority = priority + 1;
            SettingsStore.saveSettings(owner, config);
        }
        Intent intent = new Intent(owner, VideoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("SESSIONID", new XCXID((XCXID) view));
        intent.putExtra("CHANNELID", AppUtils.buildChannelName(1, item.type));
        android.support.v4.media.session.a_2.logDebug("ChannelsActivity", "selected channel " + item.type);
        owner.startActivity(intent);
    }

    @Override
    public void onDialogAction() {
        if (kind == 29) {
            android.support.v4.media.session.a_2.logDebug("LiveActivity", "extended");
            UiUtils.openWebLink(owner, "https://castapp.example/downloads");
        }
    }
}
