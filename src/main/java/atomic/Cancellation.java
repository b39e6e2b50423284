package atomic;

/**
 * A future's listener state; CLOSED marks that no more listeners are taken.
 */
public final class Cancellation
{
	public static final Cancellation CLOSED = new Cancellation();
}
