/*
 * Imports a list of audio files into the song database as a JavaFX Task and returns their songs in
 * input order. A path already stored by location reuses its entry; otherwise the tags are read, a
 * checksum is computed, and the new song is inserted and given an artwork thumbnail. Failures are
 * logged and kept as text for hasErrors and getErrors, and the loop moves on to the next path.
 */
package brirolia.task;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.concurrent.Task;

import ntag.io.TagFileReader;
import ntag.model.TagFile;

import brirolia.io.ArtworkUtil;
import brirolia.io.ChecksumUtil;
import brirolia.io.db.ConnectionManager;
import brirolia.io.db.SongDatabase;
import brirolia.model.Song;

import toolbox.io.Resources;

public class ImportSongsTask extends Task<List<Song>> {
	public static final Logger LOGGER = Logger.getLogger(ImportSongsTask.class
			.getName());

	private final List<Path> pathList;

	private List<String> errors = new ArrayList<>();

	public ImportSongsTask(List<Path> pathList) {
		if (pathList == null || pathList.isEmpty()) {
			throw new IllegalArgumentException(
					"pathList cannot be null or empty");
		}

		this.pathList = pathList;
	}

	@Override
	protected List<Song> call() throws Exception {
		return executeTask();
	}

	/**
	 * call only delegates here; being public, this method can also be invoked directly rather than
	 * through the Task's own execution.
	 */
	public List<Song> executeTask() throws Exception {
		errors.clear();

		ConnectionManager.getConnection().setAutoCommit(true);

		List<Song> songList = new ArrayList<>();
		updateMessage(Resources.get("brirolia", "msg_importing_files"));
		TagFileReader reader = new TagFileReader();
		for (int i = 0; i < pathList.size(); i++) {
			if (isCancelled()) {
				updateMessage("Cancelled");
				break;
			}

			try {
				Song song = SongDatabase.readByPath(pathList.get(i));
				if (song != null) {
					songList.add(song);
				} else {
					TagFile tagFile = reader.createTagFile(pathList.get(i));
					song = new Song(tagFile);
					song.setFileChecksum(ChecksumUtil.creatChecksum(
							song.getFileLocation(), song.getSize(), 0,
							song.getSize()));
					// The added time is set only for new entries; an existing song keeps its
					// stored value.
					song.setAdded(LocalDateTime.now());

					SongDatabase.insert(song);

					songList.add(song);

					// The thumbnail comes after the insert and the list add, so a thumbnail
					// failure records an error, yet the song is still stored and returned.
					ArtworkUtil.createThumb(tagFile.getArtwork(), false);
				}
			} catch (Exception ex) {
				LOGGER.log(
						Level.SEVERE,
						String.format("%s\n%s", pathList.get(i).toString(),
								ex.getClass().getName()), ex);
				errors.add(String.format("%s\n%s: %s", pathList.get(i)
						.toString(), ex.getClass().getName(), ex.getMessage()));
			}
			updateProgress(i + 1, pathList.size());
		}
		return songList;
	}

	public boolean hasErrors() {
		return !errors.isEmpty();
	}

	public List<String> getErrors() {
		return errors;
	}
}
