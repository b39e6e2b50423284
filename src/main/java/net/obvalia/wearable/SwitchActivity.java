/*
 * Shows a fixed four-item upgrade screen: an icon header, a thank-you line, and two labels, one to
 * visit the store and one to decline. The list is set up in the same way as the settings screen.
 * Taps are routed to an ActionDispatcher created with code 12.
 */
package net.obvalia.wearable;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.media.session.a_2;

import app.dispatch.ActionDispatcher;
import app.messages.ui.BaseItem;
import app.messages.ui.IconItem;
import app.messages.ui.ImageUtils;
import app.messages.ui.LabelItem;
import app.messages.ui.SimpleItem;
import app.ui.UiUtils;
import app.ui2.CellAdapter;
import app.ui2.MirrorPermissionActivity;

import java.util.ArrayList;

import net.alfacastx.wearos.R;
import net.dortevo.xiwear.XIWearableRecyclerView;

public class SwitchActivity extends MirrorPermissionActivity {
    public static final int NONE_ID = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_2.logDebug("SwitchActivity","onCreate");
        setContentView(R.layout.activity_switch);

        ArrayList<BaseItem> items = new ArrayList<>();
        items.add(new IconItem(getString(R.string.Switch_to_4K_Ultra_HD), 0, "icon_alfax"));
        items.add(new SimpleItem(getString(R.string.We_are_always_grateful_for_your_upgrade_to_extended_app_version) + " \u2764", 1, ""));

        // Items carry ids 0 to 3 in display order, and the two labels take ids 2 and 3.
        items.add(new LabelItem(getString(R.string.Visit_the_store), 2));
        items.add(new LabelItem(getString(R.string.Not_now), 3));

        XIWearableRecyclerView listView = findViewById(R.id.switch_items);
        Drawable divider = getDrawable(R.drawable.wear_divider);
        int color = getColor(R.color.colorMenuItemNormal);
        listView.setupAdapter(UiUtils.createScrollLayoutManager(SwitchActivity.this), divider, color, ImageUtils.findConsecutiveSections(items));

        CellAdapter listAdapter = new CellAdapter(items);
        // Code 12 tells this dispatcher apart from the settings screen's, which uses 11.
        listAdapter.listener = new ActionDispatcher(12, SwitchActivity.this);
        listView.setAdapter(listAdapter);

        listView.requestFocus();
    }
}
