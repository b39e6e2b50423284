package net.obvalia.wearable;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import app.dispatch.ActionDispatcher;
import app.messages.ui.BaseItem;
import app.messages.ui.IconItem;
import app.messages.ui.ImageUtils;
import app.messages.ui.SectionItem;
import app.ui.UiUtils;
import app.ui2.CellAdapter;
import app.ui2.MirrorPermissionActivity;

import java.util.ArrayList;

import net.alfacastx.wearos.R;
import net.dortevo.xiwear.XIWearableRecyclerView;

/**
 * The options menu that the front screen's menu button opens for request 10000. Each row's type
 * is the entry that ActionDispatcher kind 10 opens: 1 Switch, 2 Broadcast (LiveActivity), 3
 * Connection (InfoActivity), 4 Settings, 5 Instruction, 6 Update, 7 About, 8 License
 * (ActivateActivity) and 9 Quit, which returns OPTIONS_QUIT.
 */
public class MenuActivity extends MirrorPermissionActivity {
    public static final int NONE_ID = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        ArrayList<BaseItem> items = new ArrayList<>();
        items.add(new IconItem(getString(R.string.app_name), 0, "logo_main"));
        items.add(new SectionItem(1, getString(R.string.Switch_to_4K_Ultra_HD), "", "icon_alfax"));
        items.add(new SectionItem(2, getString(R.string.Broadcast), "", "icon_p2m"));
        items.add(new SectionItem(3, getString(R.string.Connection), "", "icon_p2p"));
        items.add(new SectionItem(4, getString(R.string.Settings), "", "icon_settings"));
        items.add(new SectionItem(5, getString(R.string.Instruction), "", "icon_information"));
        items.add(new SectionItem(6, getString(R.string.Update), "", "icon_update"));
        items.add(new SectionItem(7, getString(R.string.About), "", "icon_info"));
        items.add(new SectionItem(8, getString(R.string.License), "", "icon_license"));
        items.add(new SectionItem(9, getString(R.string.Quit), "", ""));

        XIWearableRecyclerView listView = findViewById(R.id.menu_items);
        Drawable divider = getDrawable(R.drawable.wear_divider);
        int color = getColor(R.color.colorMenuItemNormal);
        listView.setupAdapter(UiUtils.createScrollLayoutManager(this), divider, color, ImageUtils.findConsecutiveSections(items));

        CellAdapter adapter = new CellAdapter(items);
        adapter.listener = new ActionDispatcher(10, this);
        listView.setAdapter(adapter);

        listView.requestFocus();
    }
}
