package net.obvalia.wearable;

import android.os.Bundle;

import app.dispatch.ActionDispatcher;
import app.messages.ui.BaseItem;
import app.messages.ui.ImageUtils;
import app.messages.ui.EditTextItem;
import app.ui.UiUtils;
import app.ui2.CellAdapter;
import app.ui2.MirrorPermissionActivity;
import listeners.ChannelClickListener;

import java.util.ArrayList;

import net.alfacastx.wearos.R;
import net.dortevo.xiwear.XIWearableRecyclerView;

/**
 * Text entry: shows the INPUT_TEXT_ITEMS_ARRAY rows, one of them (a EditTextItem) editable. The
 * Done key of the keyboard stores the typed text in text (EditorActionListener); a tapped button
 * returns text with the button's type and position as INPUT_TEXT_RESULT, INPUT_TEXT_RESULT_ID and
 * INPUT_TEXT_RESULT_POSITION (ActionDispatcher kind 8).
 */
public class InputTextActivity extends MirrorPermissionActivity {
    public static final int NONE_ID = 0;

    public String text = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_text);

        Bundle bundle = getIntent().getExtras();
        // Without extras or rows there is nothing to edit, so the activity closes at once.
        if (bundle == null) {
            finish();
            return;
        }
        ArrayList<BaseItem> items = (ArrayList<BaseItem>) bundle.get("INPUT_TEXT_ITEMS_ARRAY");
        if (items == null) {
            finish();
            return;
        }
        // The text starts as the editable row's value, so a button tapped before any edit returns
        // the value unchanged.
        for (BaseItem item : items) {
            if (item instanceof EditTextItem) {
                text = item.subtitle.toString();
            }
        }

        XIWearableRecyclerView list = findViewById(R.id.input_text_items);
        list.setupAdapter(UiUtils.createScrollLayoutManager(this), getDrawable(R.drawable.wear_divider),
                getColor(R.color.colorMenuItemNormal), ImageUtils.findConsecutiveSections(items));

        CellAdapter adapter = new CellAdapter(items);
        adapter.listener = new ActionDispatcher(8, this);
        // EditorActionListener reads this screen and its list from here.
        adapter.clickListener = new ChannelClickListener(this, list, 27, false);
        list.setAdapter(adapter);
        list.requestFocus();
    }
}
