package app.ui2;

import android.view.View;
import android.widget.ImageView;

import net.dortevo.ximobile.XIImageButton;

import z0.y0_2;

/**
 * Both fields are assigned by SessionAdapter.e right after construction.
 */
public final class SessionCellViewHolder extends y0_2 {
    public XIImageButton iconButton;
    public ImageView multiIcon;

    public SessionCellViewHolder(View view) {
        super(view);
    }
}
