/*
 * Kinds of change that FileMonitorResult records, one for each of its add methods.
 */
package brirolia.task;

public enum FileMonitorEventType {
	Created, Deleted, Renamed, Updated, Error;
}
