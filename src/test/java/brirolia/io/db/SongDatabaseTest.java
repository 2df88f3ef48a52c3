/*
 * Checks the song database against three generated MP3 files imported once for the whole class: a
 * and b in the folder album, only a with artwork, and c in album2. Tests read entries back by
 * path, update and reread fields, and run reports through findByReport. The reports are built from
 * text, number, date and flag rules, nested match sets, ordering and limits. The report() helper
 * always adds a FILE_LOCATION StartsWith rule for the temp folder, so only these three files can
 * match whatever else the database holds.
 */
package brirolia.io.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.DatatypeConverter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ntag.io.TagFileReader;
import ntag.model.AudioFormat;

import brirolia.TestFiles;
import brirolia.io.BriroLiaProperties;
import brirolia.model.Album;
import brirolia.model.Playlist;
import brirolia.model.Song;
import brirolia.model.report.ChronoRule;
import brirolia.model.report.ChronoUnit;
import brirolia.model.report.Direction;
import brirolia.model.report.EqualityRule;
import brirolia.model.report.Limit;
import brirolia.model.report.LimitUnit;
import brirolia.model.report.MatchSet;
import brirolia.model.report.MatchType;
import brirolia.model.report.NumberRule;
import brirolia.model.report.Report;
import brirolia.model.report.ReportField;
import brirolia.model.report.Rule;
import brirolia.model.report.RuleType;
import brirolia.model.report.TextRule;
import brirolia.task.ImportSongsTask;

class SongDatabaseTest {

	@TempDir
	static Path dir;

	static Path a, b, c;

	@BeforeAll
	static void importSongs() throws Exception {
		TestFiles.fx();
		TestFiles.database();
		a = TestFiles.mp3(dir.resolve("album"), "a.mp3", "Alpha", "Abba", "Gold", 0xFF0000);
		b = TestFiles.mp3(dir.resolve("album"), "b.mp3", "Beta", "Beatles", "Help", null);
		c = TestFiles.mp3(dir.resolve("album2"), "c.mp3", "Gamma", "Cream", "Fresh", null);
		// The import must yield three songs before any test runs.
		assertEquals(3, new ImportSongsTask(List.of(a, b, c)).executeTask().size());
	}

	@Test
	void importStoresTagsChecksumAndArtworkThumb() throws Exception {
		Song song = SongDatabase.readByPath(a);
		assertEquals("Alpha", song.getTitle());
		assertEquals("Abba", song.getArtist());
		assertEquals("Gold", song.getAlbum());
		// Each generated file plays for 2 seconds, which the limit test also relies on.
		assertEquals(2, song.getPlaytime());
		assertEquals(AudioFormat.MP3, song.getAudioFormat());
		assertEquals(".mp3", song.getExtension());
		assertNotNull(song.getFileChecksum());
		assertNotNull(song.getAdded());
		byte[] png = new TagFileReader().readArtwork(a).getImageData();
		// The artwork ID is the uppercase hex MD5 of the embedded image bytes, and the cached
		// thumbnail is named by that hash plus .jpg.
		String hash = DatatypeConverter.printHexBinary(MessageDigest.getInstance("MD5").digest(png));
		assertEquals(hash, song.getArtworkID());
		assertTrue(Files.exists(new BriroLiaProperties().getArtworkCacheDir().resolve(hash + ".jpg")));
		assertEquals(null, SongDatabase.readByPath(b).getArtworkID());

		// a second import finds the stored entry instead of adding another
		List<Song> again = new ImportSongsTask(List.of(a)).executeTask();
		// Equal added values show that the second import returned the existing entry.
		assertEquals(song.getAdded(), again.get(0).getAdded());
	}

	@Test
	void genresReadBackAsWritten() throws Exception {
		Song song = SongDatabase.readByPath(b);
		// A comma and a backslash inside genre values check that the stored list is split on
		// neither character.
		song.setGenres(new ArrayList<>(List.of("Rock, Pop", "Jazz\\Blues")));
		song.setDate(LocalDate.of(2001, 2, 3));
		SongDatabase.update(song, b);
		Song read = SongDatabase.readByPath(b);
		assertEquals(List.of("Rock, Pop", "Jazz\\Blues"), read.getGenres());
		assertEquals(LocalDate.of(2001, 2, 3), read.getDate());
	}

	@Test
	void reportSelectsByTextNumberDateAndFlagRules() throws Exception {
		// "ab" finds Abba, which only matches if case is ignored; the next two lines likewise use
		// "TA" and "CR" in upper case.
		assertEquals(List.of("Alpha"), titles(report(text(ReportField.ARTIST, RuleType.Contains, "ab"))));
		assertEquals(List.of("Beta"), titles(report(text(ReportField.TITLE, RuleType.EndsWith, "TA"))));
		assertEquals(List.of("Gamma"), titles(report(text(ReportField.ARTIST, RuleType.StartsWith, "CR"))));
		// a text never set, as in XML without it, is read as empty
		TextRule unset = new TextRule();
		unset.setField(ReportField.TITLE);
		unset.setRuleType(RuleType.Contains);
		// Contains with text that was never set matches every row, so all three come back.
		assertEquals(3, SongDatabase.findByReport(report(unset)).size());

		NumberRule bitrate = new NumberRule();
		bitrate.setField(ReportField.BITRATE);
		bitrate.setRuleType(RuleType.IsGreater);
		// Together, the two counts show that every file's bitrate is above 31 and none is above
		// 32.
		bitrate.setFromValue(31);
		assertEquals(3, SongDatabase.findByReport(report(bitrate)).size());
		bitrate.setFromValue(32);
		assertEquals(0, SongDatabase.findByReport(report(bitrate)).size());

		EqualityRule artwork = new EqualityRule();
		artwork.setField(ReportField.ARTWORK_PRESENT);
		artwork.setRuleType(RuleType.Is);
		artwork.setBool(true);
		// Only Alpha has artwork, and IsNot inverts the result to the other two.
		assertEquals(List.of("Alpha"), titles(report(artwork)));
		artwork.setRuleType(RuleType.IsNot);
		assertEquals(List.of("Beta", "Gamma"), titles(report(artwork)));

		ChronoRule added = new ChronoRule();
		added.setField(ReportField.ADDED);
		added.setRuleType(RuleType.IsInTheLast);
		added.setUnit(ChronoUnit.Days);
		added.setPeriod(1);
		// Songs imported in this run fall within the last one day, while Is with yesterday's date
		// finds none of them.
		assertEquals(3, SongDatabase.findByReport(report(added)).size());
		added.setRuleType(RuleType.Is);
		added.setStartDate(LocalDate.now().minusDays(1));
		assertEquals(0, SongDatabase.findByReport(report(added)).size());

		// fields whose column has another name: album artist and format
		Song gamma = SongDatabase.readByPath(c);
		gamma.setAlbumArtist("Various");
		gamma.setAudioFormat(AudioFormat.FLAC);
		SongDatabase.update(gamma, c);
		// The lower-case "vari" matches "Various", which was set on Gamma just above.
		assertEquals(List.of("Gamma"), titles(report(text(ReportField.ALBUMARTIST, RuleType.Contains, "vari"))));

		EqualityRule format = new EqualityRule();
		format.setField(ReportField.AUDIOFORMAT);
		format.setRuleType(RuleType.Is);
		format.setAudioFormat(AudioFormat.MP3);
		// After Gamma became FLAC, Is MP3 keeps only the other two.
		assertEquals(List.of("Alpha", "Beta"), titles(report(format)));
		format.setRuleType(RuleType.IsNot);
		assertEquals(List.of("Gamma"), titles(report(format)));

		// ties go by artist: Abba, Beatles, Cream
		Report report = report();
		report.setOrderBy(ReportField.AUDIOFORMAT);
		// Gamma comes first by format, ahead of the MP3 pair, which then falls back to artist
		// order.
		assertEquals(List.of("Gamma", "Alpha", "Beta"), titles(report));
		report.setOrderBy(ReportField.ARTWORK_PRESENT);
		// Songs without artwork come first, Beta then Gamma by artist, and Alpha with artwork
		// comes last.
		assertEquals(List.of("Beta", "Gamma", "Alpha"), titles(report));
		// songs without an album artist come first
		report.setOrderBy(ReportField.ALBUMARTIST);
		assertEquals(List.of("Alpha", "Beta", "Gamma"), titles(report));
	}

	@Test
	void nestedSetsKeepTheirOwnConnectors() throws Exception {
		// (artist contains abba or artist contains zzz) and (title contains gamma or title
		// contains yyy): no song matches both halves
		MatchSet all = new MatchSet();
		// The outer set requires all of its nested sets, while each inner set built by any() needs
		// only one of its rules.
		all.setMatchType(MatchType.All);
		all.getConditions().add(any(text(ReportField.ARTIST, RuleType.Contains, "abba"), text(ReportField.ARTIST, RuleType.Contains, "zzz")));
		all.getConditions().add(any(text(ReportField.TITLE, RuleType.Contains, "gamma"), text(ReportField.TITLE, RuleType.Contains, "yyy")));
		Report report = report();
		report.getConditions().add(all);
		// report() already holds the folder set, and each set added here is joined to it as a
		// whole, so the folder rule stays in force.
		assertEquals(List.of(), titles(report));

		// a set's rules and its nested set are joined too: title alpha or (artist cream)
		MatchSet mixed = any(text(ReportField.TITLE, RuleType.Contains, "alpha"));
		mixed.getConditions().add(any(text(ReportField.ARTIST, RuleType.Contains, "cream")));
		report = report();
		report.getConditions().add(mixed);
		assertEquals(List.of("Alpha", "Gamma"), titles(report));

		// the top-level sets are joined as wholes: (alpha or beta) and (artist beatles)
		report = report();
		report.getConditions().add(any(text(ReportField.TITLE, RuleType.Contains, "alpha"), text(ReportField.TITLE, RuleType.Contains, "beta")));
		report.getConditions().add(any(text(ReportField.ARTIST, RuleType.Contains, "beatles")));
		assertEquals(List.of("Beta"), titles(report));

		// a set without rules matches every song
		report = report();
		report.getConditions().add(new MatchSet());
		assertEquals(List.of("Alpha", "Beta", "Gamma"), titles(report));
	}

	@Test
	void orderAndLimitShapeTheList() throws Exception {
		Report report = report();
		// Descending by title gives Gamma, Beta, Alpha, and the two-item limit keeps the first
		// two.
		report.setOrderBy(ReportField.TITLE);
		report.setDirection(Direction.Desc);
		report.setLimit(new Limit(LimitUnit.Items, 2));
		assertEquals(List.of("Gamma", "Beta"), titles(report));

		// each song plays 2 seconds: a one minute limit takes them all
		report.setLimit(new Limit(LimitUnit.Minutes, 1));
		assertEquals(3, SongDatabase.findByReport(report).size());
	}

	@Test
	void playlistListsItsSongsAndNamesMissingTracks() throws Exception {
		Playlist playlist = new Playlist("Mix");
		// The tracks go in the order b, a path never imported, a; the songs come back in playlist
		// order, and the unknown path lands in missing.
		playlist.getTracks().addAll(List.of(b.toString(), dir.resolve("gone.mp3").toString(), a.toString()));
		List<String> missing = new ArrayList<>();
		List<Song> songs = SongDatabase.findByPlaylist(playlist, missing);
		assertEquals(List.of("Beta", "Alpha"), songs.stream().map(Song::getTitle).collect(Collectors.toList()));
		assertEquals(List.of(dir.resolve("gone.mp3").toString()), missing);
	}

	@Test
	void albumHoldsTheSongsOfOneFolder() throws Exception {
		// The folder album holds a and b, while c sits in album2; paths are sorted because the
		// album's track order is not asserted, and the title is the folder name.
		Album album = SongDatabase.readAlbum(SongDatabase.readByPath(a).getDirectory());
		assertEquals(List.of(a, b), album.getTracks().stream().map(Song::getFileLocation).sorted().collect(Collectors.toList()));
		assertEquals("album", album.getTitle());
	}

	/**
	 * A report over this test's folder only, ordered by title, with the given rules.
	 */
	static Report report(Rule... rules) {
		// Ordering by title lets the tests compare result lists in a fixed order.
		Report report = new Report();
		report.setOrderBy(ReportField.TITLE);
		MatchSet set = new MatchSet();
		// The folder rule comes first and the given rules share its set; the tests expect a song
		// to meet both.
		set.getRules().add(text(ReportField.FILE_LOCATION, RuleType.StartsWith, dir.toString()));
		set.getRules().addAll(List.of(rules));
		report.getConditions().add(set);
		return report;
	}

	static MatchSet any(Rule... rules) {
		MatchSet set = new MatchSet();
		// MatchType.Any makes the rules alternatives, and nested sets later added to
		// getConditions() are joined the same way.
		set.setMatchType(MatchType.Any);
		set.getRules().addAll(List.of(rules));
		return set;
	}

	static TextRule text(ReportField field, RuleType type, String text) {
		TextRule rule = new TextRule();
		rule.setField(field);
		rule.setRuleType(type);
		rule.setText(text);
		return rule;
	}

	static List<String> titles(Report report) throws Exception {
		// Returns the titles in the order the report produces.
		return SongDatabase.findByReport(report).stream().map(Song::getTitle).collect(Collectors.toList());
	}
}
