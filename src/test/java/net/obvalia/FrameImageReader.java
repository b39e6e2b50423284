package net.obvalia;

import android.media.Image;
import android.media.ImageReader;
import android.view.Surface;
import java.util.Map;
import java.util.WeakHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNativeImageReader;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric's native ImageReader with the buffer queue's count that it lacks: an image can be
 * acquired once for each frame posted into the reader's surface (the host tells of each post
 * through {@link #queue}); after that acquiring reports "no buffer", as Android's does.
 */
@Implements(value = ImageReader.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class FrameImageReader extends ShadowNativeImageReader {
    private static final int ACQUIRE_NO_BUFS = 1; // ImageReader's own constant
    private static final Map<Surface, FrameImageReader> readers = new WeakHashMap<>();
    @RealObject private ImageReader reader;
    private int queued;

    /**
     * A frame is posted into the surface: one more image to acquire from its reader. False when
     * the surface is not a FrameImageReader's.
     */
    public static boolean queue(Surface surface) {
        FrameImageReader reader;
        synchronized (readers) {
            reader = readers.get(surface);
        }
        if (reader == null) {
            return false;
        }
        synchronized (reader) {
            reader.queued++;
        }
        return true;
    }

    @Implementation
    @Override
    protected Surface getSurface() {
        Surface surface = super.getSurface();
        synchronized (readers) {
            readers.put(surface, this);
        }
        return surface;
    }

    @Implementation(minSdk = 35)
    protected int nativeImageSetup(Image image) {
        synchronized (this) {
            if (queued == 0) {
                return ACQUIRE_NO_BUFS;
            }
            queued--;
        }
        // the real native method, as Robolectric binds it
        return ReflectionHelpers.callInstanceMethod(reader, "$$robo$$nativeImageSetup$nativeBinding", ClassParameter.from(Image.class, image));
    }
}
