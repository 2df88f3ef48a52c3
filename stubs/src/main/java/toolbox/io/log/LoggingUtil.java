package toolbox.io.log;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.LogManager;

/**
 * Stand-in for the outside library toolbox: configures java.util.logging from a properties file.
 */
public class LoggingUtil {

	private LoggingUtil() {
	}

	/**
	 * Reads the logging configuration from the file of that name in the working directory, or
	 * else from the classpath resource of that name. A failure leaves logging as it was.
	 */
	public static void setup(String fileName) {
		Path file = Paths.get(fileName);
		try (InputStream in = Files.exists(file) ? Files.newInputStream(file) : LoggingUtil.class.getClassLoader().getResourceAsStream(fileName)) {
			if (in == null) {
				System.err.println("Logging configuration not found: " + fileName);
				return;
			}
			LogManager.getLogManager().readConfiguration(in);
		} catch (Exception e) {
			System.err.println("Can't read logging configuration " + fileName + ": " + e);
		}
	}
}
