/*
 * Reloads the songs selected in a song table through a ReloadSongsTask and puts the reloaded songs
 * back into the table's list. Small selections run directly on the calling thread, and larger ones
 * run on a new thread behind a progress dialog. A failed task, or one that reports errors, leaves
 * the list untouched and shows a dialog.
 */
package brirolia.actions;

import java.util.ArrayList;
import java.util.List;

import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

import brirolia.fx.scene.control.SongTableView;
import brirolia.model.Song;
import brirolia.task.ReloadSongsTask;

import toolbox.fx.FxUtil;
import toolbox.fx.dialog.ProgressDialog;

public class ReloadSongsAction implements EventHandler<ActionEvent> {

    private SongTableView songTableView;

    public ReloadSongsAction(final SongTableView songTableView) {
        this.songTableView = songTableView;
    }

    @Override
    public void handle(final ActionEvent evt) {
        final List<Song> songs = new ArrayList<>(songTableView.getSelectedSongs());
        if (songs.isEmpty()) {
            new Alert(Alert.AlertType.ERROR, "The Selection is empty", ButtonType.OK).showAndWait();
            return;
        }

        final ReloadSongsTask task = new ReloadSongsTask(songs);

        // Up to five songs are reloaded synchronously without a dialog; six or more use the
        // background thread.
        if (songs.size() < 6) {
            try {
                task.executeTask();
            } catch (Exception ex) {
                FxUtil.showException("Reload Failed", task.getException());
                // Returning here skips the state checks and the table update below.
                return;
            }
        } else {
            final ProgressDialog dialog = new ProgressDialog<>(task);
            new Thread(task).start();
            dialog.showAndWait();
        }

        if (task.getState() == Worker.State.FAILED) {
            FxUtil.showException("Reload Failed", task.getException());
        } else if (task.hasErrors()) {
            FxUtil.showErrors("Reload with Errors", task.getErrors());
        } else {
            //update Songs in TableView
            final List<Integer> songIndices = new ArrayList<>(songTableView.getSelectionModel().getSelectedIndices());
            for (int i = 0; i < songTableView.getViewModel().getSongs().size(); i++) {
                for (final Song modifiedSong : songs) {
                    // Each list position whose song equals a reloaded song is overwritten with
                    // that song object. For a list of 100 songs and 3 reloaded ones, this makes
                    // 300 equality checks.
                    if (songTableView.getViewModel().getSongs().get(i).equals(modifiedSong)) {
                        songTableView.getViewModel().getSongs().set(i, modifiedSong);
                    }
                }
            }

            songTableView.getSelectionModel().clearSelection();
            for (final Integer index : songIndices) {
                songTableView.getSelectionModel().select(index);
            }
        }
    }

}
