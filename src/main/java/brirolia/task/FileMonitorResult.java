/*
 * Tallies what a file monitor run found: one counter per event kind plus an ordered list of events
 * with readable messages. Each add method bumps its counter and appends a FileMonitorEvent, taking
 * the message from the brirolia resource bundle, except for errors, which use the exception's
 * class and message. The copy constructor lets a running task publish snapshots of the counts
 * while it keeps adding.
 */
package brirolia.task;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import toolbox.io.Resources;

public class FileMonitorResult {
	private int errorCount;
	private int createdFileCount;
	private int deletedFileCount;
	private int renamedFileCount;
	private int updatedFileCount;

	/**
	 * Created on first use by getEvents, so a result that has no events holds null here.
	 */
	private List<FileMonitorEvent> events = null;

	public FileMonitorResult() {
	}

	public FileMonitorResult(FileMonitorResult other) {
		this.errorCount = other.errorCount;
		this.createdFileCount = other.createdFileCount;
		this.deletedFileCount = other.deletedFileCount;
		this.renamedFileCount = other.renamedFileCount;
		this.updatedFileCount = other.updatedFileCount;
		// The list reference is shared, not copied: the snapshot's counters stay fixed, but events
		// added later to either object show up in both. If other has no list yet, each object
		// later creates its own.
		this.events = other.events;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}

	public int getCreatedFileCount() {
		return createdFileCount;
	}

	public void setCreatedFileCount(int createdFileCount) {
		this.createdFileCount = createdFileCount;
	}

	public int getDeletedFileCount() {
		return deletedFileCount;
	}

	public void setDeletedFileCount(int deletedFileCount) {
		this.deletedFileCount = deletedFileCount;
	}

	public int getRenamedFileCount() {
		return renamedFileCount;
	}

	public void setRenamedFileCount(int renamedFileCount) {
		this.renamedFileCount = renamedFileCount;
	}

	public int getUpdatedFileCount() {
		return updatedFileCount;
	}

	public void setUpdatedFileCount(int updatedFileCount) {
		this.updatedFileCount = updatedFileCount;
	}

	public List<FileMonitorEvent> getEvents() {
		if (events == null) {
			events = new ArrayList<>();
		}

		return events;
	}

	public void addCreatedEvent(Path path) {
		createdFileCount++;
		getEvents()
				.add(new FileMonitorEvent(FileMonitorEventType.Created, path,
						Resources.format("brirolia", "msg_filemon_created",
								path)));
	}

	public void addDeletedEvent(Path path) {
		deletedFileCount++;
		getEvents()
				.add(new FileMonitorEvent(FileMonitorEventType.Deleted, path,
						Resources.format("brirolia", "msg_filemon_deleted", path)));
	}

	public void addRenamedEvent(Path oldPath, Path newPath) {
		renamedFileCount++;
		getEvents().add(
				new FileMonitorEvent(FileMonitorEventType.Renamed, oldPath,
						newPath, Resources.format("brirolia",
								"msg_filemon_moved", oldPath, newPath)));
	}

	public void addErrorEvent(Path path, Exception ex) {
		errorCount++;
		// Error events carry only the exception's simple class name and message, e.g.
		// "IOException: read failed", and do not go through the resource bundle.
		getEvents().add(
				new FileMonitorEvent(FileMonitorEventType.Error, path, String
						.format("%s: %s", ex.getClass().getSimpleName(),
								ex.getMessage())));
	}

	public void addUpdatedEvent(Path path) {
		updatedFileCount++;
		getEvents().add(
				new FileMonitorEvent(FileMonitorEventType.Updated, path, Resources.format("brirolia", "msg_filemon_updated", path)));
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("FileMonitorResult [errorCount=");
		builder.append(errorCount);
		builder.append(", createdFileCount=");
		builder.append(createdFileCount);
		builder.append(", deletedFileCount=");
		builder.append(deletedFileCount);
		builder.append(", renamedFileCount=");
		builder.append(renamedFileCount);
		builder.append(", updatedFileCount=");
		builder.append(updatedFileCount);
		builder.append("]");
		return builder.toString();
	}
}
