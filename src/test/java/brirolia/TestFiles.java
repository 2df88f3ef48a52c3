package brirolia;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import javax.imageio.ImageIO;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

import brirolia.io.db.ConnectionManager;
import brirolia.io.db.DatabaseSetup;

/**
 * Test helpers: small tagged MP3 files made on the fly, the program's database and the JavaFX
 * toolkit.
 */
public final class TestFiles {

	private static boolean fxStarted = false;

	private TestFiles() {
	}

	/**
	 * Writes 80 silent MPEG-1 Layer III frames (32 kbps, 44.1 kHz, about 2 seconds) and tags them.
	 * The artwork, when rgb is not null, is a small PNG of that colour.
	 */
	public static Path mp3(Path dir, String name, String title, String artist, String album, Integer rgb) throws Exception {
		byte[] data = new byte[80 * 104];
		for (int i = 0; i < data.length; i += 104) {
			data[i] = (byte) 0xFF;
			data[i + 1] = (byte) 0xFB;
			data[i + 2] = (byte) 0x10;
			data[i + 3] = (byte) 0xC4;
		}
		Path file = Files.createDirectories(dir).resolve(name);
		Files.write(file, data);
		AudioFile audioFile = AudioFileIO.read(file.toFile());
		Tag tag = audioFile.getTagOrCreateAndSetDefault();
		tag.setField(FieldKey.TITLE, title);
		tag.setField(FieldKey.ARTIST, artist);
		tag.setField(FieldKey.ALBUM, album);
		if (rgb != null) {
			BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 40; x++) {
				for (int y = 0; y < 40; y++) {
					image.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			Artwork artwork = ArtworkFactory.getNew();
			artwork.setBinaryData(out.toByteArray());
			artwork.setMimeType("image/png");
			artwork.setPictureType(3);
			tag.setField(artwork);
		}
		audioFile.commit();
		return file;
	}

	/**
	 * Opens the program's database in the working directory, creating its tables when new.
	 */
	public static void database() throws Exception {
		ConnectionManager.startup();
		DatabaseSetup.check();
	}

	/**
	 * Starts the JavaFX toolkit once; closing the last window does not end it.
	 */
	public static synchronized void fx() throws Exception {
		if (!fxStarted) {
			CountDownLatch latch = new CountDownLatch(1);
			try {
				Platform.startup(latch::countDown);
			} catch (IllegalStateException alreadyStarted) {
				latch.countDown();
			}
			latch.await(10, TimeUnit.SECONDS);
			Platform.setImplicitExit(false);
			fxStarted = true;
		}
	}

	/**
	 * Runs the work on the JavaFX thread and waits for it.
	 */
	public static <T> T onFx(java.util.concurrent.Callable<T> work) throws Exception {
		FutureTask<T> task = new FutureTask<>(work);
		Platform.runLater(task);
		return task.get(20, TimeUnit.SECONDS);
	}
}
