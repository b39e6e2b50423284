package app.ui2;

import android.view.View;
import android.widget.ImageView;

import net.dortevo.ximobile.XIImageButton;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Both fields are assigned by SessionAdapter.onCreateViewHolder right after construction.
 */
public final class SessionCellViewHolder extends RecyclerView.ViewHolder {
    public XIImageButton iconButton;
    public ImageView multiIcon;

    public SessionCellViewHolder(View view) {
        super(view);
    }
}
