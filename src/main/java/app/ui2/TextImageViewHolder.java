/*
 * RecyclerView row holder with a text view and an image view, both left unset by its constructor.
 */
package app.ui2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class TextImageViewHolder extends BaseViewHolder {

	public TextView textView;
	public ImageView imageView;

	public TextImageViewHolder(View itemView) {
		super(itemView);
	}
}
