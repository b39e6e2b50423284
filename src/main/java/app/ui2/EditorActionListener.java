/*
 * Handles the keyboard action of an editable cell. On Done it stores the typed text as the cell's
 * subtitle, copies it into the owning input activity and hides the soft keyboard. It reads the
 * adapter's item list and click listener, so both must be set before the text field can fire.
 */
package app.ui2;

import android.support.v4.media.session.a_2;
import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import listeners.ChannelClickListener;
import app.messages.ui.BaseItem;
import app.messages.ui.EditTextItem;
import net.obvalia.wearable.InputTextActivity;
import net.dortevo.xitool.XISpannableString;
import net.dortevo.xiwear.XIWearableRecyclerView;

public final class EditorActionListener implements TextView.OnEditorActionListener {
  public final CellAdapter adapter;
  public final int position;

  public EditorActionListener(CellAdapter adapter, int position) {
    this.adapter = adapter;
    this.position = position;
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    CellAdapter viewAdapter = adapter;
    // The item at the fixed position must be a EditTextItem, or the cast throws
    // ClassCastException.
    BaseItem cellItem = (EditTextItem) viewAdapter.items.get(position);
    a_2.logDebug("k0", "actionID " + actionId);
    // Any action other than Done returns false, so the text view falls back to its default
    // handling and the item stays unchanged.
    if (actionId != EditorInfo.IME_ACTION_DONE) return false;
    XISpannableString spanText = new XISpannableString(v.getText().toString());
    cellItem.subtitle = spanText;
    ChannelClickListener clickListener = viewAdapter.clickListener;
    // Without a click listener the text is still saved on the item, but no activity is updated and
    // the keyboard stays open.
    if (clickListener != null) {
      // clickListener.owner must be an InputTextActivity. Its text is updated and the soft keyboard is
      // hidden.
      InputTextActivity activity = (InputTextActivity) clickListener.owner;
      InputMethodManager imgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      activity.text = cellItem.subtitle.toString();
      a_2.logDebug("InputTextActivity", "edit result " + activity.text + " id " + cellItem.type + " position " + position);
      if (imgr != null) {
        imgr.hideSoftInputFromWindow(((XIWearableRecyclerView) clickListener.view).getWindowToken(), 0);
      }
    }
    // Returning true marks the Done action as consumed.
    return true;
  }
}
