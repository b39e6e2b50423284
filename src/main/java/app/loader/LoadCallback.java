package app.loader;

/**
 * Async loader callback
 */
public interface LoadCallback
{
    /**
     * Receives the position passed to postResult and its payload, on the executor's thread.
     */
    void onResult(int result, Object payload);
    void onCompressed();
}
