package app.ui2;

import android.text.Editable;
import android.text.TextWatcher;

import app.messages.ui.EditTextItem;
import net.dortevo.xitool.XISpannableString;

/**
 * Writes each edit back as the subtitle of the EditTextItem at index, replacing it on every
 * change.
 */
public final class SpanTextWatcher implements TextWatcher {

	public final CellAdapter holder;
	public final int index;

	public SpanTextWatcher(CellAdapter holder, int index) {
		this.holder = holder;
		this.index = index;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Assumes the entry at index is a EditTextItem; any other type throws ClassCastException.
		EditTextItem item = (EditTextItem)this.holder.items.get(index);
		if (item != null) {
			item.subtitle = new XISpannableString(s.toString());
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
