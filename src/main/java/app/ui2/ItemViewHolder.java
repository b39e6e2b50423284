/*
 * Row holder exposing an icon and a name view, both left null by the constructor.
 */
package app.ui2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder extends BaseViewHolder {
    public ImageView icon;
    public TextView name;

    public ItemViewHolder(View view) {
        super(view);
    }
}
