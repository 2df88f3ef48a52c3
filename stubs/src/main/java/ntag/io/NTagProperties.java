package ntag.io;

/**
 * Stand-in for the outside library ntag: the settings of the tagging program, which this build
 * does not have, and the credits of the About dialog.
 */
public class NTagProperties {

	public NTagProperties() {
	}

	/**
	 * Returns the credits naming the libraries this build uses.
	 */
	public static String getCredits() {
		return "This build uses jaudiotagger to read and write tags, HSQLDB for the database and OpenJFX for the interface.";
	}
}
