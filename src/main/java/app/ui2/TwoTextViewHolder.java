/*
 * Row holder with title and subtitle text views, both unset by its constructor.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

public final class TwoTextViewHolder extends BaseViewHolder {

	public TextView subtitleView;
	public TextView titleView;

	public TwoTextViewHolder(View itemView) {
		super(itemView);
	}
}
