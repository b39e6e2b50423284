package net.obvalia;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import java.awt.geom.RoundRectangle2D;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's legacy Canvas with the one fill that it lacks: a round rect painted with a
 * BitmapShader (no matrix, clamped) puts the shader's pixels into the canvas's bitmap, inside the
 * rounded shape only, as Android's does.
 */
@Implements(Canvas.class)
public class ShaderCanvas extends ShadowLegacyCanvas {
    @Implementation
    @Override
    protected void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
        super.drawRoundRect(rect, rx, ry, paint);
        Bitmap target = ReflectionHelpers.getField(this, "targetBitmap");
        if (target == null || !(paint.getShader() instanceof BitmapShader)) {
            return;
        }
        Bitmap source = ReflectionHelpers.getField(paint.getShader(), "mBitmap");
        RoundRectangle2D shape = new RoundRectangle2D.Float(rect.left, rect.top, rect.width(), rect.height(),
                Math.min(2 * rx, rect.width()), Math.min(2 * ry, rect.height()));
        for (int y = 0; y < target.getHeight(); y++) {
            for (int x = 0; x < target.getWidth(); x++) {
                if (shape.contains(x + 0.5, y + 0.5)) {
                    target.setPixel(x, y, source.getPixel(Math.min(x, source.getWidth() - 1), Math.min(y, source.getHeight() - 1)));
                }
            }
        }
    }
}
