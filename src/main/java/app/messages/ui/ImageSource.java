/*
 * Image for a list item, given either by raw resource name or by encoded bytes kept in the
 * ByteArrayObject base. loadBitmap prefers a non-empty resource name, falls back to the bytes and
 * returns null when both are empty. Both string getters return the resource name, never the bytes.
 */
package app.messages.ui;

import android.content.Context;
import android.graphics.Bitmap;

import net.dortevo.xctool.ByteArrayObject;

public final class ImageSource extends ByteArrayObject {
    public final String resourceName;

    public ImageSource() {
        this.resourceName = "";
    }

    public Bitmap loadBitmap(Context context) {
        if (!resourceName.isEmpty()) {
            return ImageUtils.decodeRawResource(context, resourceName);
        } else if (bytes.length != 0) {
            return ImageUtils.decodeBytes(bytes);
        }
        return null;
    }

    @Override
    public String getHexString() {
        return resourceName;
    }

    @Override
    public String getString() {
        return resourceName;
    }

    public ImageSource(String res) {
        this.resourceName = res;
    }

    public ImageSource(byte[] data) {
        super(data);
        this.resourceName = "";
    }
}
