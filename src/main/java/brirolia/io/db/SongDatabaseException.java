/*
 * Checked exception for song database errors, carrying a message and, when given, the cause.
 */
package brirolia.io.db;

public class SongDatabaseException extends Exception {

	private static final long serialVersionUID = 3850045746193614068L;

	public SongDatabaseException(String message) {
		super(message);
	}
	
	public SongDatabaseException(String message, Throwable throwable) {
		super(message, throwable);
	}

}
