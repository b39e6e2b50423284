package divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The divider of a wear list, drawn only below the rows in sections (a section row followed by
 * another one, see ImageUtils.findConsecutiveSections). The gap is filled with color, the rows'
 * colour, so that a group of section rows reads as one block.
 */
public class ListDividerDecoration extends DividerItemDecoration {
    public final int color;
    public final ArrayList sections;
    private final Paint paint = new Paint();

    public ListDividerDecoration(RecyclerView view, Context context, int color, ArrayList sections) {
        super(context, VERTICAL);
        this.color = color;
        this.sections = sections;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        Drawable drawable = getDrawable();
        paint.setColor(color);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!sections.contains(parent.getChildAdapterPosition(child))) {
                continue;
            }
            int top = child.getBottom() + Math.round(child.getTranslationY());
            int bottom = top + drawable.getIntrinsicHeight();
            canvas.drawRect(child.getLeft(), top, child.getRight(), bottom, paint);
            drawable.setBounds(child.getLeft(), top, child.getRight(), bottom);
            drawable.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (sections.contains(parent.getChildAdapterPosition(view))) {
            outRect.set(0, 0, 0, getDrawable().getIntrinsicHeight());
        } else {
            outRect.setEmpty();
        }
    }
}
