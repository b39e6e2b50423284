/*
 * Callback contract that receives a chosen action id and the item it applies to.
 */
package app.ui2;

import app.messages.ui.BaseItem;

public interface ActionListener {
	void onActionSelected(int actionId, BaseItem item);
}
