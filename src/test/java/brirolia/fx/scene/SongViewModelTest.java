/*
 * Exercises the song window and the album track rows against songs imported from generated MP3
 * files. The first test imports two tracks of one album, only the second with artwork. It then
 * changes the main view model's selection and checks the title, track list, selected song and
 * artwork image on the song view model. The second test sets a rating through the RatingControl
 * inside an AlbumTrackItem. It reads the rating back from the database and from the file's tags,
 * and compares the stored checksum with one computed afresh.
 */
package brirolia.fx.scene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ntag.fx.scene.control.rating.RatingControl;
import ntag.io.TagFileReader;

import brirolia.TestFiles;
import brirolia.fx.scene.control.AlbumTrackItem;
import brirolia.io.BriroLiaProperties;
import brirolia.io.ChecksumUtil;
import brirolia.io.db.SongDatabase;
import brirolia.model.Song;
import brirolia.task.ImportSongsTask;

class SongViewModelTest {

	@TempDir
	Path dir;

	@Test
	void songWindowFollowsTheSelectionFromASongWithoutArtworkToOneWith() throws Exception {
		TestFiles.fx();
		TestFiles.database();
		// Both files share a folder and the album "Gold"; only the second gets an artwork
		// argument, while the first passes null.
		List<Song> songs = new ImportSongsTask(List.of(
				TestFiles.mp3(dir.resolve("album"), "1.mp3", "One", "Band", "Gold", null),
				TestFiles.mp3(dir.resolve("album"), "2.mp3", "Two", "Band", "Gold", 0x00FF00))).executeTask();
		TestFiles.onFx(() -> {
			BriroLiaViewModel viewModel = new BriroLiaViewModel(new BriroLiaProperties());
			SongViewModel songViewModel = new SongViewModel();
			// The song view model is linked and made visible before the selection changes, since
			// the asserts read its state right after each setAll.
			songViewModel.init(viewModel);
			songViewModel.setVisible(true);

			viewModel.getSelectedSongs().setAll(songs.get(0));
			assertEquals("Gold", songViewModel.getTitle());
			assertEquals(List.of("One", "Two"), songViewModel.getTracks().stream().map(Song::getTitle).collect(Collectors.toList()));
			Image noArtwork = songViewModel.getArtwork();

			viewModel.getSelectedSongs().setAll(songs.get(1));
			assertEquals(songs.get(1), songViewModel.getSelectedSong());
			// assertNotSame shows the artwork image object was replaced on the new selection; 200
			// is the width the test expects of the shown artwork.
			assertNotSame(noArtwork, songViewModel.getArtwork());
			assertEquals(200, songViewModel.getArtwork().getWidth());
			return null;
		});
	}

	@Test
	void changedRatingIsWrittenToTheFileAndTheDatabase() throws Exception {
		TestFiles.fx();
		TestFiles.database();
		Song song = new ImportSongsTask(List.of(TestFiles.mp3(dir, "r.mp3", "R", "Band", "Gold", null))).executeTask().get(0);
		TestFiles.onFx(() -> {
			AlbumTrackItem item = new AlbumTrackItem(song, 1);
			// The rating control is found by type among the children of the row's first HBox, and
			// any RatingControl found there gets rating 8.
			for (Node node : ((HBox) item.getChildren().get(0)).getChildren()) {
				if (node instanceof RatingControl) {
					((RatingControl) node).setRating(8);
				}
			}
			return null;
		});
		Song stored = SongDatabase.readByPath(song.getFileLocation());
		assertEquals(8, stored.getRating());
		assertEquals(8, new TagFileReader().createTagFile(song.getFileLocation()).getRating());
		// The expected checksum is computed with ChecksumUtil from the file as it now stands,
		// using the size recorded at import; the stored checksum must equal it, so the entry has
		// to reflect the file after the rating was written.
		assertEquals(ChecksumUtil.creatChecksum(song.getFileLocation(), song.getSize(), 0, song.getSize()), stored.getFileChecksum());
	}
}
