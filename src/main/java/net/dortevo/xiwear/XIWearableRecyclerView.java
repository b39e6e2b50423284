/*
 * A WearableRecyclerView whose setupAdapter applies the layout settings and attaches a
 * ListDividerDecoration built from the dialog type and titles that draws the given divider.
 */
package net.dortevo.xiwear;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.wear.widget.WearableLinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;

import divider.ListDividerDecoration;

import java.util.ArrayList;

public class XIWearableRecyclerView extends WearableRecyclerView {
    public XIWearableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public final void setupAdapter(
        WearableLinearLayoutManager layoutManager, Drawable divider, int dialogType, ArrayList titles) {
        Context context = this.getContext();
        ListDividerDecoration decoration = new ListDividerDecoration(this, context, dialogType, titles);

        // setup runs before the null check, so a null divider throws after the layout manager is
        // already set, and the decoration is never added.
        setup(layoutManager);
        if (divider == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        } else {
            decoration.setDrawable(divider);
            addItemDecoration(decoration);
        }
    }

    public void setup(WearableLinearLayoutManager layoutManager) {
        // Tells RecyclerView that adapter changes do not alter the view's own size.
        setHasFixedSize(true);
        setEdgeItemsCenteringEnabled(true);
        setLayoutManager(layoutManager);
    }
}
