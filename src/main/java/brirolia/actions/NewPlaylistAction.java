/*
 * Creates a playlist from the selected songs' file paths and adds it to the navigation tree,
 * either under the selected group or under the parent of a selected playlist. It then sorts that
 * tree level. The name is derived from the songs' tags.
 */
package brirolia.actions;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TreeItem;

import brirolia.fx.scene.BriroLiaViewModel;
import brirolia.fx.scene.control.NavItem;
import brirolia.fx.scene.control.NavTreeItem;
import brirolia.model.Playlist;
import brirolia.model.Song;

public class NewPlaylistAction implements EventHandler<ActionEvent> {

    private BriroLiaViewModel viewModel;

    public NewPlaylistAction(final BriroLiaViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void handle(ActionEvent event) {

        List<Song> songs = new ArrayList<>(viewModel.getSelectedSongs());
        if (songs.isEmpty()) {
            new Alert(Alert.AlertType.ERROR, "The Selection is empty", ButtonType.OK)
                .showAndWait();
            return;
        }
        // The sets keep distinct, non-empty album and artist names; a song with neither
        // contributes to neither set.
        Set<String> albumlist = new HashSet<>();
        Set<String> artistlist = new HashSet<>();
        // create playlist from songlist
        Playlist playlist = new Playlist();
        for (Song song : songs) {
            playlist.getTracks().add(song.getFileLocation().toString());
            if (song.getAlbum() != null && song.getAlbum().length() > 0) {
                albumlist.add(song.getAlbum());
            }
            if (song.getArtist() != null && song.getArtist().length() > 0) {
                artistlist.add(song.getArtist());
            }
        }

        // generate reasonable title for new playlist
        if (albumlist.size() == 1) {
            playlist.setName(albumlist.iterator().next());
        } else if (artistlist.size() == 1) {
            playlist.setName(artistlist.iterator().next());
        } else {
            playlist.setName(LocalDateTime.now().toString());
        }

        // add playlist to treeView
        TreeItem<NavItem> treeItem = viewModel.getSelectedTreeItem();
        // With nothing selected, the playlist goes under the root item.
        if (treeItem == null) {
            treeItem = viewModel.getRootTreeItem();
        }
        // if Leaf then add to parent
        if (!treeItem.getValue().isGroup()) {
            treeItem = treeItem.getParent();
        }
        treeItem.getChildren().add(new NavTreeItem(playlist));
        // Sorting runs after the add so the new item takes its sorted place.
        viewModel.sort(treeItem);
    }
}
