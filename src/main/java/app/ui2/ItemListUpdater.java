/*
 * Runnable that edits FrontActivity's session list. Mode 0 adds the DeviceInfo when bit 2 of its
 * direction is set, and any other mode removes a session with the same localId. Each change calls
 * refresh(true); an item without the bit, or a removal with no match, leaves the list and the view
 * untouched.
 */
package app.ui2;

import app.channel.NotifyReceiver;
import net.obvalia.wearable.FrontActivity;
import net.dortevo.xctool.DeviceInfo;

public final class ItemListUpdater implements Runnable {

	public final int mode;
	public final NotifyReceiver holder;
	public final DeviceInfo item;

	public ItemListUpdater(NotifyReceiver holder, DeviceInfo item, int mode) {
		this.mode = mode;
		this.holder = holder;
		this.item = item;
	}

	@Override
	public void run() {
		switch (this.mode) {
		case 0:
			SessionAdapter sessionAdapter = ((FrontActivity)this.holder.owner).listAdapter;
			DeviceInfo deviceInfo = this.item;
			// only sessions with the incoming direction bit are listed
			if ((deviceInfo.direction.getDirection() & 2) != 0) {
				sessionAdapter.sessions.add(deviceInfo);
				sessionAdapter.refresh(true);
			}
			break;
		default:
			SessionAdapter sessionAdapter2 = ((FrontActivity)this.holder.owner).listAdapter;
			for (int i = 0; i < sessionAdapter2.sessions.size(); i++) {
				DeviceInfo session = (DeviceInfo)sessionAdapter2.sessions.get(i);
				if (session.localId.equals(this.item.localId)) {
					sessionAdapter2.sessions.remove(i);
					sessionAdapter2.refresh(true);
					// Only the first match is removed, so any later sessions with the same localId
					// stay.
					break;
				}
			}
			break;
		}
	}
}
