package atomic;

public final class Node
{
	/**
	 * Uses the int constructor, so its thread stays null and AsyncState.helper is not touched.
	 */
	public static final Node SENTINEL = new Node(0);

	public volatile Node next;
	public volatile Thread thread;

	/**
	 * Records the creating thread through AsyncState.helper.
	 */
	public Node() {
		AsyncState.helper.putThread(this, Thread.currentThread());
	}

	// Builds a node without attaching the current thread
	public Node(int i) {}

}
