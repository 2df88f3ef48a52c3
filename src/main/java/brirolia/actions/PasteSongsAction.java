/*
 * Imports the files currently on the system clipboard as songs, appends them to the view model's
 * song list and refreshes its playlist model. Import errors are shown in an exception dialog.
 */
package brirolia.actions;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.input.Clipboard;

import brirolia.fx.scene.BriroLiaViewModel;
import brirolia.io.SongImportUtil;
import brirolia.model.Song;

import toolbox.fx.FxUtil;

public class PasteSongsAction implements EventHandler<ActionEvent> {

    private BriroLiaViewModel viewModel;

    public PasteSongsAction(final BriroLiaViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void handle(final ActionEvent evt) {
        final Clipboard clipboard = Clipboard.getSystemClipboard();
        final List<File> files = clipboard.getFiles();
        // A clipboard without files gives no list, and there is nothing to paste.
        if (files == null) {
            return;
        }

        final List<Path> filePaths = new ArrayList<>();
        for (final File file : files) {
            filePaths.add(file.toPath());
        }

        try {
            // The whole path list is converted before anything is added, so if the import throws,
            // the song list stays unchanged.
            final List<Song> songs = SongImportUtil.fromPath(filePaths);
            viewModel.getSongs().addAll(songs);

            // This runs after the append so that the playlist model reflects the new songs.
            viewModel.updatePlaylistModel();
        } catch (Exception e) {
            FxUtil.showException(e.getMessage(), e);
        }
    }

}
