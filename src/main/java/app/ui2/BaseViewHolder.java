package app.ui2;

import android.view.View;
import android.view.ViewGroup;

import app.recycler.RecyclerViewHolder;

/**
 * Common base for row holders; the constructor leaves container null.
 */
public abstract class BaseViewHolder extends RecyclerViewHolder {

	public ViewGroup container;

	public BaseViewHolder(View itemView) {
		super(itemView);
	}
}
