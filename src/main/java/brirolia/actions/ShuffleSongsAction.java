/*
 * Clears the selected songs, then puts the view model's songs into random order by shuffling a
 * copy. It writes the new order back in one setAll call and refreshes the playlist model.
 */
package brirolia.actions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import brirolia.fx.scene.BriroLiaViewModel;
import brirolia.model.Song;

public class ShuffleSongsAction implements EventHandler<ActionEvent> {

    private BriroLiaViewModel viewModel;

    public ShuffleSongsAction(final BriroLiaViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void handle(final ActionEvent evt) {
        viewModel.getSelectedSongs().clear();

        final List<Song> songs = new ArrayList<>(viewModel.getSongs());
        Collections.shuffle(songs);

        viewModel.getSongs().setAll(songs);
        viewModel.updatePlaylistModel();
    }

}
