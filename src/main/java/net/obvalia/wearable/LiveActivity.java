package net.obvalia.wearable;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.channel.NotifyReceiver;
import app.channel.StreamTitleBuilder;
import app.dispatch.ActionDispatcher;
import app.messages.ui.BaseItem;
import app.messages.ui.IconItem;
import app.messages.ui.ImageUtils;
import app.messages.ui.SectionItem;
import app.ui.UiUtils;
import app.ui2.CellAdapter;
import app.ui2.MirrorPermissionActivity;
import cache.ConnectorRequest;

import java.util.ArrayList;

import net.obvalia.ObvaliaApplication;
import net.alfacastx.wearos.R;
import net.dortevo.xctool.SessionState;
import net.dortevo.xctool.XCCenterAction;
import net.dortevo.xiwear.XIWearableRecyclerView;

/**
 * The streamer mode screen (Broadcast in the menu). Row 4 shows the current streamer mode and is
 * rewritten by LiveStateTask when a broadcast starts or stops; row 2 opens the mode list, whose
 * choice comes back as request 6000: 0 single channel, 1 multichannel. Taps go to ActionDispatcher
 * kind 9.
 */
public class LiveActivity extends MirrorPermissionActivity {
    public static final int NONE_ID = 0;

    public CellAdapter adapter;
    public NotifyReceiver notifyReceiver = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);

        String mode = getString(R.string.Single_channel_streamer);
        if (XCCenterAction.getInstance().connectorIsBroadcast() && SessionState.getInstance().connectorRequest.hasValue()) {
            mode = StreamTitleBuilder.buildStreamTitle(this, (String) SessionState.getInstance().connectorRequest.value);
        }

        ArrayList<BaseItem> items = new ArrayList<>();
        items.add(new IconItem(getString(R.string.Broadcast), 0, "icon_p2m"));
        items.add(new SectionItem(4, getString(R.string.Current_streamer_mode), mode, "icon_info"));
        items.add(new SectionItem(2, getString(R.string.Switch_streamer_mode), "", "icon_switch"));

        XIWearableRecyclerView listView = findViewById(R.id.live_items);
        Drawable divider = getDrawable(R.drawable.wear_divider);
        int color = getColor(R.color.colorMenuItemNormal);
        listView.setupAdapter(UiUtils.createScrollLayoutManager(this), divider, color, ImageUtils.findConsecutiveSections(items));

        adapter = new CellAdapter(items);
        adapter.listener = new ActionDispatcher(9, this);
        listView.setAdapter(adapter);

        listView.requestFocus();
    }

    @Override
    public final void onResume() {
        super.onResume();
        notifyReceiver = new NotifyReceiver(this, 3);
        LocalBroadcastManager.getInstance(this).registerReceiver(notifyReceiver, new IntentFilter("net.local.notify.center"));
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (notifyReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(notifyReceiver);
            notifyReceiver = null;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 6000 || resultCode != RESULT_OK || data == null) {
            return;
        }
        int selectedID = data.getIntExtra("SELECTION_RESULT_ID", -1);
        boolean broadcast = SessionState.getInstance().connectorRequest.isBroadcastMode();
        if (selectedID == 1 && !broadcast) {
            // Multichannel: ask for broadcast mode and start the capture, which starts the
            // broadcast once the screen is captured.
            SessionState.getInstance().connectorRequest = new ConnectorRequest(4, true);
            // The request names its mode (SD quality, one channel: p2m.bnd.00000000.chnl), which
            // the consent result, the broadcast notice and the Live and Info rows read.
            SessionState.getInstance().connectorRequest.name = SessionState.getInstance().connectorRequest.value = "p2m.sd.1";
            ((ObvaliaApplication) getApplicationContext()).acceptIncomingConnection(this);
        } else if (selectedID == 0 && broadcast) {
            // Single channel: stop the broadcast and its capture; this also clears the request.
            XCCenterAction.getInstance().connectorStopBroadcast();
            ObvaliaApplication.stopCaptureService(this);
        }
    }
}
