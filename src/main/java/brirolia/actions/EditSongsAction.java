/*
 * Opens the NTag editor on the selected songs' files and applies its results. Each returned
 * TagFile is matched to a selected song by origin path. If the file's path changed, every playlist
 * entry with the old path is rewritten, and then the Song, its database row and the artwork
 * thumbnail are updated. The song list is then reloaded for the selected tree item. Per-song
 * failures are collected and shown after processing, separately from a failure of the whole
 * action.
 */
package brirolia.actions;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

import ntag.NTag;
import ntag.model.TagFile;

import brirolia.fx.scene.control.SongTableView;
import brirolia.io.ArtworkUtil;
import brirolia.io.db.ConnectionManager;
import brirolia.io.db.SongDatabase;
import brirolia.model.Playlist;
import brirolia.model.Song;

import toolbox.fx.FxUtil;
import toolbox.io.Resources;

public class EditSongsAction implements EventHandler<ActionEvent> {

    public final static Logger LOGGER = Logger.getLogger(EditSongsAction.class.getName());

    private SongTableView songTableView;

    public EditSongsAction(final SongTableView songTableView) {
        this.songTableView = songTableView;
    }

    @Override
    public void handle(ActionEvent event) {
        // The selection is copied so that later changes to it do not affect the loops below.
        final List<Song> copiedList = new ArrayList<>(songTableView.getViewModel().getSelectedSongs());
        if (copiedList.isEmpty()) {
            new Alert(Alert.AlertType.ERROR, "The Selection is empty", ButtonType.OK)
                .showAndWait();
            return;
        }

        // Copy paths for editSongs, so we can compare the list.
        final List<Path> pathList = new ArrayList<>();
        for (Song song : copiedList) {
            pathList.add(song.getFileLocation());
        }
        List<String> errorList = new ArrayList<>();

        try {
            // This blocks until the editor closes and returns the TagFiles it reports back.
            final List<TagFile> modifiedList = NTag.showAndWait(Resources.get("brirolia", "mnu_edit_song"), FxUtil.getPrimaryStage(), pathList);
            for (final TagFile tagFile : modifiedList) {
                for (final Song song : copiedList) {
                    // Songs are matched on the path they had before editing, because the TagFile's
                    // current path may differ.
                    if (song.getFileLocation().equals(tagFile.getOriginPath())) {
                        // Update playlist
                        if (!song.getFileLocation().equals(tagFile.getPath())) {
                            for (Playlist playlist : songTableView.getViewModel().getPlaylists()) {
                                // Interate over all elements in list
                                for(int i = 0; i < playlist.getTracks().size(); i++) {
                                    // if element with oldpath exists
                                    if(playlist.getTracks().get(i).equals(tagFile.getOriginPath().toString())) {
                                        // exchange old path with new path
                                        playlist.getTracks().set(i,tagFile.getPath().toString());
                                    }
                                }
                            }
                        }

                        // Update database
                        try {
                            // Auto-commit is switched on before the writes, so each update is
                            // committed on its own.
                            ConnectionManager.getConnection().setAutoCommit(true);
                            song.update(tagFile);
                            song.setModified(LocalDateTime.now());
                            // song.update runs first so the stored record carries the edited
                            // values; the origin path goes in as a separate argument.
                            SongDatabase.update(song, tagFile.getOriginPath());
                            ArtworkUtil.createThumb(tagFile.getArtwork(), true);
                        } catch (Exception e) {
                            String msg = String.format("%s\n%s", song.getFileLocation().toString(), e.getClass().getName());
                            LOGGER.log(Level.SEVERE, msg, e);
                            errorList.add(String.format("%s\n%s: %s", song.getFileLocation().toString(), e.getClass().getName(), e.getMessage()));
                        }
                    }
                }
            }
            // Update song list
            new UpdateSongListAction(songTableView, songTableView.getViewModel().getSelectedTreeItem().getValue()).handle(event);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unknown Error", e);
            FxUtil.showException(e.getClass().getSimpleName(), e);
        }
        // The per-song errors are shown even if the outer block failed.
        if (!errorList.isEmpty()) {
            FxUtil.showErrors("Updating song entries with errors", errorList);
        }
    }

}
