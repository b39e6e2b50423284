/*
 * Implements the same AtomicHelper operations with plain field writes, locking on the AsyncState
 * instance. Each compare-and-set checks its field by reference identity and replaces it inside
 * synchronized(us), and casState likewise always moves to CLOSED. The node writes take no lock and
 * rely on next and thread being volatile.
 */
package atomic;

public final class SynchronizedHelper extends AtomicHelper
{

	@Override
	public final void putNext(Node node, Node target) {
		node.next = target;
	}

	@Override
	public final void putThread(Node node, Thread thread) {
		node.thread = thread;
	}

	@Override
	public final boolean casState(AsyncState us, Cancellation status) {
		Cancellation target = Cancellation.CLOSED;
		//noinspection SynchronizationOnLocalVariableOrMethodParameter
		synchronized (us) {
			if (us.state != status) return false;
			us.state = target;
		}
		return true;
	}

	@Override
	public final boolean casValue(AsyncState us, Object status, Object value) {
		//noinspection SynchronizationOnLocalVariableOrMethodParameter
		synchronized (us) {
			if (us.value != status) return false;
			us.value = value;
		}
		return true;
	}

	@Override
	public final boolean casHead(AsyncState us, Node status, Node node) {
		//noinspection SynchronizationOnLocalVariableOrMethodParameter
		synchronized (us) {
			if (us.head != status) return false;
			us.head = node;
		}
		return true;
	}

}
