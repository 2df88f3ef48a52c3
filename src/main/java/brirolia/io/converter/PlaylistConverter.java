package brirolia.io.converter;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import javafx.stage.FileChooser.ExtensionFilter;

import brirolia.model.Song;

/**
 * Writes songs as a playlist file of one format. The first extension of the filter is the dot and
 * three letters, which the export matches and temporary lists end with.
 */
public interface PlaylistConverter {

	ExtensionFilter getExtensionFilter();

	/**
	 * With relative set, each song is written by its file name alone, so the list points beside
	 * itself.
	 */
	void write(List<Song> songs, Path file, boolean relative) throws IOException;

	default String getLocation(Song song, boolean relative) {
		return relative ? song.getName() : song.getFileLocation().toString();
	}

	/**
	 * Artist and title, or the file name when the song has neither.
	 */
	default String getTitle(Song song) {
		if (song.getTitle() == null || song.getTitle().isEmpty()) {
			return song.getArtist() == null || song.getArtist().isEmpty() ? song.getName() : song.getArtist();
		}
		return song.getArtist() == null || song.getArtist().isEmpty() ? song.getTitle() : song.getArtist() + " - " + song.getTitle();
	}

	/**
	 * The playlist file's name without its extension.
	 */
	default String getName(Path file) {
		return file.getFileName().toString().replaceFirst("\\.[^.]*$", "");
	}

	static String escapeXml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
}
