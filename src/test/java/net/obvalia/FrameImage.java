package net.obvalia;

import android.media.Image;
import java.nio.ByteBuffer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageReader;

/**
 * An image of Robolectric's default ImageReader with the one plane that it lacks: the RGBA_8888
 * frame of the reader's size that Android's screen mirroring gives, opaque black (the default
 * graphics mode keeps no drawn pixels).
 */
@Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
public class FrameImage extends ShadowImageReader.ShadowSurfaceImage {
    private static ByteBuffer frame;

    @Implementation
    protected Image.Plane[] getPlanes() {
        int width = getWidth();
        ByteBuffer pixels = pixels(width, getHeight()).duplicate();
        return new Image.Plane[] {new Image.Plane() {
            @Override
            public int getRowStride() {
                return width * 4;
            }

            @Override
            public int getPixelStride() {
                return 4;
            }

            @Override
            public ByteBuffer getBuffer() {
                return pixels;
            }
        }};
    }

    private static synchronized ByteBuffer pixels(int width, int height) {
        if (frame == null || frame.capacity() != width * height * 4) {
            frame = ByteBuffer.allocateDirect(width * height * 4);
            for (int alpha = 3; alpha < frame.capacity(); alpha += 4) {
                frame.put(alpha, (byte) 0xff);
            }
        }
        return frame;
    }
}
