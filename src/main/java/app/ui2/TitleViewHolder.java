/*
 * Row holder with a single title text view, left null by the constructor.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

public final class TitleViewHolder extends BaseViewHolder {
    public TextView title;

    public TitleViewHolder(View view) {
        super(view);
    }
}
