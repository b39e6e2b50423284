/*
 * RecyclerView row holder with a Button field that its constructor leaves unset.
 */
package app.ui2;

import android.view.View;
import android.widget.Button;

public final class ButtonViewHolder extends BaseViewHolder {

	public Button button;

	public ButtonViewHolder(View itemView) {
		super(itemView);
	}
}
