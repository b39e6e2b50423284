package app.loader;

import android.content.Context;

import events.Notifier;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class StartupTask implements Runnable
{
    public final int type;
    public final Context context;

    public StartupTask(Context context, int type) {
        this.type = type;
        this.context = context;
    }

    @Override
    public final void run() {
        // Type 0 only hands off a new type-1 task to a background pool; any other type dispatches
        // directly.
        switch (this.type) {
            case 0: {
                // run the dispatch on a single background thread
                final ThreadPoolExecutor executor = new ThreadPoolExecutor
                    (0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
                // Core size 0 with zero keep-alive lets the lone worker end once the queue is
                // empty, so the pool is never shut down.
                executor.execute(new StartupTask(this.context, 1));
                return;
            }
            default: {
                final androidx.wear.ambient.c_2 consumer = new androidx.wear.ambient.c_2(1);
                final Notifier notifier = EventDispatcher.NOTIFIER;
                EventDispatcher.dispatch(this.context, consumer, notifier, false);
                return;
            }
        }
    }
}
