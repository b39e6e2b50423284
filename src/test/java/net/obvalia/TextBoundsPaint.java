package net.obvalia;

import android.graphics.Paint;
import android.graphics.Rect;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

/**
 * Robolectric's legacy Paint with the text bounds that it lacks (it has no font metrics): a
 * glyph box from the text size and measureText, about what a sans-serif font gives.
 */
@Implements(Paint.class)
public class TextBoundsPaint extends ShadowPaint {
    @Implementation
    protected void getTextBounds(String text, int start, int end, Rect bounds) {
        float size = getTextSize();
        bounds.set(0, Math.round(-0.7f * size), Math.round(measureText(text, start, end)), Math.round(0.2f * size));
    }
}
