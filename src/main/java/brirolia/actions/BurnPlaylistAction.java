/*
 * Writes the given songs to a temporary DXP playlist file and hands that file to the desktop's
 * default handler through Desktop.browse. An empty list only shows an error alert. Failures while
 * creating the directory or writing the file are shown to the user, and nothing is left scheduled
 * for deletion.
 */
package brirolia.actions;

import java.awt.Desktop;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

import brirolia.io.converter.DXPConverter;
import brirolia.io.converter.PlaylistConverter;
import brirolia.model.Song;

import toolbox.fx.FxUtil;

public class BurnPlaylistAction implements EventHandler<ActionEvent> {

    private static final Logger LOGGER = Logger.getLogger(ExportPlaylistAction.class.getName());

    private List<Song> songs;

    public BurnPlaylistAction(final List<Song> songs) {
        this.songs = songs;
    }

    @Override
    public void handle(ActionEvent event) {
        if (songs.isEmpty()) {
            new Alert(Alert.AlertType.ERROR, "The selected playlist is empty", ButtonType.OK)
                .showAndWait();
            return;
        }

        final PlaylistConverter converter = new DXPConverter();
        // All temporary lists share the directory brirolia under java.io.tmpdir, which is created
        // once and then reused.
        final Path tmpDir = Paths.get(System.getProperty("java.io.tmpdir") + File.separator + "brirolia");
        // The directory is created only when it does not exist yet; every later call reuses it.
        if (!Files.exists(tmpDir)){
            try {
                Files.createDirectory(tmpDir);
            } catch (Exception e) {
                FxUtil.showException(String.format("Can't create temp directory: %s\n%s", tmpDir.toString(), e.getMessage()), e);
                return;
            }
        }
        // The name is the current millisecond count followed by the converter's first extension
        // string, so for 12345 ms and extension X the file is named 12345X.
        final Path tmpFile = tmpDir.resolve(String.format("%d%s", System.currentTimeMillis(), converter.getExtensionFilter().getExtensions().get(0)));
        try{
            // false is the same value ExportPlaylistAction passes when it writes with absolute
            // paths.
            converter.write(songs, tmpFile, false);
            Desktop.getDesktop().browse(tmpFile.toUri());
            // Deletion at exit is only registered after browse succeeds; if write or browse
            // throws, the file is not scheduled.
            tmpFile.toFile().deleteOnExit();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getClass().getSimpleName(), e);
            FxUtil.showException(String.format("Can't export files as CDBurnerXP / Data-CD : %s\n%s", tmpFile.toString(), e.getMessage()), e);
        }
    }
}
