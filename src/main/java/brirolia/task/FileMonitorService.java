/*
 * Runs the file monitor in the background as a JavaFX Service, building a new FileMonitorTask for
 * every run, each given the same playlist list.
 */
package brirolia.task;

import java.util.List;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import brirolia.model.Playlist;

public class FileMonitorService extends Service<FileMonitorResult> {

	private final List<Playlist> playlists;

	public FileMonitorService(List<Playlist> playlists) {
		this.playlists = playlists;
	}

	@Override
	protected Task<FileMonitorResult> createTask() {
		return new FileMonitorTask(playlists);
	}

}
