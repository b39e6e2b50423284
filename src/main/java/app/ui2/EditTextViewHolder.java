package app.ui2;

import android.view.View;
import android.widget.EditText;

/**
 * Row holder for an editable field; the constructor leaves editText null.
 */
public final class EditTextViewHolder extends BaseViewHolder {

	public EditText editText;
	// the watcher of the item the row is bound to, removed when the row is bound again
	public SpanTextWatcher textWatcher;

	public EditTextViewHolder(View itemView) {
		super(itemView);
	}

}
