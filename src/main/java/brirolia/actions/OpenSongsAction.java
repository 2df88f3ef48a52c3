/*
 * Opens a fixed list of songs in the desktop's default application. An empty list shows an error
 * alert, and a single song opens its own file. Two or more songs are written as an M3U playlist
 * into the shared temp folder, and that playlist is opened. Failures are shown in an exception
 * dialog.
 */
package brirolia.actions;

import java.awt.Desktop;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

import brirolia.io.converter.M3UConverter;
import brirolia.io.converter.PlaylistConverter;
import brirolia.model.Song;

import toolbox.fx.FxUtil;

public class OpenSongsAction implements EventHandler<ActionEvent> {

    private List<Song> songs;

    public OpenSongsAction(final List<Song> songs) {
        this.songs = songs;
    }

    @Override
    public void handle(final ActionEvent evt) {
        if (songs.isEmpty()) {
            new Alert(Alert.AlertType.ERROR, "The Selection is empty", ButtonType.OK).showAndWait();
            return;
        }

        // One song needs no playlist: its file location goes straight to the desktop.
        if (songs.size() == 1) {
            try {
                Desktop.getDesktop().browse(songs.get(0).getFileLocation().toUri());
            } catch (Exception ex) {
                FxUtil.showException(ex.getMessage(), ex);
            }
            return;
        }

        final PlaylistConverter converter = new M3UConverter();
        // This is the same "brirolia" folder under the JVM temp directory that the monitor log
        // export uses, and it is created only when absent.
        final Path tempPath = Paths.get(System.getProperty("java.io.tmpdir") + File.separator + "brirolia");
        if (!Files.exists(tempPath)) {
            try {
                Files.createDirectory(tempPath);
            } catch (Exception ex) {
                FxUtil.showException(String.format("Can't create temp directory: %s\n%s", tempPath.toString(), ex.getMessage()), ex);
                return;
            }
        }
        // The file is named by the current millisecond time plus the first extension that the
        // converter's filter reports.
        final Path playlistFile = tempPath.resolve(String.format("%d%s", System.currentTimeMillis(), converter.getExtensionFilter().getExtensions().get(0)));
        try {
            converter.write(songs, playlistFile, false);
            Desktop.getDesktop().browse(playlistFile.toUri());
            // Deletion is deferred to JVM exit, so the file stays on disk for the rest of the
            // session.
            playlistFile.toFile().deleteOnExit();
        } catch (Exception e) {
            FxUtil.showException(String.format("Can't open m3u playlist file: %s\n%s", playlistFile.toString(), e.getMessage()), e);
        }
    }

}
