/*
 * Re-reads the tags of a given, non-empty list of songs as a background JavaFX task. It updates
 * each Song in place, stores a fresh checksum and the updated database row, and regenerates the
 * song's artwork thumbnail. Songs are handled in list order, and cancellation is checked before
 * each one. A failure on one song is logged and collected in the error list, and processing
 * continues. The same list instance is returned, so the updated songs are available even when some
 * of them failed.
 */
package brirolia.task;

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

public class ReloadSongsTask extends Task<List<Song>> {

    public static final Logger LOGGER = Logger.getLogger(ImportSongsTask.class.getName());
    private final List<Song> songList;

    private List<String> errors = new ArrayList<>();

    /**
     * The list is kept by reference, so the caller's Song objects are the ones modified.
     */
    public ReloadSongsTask(List<Song> songList) {
        if (songList == null || songList.isEmpty()) {
            throw new IllegalArgumentException("songList cannot be null or empty");
        }
        this.songList = songList;
    }

    @Override
    protected List<Song> call() throws Exception {
        return executeTask();
    }

    public List<Song> executeTask() throws Exception {
        // Clearing first means a repeated run reports only its own failures.
        errors.clear();
        // With auto-commit on, each statement run on this shared connection commits immediately,
        // so songs written before a cancel or a later failure stay saved.
        ConnectionManager.getConnection().setAutoCommit(true);
        updateMessage(Resources.get("brirolia", "msg_importing_files"));
        TagFileReader reader = new TagFileReader();
        for (int i = 0; i < songList.size(); i++) {
            // Cancellation is only seen between songs; after the break, earlier songs are updated
            // and later ones are left untouched.
            if (isCancelled()) {
                updateMessage("Cancelled");
                break;
            }
            Song s = songList.get(i);
            try {
                TagFile tagFile = reader.createTagFile(s.getFileLocation());
                s.update(tagFile);
                s.setFileChecksum(ChecksumUtil.creatChecksum(s.getFileLocation(), s.getSize(), 0L, s.getSize()));
                SongDatabase.update(s, s.getFileLocation());
                // The thumbnail is made after the database update, so a thumbnail failure still
                // leaves the row updated while an error is recorded.
                ArtworkUtil.createThumb(tagFile.getArtwork(), true);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, String.format("%s\n%s", s.getFileLocation().toString(), e.getClass().getName()), e);
                errors.add(String.format("%s\n%s: %s", s.getFileLocation().toString(), e.getClass().getName(), e.getMessage()));
            }
            // Progress is reported even for failed songs, so four songs report 1/4 through 4/4.
            updateProgress(i + 1, songList.size());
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
