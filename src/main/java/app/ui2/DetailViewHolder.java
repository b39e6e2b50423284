/*
 * Row holder exposing an icon plus title and subtitle text views, all left null by the
 * constructor.
 */
package app.ui2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class DetailViewHolder extends BaseViewHolder {
    public ImageView icon;
    public TextView title;
    public TextView subtitle;

    public DetailViewHolder(View view) {
        super(view);
    }
}
