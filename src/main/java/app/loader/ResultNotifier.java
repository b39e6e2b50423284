package app.loader;

/**
 * Delivers a result to the loader's callback
 */
public final class ResultNotifier implements Runnable
{
    public final AssetLoader loader;
    public final int position;
    public final Object payload;

    public ResultNotifier(AssetLoader loader, int position, Object payload) {
        this.loader = loader;
        this.position = position;
        this.payload = payload;
    }

    /**
     * Runs on whatever thread the executor supplies; the callback receives the stored position and
     * payload unchanged.
     */
    @Override
    public final void run() {
        final Object payload = this.payload;
        final AssetLoader loader = this.loader;
        loader.callback.onResult(this.position, payload);
    }
}
