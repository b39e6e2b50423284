/*
 * Lists the channels of one session. It reads a session id from the intent's SESSIONID extra and
 * looks the session up in XCCenterNotify. It finishes at once when there are no extras or no such
 * session. It adds one section row per entry in the session's channelStates, each with a coloured
 * Connect action. Taps go to a ChannelClickListener built with that session id.
 */
package net.obvalia.wearable;

import listeners.ChannelClickListener;

import app.check.AppUtils;
import app.messages.ui.IconItem;
import app.messages.ui.ImageUtils;
import app.messages.ui.SectionItem;
import app.ui.UiUtils;
import app.ui2.CellAdapter;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

import net.alfacastx.wearos.R;
import net.dortevo.xctool.XCCenterNotify;
import net.dortevo.xctool.XCXID;
import net.dortevo.xctool.DeviceInfo;
import net.dortevo.xitool.XISpannableString;
import net.dortevo.xiwear.XIWearableRecyclerView;

public class ChannelsActivity extends Activity
{
	public final static int START_INDEX = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channels);
		Bundle bundle = getIntent().getExtras();
		if (bundle == null)
		{
			finish();
			return;
		}
		XCXID session_id = (XCXID) bundle.getSerializable("SESSIONID");
		XCCenterNotify center = XCCenterNotify.getInstance();
		DeviceInfo session = center.getSession(session_id);
		if (session == null)
		{
			finish();
			return;
		}
		ArrayList items = new ArrayList<>();
		// The header row uses id -1, apart from the channel rows, which start at 0.
		items.add(new IconItem(getString(R.string.Channels_list), -1, "icon_multi"));
		for (int n = 0; n < session.channelStates.size(); n++)
		{
			XCXID channel_name = AppUtils.buildChannelName(1, n);
			String string_channel_name = UiUtils.channelName(this, channel_name);
			XISpannableString channel_action = new XISpannableString(AppUtils.createColoredText(getString(R.string.Connect),
					getColor(R.color.colorSectionText)));
			// Since START_INDEX is 0, each row id equals its channel position n, the same n passed
			// to buildChannelName.
			items.add(new SectionItem(START_INDEX + n, 
					new XISpannableString(string_channel_name), channel_action));
		}
		XIWearableRecyclerView channels_items = findViewById(R.id.channels_items);
		channels_items.setupAdapter(UiUtils.createScrollLayoutManager(this),
				getDrawable(R.drawable.wear_divider), getColor(R.color.colorMenuItemNormal), ImageUtils.findConsecutiveSections(items));
		CellAdapter adapter = new CellAdapter(items);
		adapter.listener = new ChannelClickListener(this, session_id, 26, false);
		channels_items.setAdapter(adapter);
		channels_items.requestFocus();
	}
}
