/*
 * Runnable that passes its forceRefresh flag to refresh on FrontActivity's list adapter, reached
 * through holder.owner, which must be a FrontActivity.
 */
package app.ui2;

import app.channel.NotifyReceiver;
import net.obvalia.wearable.FrontActivity;

public final class ListRefreshTask implements Runnable {

	public final boolean forceRefresh;
	public final NotifyReceiver holder;

	public ListRefreshTask(NotifyReceiver holder, boolean forceRefresh) {
		this.holder = holder;
		this.forceRefresh = forceRefresh;
	}

	@Override
	public void run() {
		((FrontActivity)this.holder.owner).listAdapter.refresh(this.forceRefresh);
	}
}
