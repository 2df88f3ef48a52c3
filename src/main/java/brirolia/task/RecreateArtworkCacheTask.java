/*
 * Rebuilds the artwork thumbnail cache as a background JavaFX task. It first deletes each regular
 * file directly inside the cache directory. It then loads all songs from the database and writes a
 * thumbnail from the artwork read out of each song's file. A failure on one file or song is logged
 * and added to the error list without stopping the run, so callers inspect hasErrors and getErrors
 * once the task has ended. When call completes, it returns 0.
 */
package brirolia.task;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.concurrent.Task;

import ntag.io.TagFileReader;

import brirolia.io.ArtworkUtil;
import brirolia.io.BriroLiaProperties;
import brirolia.io.db.SongDatabase;
import brirolia.model.Song;

public class RecreateArtworkCacheTask extends Task<Integer> {

    public static final Logger LOGGER = Logger.getLogger(RecreateArtworkCacheTask.class.getName());
    
    /**
     * Each entry is the path, a newline, then the exception class name and message; it is appended
     * to from the task's worker thread.
     */
    private List<String> errors = new ArrayList<>();

    @Override
    protected Integer call() throws Exception {
        if(LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.log(Level.FINEST, String.format("Searching for deleted files..."));
        }
        BriroLiaProperties props = new BriroLiaProperties();
        updateMessage("Deleting old artwork thumbs...");
        Files.walkFileTree(props.getArtworkCacheDir(), new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path path, BasicFileAttributes attributes) throws IOException {
                // Directories and other non-regular entries stay in place; a file that cannot be
                // deleted is recorded and the walk goes on to the next file.
                if (attributes.isRegularFile()) {
                    try {
                        Files.delete(path);
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, String.format("%s\n%s", path.toString(), e.getClass().getName()), e);
                        errors.add(String.format("%s\n%s: %s", path.toString(), e.getClass().getName(), e.getMessage()));
                    }
                }
                return FileVisitResult.CONTINUE;
            }

            // Only the cache directory itself is walked, not its subdirectories
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attributes) throws IOException {
                // preVisitDirectory is also called for the walk's start directory, so it must
                // return CONTINUE here or no file at all would be visited.
                if (dir.equals(props.getArtworkCacheDir())) {
                    return FileVisitResult.CONTINUE;
                } else {
                    return FileVisitResult.SKIP_SUBTREE;
                }
            }
        });

        updateMessage("Reading song data...");
        TagFileReader reader = new TagFileReader();

        List<Song> songs = null;
        try {
            songs = SongDatabase.all();
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, String.format("Database Error, cannot create filelist!"), e);
            // At this point the cache has already been emptied, and this failure is only logged,
            // not added to errors, so hasErrors can still report false.
            return 0;
        }
        updateMessage("Creating artwork thumbs...");
        int i = 1;
        for (Song s : songs) {
            try {
                // An exception while reading or writing one song's artwork is recorded and the
                // loop moves on to the next song.
                ArtworkUtil.createThumb(reader.readArtwork(s.getFileLocation()), true);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, String.format("%s\n%s", s.getFileLocation().toString(), e.getClass().getName()), e);
                errors.add(String.format("%s\n%s: %s", s.getFileLocation().toString(), e.getClass().getName(), e.getMessage()));
            }
            // The counter starts at 1 and advances even for failed songs, so three songs report
            // 1/3, 2/3 and 3/3.
            updateProgress(i++, songs.size());
        }
        return 0;
    }
    
    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    public List<String> getErrors() {
        // The live list is returned, not a copy.
        return errors;
    }
}
