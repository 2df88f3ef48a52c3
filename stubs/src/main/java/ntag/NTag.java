package ntag;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.stage.Window;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import ntag.io.TagFileReader;
import ntag.model.TagFile;

/**
 * Stand-in for the outside library ntag: a plain stand-in for the tagging program's editor. It
 * shows title, artist and album of each file for editing and writes the changed values back.
 */
public final class NTag {
	private static final FieldKey[] KEYS = { FieldKey.TITLE, FieldKey.ARTIST, FieldKey.ALBUM };

	private NTag() {
	}

	/**
	 * Shows the modal editor for the files. OK writes the changed values and returns the changed
	 * files read again; Cancel returns an empty list. Nothing is renamed, so the origin path of a
	 * returned TagFile equals its path.
	 */
	public static List<TagFile> showAndWait(String title, Window owner, List<Path> paths) throws Exception {
		TagFileReader reader = new TagFileReader();
		GridPane grid = new GridPane();
		grid.setHgap(8);
		grid.setVgap(4);
		grid.addRow(0, new Label("File"), new Label("Title"), new Label("Artist"), new Label("Album"));
		List<String[]> oldValues = new ArrayList<>();
		List<TextField[]> fields = new ArrayList<>();
		for (int i = 0; i < paths.size(); i++) {
			TagFile tf = reader.createTagFile(paths.get(i));
			String[] values = { tf.getTitle(), tf.getArtist(), tf.getAlbum() };
			TextField[] row = new TextField[KEYS.length];
			for (int k = 0; k < KEYS.length; k++) {
				row[k] = new TextField(values[k] == null ? "" : values[k]);
			}
			grid.addRow(i + 1, new Label(paths.get(i).getFileName().toString()), row[0], row[1], row[2]);
			oldValues.add(values);
			fields.add(row);
		}

		Dialog<ButtonType> dialog = new Dialog<>();
		dialog.setTitle(title);
		dialog.initOwner(owner);
		dialog.setResizable(true);
		dialog.getDialogPane().setContent(new ScrollPane(grid));
		dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
		Optional<ButtonType> answer = dialog.showAndWait();

		List<TagFile> changed = new ArrayList<>();
		if (answer.orElse(ButtonType.CANCEL) != ButtonType.OK) {
			return changed;
		}
		for (int i = 0; i < paths.size(); i++) {
			AudioFile audioFile = null;
			for (int k = 0; k < KEYS.length; k++) {
				String value = fields.get(i)[k].getText();
				if (Objects.equals(value, oldValues.get(i)[k] == null ? "" : oldValues.get(i)[k])) {
					continue;
				}
				if (audioFile == null) {
					audioFile = AudioFileIO.read(paths.get(i).toFile());
				}
				Tag tag = audioFile.getTagOrCreateAndSetDefault();
				if (value.isEmpty()) {
					tag.deleteField(KEYS[k]);
				} else {
					tag.setField(KEYS[k], value);
				}
			}
			if (audioFile != null) {
				audioFile.commit();
				changed.add(reader.createTagFile(paths.get(i)));
			}
		}
		return changed;
	}
}
