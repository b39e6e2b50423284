package atomic;

/**
 * The compare-and-set operations that AsyncState's waiter list, listener and value go through;
 * SynchronizedHelper and AtomicUpdaterHelper are its two forms.
 */
public abstract class AtomicHelper
{
	public abstract void putNext(Node node, Node target);

	public abstract void putThread(Node node, Thread thread);

	public abstract boolean casState(AsyncState us, Cancellation status);

	public abstract boolean casValue(AsyncState us, Object status, Object value);

	public abstract boolean casHead(AsyncState us, Node status, Node node);
}
