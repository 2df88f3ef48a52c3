/*
 * Writes songs as an extended M3U list in UTF-8, with one #EXTINF line and one location line per
 * song.
 */
package brirolia.io.converter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.stage.FileChooser.ExtensionFilter;

import brirolia.model.Song;

/**
 * Extended M3U: a #EXTINF line with length and title before each location.
 */
public class M3UConverter implements PlaylistConverter {

	@Override
	public ExtensionFilter getExtensionFilter() {
		return new ExtensionFilter("M3U Playlist", ".m3u", "*.m3u");
	}

	@Override
	public void write(List<Song> songs, Path file, boolean relative) throws IOException {
		StringBuilder sb = new StringBuilder("#EXTM3U\n");
		for (Song song : songs) {
			// Title and location go in unescaped, so with playtime 125 and title Abba - Gold the
			// line reads #EXTINF:125,Abba - Gold.
			sb.append(String.format("#EXTINF:%d,%s\n%s\n", song.getPlaytime(), getTitle(song), getLocation(song, relative)));
		}
		Files.write(file, sb.toString().getBytes(StandardCharsets.UTF_8));
	}
}
