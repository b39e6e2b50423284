/*
 * Implements the AtomicHelper operations on Node and AsyncState fields through field updaters
 * passed in by the caller. Node links and threads are written with lazySet, an ordered write
 * without a full fence. The head, state and value fields of an AsyncState change only through
 * compare-and-set loops, which compare by reference identity and retry while the field still holds
 * the expected value, returning false once it holds anything else.
 */
package atomic;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class AtomicUpdaterHelper extends AtomicHelper
{

	public final AtomicReferenceFieldUpdater<Node, Thread> threadUpdater;
	public final AtomicReferenceFieldUpdater<Node, Node> nextUpdater;
	public final AtomicReferenceFieldUpdater<AsyncState, Node> headUpdater;
	public final AtomicReferenceFieldUpdater<AsyncState, Cancellation> stateUpdater;
	public final AtomicReferenceFieldUpdater<AsyncState, Object> valueUpdater;

	public AtomicUpdaterHelper(
		AtomicReferenceFieldUpdater<Node, Thread> threadUpdater,
		AtomicReferenceFieldUpdater<Node, Node> nextUpdater,
		AtomicReferenceFieldUpdater<AsyncState, Node> headUpdater,
		AtomicReferenceFieldUpdater<AsyncState, Cancellation> stateUpdater,
		AtomicReferenceFieldUpdater<AsyncState, Object> valueUpdater
	) {
		this.threadUpdater = threadUpdater;
		this.nextUpdater = nextUpdater;
		this.headUpdater = headUpdater;
		this.stateUpdater = stateUpdater;
		this.valueUpdater = valueUpdater;
	}

	@Override
	public final void putNext(Node node, Node target) {
		nextUpdater.lazySet(node, target);
	}

	@Override
	public final void putThread(Node node, Thread thread) {
		threadUpdater.lazySet(node, thread);
	}

	@Override
	public final boolean casState(AsyncState us, Cancellation status) {
		// The new state is always Cancellation.CLOSED; status is only the value expected
		// beforehand, so a true result means this call is the one that closed the state.
		while (!stateUpdater.compareAndSet(us, status, Cancellation.CLOSED)) {
			if (stateUpdater.get(us) != status) return false;
		}
		return true;
	}

	@Override
	public final boolean casValue(AsyncState us, Object status, Object value) {
		while (!valueUpdater.compareAndSet(us, status, value)) {
			if (valueUpdater.get(us) != status) return false;
		}
		return true;
	}

	@Override
	public final boolean casHead(AsyncState us, Node status, Node node) {
		while (!headUpdater.compareAndSet(us, status, node)) {
			if (headUpdater.get(us) != status) return false;
		}
		return true;
	}

}
