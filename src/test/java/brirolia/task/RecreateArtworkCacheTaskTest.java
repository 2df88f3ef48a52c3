/*
 * Imports one song so that its thumbnail is cached, then checks that recreating the artwork cache
 * writes that thumbnail again and removes an extra file placed in the cache.
 */
package brirolia.task;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import brirolia.TestFiles;
import brirolia.io.BriroLiaProperties;
import brirolia.model.Song;

class RecreateArtworkCacheTaskTest {

	@TempDir
	Path dir;

	@Test
	void cacheIsClearedAndEveryThumbMadeAgain() throws Exception {
		TestFiles.fx();
		TestFiles.database();
		Song song = new ImportSongsTask(List.of(TestFiles.mp3(dir, "a.mp3", "A", "B", "C", 0x0000FF))).executeTask().get(0);
		Path cache = new BriroLiaProperties().getArtworkCacheDir();
		Path thumb = cache.resolve(song.getArtworkID() + ".jpg");
		Path stale = Files.write(cache.resolve("stale.jpg"), new byte[] { 1 });
		// The import made this thumbnail, so deleting it first means the size check below only
		// passes if the task wrote it anew.
		Files.delete(thumb);

		RecreateArtworkCacheTask task = new RecreateArtworkCacheTask();
		task.run();
		task.get();
		assertTrue(Files.size(thumb) > 0);
		assertFalse(Files.exists(stale));
	}
}
