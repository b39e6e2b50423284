package app.loader;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

/**
 * Per-load state; digest is fixed once from the running SDK level and is null below N.
 */
public final class AssetLoader
{
    public final Executor executor;
    public final LoadCallback callback;
    public final byte[] digest;
    public final String path;
    public final File file;
    public boolean loaded = false;

    public Entry[] entries;
    public byte[] data;

    public AssetLoader(AssetManager manager, Executor executor, LoadCallback callback, String path, File file) {
        this.executor = executor;
        this.callback = callback;
        this.path = path;
        this.file = file;
        // select the data for the running SDK level
        final byte[] digest;
        // Every level from S onward shares SDK31, P through R share SDK28, and N and N_MR1 share
        // SDK24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                digest = EventDispatcher.SDK31;
            } else {
                switch (Build.VERSION.SDK_INT) {
                    case Build.VERSION_CODES.N:
                    case Build.VERSION_CODES.N_MR1:
                        digest = EventDispatcher.SDK24;
                        break;
                    case Build.VERSION_CODES.O:
                        digest = EventDispatcher.SDK26;
                        break;
                    case Build.VERSION_CODES.O_MR1:
                        digest = EventDispatcher.SDK27;
                        break;
                    case Build.VERSION_CODES.P:
                    case Build.VERSION_CODES.Q:
                    case Build.VERSION_CODES.R:
                        digest = EventDispatcher.SDK28;
                        break;
                    default:
                        digest = null;
                        break;
                }
            }
        } else {
            digest = null;
        }
        this.digest = digest;
    }

    /*
     Open asset stream, null if it can't be opened
     (a compressed asset is reported to the callback)
     */
    public final FileInputStream openStream(AssetManager assets, String path)
        throws IOException
    {
        // Stays null when openFd throws FileNotFoundException, so callers must check for null; any
        // other IOException propagates.
        FileInputStream stream = null;
        try {
            final AssetFileDescriptor descriptor = assets.openFd(path);
            stream = descriptor.createInputStream();
        } catch (final FileNotFoundException e) {
            final String message = e.getMessage();
            // onCompressed fires only when the message mentions "compressed"; other missing-file
            // cases return null with no callback.
            if (!(message == null)) {
                if (message.contains("compressed")) {
                    this.callback.onCompressed();
                }
            }
        }
        return stream;
    }

    /**
     * Posts the result to the callback through the executor
     */
    public final void postResult(int result, Serializable payload) {
        // The callback runs later through the executor, not on this thread; result travels as the
        // notifier's position.
        final ResultNotifier notifier = new ResultNotifier(this, result, payload);
        this.executor.execute(notifier);
    }
}
