/*
 * Keeps a disk cache of 200×200 JPEG thumbnails of embedded song artwork and loads them as JavaFX
 * images. readArtwork looks up a thumbnail by the song's artwork ID in the cache directory given
 * by BriroLiaProperties. On a miss it reads the artwork tag from the song's file and has
 * createThumb decode, scale and write it, then loads the written file.
 */
package brirolia.io;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.image.Image;

import javax.imageio.ImageIO;

import ntag.io.TagFileReader;
import ntag.model.ArtworkTag;

import brirolia.model.Song;

import toolbox.io.ImageUtil;

public final class ArtworkUtil {
	public static final Logger LOGGER = Logger.getLogger(ArtworkUtil.class.getName());

	public static void createThumb(ArtworkTag artwork, final boolean override) throws IOException {
		// Missing or empty image data is a silent no-op, so no thumbnail file is produced and a
		// later lookup still misses.
		if(artwork == null || artwork.getImageData() == null || artwork.getImageData().length == 0) return;
		BriroLiaProperties properties = new BriroLiaProperties();
		Path cacheDir = properties.getArtworkCacheDir();
		// createDirectory makes only the last path element, so this relies on the working
		// directory already existing.
		if(Files.exists(cacheDir) == false) Files.createDirectory(cacheDir);
		final Path thumbPath = Paths.get(cacheDir.toString(), artwork.getImageHash() + ".jpg");
		// An existing thumbnail is kept unless override is set; readArtwork always passes true
		// because it only calls this after finding no file.
		if(Files.exists(thumbPath) && override == false) return;

		
		ByteArrayInputStream bais = new ByteArrayInputStream(artwork.getImageData());
		BufferedImage img = ImageIO.read(bais);
		// The decoded image is scaled with 200, 200 and then written as JPEG at quality 0.8,
		// replacing any older file of the same name.
		BufferedImage bi = ImageUtil.scale(img, 200, 200);
		try(OutputStream os = Files.newOutputStream(thumbPath, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)){
			ImageUtil.write(bi, os, ImageUtil.ImageType.JPG, 0.8f);
		};
	}
	
	public static Image readArtwork(Song s) {
		BriroLiaProperties properties = new BriroLiaProperties();
		String id = s.getArtworkID();
		// A song without an artwork ID has no cache key, so no thumbnail is looked up or built.
		if(id == null || id.length() == 0) return null;
		// first check if the thumb already exists
		final Path thumbPath = properties.getArtworkCacheDir().resolve(id + ".jpg");
		if(Files.exists(thumbPath) == false) {
			// the thumb not exists: read the artwork from the file and create the thumb
			try {
				ArtworkTag artwork = new TagFileReader().readArtwork(s.getFileLocation());
				// Any failure here, whether reading the tag, decoding or writing, is caught below
				// and logged, and the method returns null instead of throwing.
				createThumb(artwork, true);
			} catch (Exception e) {
				final String msg = String.format("%s: on creating artwork thumb for file '%s'", e.getClass().getSimpleName(), thumbPath.toString());
				LOGGER.log(Level.SEVERE, msg, e);
				return null;
			}
		}
		// thumb exists
		try (InputStream in = Files.newInputStream(thumbPath)) {
			return new Image(in);
		} catch (IOException e) {
			final String msg = String.format("%s: on reading artwork thumb '%s'", e.getClass().getSimpleName(), thumbPath.toString());
			LOGGER.log(Level.SEVERE, msg, e);
		}
		// Null means no artwork could be shown, both for a missing ID and for any read or build
		// failure.
		return null;
	}
}
