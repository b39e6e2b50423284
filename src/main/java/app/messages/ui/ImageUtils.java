/*
 * Bitmap helpers for avatars and list images: decoding from bytes or raw resources, square
 * cropping, rounding, drawing initials or text along arcs, and PNG encoding. The avatar paths meet
 * here. loadAvatar and loadUserImage decode stored bytes when there are any, and otherwise draw
 * initials with createInitialsBitmap on a background chosen by avatarColor from PALETTE.
 * createTextBitmap builds on createColorBitmap, and both it and drawCircularText lay text along an
 * arc added to a Path.
 */
package app.messages.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import app.check.AppUtils;

import net.dortevo.xctool.DeviceInfo;
import net.dortevo.xctool.XCSize;
import net.dortevo.xctool.XCXID;

import logging.Log2;

public abstract class ImageUtils
{
    public static final int NONE = 0;

    /**
     * Rows of two color ints. avatarColor reads only index 1 of a row and adds full alpha itself.
     * The row count, 34, is the modulus for picking a row, so adding or reordering rows changes
     * existing users' colors.
     */
    public static final int[][] PALETTE =
            {
                    {6280186, 36048},
                    {16755043, 13785624},
                    {3716456, 229435},
                    {6974891, 1452419},
                    {12092083, 7675263},
                    {13395294, 11534336},
                    {6343129, 29561},
                    {14514669, 13382604},
                    {16217461, 16726016},
                    {13278820, 6765333},
                    {11430597, 7209108},
                    {15364260, 14811258},
                    {15305096, 16711680},
                    {11843514, 4216674},
                    {11762905, 9063049},
                    {9607167, 262399},
                    {15845204, 12948227},
                    {16746933, 15293032},
                    {8183912, 3971374},
                    {12756991, 9992176},
                    {12544656, 6946899},
                    {13286656, 8354816},
                    {718341, 28416},
                    {7326894, 37524},
                    {5540315, 16252},
                    {16755843, 15164237},
                    {7052778, 23455},
                    {12440431, 4613138},
                    {8469802, 3081733},
                    {49068, 11604},
                    {6014892, 26170},
                    {10970459, 6619136},
                    {9154264, 4216689},
                    {14474460, 10133927},
            };

    /**
     * Gives a color that always repeats for the same peer ID, names, gender and birthday, so
     * an avatar keeps its color. Adding, removing or reordering the concatenated fields changes
     * the color for every user.
     */
    static public int avatarColor(DeviceInfo deviceInfo)
    {
        String s = new XCXID(deviceInfo.peerId).getString();

        s += deviceInfo.getProperty("node.firstname.field").value;
        s += deviceInfo.getProperty("node.lastname.field").value;

        s += deviceInfo.gender.key;
        s += deviceInfo.birthday.rawValue;

        int sum = 0;
        try
        {
            MessageDigest msg = MessageDigest.getInstance("MD5");
            byte[] sd = msg.digest(s.getBytes());
            // Takes the middle byte of the 16-byte MD5 digest, index 8, and maps it from -128..127
            // to 0..255, so byte -3 becomes 253.
            sum = sd[sd.length / 2];
            if (sum < 0)
                sum += 256;
        }
        catch (NoSuchAlgorithmException e)
        {
            // If MD5 is unavailable, sum stays 0 and the first palette row is used.
            android.support.v4.media.session.a_2.logError("h", "NoSuchAlgorithmException ");
        }
        // With 34 rows, 253 % 34 = 15 picks row 15, counting from zero.
        sum %= PALETTE.length;

        // OR with 0xFF000000 makes the color fully opaque.
        return PALETTE[sum][1] | 0xFF000000;
    }

    /**
     * Paints the source through a clamped BitmapShader into a new bitmap of the same size and
     * config. The drawing is limited to a rounded rectangle whose corner radii are the full width
     * and height, and the rectangle ends one pixel short of the right and bottom edges.
     */
    public static Bitmap toRoundedBitmap(Bitmap bitmap)
    {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));

        Canvas canvas = new Canvas(output);
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1), bitmap.getWidth(),
                bitmap.getHeight(), paint);

        return output;
    }

    /**
     * inSampleSize 1 decodes at full resolution. BitmapFactory returns null when the bytes are not
     * a decodable image.
     */
    public static Bitmap decodeBytes(byte[] bytes)
    {
        Bitmap bitmap;

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = 1;
        bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes), null, opt);

        return bitmap;
    }

    /**
     * Decodes the raw resource of that name and closes its stream. A failed close keeps the decoded
     * bitmap.
     */
    public static Bitmap decodeRawResource(Context context, String resName)
    {
        Bitmap bitmap = null;

        try (InputStream ins = AppUtils.openRawResource(context, resName)) {
            bitmap = BitmapFactory.decodeStream(ins);
        } catch (IOException e) {
        }

        return bitmap;
    }

    /**
     * Draws white initials centered on a square of bgColor, sized so that the part of the text
     * above the baseline fills iconAreaPercentage of the side. Example with bounds top -230 and
     * bottom 10 at 0.3: textHeight 240, textFinalBottom 230, side 766, baseline at (766-240)/2 +
     * 230 + 5 = 498.
     */
    public static Bitmap createInitialsBitmap(String initials, int bgColor, float iconAreaPercentage)
    {
        // Empty initials give a blank 320x320 bitmap with no background fill.
        if (initials.isEmpty())
            return Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);

        // Measuring at a fixed 320 px font makes the square grow with the glyphs. The final resize
        // then brings every result to the same size.
        final int fontSize = 320;

        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        paint.setTypeface(paint.setTypeface(Typeface.create("Helvetica", Typeface.BOLD)));

        Rect textBounds = new Rect();
        paint.getTextBounds(initials, 0, initials.length(), textBounds);
        int textWidth = (int)paint.measureText(initials);
        int textHeight = textBounds.height();
        int textFinalBottom = textHeight - Math.abs(textBounds.bottom);
        // Half the descent is added to the baseline, shifting the text down slightly so descenders
        // don't pull it off center.
        float textMiddleOffset = Math.abs(textBounds.bottom) / 2.0f;
        int computedSize = (int)(textFinalBottom / iconAreaPercentage);
        float textStartY = (computedSize - textHeight) / 2.0f + Math.abs(textBounds.top) + textMiddleOffset;

        Bitmap bitnap = Bitmap.createBitmap(computedSize, computedSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitnap);
        Paint bgPaint = new Paint();
        bgPaint.setColor(bgColor);
        canvas.drawRect(0, 0, computedSize, computedSize, bgPaint);
        canvas.drawText(initials, (computedSize - textWidth) / 2.0f, textStartY, paint);

        XCSize outSize = new XCSize(320, 320);
        // Scaled without filtering to 320x320, whatever computedSize came out as.
        return Bitmap.createScaledBitmap(bitnap, outSize.width, outSize.height, false);
    }

    /**
     * Copies canvasBitmap into a new ARGB bitmap, shades a band near the edge with
     * half-transparent black, and writes white text at 1/12 of the height along the bottom arc.
     * Text wider than pi*radius*150/360, with radius 0.95*cw, loses one character per pass and
     * then gets "..." appended. At most 64 characters are removed, and trimming stops once the
     * text is down to 8 characters. With cw 400 the limit is pi*380*150/360, about 497 px.
     */
    public static Bitmap drawCircularText(Bitmap canvasBitmap, String text)
    {
        int cw = canvasBitmap.getWidth();
        int ch = canvasBitmap.getHeight();

        float reducePercentage = 20.0f;

        Bitmap newBitmap = Bitmap.createBitmap(cw, ch, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);

        Paint paint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        float radius = (cw - cw / reducePercentage);
        float arcAngle = 150;
        float circumferenceAtArcAngle = (float)Math.PI * radius * arcAngle / 360;

        float fontSize = ch / 12.0f;
        paint.setTextSize(fontSize);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        paint.setTypeface(paint.setTypeface(Typeface.create("Helvetica", Typeface.NORMAL)));

        float textWidth = paint.measureText(text);
        String processedText = text;
        int charactersRemoved = 0;
        int MAX_ITER = 64;
        int MIN_LEN = 8;
        while (textWidth > circumferenceAtArcAngle && charactersRemoved < MAX_ITER && processedText.length() > MIN_LEN)
        {
            processedText = processedText.substring(0, processedText.length() - 1);
            textWidth = paint.measureText(processedText + "...");
            ++charactersRemoved;
        }
        if (charactersRemoved != 0)
            processedText = Log2.concat(processedText, "...");

        // The sweep scales with the measured width, so text exactly as wide as the limit spans 160
        // degrees.
        float actualArcAngle = 160 * textWidth / circumferenceAtArcAngle;

        RectF outerRect = new RectF(cw / reducePercentage, cw / reducePercentage,
                cw - 1 - cw / reducePercentage, ch - 1 - cw / reducePercentage);
        Path path = new Path();

        canvas.drawBitmap(canvasBitmap, 0, 0, paint);

        Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        float textHeight = paint.descent() + (textBounds.height() - paint.ascent());

        Paint ringPaint = new Paint();
        ringPaint.setColor(0x80000000);
        ringPaint.setAntiAlias(true);
        ringPaint.setFilterBitmap(true);
        ringPaint.setDither(true);

        ringPaint.setStyle(Paint.Style.STROKE);
        // The stroke is centered on a circle of radius cw/2 touching the bitmap edges, so only the
        // inner half of its width, textHeight + 2.5*cw/20, lands inside and shades the band under
        // the text.
        float penRadius = textHeight + 2 * cw / reducePercentage;
        ringPaint.setStrokeWidth(penRadius + 0.5f * cw / reducePercentage);

        canvas.drawCircle(cw / 2.0f, ch / 2.0f, cw / 2.0f, ringPaint);

        // In Android angles 90 is straight down. The arc starts at 90 + sweep/2 and runs back by
        // the negative sweep, which centers the text on the bottom of the oval and lays it left to
        // right.
        path.addArc(outerRect, 90 + actualArcAngle / 2, -actualArcAngle);
        canvas.drawTextOnPath(processedText, path, 0, 0, paint);

        return newBitmap;
    }

    public static Bitmap createColorBitmap(int width, int height, int color)
    {
        Bitmap bitnap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitnap);
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);

        return bitnap;
    }

    /**
     * Fills size with bgColor and draws text at 1/14 of the height. When circular, the text
     * follows the bottom of an oval inset by height/18. Otherwise it is centered horizontally with
     * its baseline one text-height above the bottom edge.
     */
    public static Bitmap createTextBitmap(XCSize size, String text, int bgColor, int textColor, boolean circular)
    {
        int width = size.width;
        int height = size.height;
        Bitmap bitmap = createColorBitmap(width, height, bgColor);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        float h = height;
        float reducePercentage = h / 18.0f;
        float arcAngle = 360;
        float radius = width - reducePercentage;
        float circumferenceAtArcAngle = circular ? (float)Math.PI * radius * arcAngle / 360 : width;

        float fontSize = h / 14.0f;
        paint.setTextSize(fontSize);
        paint.setColor(textColor);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        paint.setTypeface(paint.setTypeface(Typeface.create("Helvetica", Typeface.BOLD)));

        float textWidth = paint.measureText(text);
        if (circular)
        {
            // circumferenceAtArcAngle is pi*radius here, so the sweep is
            // 375*textWidth/(pi*radius), and text that wide would span 375 degrees.
            float actualArcAngle = 375 * textWidth / circumferenceAtArcAngle;

            float w = width * 1.0f;
            float ht = h * 1.0f;
            RectF outerRect = new RectF(reducePercentage, reducePercentage, w - 1.0f - reducePercentage, ht - 1 - reducePercentage);
            Path path = new Path();

            path.addArc(outerRect, 90 + actualArcAngle / 2, -actualArcAngle);
            canvas.drawTextOnPath(text, path, 0, 0, paint);
        }
        else
        {
            Rect textBounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), textBounds);
            canvas.drawText(text, (width - textWidth) / 2, h - textBounds.height(), paint);
        }

        return bitmap;
    }

    /**
     * Center-crops to a square on the shorter side, so 400x300 keeps x 50..349. It then scales
     * without filtering only when the square differs from size, and returns the input itself when
     * it is already square and the right size.
     */
    public static Bitmap cropAndScale(Bitmap sourceBitmap, XCSize size)
    {
        int w = sourceBitmap.getWidth();
        int h = sourceBitmap.getHeight();
        Bitmap cropBitnap = sourceBitmap;

        if (w > h)
            cropBitnap = Bitmap.createBitmap(sourceBitmap, (w - h) / 2, 0, h, h);
        else if (w < h)
            cropBitnap = Bitmap.createBitmap(sourceBitmap, 0, (h - w) / 2, w, w);

        boolean fil = false;
        cropBitnap = (cropBitnap.getWidth() == size.width && cropBitnap.getHeight() == size.height) ? cropBitnap :
                Bitmap.createScaledBitmap(cropBitnap, size.width, size.height, fil);

        return cropBitnap;
    }

    /**
     * Without bytes, a new DeviceInfo holding only a copy of peerId feeds getInitials and
     * avatarColor. Initials and color therefore depend on peerId plus that object's defaults.
     */
    public static Bitmap loadAvatar(XCXID peerId, byte[] imageBytes)
    {
        Bitmap bitmap;
        if (imageBytes.length != 0)
        {
            bitmap = decodeBytes(imageBytes);
        }
        else
        {
            DeviceInfo temp = new DeviceInfo();
            temp.peerId = new XCXID(peerId);
            String initials = AppUtils.getInitials(temp);
            int bgColor = avatarColor(temp);
            bitmap = createInitialsBitmap(initials, bgColor, 0.3f);
        }

        return bitmap;
    }

    /**
     * Stored avatar bytes win. A null avatar or empty bytes falls back to initials on the user's
     * palette color with a 0.3 icon area.
     */
    public static Bitmap loadUserImage(DeviceInfo deviceInfo)
    {
        Bitmap bitmap;

        if (deviceInfo.avatar != null && deviceInfo.avatar.bytes.length != 0)
        {
            bitmap = ImageUtils.decodeBytes(deviceInfo.avatar.bytes);
        }
        else
        {
            String initials = AppUtils.getInitials(deviceInfo);
            int bgColor = avatarColor(deviceInfo);
            bitmap = createInitialsBitmap(initials, bgColor, 0.3f);
        }

        return bitmap;
    }

    // indices of section items that are directly followed by another section item
    static public ArrayList findConsecutiveSections(ArrayList list)
    {
        ArrayList sections = new ArrayList();
        // Each element must be a BaseItem or the cast throws. The loop stops before the last
        // index, which has no successor, so Section, Section, Plain, Section, Section gives [0,
        // 3].
        if (!list.isEmpty())
        {
            for (int i = 0; i < list.size() - 1; ++i)
            {
                boolean isSection = (BaseItem)list.get(i) instanceof SectionItem;
                boolean nextIsSection = (i + 1 < list.size()) && (BaseItem)list.get(i + 1) instanceof SectionItem;
                if (isSection && nextIsSection)
                {
                    sections.add(i);
                }
            }
        }
        return sections;
    }

    public static byte[] toPngBytes(Bitmap bitmap)
    {
        ByteArrayOutputStream oss = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, oss);
        return oss.toByteArray();
    }
}
