/*
 * Copies the files of a set of songs into one target directory as a JavaFX Task, keeping each
 * file's name. A song is skipped when a file of that name with the song's recorded size already
 * exists; any other existing target is overwritten. Failures do not stop the loop: each one is
 * logged and kept as text, which hasErrors and getErrors expose after the run.
 */
package brirolia.task;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.concurrent.Task;

import brirolia.model.Song;

import toolbox.io.Resources;

public class CopySongsTask extends Task<Set<Song>> {
	public static final Logger LOGGER = Logger.getLogger(CopySongsTask.class
			.getName());

	private final Set<Song> songList;

	private final Path targetDir;

	private List<String> errors = new ArrayList<>();

	public CopySongsTask(Set<Song> songList, Path targetDir) {
		if (songList == null || songList.isEmpty()) {
			throw new IllegalArgumentException("songList cannot be null or empty");
		}
		
		if (targetDir == null) {
			throw new IllegalArgumentException("targetDir cannot be null");
		}

		this.songList = songList;
		this.targetDir = targetDir;
	}

	@Override
	protected Set<Song> call() throws Exception {
		errors.clear();

		updateMessage(Resources.get("brirolia", "msg_copying_files"));
		int i = 1;
		for (Song song : songList) {
			if (isCancelled()) {
				updateMessage("Cancelled");
				break;
			}
			
			try {
				Path target = targetDir.resolve(song.getName());
				// Matching is by size alone, so a different file with the same name and size is
				// also left in place.
				if (Files.exists(target) && Files.readAttributes(target, BasicFileAttributes.class).size() == song.getSize()) {
					LOGGER.log(Level.INFO, String.format("Skipping existing file '%s'", target.toString()));
					continue;
				}
				
				Files.copy(song.getFileLocation(), target, StandardCopyOption.REPLACE_EXISTING);
				
			} catch (Exception ex) {
				LOGGER.log(
						Level.SEVERE,
						String.format("%s\n%s", song.getFileLocation()
								.toString(), ex.getClass().getName()), ex);
				// Each entry is the source path, a newline, then the exception class and its
				// message.
				errors.add(String.format("%s\n%s: %s", song.getFileLocation()
						.toString(), ex.getClass().getName(), ex.getMessage()));
			}
			updateProgress(i++, songList.size());
		}
		// Returns the input set whatever copies failed; callers learn of failures only from
		// getErrors.
		return songList;
	}
	
	public boolean hasErrors() {
		return !errors.isEmpty();
	}

	public List<String> getErrors() {
		return errors;
	}
}
