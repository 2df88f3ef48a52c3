/*
 * Deletes the selected songs after asking whether to remove them only from the app or from disk as
 * well. It removes them from the view model's song list and selection, from every playlist, from
 * the database and, for Disk, from the file system. Errors are gathered per song and shown
 * together in one dialog at the end.
 */
package brirolia.actions;

import java.io.IOException;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

import brirolia.fx.scene.BriroLiaViewModel;
import brirolia.io.db.SongDatabase;
import brirolia.model.Playlist;
import brirolia.model.Song;

import toolbox.fx.FxUtil;
import toolbox.io.Resources;

public class DeleteSongsAction implements EventHandler<ActionEvent> {

    private final static Logger LOGGER = Logger.getLogger(DeleteSongsAction.class.getName());

    private BriroLiaViewModel viewModel;

    public DeleteSongsAction(BriroLiaViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void handle(ActionEvent event) {
        if (viewModel.getSelectedSongs().isEmpty()) {
            new Alert(Alert.AlertType.ERROR, "The Selection is empty", ButtonType.OK)
                .showAndWait();
            return;
        }

        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("Confirm Delete");
        alert.setHeaderText(Resources.format("brirolia", "msg_confirm_song_delete", viewModel.getSelectedSongs().size()));
        alert.setContentText("Delete from...");

        ButtonType appButton = new ButtonType("App");
        ButtonType diskButton = new ButtonType("Disk");
        alert.getButtonTypes().setAll(appButton, diskButton, ButtonType.CANCEL);
        // Confirm dialog with cancel button
        Optional<ButtonType> result = alert.showAndWait();
        boolean deleteFromDisk = false;
        // App leaves deleteFromDisk false, Disk sets it to true, and any other result returns
        // before anything has changed.
        if (result.get() != appButton) {
            if (result.get() == diskButton) {
                deleteFromDisk = true;
            } else {
                return;
            }
        }

        // Clean output list and SongList
        Set<Song> songSet = new LinkedHashSet<>(viewModel.getSelectedSongs());
        // The songs leave the visible list before the database step, so a song whose database
        // delete fails is still gone from the view.
        viewModel.getSongs().removeAll(songSet);
        viewModel.getSelectedSongs().clear();

        // Clean from Playlist(s)
        List<Playlist> playlists = viewModel.getPlaylists();

        StringBuilder msgBuilder = new StringBuilder();
        for (final Song song : songSet) {
        // remove song from playlist(s)
            for (final Playlist playlist : playlists) {
                while(playlist.getTracks().remove(song.getFileLocation().toString())){};
            }

            // Database
            try {
                SongDatabase.delete(song.getFileLocation());
            } catch (SQLException e) {
                // Skip the file deletion if the DB entry could not be removed
                String msg = String.format("Can't delete DB Entry for file '%s'", song.getFileLocation().toString());
                msgBuilder.append(msg).append("\n").append(e.getMessage()).append("\n");
                LOGGER.log(Level.SEVERE, msg, e);
                continue;
            }

            // Disk
            if (deleteFromDisk) {
                try {
                    // This step is only reached when the database delete succeeded.
                    Files.delete(song.getFileLocation());
                } catch (IOException e) {
                    String msg = String.format("Can't delete file '%s'", song.getFileLocation().toString());
                    msgBuilder.append(msg).append("\n").append(e.getMessage()).append("\n");
                    LOGGER.log(Level.SEVERE, msg, e);
                }
            }
        }
        // All collected failures are shown in a single dialog, and only when at least one
        // occurred.
        if (msgBuilder.length() > 0) {
            FxUtil.showErrors("File delete errors", msgBuilder);
        }
    }
}
