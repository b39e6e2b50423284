/*
 * Forwards a click on a list cell to the adapter's action listener with the cell position and its
 * item. The action code picks the item's expected type: 0 for a label item and any other value for
 * a simple item.
 */
package app.ui2;

import android.view.View;

import app.messages.ui.BaseItem;
import app.messages.ui.LabelItem;
import app.messages.ui.SimpleItem;

public final class ItemClickListener implements View.OnClickListener {
  public final int action;
  public final CellAdapter adapter;
  public final int position;
  public final BaseItem item;

  public ItemClickListener(CellAdapter adapter, int position, BaseItem item, int action) {
    this.action = action;
    this.adapter = adapter;
    this.position = position;
    this.item = item;
  }

  @Override
  public void onClick(View v) {
    switch (action) {
      case 0: {
        LabelItem labelItem = (LabelItem) item;
        ActionListener listener = adapter.listener;
        // A null listener makes the click do nothing.
        if (listener != null) listener.onActionSelected(position, labelItem);
        return;
      }
      default: {
        SimpleItem simpleItem = (SimpleItem) item;
        ActionListener listener = adapter.listener;
        if (listener != null) listener.onActionSelected(position, simpleItem);
      }
    }
  }
}
