package net.obvalia.wearable;

import android.os.Bundle;

import app.check.AppUtils;
import app.messages.ui.BaseItem;
import app.messages.ui.IconItem;
import app.messages.ui.ImageUtils;
import app.messages.ui.PhotoItem;
import app.ui.UiUtils;
import app.ui2.CellAdapter;
import app.ui2.MirrorPermissionActivity;

import java.util.ArrayList;

import net.alfacastx.wearos.R;
import net.dortevo.xitool.XISpannableString;
import net.dortevo.xiwear.XIWearableRecyclerView;

/**
 * The help text, read from the raw resource "instruction_" plus the language that
 * AppUtils.getSupportedLanguage picks (for example instruction_de). A language without its own
 * text shows the English one. Each line of the text is one row.
 */
public class InstructionActivity extends MirrorPermissionActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);

        String text = AppUtils.readRawResourceAsString(this, "instruction_" + AppUtils.getSupportedLanguage(this));
        if (text.isEmpty()) {
            text = AppUtils.readRawResourceAsString(this, "instruction_en");
        }

        ArrayList<BaseItem> items = new ArrayList<>();
        items.add(new IconItem(getString(R.string.Instruction), 0, "icon_information"));
        for (String line : text.split("\n")) {
            if (!line.trim().isEmpty()) {
                items.add(new PhotoItem(new XISpannableString(line.trim())));
            }
        }

        XIWearableRecyclerView list = findViewById(R.id.instruction_items);
        list.setupAdapter(UiUtils.createScrollLayoutManager(this), getDrawable(R.drawable.wear_divider),
                getColor(R.color.colorMenuItemNormal), ImageUtils.findConsecutiveSections(items));
        list.setAdapter(new CellAdapter(items));
        list.requestFocus();
    }
}
