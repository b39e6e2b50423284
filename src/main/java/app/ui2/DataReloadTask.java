/*
 * Runnable that tells FrontActivity's list adapter its whole data set changed; holder.owner must
 * be a FrontActivity or the cast throws.
 */
package app.ui2;

import app.channel.NotifyReceiver;
import net.obvalia.wearable.FrontActivity;

public final class DataReloadTask implements Runnable {
	
	public final int mode;
	public final NotifyReceiver holder;

	public DataReloadTask(NotifyReceiver holder, int mode) {
		this.mode = mode;
		this.holder = holder;
	}

	@Override
	public void run() {
		// Both branches do the same, so mode has no effect.
		switch (this.mode) {
		case 0:
			((FrontActivity)this.holder.owner).listAdapter.notifyDataSetChanged();
			break;
		default:
			((FrontActivity)this.holder.owner).listAdapter.notifyDataSetChanged();
			break;
		}
	}
}
