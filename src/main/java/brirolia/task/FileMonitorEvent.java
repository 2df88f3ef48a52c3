package brirolia.task;

import java.nio.file.Path;

/**
 * One thing the file monitor noticed about a file, with the message its log shows. A rename
 * carries the new path as well.
 */
public class FileMonitorEvent {

	private final FileMonitorEventType eventType;
	private final Path path;
	private final Path newPath;
	private final String message;

	public FileMonitorEvent(FileMonitorEventType eventType, Path path, String message) {
		this(eventType, path, null, message);
	}

	public FileMonitorEvent(FileMonitorEventType eventType, Path oldPath, Path newPath, String message) {
		this.eventType = eventType;
		this.path = oldPath;
		this.newPath = newPath;
		this.message = message;
	}

	public FileMonitorEventType getEventType() {
		return eventType;
	}

	public String getMessage() {
		return message;
	}
}
