package brirolia.actions;

import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

import brirolia.fx.scene.control.SongTableView;
import brirolia.model.Song;

/**
 * Removes the selected rows from the current song list.
 */
public class RemoveSongsAction implements EventHandler<ActionEvent> {

    private SongTableView view;

    public RemoveSongsAction(final SongTableView view) {
        this.view = view;
    }

    @Override
    public void handle(final ActionEvent evt) {
        if (view.getSelectionModel().isEmpty()) {
            new Alert(Alert.AlertType.ERROR, "The Selection is empty", ButtonType.OK).showAndWait();
            return;
        }

        // Keeps every song whose index is not selected. For example, selecting rows 1 and 3 of
        // five leaves rows 0, 2 and 4. The rows of a sorted table are turned into list positions.
        final List<Integer> selectedSongIndices = new ArrayList<>();
        for (int row : view.getSelectionModel().getSelectedIndices()) {
            selectedSongIndices.add(view.getSongIndex(row));
        }
        final List<Song> songs = new ArrayList<>();
        for (int i = 0; i < view.getViewModel().getSongs().size(); i++) {
            if (!selectedSongIndices.contains(i)) {
                songs.add(view.getViewModel().getSongs().get(i));
            }
        }

        // Replaces the list in one change, then refreshes the playlist model. The selection is
        // cleared because the old indices no longer apply.
        view.getViewModel().getSongs().setAll(songs);
        view.getViewModel().updatePlaylistModel();

        view.getSelectionModel().clearSelection();
    }

}
