/*
 * Runnable that acts on the LiveActivity held as holder.owner, with the action chosen by mode.
 * Mode 0 has the application accept an incoming connection for that activity. Mode 1 rebuilds the
 * streamer-mode section from the stream name in SessionState's connectorRequest, and other modes
 * set it to single-channel. Both section updates go through replaceItem and then redraw rows.
 */
package app.ui2;

import app.channel.NotifyReceiver;
import app.channel.StreamTitleBuilder;
import app.messages.ui.SectionItem;
import net.obvalia.ObvaliaApplication;
import net.obvalia.wearable.LiveActivity;
import net.alfacastx.wearos.R;
import net.dortevo.xctool.SessionState;

public final class LiveStateTask implements Runnable {

	public final int mode;
	public final NotifyReceiver holder;

	public LiveStateTask(NotifyReceiver holder, int mode) {
		this.mode = mode;
		this.holder = holder;
	}

	@Override
	public void run() {
		final LiveActivity liveActivity;
		SectionItem modeItem;
		switch (this.mode) {
		case 0:
			((ObvaliaApplication)((LiveActivity)this.holder.owner).getApplicationContext()).acceptIncomingConnection((LiveActivity)this.holder.owner);
			break;
		case 1:
			liveActivity = (LiveActivity)this.holder.owner;
			final SessionState sessionState = SessionState.getInstance();
			// Without a connectorRequest value, mode 1 changes nothing.
			if (sessionState.connectorRequest.hasValue() == true) {
				final String streamName = (String)SessionState.getInstance().connectorRequest.value;
				final String streamTitle = StreamTitleBuilder.buildStreamTitle(liveActivity, streamName);
				modeItem = new SectionItem(4, liveActivity.getString(R.string.Current_streamer_mode), streamTitle, "icon_info");
				final int position = liveActivity.adapter.replaceItem(modeItem);
				// A position of -1 skips both redraws; otherwise row 0 and the replaced row are
				// refreshed.
				if (position != -1) {
					liveActivity.adapter.refreshItem(0);
					liveActivity.adapter.refreshItem(position);
				}
			}
			break;
		default:
			liveActivity = (LiveActivity)this.holder.owner;
			modeItem = new SectionItem(4, liveActivity.getString(R.string.Current_streamer_mode), liveActivity.getString(R.string.Single_channel_streamer), "icon_info");
			final int position = liveActivity.adapter.replaceItem(modeItem);
			if (position != -1) {
				liveActivity.adapter.refreshItem(0);
				liveActivity.adapter.refreshItem(position);
			}
			break;
		}
	}
}
