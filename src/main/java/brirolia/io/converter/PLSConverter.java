/*
 * Writes songs as a version 2 PLS list in UTF-8, with numbered keys for each song and the entry
 * count at the end.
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
 * PLS version 2: numbered File, Title and Length entries.
 */
public class PLSConverter implements PlaylistConverter {

	@Override
	public ExtensionFilter getExtensionFilter() {
		return new ExtensionFilter("PLS Playlist", ".pls", "*.pls");
	}

	@Override
	public void write(List<Song> songs, Path file, boolean relative) throws IOException {
		StringBuilder sb = new StringBuilder("[playlist]\n");
		// Numbering starts at 1, so the second song gives File2, Title2 and Length2, and the last
		// number equals NumberOfEntries.
		int i = 1;
		for (Song song : songs) {
			sb.append(String.format("File%d=%s\nTitle%d=%s\nLength%d=%d\n", i, getLocation(song, relative), i, getTitle(song), i, song.getPlaytime()));
			i++;
		}
		// An empty list still writes the header and NumberOfEntries=0.
		sb.append(String.format("NumberOfEntries=%d\nVersion=2\n", songs.size()));
		Files.write(file, sb.toString().getBytes(StandardCharsets.UTF_8));
	}
}
