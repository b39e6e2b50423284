package atomic;

/**
 * The compare-and-set operations that AsyncState's waiter list, listener and value go through;
 * SynchronizedHelper and AtomicUpdaterHelper are its two forms.
 */
public abstract class AtomicHelper
{
	public abstract void onItemMoved(Node node, Node target);

	public abstract void onItemAttached(Node node, Thread thread);

	public abstract boolean onAccept(AsyncState us, Cancellation status);

	public abstract boolean onResolve(AsyncState us, Object status, Object value);

	public abstract boolean onSwap(AsyncState us, Node status, Node node);
}
