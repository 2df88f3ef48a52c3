/*
 * Puts the given songs on the system clipboard in two formats, as a list of files and as text with
 * one path per line, so a target that accepts either format can paste them. The list is held by
 * reference, so its contents at the moment of handling are what gets copied.
 */
package brirolia.actions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;

import brirolia.model.Song;

public class CopySongsAction implements EventHandler<ActionEvent> {

    private List<Song> songs;

    public CopySongsAction(List<Song> songs) {
        this.songs = songs;
    }

    @Override
    public void handle(ActionEvent event) {

        if (songs.isEmpty()) {
            new Alert(Alert.AlertType.ERROR, "The Selection is empty", ButtonType.OK)
                .showAndWait();
            return;
        }

        Clipboard clipboard = Clipboard.getSystemClipboard();
        ClipboardContent content = new ClipboardContent();

        // 1000 is only the starting capacity; the builder grows for longer path lists.
        StringBuilder stringBuilder = new StringBuilder(1000);
        List<File> files = new ArrayList<>();
        for (Song song : songs) {
            // Every path is followed by a newline, so the text ends with one after the last entry.
            stringBuilder.append(song.getFileLocation()).append('\n');
            files.add(song.getFileLocation().toFile());
        }
        content.putFiles(files);
        content.putString(stringBuilder.toString());
        clipboard.setContent(content);
    }

}
