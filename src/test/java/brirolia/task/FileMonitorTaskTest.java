/*
 * Runs FileMonitorTask passes over a temp folder registered as the only monitored path. It checks
 * the database and the event list after new, moved, deleted and changed files. Each test creates
 * files with mp3() and calls pass() to run one full task and take its FileMonitorResult. It then
 * looks up the entry by path and finds an event by type and path through message(). The playlists
 * list goes to every task, so a moved file's playlist entries can be checked. The last test feeds
 * events to FileMonitorViewModel and reads the text log that OpenFileMonitorLog writes, filtered
 * by event type.
 */
package brirolia.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import brirolia.TestFiles;
import brirolia.actions.OpenFileMonitorLog;
import brirolia.fx.scene.FileMonitorViewModel;
import brirolia.io.BriroLiaProperties;
import brirolia.io.db.SongDatabase;
import brirolia.model.Playlist;
import brirolia.model.Song;

class FileMonitorTaskTest {

	@TempDir
	Path tempDir;

	/** The monitored folder as a real path, the form the monitor stores. */
	Path folder;

	/**
	 * Every FileMonitorTask receives this list; the move test adds a playlist here before the pass
	 * that detects the move.
	 */
	List<Playlist> playlists = new ArrayList<>();

	@BeforeAll
	static void start() throws Exception {
		TestFiles.fx();
		TestFiles.database();
	}

	@BeforeEach
	void monitorFolder() throws Exception {
		// tempDir differs for each test, so the monitored paths are replaced with this test's
		// folder before each one.
		folder = tempDir.toRealPath();
		new BriroLiaProperties().setFileMonitorPaths(List.of(folder));
	}

	@Test
	void newFileGetsAnEntry() throws Exception {
		Path file = mp3("a.mp3", 0x00FF00);
		FileMonitorResult result = pass();
		Song song = SongDatabase.readByPath(file);
		assertEquals("Alpha", song.getTitle());
		// The artist is the folder name, as mp3() sets it.
		assertEquals(folder.getFileName().toString(), song.getArtist());
		assertNotNull(song.getFileChecksum());
		// After the pass, the artwork cache holds a file named by the entry's artwork ID plus
		// .jpg.
		assertTrue(Files.exists(new BriroLiaProperties().getArtworkCacheDir().resolve(song.getArtworkID() + ".jpg")));
		assertNotNull(message(result, FileMonitorEventType.Created, file));
	}

	@Test
	void movedFileIsMatchedByChecksum() throws Exception {
		Path old = mp3("a.mp3", null);
		pass();
		// The first pass stores the entry; the file then moves into a new sub folder while the
		// playlist still names the old path.
		Path moved = Files.move(old, Files.createDirectory(folder.resolve("sub")).resolve("a.mp3"));
		Playlist playlist = new Playlist("Mix");
		playlist.getTracks().add(old.toString());
		playlists.add(playlist);
		FileMonitorResult result = pass();
		assertNotNull(SongDatabase.readByPath(moved));
		assertNull(SongDatabase.readByPath(old));
		// The playlist's only track is rewritten to the new path.
		assertEquals(List.of(moved.toString()), playlist.getTracks());
		String message = message(result, FileMonitorEventType.Renamed, moved);
		assertTrue(message.indexOf(old.toString()) >= 0);
		// The Renamed message names the old path before the new one.
		assertTrue(message.indexOf(old.toString()) < message.indexOf(moved.toString()), message);

		// a file whose checksum only a missing entry of another play time has is a new song
		Song entry = SongDatabase.readByPath(moved);
		// After this change, the only entry with that checksum disagrees on play time, so the pass
		// is expected to report b.mp3 as created.
		entry.setPlaytime(99);
		SongDatabase.update(entry, moved);
		Path copy = Files.move(moved, folder.resolve("b.mp3"));
		result = pass();
		assertNotNull(SongDatabase.readByPath(copy));
		assertNotNull(message(result, FileMonitorEventType.Created, copy));
	}

	@Test
	void vanishedFileIsFlaggedMissing() throws Exception {
		Path file = mp3("a.mp3", null);
		pass();
		Files.delete(file);
		FileMonitorResult result = pass();
		// The entry remains, flagged missing, instead of being removed.
		assertTrue(SongDatabase.readByPath(file).isMissing());
		assertNotNull(message(result, FileMonitorEventType.Deleted, file));
	}

	@Test
	void changedFileIsReadAgain() throws Exception {
		Path file = mp3("a.mp3", null);
		pass();
		AudioFile audioFile = AudioFileIO.read(file.toFile());
		// The tag is rewritten directly through jaudiotagger, so only the monitor pass can bring
		// the new title into the database.
		audioFile.getTagOrCreateAndSetDefault().setField(FieldKey.TITLE, "New");
		audioFile.commit();
		FileMonitorResult result = pass();
		assertEquals("New", SongDatabase.readByPath(file).getTitle());
		assertNotNull(message(result, FileMonitorEventType.Updated, file));
	}

	@Test
	void logHoldsTheEventsOfOneKind() throws Exception {
		// Events are added in order, so get(0) is the created event and get(1) the deleted one.
		FileMonitorResult result = new FileMonitorResult();
		result.addCreatedEvent(folder.resolve("new.mp3"));
		result.addDeletedEvent(folder.resolve("gone.mp3"));
		FileMonitorViewModel model = new FileMonitorViewModel();
		model.setEvents(result.getEvents());
		String created = result.getEvents().get(0).getMessage();
		String deleted = result.getEvents().get(1).getMessage();

		String log = log(model, FileMonitorEventType.Created);
		assertTrue(log.contains(created), log);
		assertFalse(log.contains(deleted), log);

		// no type: every event
		log = log(model, null);
		assertTrue(log.contains(created) && log.contains(deleted), log);
	}

	/**
	 * A tagged file in the monitored folder. The folder name as artist keeps its checksum apart
	 * from files of other tests and runs.
	 */
	Path mp3(String name, Integer rgb) throws Exception {
		return TestFiles.mp3(folder, name, "Alpha", folder.getFileName().toString(), "Gold", rgb);
	}

	FileMonitorResult pass() throws Exception {
		// Each call creates a new task with the shared playlists, runs it on this thread and
		// returns what get() yields.
		FileMonitorTask task = new FileMonitorTask(playlists);
		task.run();
		return task.get();
	}

	/**
	 * The message of the first event of that type naming the path, or null.
	 */
	static String message(FileMonitorResult result, FileMonitorEventType type, Path path) {
		// findFirst takes the first match in event-list order.
		return result.getEvents().stream()
				.filter(e -> e.getEventType() == type && e.getMessage().contains(path.toString()))
				.map(FileMonitorEvent::getMessage).findFirst().orElse(null);
	}

	/**
	 * Runs the action and reads the newest log file it wrote.
	 */
	static String log(FileMonitorViewModel model, FileMonitorEventType type) throws Exception {
		// The start time is taken before the action, so logs from earlier runs, whose names are
		// older millisecond values, are skipped.
		long start = System.currentTimeMillis();
		new OpenFileMonitorLog(model, type).handle(null);
		// Logs are read from the brirolia folder under java.io.tmpdir.
		Path dir = Paths.get(System.getProperty("java.io.tmpdir"), "brirolia");
		try (Stream<Path> files = Files.list(dir)) {
			// Only names made of digits plus .txt count, and the newest is chosen by that number.
			Path newest = files.filter(f -> f.getFileName().toString().matches("\\d+\\.txt"))
					.filter(f -> millis(f) >= start)
					.max(Comparator.comparingLong(FileMonitorTaskTest::millis)).orElseThrow();
			return Files.readString(newest);
		}
	}

	/**
	 * Strips .txt from the file name and parses the rest, so 12345.txt gives 12345.
	 */
	static long millis(Path logFile) {
		return Long.parseLong(logFile.getFileName().toString().replace(".txt", ""));
	}
}
