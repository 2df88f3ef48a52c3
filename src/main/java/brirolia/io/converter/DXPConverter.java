/*
 * Writes songs as a CDBurnerXP data compilation in UTF-8: an XML header, one compilation element
 * named after the output file, then one file element per song in list order.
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
 * CDBurnerXP data compilation: an XML layout whose compilation lists each file by name and path.
 */
public class DXPConverter implements PlaylistConverter {

	@Override
	public ExtensionFilter getExtensionFilter() {
		return new ExtensionFilter("CDBurnerXP Data Compilation", ".dxp", "*.dxp");
	}

	@Override
	public void write(List<Song> songs, Path file, boolean relative) throws IOException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<layout type=\"Data\">\n");
		// The compilation takes the output file's name without its extension, so Party.dxp gives
		// Party. Names and paths are escaped because they sit inside double-quoted attributes.
		sb.append(String.format("\t<compilation name=\"%s\">\n", PlaylistConverter.escapeXml(getName(file))));
		for (Song song : songs) {
			sb.append(String.format("\t\t<file name=\"%s\" path=\"%s\" />\n",
					PlaylistConverter.escapeXml(song.getName()), PlaylistConverter.escapeXml(getLocation(song, relative))));
		}
		sb.append("\t</compilation>\n</layout>\n");
		Files.write(file, sb.toString().getBytes(StandardCharsets.UTF_8));
	}
}
