/*
 * Brings the song database in line with the audio files on disk in two passes. First it walks
 * every configured monitor path; a file with no database entry is either matched by checksum to an
 * entry whose file is gone, which then takes the new path and renames matching playlist tracks, or
 * inserted as new. Then checkDataIntegrity goes over every stored song to flag missing and
 * read-only files and to re-read tags whose checksum changed. All methods add to the shared result
 * and publish a copy through updateValue after most changes.
 */
package brirolia.task;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.concurrent.Task;

import ntag.io.TagFileReader;
import ntag.io.util.AudioFileVisitor;
import ntag.model.TagFile;

import brirolia.io.ArtworkUtil;
import brirolia.io.ChecksumUtil;
import brirolia.io.BriroLiaProperties;
import brirolia.io.db.ConnectionManager;
import brirolia.io.db.SongDatabase;
import brirolia.model.Playlist;
import brirolia.model.Song;

public class FileMonitorTask extends Task<FileMonitorResult> {
	public static final Logger LOGGER = Logger.getLogger(FileMonitorTask.class
			.getName());

	/* Used to extract important information from audio files. */
	private TagFileReader reader = new TagFileReader();

	/**
	 * Created fresh at the start of call; check, add, detectMovedFile and checkDataIntegrity all
	 * write to it, so none of them may run before call sets it.
	 */
	private FileMonitorResult result = null;

	/* List of playlists for updating */
	private final List<Playlist> playlists;

	public FileMonitorTask(List<Playlist> playlists) {
		this.playlists = playlists;
	}

	@Override
	protected FileMonitorResult call() throws Exception {
		result = new FileMonitorResult();

		// With auto-commit on, each insert and update is committed as soon as it runs, so work
		// done before a cancel or failure stays in the database.
		ConnectionManager.getConnection().setAutoCommit(true);

		BriroLiaProperties properties = new BriroLiaProperties();
		AudioFileVisitor visitor = new AudioFileVisitor(
				properties.getFileMonitorMaxFiles());

		for (Path path : properties.getFileMonitorPaths()) {
			// toRealPath throws if the root does not exist, which ends the whole task. With an
			// empty option set, symbolic links below the root are not followed. One visitor serves
			// all roots, and its files are read once, after every root is walked.
			Files.walkFileTree(path.toRealPath(), new HashSet<FileVisitOption>(),
					properties.getFileMonitorMaxDepth(), visitor);
		}

		List<Path> audioFiles = visitor.getAudioFiles();
		for (int i = 0; i < audioFiles.size(); i++) {
			if (isCancelled()) {
				updateMessage("Cancelled");
				break;
			}

			try {
				// check handles its own errors, so this catch only logs, and anything reaching it
				// is not counted in the result.
				check(audioFiles.get(i));
			} catch (Exception ex) {
				LOGGER.log(
						Level.SEVERE,
						String.format("%s\n%s", audioFiles.get(i).toString(),
								ex.getClass().getName()), ex);
			}

			updateProgress(i + 1, audioFiles.size());
		}

		// Runs after the scan, so entries relocated by detectMovedFile already hold their new path
		// and are not flagged as missing. It still runs after a cancel, but then returns at its
		// first song.
		checkDataIntegrity();

		return result;
	}

	private void check(Path path) throws Exception {
		if (LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.log(Level.FINEST, String.format("Cheching file: '%s'",
					path.toString()));
		}

		// An entry found by path means the file is already known; changes to it are picked up
		// later by checkDataIntegrity, not here.
		Song songDbEntry = null;
		try {
			/* Read database entry for the file, if any. */
			songDbEntry = SongDatabase.readByPath(path);

			/* Create database entry, if there is no entry. */
			if (songDbEntry == null) {
				if (LOGGER.isLoggable(Level.FINE)) {
					LOGGER.log(Level.FINE,
							String.format("Found new file: '%s'",
									path.toString()));
				}
				add(path);
			} else {
				if (LOGGER.isLoggable(Level.FINEST)) {
					LOGGER.log(Level.FINEST,
							String.format(
									"Found previously stored file: '%s'",
									path.toString()));
				}
			}
		} catch (SQLException ex) {
			LOGGER.log(Level.SEVERE,
					String.format("Database Error, skipping file: '%s'",
							path.toString()), ex);
			result.addErrorEvent(path, ex);
			updateValue(new FileMonitorResult(result));
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE,
					String.format("Unknown Error, skipping file: '%s'",
							path.toString()), ex);
			result.addErrorEvent(path, ex);
			updateValue(new FileMonitorResult(result));
		}
	}

	private void checkDataIntegrity() {
		if (LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.log(Level.FINEST,
					String.format("Searching for deleted files..."));
		}

		List<Song> fileList = null;
		try {
			// If the song list cannot be read, the pass is abandoned after logging, and the result
			// gets no error event.
			fileList = SongDatabase.all();
		} catch (SQLException ex) {
			LOGGER.log(Level.SEVERE,
					String.format("Database Error, cannot create filelist!"));
			return;
		}

		for (Song song : fileList) {
			if (isCancelled()) {
				updateMessage("Cancelled");
				return;
			}

			Path path = song.getFileLocation();

			if (!Files.exists(path)) {
				if (LOGGER.isLoggable(Level.INFO)) {
					LOGGER.log(
							Level.INFO,
							String.format("'%s' is missing!", song
									.getFileLocation().toString()));
				}

				// The entry is kept and flagged rather than deleted; update is keyed by the same
				// path because the location has not changed.
				song.setMissing(true);
				try {
					SongDatabase.update(song, path);
					result.addDeletedEvent(song.getFileLocation());
					updateValue(new FileMonitorResult(result));
				} catch (SQLException ex) {
					LOGGER.log(
							Level.SEVERE,
							String.format(
									"Database Error, cannot mark missing file: '%s'",
									path), ex);
					result.addErrorEvent(song.getFileLocation(), ex);
					updateValue(new FileMonitorResult(result));
				}
				continue;
			}

			// The flag is only set here, never cleared, and written only when it changes; if the
			// write fails, the song is skipped for this pass.
			if (!Files.isWritable(path) && !song.isReadOnly()) {
				song.setReadOnly(true);
				try {
					SongDatabase.update(song, path);
				} catch (Exception ex) {
					LOGGER.log(
							Level.SEVERE,
							String.format(
									"Cannot update database entry for file: '%s'",
									path), ex);
					result.addErrorEvent(song.getFileLocation(), ex);
					updateValue(new FileMonitorResult(result));
					continue;
				}
			}

			String checksum = null;
			try {
				// Computed with the size stored in the entry, then compared with the stored
				// checksum; a null stored checksum always counts as changed.
				checksum = ChecksumUtil.creatChecksum(path, song.getSize(),
						0, song.getSize());
			} catch (IOException ex) {
				LOGGER.log(Level.SEVERE,
						String.format("Error reading from file '%s'", path), ex);
				result.addErrorEvent(song.getFileLocation(), ex);
				updateValue(new FileMonitorResult(result));
				continue;
			}

			/* Update entry if file has been modified */
			if (song.getFileChecksum() == null
					|| !song.getFileChecksum().equals(checksum)) {
				LOGGER.log(
						Level.INFO,
						String.format(
								"'%s' Checksum differ from database entry!",
								song.getFileLocation().toString()));

				TagFile tagFile = null;
				try {
					tagFile = reader.createTagFile(path);
					song.update(tagFile);

					// Recomputed after song.update, so it uses the values just read from the file
					// rather than the stored size used for checksum above.
					song.setFileChecksum(ChecksumUtil.creatChecksum(
							song.getFileLocation(), song.getSize(), 0,
							song.getSize()));

					SongDatabase.update(song, path);
					result.addUpdatedEvent(song.getFileLocation());
					updateValue(new FileMonitorResult(result));
				} catch (Exception ex) {
					LOGGER.log(
							Level.SEVERE,
							String.format(
									"Cannot update database entry for file: '%s'",
									path), ex);
					result.addErrorEvent(song.getFileLocation(), ex);
					updateValue(new FileMonitorResult(result));
				}

				// The thumbnail is made whenever the tags were read, even if the database update
				// then failed. A thumbnail error adds an error event without publishing a
				// snapshot; the next updateValue carries it.
				if (tagFile != null) {
					try {
						ArtworkUtil.createThumb(tagFile.getArtwork(), false);
					} catch (IOException ex) {
						LOGGER.log(
								Level.SEVERE,
								String.format(
										"Error creating artwork thumb for file: '%s'",
										path.toString()), ex);
						result.addErrorEvent(path, ex);
					}
				}
			}
		}

		if (LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.log(Level.FINEST, String.format("Search Complete!"));
		}
	}

	private void add(Path path) {
		if (LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.log(Level.FINEST, String.format(
					"Creating new database entry: '%s'", path.toString()));
		}

		// A file whose tags cannot be read gets an error event and never reaches the database.
		TagFile newTagFile = null;
		try {
			newTagFile = reader.createTagFile(path);
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE,
					String.format("TagFileReader Error, skipping file: '%s'",
							path.toString()), ex);
			result.addErrorEvent(path, ex);
			updateValue(new FileMonitorResult(result));
			return;
		}

		try {
			ArtworkUtil.createThumb(newTagFile.getArtwork(), false);
		} catch (IOException ex) {
			LOGGER.log(
					Level.SEVERE,
					String.format(
							"Error creating artwork thumb for file: '%s'",
							path.toString()), ex);
			result.addErrorEvent(path, ex);
		}

		Song song = new Song(newTagFile);
		try {
			song.setFileChecksum(ChecksumUtil.creatChecksum(
					song.getFileLocation(), song.getSize(), 0, song.getSize()));

			// The checksum must be set first because detectMovedFile looks entries up by it; when
			// a move is found, the existing entry has been updated and no new one is inserted.
			if (detectMovedFile(path, song)) {
				return;
			}

			song.setAdded(LocalDateTime.now());
			SongDatabase.insert(song);
			result.addCreatedEvent(path);
			updateValue(new FileMonitorResult(result));
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE,
					String.format("Database Error, skipping file: '%s'",
							path.toString()), ex);
			result.addErrorEvent(song.getFileLocation(), ex);
			updateValue(new FileMonitorResult(result));
		}
	}

	/**
	 * Returns true when an entry with the same checksum points at a file that no longer exists and
	 * matches the song closely enough to take its new location.
	 */
	private boolean detectMovedFile(Path path, Song song) throws SQLException {
		if (LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.log(Level.FINEST, String.format(
					"Checking if file has moved: '%s'", path.toString()));
		}

		/* Find all songs with matching checksum */
		List<Song> songList = SongDatabase.findByChecksum(song
				.getFileChecksum());

		/* Filter out songs pointing to existing files */
		for (Iterator<Song> it = songList.iterator(); it.hasNext();) {
			// Entries whose file still exists are dropped, so a copy of the song kept elsewhere
			// counts as a duplicate and the new file gets its own entry.
			Song duplicateSong = it.next();
			if (Files.exists(duplicateSong.getFileLocation())) {
				it.remove();
			} else {
				if (LOGGER.isLoggable(Level.INFO)) {
					LOGGER.log(
							Level.INFO,
							String.format(
									"'%s' is missing!", duplicateSong
											.getFileLocation().toString()));
				}
			}
		}

		/* If we have candidates = File has moved */
		if (!songList.isEmpty()) {
			/*
			 * A song with an identical checksum could simply be a duplicate.
			 * Step through the candidate songs and select the song with the most
			 * fields matching the current song.
			 */
			Song detectedSong = findIdenticalSong(song, songList);
			// Null means every candidate differed in playtime or codec, and the file is then
			// inserted as new.
			if (detectedSong != null) {
				Path oldPath = detectedSong.getFileLocation();
				if (LOGGER.isLoggable(Level.INFO)) {
					LOGGER.log(Level.INFO, String.format(
							"'%s' has moved to '%s'", oldPath.toString(),
							path.toString()));
				}

				detectedSong.setFileLocation(song.getFileLocation());
				detectedSong.setMissing(false);

				// Update is keyed by the old path, since that is where the entry is stored;
				// missing is cleared because the file exists again.
				SongDatabase.update(detectedSong, oldPath);
				result.addRenamedEvent(oldPath, path);
				updateValue(new FileMonitorResult(result));

				/*
				 * Make sure to update filename in any playlist that is using it
				 */
				updatePlaylists(oldPath, path);
				return true;
			}
		}

		return false;
	}

	/**
	 * Replace oldPath with newPath for any playlist that is using it.
	 * 
	 * @param oldPath
	 *            Old location of file.
	 * @param newPath
	 *            New location of file.
	 */
	private void updatePlaylists(Path oldPath, Path newPath) {
		// Tracks are stored as strings and compared as exact Path values, so a track written in
		// another form of the same path is not changed. The new path is set into the list that
		// getTracks returns; nothing here saves the playlist.
		for (Playlist playlist : playlists) {
			for (int i = 0; i < playlist.getTracks().size(); i++) {
				Path trackPath = Paths.get(playlist.getTracks().get(i));
				if (oldPath.equals(trackPath)) {
					if (LOGGER.isLoggable(Level.INFO)) {
						LOGGER.log(Level.INFO, String.format(
								"Playlist (%s) Track '%s' has moved to '%s'",
								playlist.getName(), trackPath.toString(),
								newPath.toString()));
					}
					playlist.getTracks().set(i, newPath.toString());
				}
			}
		}
	}

	private static Song findIdenticalSong(Song song, List<Song> candidates) {
		// Scores each candidate: -1 when playtime or codec differ, otherwise one point each for
		// equal name (ignoring case), size, title, album, artist and year, up to 6. Title, album
		// and artist score only when the new song's value is not null.
		int[] matches = new int[candidates.size()];
		for (int i = 0; i < candidates.size(); i++) {
			Song candidate = candidates.get(i);

			int score = 0;
			
			/* The following fields cannot be different between identical songs */
			if (song.getPlaytime() != candidate.getPlaytime()) {
				score = -1;
			} else if (!song.getCodec().equals(candidate.getCodec())) {
				score = -1;
			} else {
				/* Matching filenames are a strong indicator of an identical file */
				if (song.getName().equalsIgnoreCase(candidate.getName())) {
					score += 1;
				}
				
				/* Check remaining fields */
				if (song.getSize() ==  candidate.getSize()) {
					score += 1;
				}
				if (song.getTitle() != null && song.getTitle().equalsIgnoreCase(candidate.getTitle())) {
					score += 1;
				}
				if (song.getAlbum() != null && song.getAlbum().equalsIgnoreCase(candidate.getAlbum())) {
					score += 1;
				}
				if (song.getArtist() != null && song.getArtist().equalsIgnoreCase(candidate.getArtist())) {
					score += 1;
				}
				if (song.getYear() == candidate.getYear()) {
					score += 1;
				}
			}

			matches[i] = score;
		}
		
		/* 
		 * Now that every candidate song has a score, pick the one with the highest one.
		 * Identical songs will have a high a match length, duplicates will typically have a lower match length.
		 */
		int highestScore = -1;
		int highestIndex = -1;
		for (int i = 0; i < matches.length; i++) {
			// Strict comparison against a start of -1 means candidates scored -1 are never picked,
			// and on a tie the earliest one wins. Example: scores [-1, 3, 3] pick index 1; [-1,
			// -1] leave the index at -1, so the method returns null.
			if (matches[i] > highestScore) {
				highestScore = matches[i];
				highestIndex = i;
			}
		}
		
		if (highestIndex > -1) {
			return candidates.get(highestIndex);
		}
		
		return null;
	}
}
