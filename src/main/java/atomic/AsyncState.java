package atomic;

/**
 * The state of a resolvable future: its listener state, its value and the head of its waiter
 * list, changed only through helper.
 */
public final class AsyncState
{
	public static final AtomicHelper helper = new SynchronizedHelper();

	public volatile Cancellation state;
	public volatile Object value;
	public volatile Node head;
}
