/*
 * Writes songs as a Windows Media Player list in UTF-8. A head holds the item count and a title,
 * then one media element per song follows inside a seq element, in list order.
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
 * Windows Media Player list: a SMIL document with one media element per song.
 */
public class WPLConverter implements PlaylistConverter {

	@Override
	public ExtensionFilter getExtensionFilter() {
		return new ExtensionFilter("Windows Media Player Playlist", ".wpl", "*.wpl");
	}

	@Override
	public void write(List<Song> songs, Path file, boolean relative) throws IOException {
		StringBuilder sb = new StringBuilder("<?wpl version=\"1.0\"?>\n<smil>\n\t<head>\n");
		sb.append(String.format("\t\t<meta name=\"ItemCount\" content=\"%d\"/>\n", songs.size()));
		// The title is the output file's name without its extension, escaped as XML text.
		sb.append(String.format("\t\t<title>%s</title>\n\t</head>\n\t<body>\n\t\t<seq>\n", PlaylistConverter.escapeXml(getName(file))));
		for (Song song : songs) {
			// Only the location is written, and escaping keeps an ampersand in a path from
			// breaking the src attribute.
			sb.append(String.format("\t\t\t<media src=\"%s\"/>\n", PlaylistConverter.escapeXml(getLocation(song, relative))));
		}
		sb.append("\t\t</seq>\n\t</body>\n</smil>\n");
		Files.write(file, sb.toString().getBytes(StandardCharsets.UTF_8));
	}
}
