package net.obvalia.wearable;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.channel.NotifyReceiver;
import app.check.AppUtils;
import app.dispatch.ActionDispatcher;
import app.messages.ui.BaseItem;
import app.messages.ui.IconItem;
import app.messages.ui.ImageUtils;
import app.messages.ui.LabelItem;
import app.messages.ui.PlainItem;
import app.messages.ui.SectionItem;
import app.ui.UiUtils;
import app.ui2.CellAdapter;
import app.ui2.MirrorPermissionActivity;

import cache.ConnectorRequest;

import java.util.ArrayList;

import net.alfacastx.wearos.R;
import net.dortevo.xctool.ConnectionInfo;
import net.dortevo.xctool.DeviceInfo;
import net.dortevo.xctool.FrameStats;
import net.dortevo.xctool.SessionInfo;
import net.dortevo.xctool.SessionState;
import net.dortevo.xctool.XCCenterAction;
import net.dortevo.xctool.XCCenterNotify;
import net.dortevo.xctool.XCVideoResolution;
import net.dortevo.xctool.XCXID;
import net.dortevo.xiwear.XIWearableRecyclerView;

/**
 * Connection statistics (Connection in the menu). Row 1 picks what the rows below show: the total
 * (selectedClient empty) or one channel of the broadcast, chosen in the list that comes back as
 * request 7000 (0 total, n channel n-1). Row 2 lists the connected clients, rows 3 and 4 show the
 * resolution and connected time of the total or of the selected channel, and row 32 disconnects
 * the selected client, or all of them. Taps go to ActionDispatcher kind 7; the engine's notifies
 * arrive through NotifyReceiver kind 2.
 */
public class InfoActivity extends MirrorPermissionActivity {
    public static final int NONE_ID = 0;

    public XCXID selectedClient = new XCXID();
    public final ArrayList<DeviceInfo> clients = new ArrayList<>();
    public CellAdapter adapter;
    public NotifyReceiver notifyReceiver = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        ArrayList<BaseItem> items = new ArrayList<>();
        items.add(new IconItem(getString(R.string.Connection), 0, "icon_p2p"));
        items.add(selectionItem());
        items.add(new PlainItem(getString(R.string.User), 2, getString(R.string.N_A)));
        items.add(new PlainItem(getString(R.string.Resolution), 3, getString(R.string.N_A)));
        items.add(new PlainItem(getString(R.string.Connected_time), 4, getString(R.string.N_A)));
        items.add(disconnectItem());

        XIWearableRecyclerView listView = findViewById(R.id.info_items);
        Drawable divider = getDrawable(R.drawable.wear_divider);
        int color = getColor(R.color.colorMenuItemNormal);
        listView.setupAdapter(UiUtils.createScrollLayoutManager(this), divider, color, ImageUtils.findConsecutiveSections(items));

        adapter = new CellAdapter(items);
        adapter.listener = new ActionDispatcher(7, this);
        listView.setAdapter(adapter);
        listView.setItemAnimator(null);

        listView.requestFocus();

        // Clients bound before the screen opened: the caller on the main channel, and those on the broadcast's channels.
        XCCenterAction action = XCCenterAction.getInstance();
        int channelCount = ConnectorRequest.channelCount((String) SessionState.getInstance().connectorRequest.value);
        for (int index = -1; index < channelCount; index++) {
            XCXID slot = index < 0 ? new XCXID() : AppUtils.buildChannelName(1, index);
            DeviceInfo session = XCCenterNotify.getInstance().getSession(action.connectorGetBindedSessionID(slot));
            if (action.connectorChannelIsIncoming(slot) && session != null) {
                addClient(null, session);
            }
        }
    }

    private SectionItem selectionItem() {
        if (selectedClient.isEmpty()) {
            return new SectionItem(1, getString(R.string.Total_info), getString(R.string.Show_total_info), "icon_selection");
        }
        return new SectionItem(1, UiUtils.channelName(this, selectedClient), getString(R.string.Show_channel_info), "icon_selection");
    }

    private LabelItem disconnectItem() {
        return new LabelItem(getString(selectedClient.isEmpty() ? R.string.Disconnect_all : R.string.Disconnect), 32);
    }

    private void showItem(BaseItem item) {
        adapter.refreshItem(adapter.replaceItem(item));
    }

    private void showClients() {
        String names = "";
        for (DeviceInfo client : clients) {
            names += (names.isEmpty() ? "" : ", ") + AppUtils.buildDisplayName(client);
        }
        showItem(new PlainItem(getString(R.string.User), 2, names.isEmpty() ? getString(R.string.N_A) : names));
    }

    private void showMedia(XCVideoResolution resolution, String time) {
        showItem(new PlainItem(getString(R.string.Resolution), 3, resolution != null && resolution.isValid() ? resolution.toString() : getString(R.string.N_A)));
        showItem(new PlainItem(getString(R.string.Connected_time), 4, time));
    }

    /**
     * A connection was bound (NOTIFY 57): its remote device joins the clients.
     */
    public final void addClient(ConnectionInfo connection, DeviceInfo session) {
        if (!clients.contains(session)) {
            clients.add(session);
        }
        showClients();
    }

    /**
     * A connection was closed (NOTIFY 61): its remote device leaves the clients.
     */
    public final void removeClient(ConnectionInfo connection) {
        for (int i = clients.size() - 1; i >= 0; i--) {
            if (clients.get(i).localId.equals(connection.destId)) {
                clients.remove(i);
            }
        }
        showClients();
    }

    /**
     * A device left the network (NOTIFY 27).
     */
    public final void removeSession(DeviceInfo session) {
        clients.remove(session);
        showClients();
    }

    /**
     * The engine's total media info (NOTIFY 53), shown while no channel is selected.
     */
    public final void showTotalInfo(FrameStats stats) {
        if (selectedClient.isEmpty()) {
            showMedia(stats.resolution, getString(R.string.N_A));
        }
    }

    /**
     * The info of an incoming channel (NOTIFY 52), shown while that channel is selected.
     */
    public final void showChannelInfo(SessionInfo info, DeviceInfo session) {
        if (!selectedClient.isEmpty() && info.sourceId.equals(selectedClient)) {
            showMedia(info.sourceConfig.targetResolution, app.util.LocalizedTexts.connectedTime(info.createdAt));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        notifyReceiver = new NotifyReceiver(this, 2);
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
        if (requestCode != 7000 || resultCode != RESULT_OK || data == null) {
            return;
        }
        int selectedID = data.getIntExtra("SELECTION_RESULT_ID", 0);
        // Index 0 is the total; index n stands for channel n - 1.
        selectedClient = selectedID > 0 ? AppUtils.buildChannelName(1, selectedID - 1) : new XCXID();
        showItem(selectionItem());
        showItem(disconnectItem());
        showMedia(null, getString(R.string.N_A));
    }
}
