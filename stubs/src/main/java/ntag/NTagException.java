package ntag;

/**
 * Stand-in for the outside library ntag: an error of the tagging library.
 */
public class NTagException extends Exception {
	private static final long serialVersionUID = 1L;

	public NTagException(String message) {
		super(message);
	}
}
