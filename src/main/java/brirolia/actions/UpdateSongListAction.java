/*
 * Loads the songs shown in a table from the database according to the kind of navigation entry the
 * action was built with. A group entry empties the list and disables the table. A report or
 * playlist entry queries the database, switches the table to the matching behavior and enables it.
 * An entry that is none of these leaves the table as it is.
 */
package brirolia.actions;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import brirolia.fx.scene.BriroLiaViewModel;
import brirolia.fx.scene.control.NavItem;
import brirolia.fx.scene.control.SongTableBehavior;
import brirolia.fx.scene.control.SongTableView;
import brirolia.io.db.SongDatabase;
import brirolia.model.Song;

import toolbox.fx.FxUtil;
import toolbox.io.Resources;

/**
 * Refreshes a {@link SongTableView} with the songs of a {@link NavItem}.
 */
public class UpdateSongListAction implements EventHandler<ActionEvent> {

    private SongTableView songTableView;
    private NavItem navItem;

    public UpdateSongListAction(final SongTableView songTableView, final NavItem navItem) {
        this.songTableView = songTableView;
        this.navItem = navItem;
    }

    @Override
    public void handle(final ActionEvent evt) {
        final BriroLiaViewModel viewModel = songTableView.getViewModel();

        // Group is checked first, so a group that also carries a report or playlist is still
        // treated as a group.
        if (navItem.isGroup()) {
            viewModel.getSongs().clear();
            songTableView.setDisable(true);

        } else if (navItem.getReport() != null) {
            try {
                final List<Song> songs = SongDatabase.findByReport(navItem.getReport());
                // If the query fails, the previous songs remain in the list, yet the behavior and
                // enabled state below are still applied.
                viewModel.getSongs().setAll(songs);
            } catch (Exception e) {
                FxUtil.showException("Cannot open report", e);
            }

            songTableView.setBehavior(SongTableBehavior.Report);
            songTableView.setDisable(false);

        } else if (navItem.getPlaylist() != null) {
            try {
                final List<String> missingTracks = new ArrayList<>();
                // The query fills missingTracks with the entries it could not resolve; they are
                // listed in one dialog after the found songs are shown.
                final List<Song> songs = SongDatabase.findByPlaylist(navItem.getPlaylist(), missingTracks);
                viewModel.getSongs().setAll(songs);

                if (!missingTracks.isEmpty()) {
                    FxUtil.showErrors(Resources.get("brirolia", "msg_missing_pl_tracks"), missingTracks);
                }
            } catch (Exception e) {
                FxUtil.showException("Cannot open report", e);
            }

            songTableView.setBehavior(SongTableBehavior.Playlist);
            songTableView.setDisable(false);
        }
    }

}
