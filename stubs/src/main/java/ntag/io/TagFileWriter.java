package ntag.io;

import java.nio.file.Path;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;

/**
 * Stand-in for the outside library ntag: writes tag fields into audio files through jaudiotagger.
 */
public class TagFileWriter {

	public TagFileWriter() {
	}

	/**
	 * Writes the rating into the file's tag, creating the tag if the file has none.
	 */
	public void updateRating(int rating, Path file) throws Exception {
		AudioFile audioFile = AudioFileIO.read(file.toFile());
		audioFile.getTagOrCreateAndSetDefault().setField(FieldKey.RATING, String.valueOf(rating));
		audioFile.commit();
	}
}
