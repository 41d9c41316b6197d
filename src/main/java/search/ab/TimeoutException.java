package search.ab;

/**
 * Exception used to terminate a search after its time elapses.
 */
public class TimeoutException extends Exception {
	/**
	 * The fixed id keeps the serialized form of this exception stable.
	 */
	private static final long serialVersionUID = 1L;
}
