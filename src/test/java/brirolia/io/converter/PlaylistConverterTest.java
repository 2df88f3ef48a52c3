/*
 * Checks the four playlist converters by writing three songs in absolute and in relative form,
 * then reading the locations back with a minimal parser per format. The locations helper treats
 * WPL and DXP as XML and takes attributes of media or file elements. It treats M3U and PLS as
 * lines, keeping lines that are not comments or the value after a File entry. A second test writes
 * a relative M3U into an export folder and copies the song there with CopySongsTask. It then
 * checks that the relative entry resolves to a file of the source's size.
 */
package brirolia.io.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.NodeList;

import brirolia.TestFiles;
import brirolia.model.Song;
import brirolia.task.CopySongsTask;

class PlaylistConverterTest {

	@TempDir
	Path dir;

	@Test
	void eachFormatListsTheSongsByAbsoluteOrRelativePath() throws Exception {
		List<Song> songs = new ArrayList<>();
		// "One & Two" carries an ampersand, which the XML formats must escape to parse at all and
		// still return as written; the M3U check below expects it raw.
		for (String name : List.of("One & Two", "Three", "Four")) {
			Song song = new Song();
			song.setFileLocation(dir.resolve("music").resolve(name + ".mp3"));
			song.setTitle(name);
			song.setArtist("Band");
			song.setPlaytime(125);
			songs.add(song);
		}
		for (PlaylistConverter converter : List.of(new M3UConverter(), new PLSConverter(), new WPLConverter(), new DXPConverter())) {
			// The first extension of the filter names the output file and also picks the reader in
			// locations().
			String extension = converter.getExtensionFilter().getExtensions().get(0);
			// the export picks the converter by the file name's last four characters
			assertTrue(extension.matches("\\.[a-z0-9]{3}"), extension);
			for (boolean relative : List.of(false, true)) {
				// The boolean becomes part of the name, giving listfalse.m3u, listtrue.m3u and so
				// on; the content checks after the loop read two of these files.
				Path file = dir.resolve("list" + relative + extension);
				converter.write(songs, file, relative);
				List<String> locations = locations(file, extension);
				assertEquals(3, locations.size(), file.toString());
				for (int i = 0; i < 3; i++) {
					// Relative mode expects the song's getName() value and absolute mode the full
					// path string, in the order the songs were given.
					assertEquals(relative ? songs.get(i).getName() : songs.get(i).getFileLocation().toString(), locations.get(i));
				}
			}
		}
		String m3u = Files.readString(dir.resolve("listfalse.m3u"));
		// The #EXTINF line holds the playtime 125, then "artist - title", with the ampersand left
		// as is.
		assertTrue(m3u.startsWith("#EXTM3U\n#EXTINF:125,Band - One & Two\n"), m3u);
		String pls = Files.readString(dir.resolve("listtrue.pls"));
		// PLS numbers its entries from 1, so the second song, Three, is entry 2, and
		// NumberOfEntries gives the count.
		assertTrue(pls.contains("Title2=Band - Three\nLength2=125\n") && pls.contains("NumberOfEntries=3\n"), pls);
	}

	@Test
	void copiedFilesStandWhereTheRelativeListPoints() throws Exception {
		TestFiles.fx();
		Path source = TestFiles.mp3(dir.resolve("music"), "a.mp3", "A", "B", "C", null);
		Song song = new Song();
		song.setFileLocation(source);
		song.setSize(Files.size(source));
		Path list = dir.resolve("export").resolve("list.m3u");
		Files.createDirectories(list.getParent());
		// The list is written in relative form into the export folder, which is created first
		// because the write needs its parent to exist.
		new M3UConverter().write(List.of(song), list, true);
		CopySongsTask task = new CopySongsTask(new LinkedHashSet<>(List.of(song)), list.getParent());
		task.run();
		task.get();
		assertFalse(task.hasErrors());
		// The relative entry is resolved against the list's folder, where CopySongsTask put the
		// copy, so the size comparison fails if the written name and the copied file name differ.
		assertEquals(Files.size(source), Files.size(list.getParent().resolve(locations(list, ".m3u").get(0))));
	}

	/**
	 * Reads the locations back the way a player would.
	 */
	private static List<String> locations(Path file, String extension) throws Exception {
		List<String> result = new ArrayList<>();
		if (extension.equals(".wpl") || extension.equals(".dxp")) {
			// WPL keeps each location in the src attribute of a media element and DXP in the path
			// attribute of a file element; getElementsByTagName returns them in document order.
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile())
					.getElementsByTagName(extension.equals(".wpl") ? "media" : "file");
			for (int i = 0; i < nodes.getLength(); i++) {
				result.add(nodes.item(i).getAttributes().getNamedItem(extension.equals(".wpl") ? "src" : "path").getNodeValue());
			}
			return result;
		}
		// Line formats are read as UTF-8. M3U keeps every line not starting with #, and PLS keeps
		// the text after the first '=' of File lines, so "File2=Three.mp3" gives "Three.mp3".
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (extension.equals(".m3u") && !line.startsWith("#")) {
				result.add(line);
			} else if (extension.equals(".pls") && line.matches("File\\d+=.*")) {
				result.add(line.substring(line.indexOf('=') + 1));
			}
		}
		return result;
	}
}
