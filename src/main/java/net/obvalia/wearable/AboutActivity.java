package net.obvalia.wearable;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.WindowManager;

import androidx.wear.widget.WearableLinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;

import java.util.ArrayList;

import app.check.AppUtils;
import app.messages.ui.PhotoItem;
import app.ui2.CellAdapter;
import app.ui2.MirrorPermissionActivity;

import net.alfacastx.wearos.R;
import net.dortevo.xctool.XCSize;
import net.dortevo.xitool.XISpannableString;
import net.dortevo.xiwear.XISimpleScrollLayoutCallback;

public class AboutActivity extends MirrorPermissionActivity
{
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
        WearableRecyclerView listView = findViewById(R.id.about_viewer);
        listView.setHasFixedSize(true);
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        // Only round screens get padding, the same inset from AppUtils.getSquareInset on all four
        // sides; other screens keep the layout's own padding.
        if (configuration.isScreenRound())
        {
        	int size = AppUtils.getSquareInset(this);
            listView.setPadding(size, size, size, size);
        }
        listView.setLayoutManager(new WearableLinearLayoutManager(this, new XISimpleScrollLayoutCallback()));
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        XCSize screenSize = AppUtils.getDisplaySize(display);
        // Both sizes start from the screen size. For a 450x450 display, the word logo becomes 150
        // wide and 150 / 4 = 37 high by integer division, and the main logo becomes 150x150.
        XCSize logoSize = new XCSize(screenSize);
        XCSize logoWordSize = new XCSize(screenSize);
        logoWordSize.width /= 3;
        logoWordSize.height = logoWordSize.width / 4;
        logoSize.width /= 3;
        logoSize.height /= 3;
        String app_name = getString(R.string.app_name);
        SpannableString app_name_text = new SpannableString(app_name);
        SpannableString app_version_text = new SpannableString("Version: 3.1");
        // The bold span covers the whole string; SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at
        // either edge unstyled.
        app_name_text.setSpan(new StyleSpan(Typeface.BOLD), 0, app_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        app_version_text.setSpan(new StyleSpan(Typeface.BOLD), 0, app_version_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        XISpannableString maintext_1st_str = new XISpannableString("Please visit the page ");
        XISpannableString maintext_2nd_str = new XISpannableString("https://vendor.example/wearos.html");
        XISpannableString maintext_3rd_str = new XISpannableString(" on our website to review full list of open-source software licenses");
        // Colour and bold go only on the middle piece before the three pieces are joined, so only
        // the address is highlighted; the builder keeps each appended piece's spans.
        maintext_2nd_str.getSpannable().setSpan(new ForegroundColorSpan(getColor(R.color.colorSectionText)), 0, maintext_2nd_str.getSpannable().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        maintext_2nd_str.getSpannable().setSpan(new StyleSpan(Typeface.BOLD), 0, maintext_2nd_str.getSpannable().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder maintext_str = new SpannableStringBuilder();
        maintext_str.append(maintext_1st_str.getSpannable());
        maintext_str.append(maintext_2nd_str.getSpannable());
        maintext_str.append(maintext_3rd_str.getSpannable());
        ArrayList<PhotoItem> contentItems = new ArrayList<>();
        // Logo rows name their image by a string and carry empty text; iconSize is set after
        // construction, so it must be assigned before the item is added to the adapter.
        PhotoItem contentItem = new PhotoItem("logo_main", new XISpannableString());
        contentItem.iconSize = logoSize;
        contentItems.add(contentItem);
        contentItem = new PhotoItem("logo_word_white", new XISpannableString());
        contentItem.iconSize = logoWordSize;
        contentItems.add(contentItem);
        contentItems.add(new PhotoItem(new XISpannableString("https://vendor.example")));
        contentItems.add(new PhotoItem(new XISpannableString(app_name_text)));
        contentItems.add(new PhotoItem(new XISpannableString(app_version_text)));
        contentItems.add(new PhotoItem(new XISpannableString("Copyright (c) 2022-2026 example team. All rights reserved.")));
        // The builder is turned into a SpannableString so it can be wrapped like the other styled
        // rows.
        contentItems.add(new PhotoItem(new XISpannableString(SpannableString.valueOf(maintext_str))));
        CellAdapter adapter = new CellAdapter(contentItems);
        listView.setAdapter(adapter);
        listView.requestFocus();
	}
}
