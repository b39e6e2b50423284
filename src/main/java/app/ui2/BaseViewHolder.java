/*
 * Common RecyclerView holder base that adds a public container view group for subclasses.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

	public ViewGroup container;

	public BaseViewHolder(View itemView) {
		super(itemView);
	}
}
