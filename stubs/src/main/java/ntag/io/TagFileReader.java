package ntag.io;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.KeyNotFoundException;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.asf.AsfTag;
import org.jaudiotagger.tag.id3.AbstractID3v2Tag;
import org.jaudiotagger.tag.id3.ID3v11Tag;
import org.jaudiotagger.tag.id3.ID3v1Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.mp4.Mp4Tag;

import ntag.model.ArtworkTag;
import ntag.model.AudioFormat;
import ntag.model.TagFile;

/**
 * Stand-in for the outside library ntag: reads the tag, audio and file facts of an audio file
 * through jaudiotagger.
 */
public class TagFileReader {
	private static final Pattern YEAR = Pattern.compile("^(\\d{4})");
	private static final Pattern DATE = Pattern.compile("^\\d{4}-\\d{2}-\\d{2}");

	public TagFileReader() {
	}

	public TagFile createTagFile(Path path) throws Exception {
		AudioFile audioFile = AudioFileIO.read(path.toFile());
		Tag tag = audioFile.getTag();
		AudioHeader header = audioFile.getAudioHeader();
		TagFile tf = new TagFile();
		tf.setPath(path);
		tf.setOriginPath(path);

		tf.setTitle(text(tag, FieldKey.TITLE));
		tf.setArtist(text(tag, FieldKey.ARTIST));
		tf.setAlbum(text(tag, FieldKey.ALBUM));
		tf.setGenres(genres(tag));
		tf.setAlbumArtist(text(tag, FieldKey.ALBUM_ARTIST));
		tf.setComposer(text(tag, FieldKey.COMPOSER));
		String year = text(tag, FieldKey.YEAR);
		if (year != null) {
			Matcher m = YEAR.matcher(year);
			tf.setYear(m.find() ? Integer.parseInt(m.group(1)) : 0);
			m = DATE.matcher(year);
			if (m.find()) {
				try {
					tf.setDate(LocalDate.parse(m.group()));
				} catch (Exception e) {
					// not a valid date: the year alone is kept
				}
			}
		}
		tf.setTrack(number(tag, FieldKey.TRACK));
		tf.setTrackTotal(number(tag, FieldKey.TRACK_TOTAL));
		tf.setDisc(number(tag, FieldKey.DISC_NO));
		tf.setDiscTotal(number(tag, FieldKey.DISC_TOTAL));
		tf.setComment(text(tag, FieldKey.COMMENT));
		tf.setLanguage(text(tag, FieldKey.LANGUAGE));
		tf.setRating(number(tag, FieldKey.RATING));
		tf.setLyrics(text(tag, FieldKey.LYRICS));
		String compilation = text(tag, FieldKey.IS_COMPILATION);
		tf.setCompilation("1".equals(compilation) || "true".equalsIgnoreCase(compilation));
		tf.setArtwork(artwork(tag));
		tf.setEncoder(text(tag, FieldKey.ENCODER));
		tf.setTaggingSystem(taggingSystem(tag));

		String name = path.getFileName().toString().toLowerCase();
		String extension = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.'));
		tf.setExtension(extension);
		tf.setAudioFormat(AudioFormat.fromExtension(extension));
		tf.setCodec(header.getEncodingType());
		tf.setChannels(header.getChannels());
		tf.setVbr(header.isVariableBitRate());
		tf.setLossless(header.isLossless());
		tf.setBitrate(header.getBitRateAsNumber());
		tf.setSamplingRate(header.getSampleRateAsNumber());
		tf.setPlaytime(header.getTrackLength());

		BasicFileAttributes attrs = Files.readAttributes(path, BasicFileAttributes.class);
		tf.setSize(attrs.size());
		tf.setCreated(toLocal(attrs.creationTime()));
		tf.setModified(toLocal(attrs.lastModifiedTime()));
		tf.setReadOnly(!Files.isWritable(path));
		return tf;
	}

	/**
	 * Returns the first artwork of the file, or null.
	 */
	public ArtworkTag readArtwork(Path path) throws Exception {
		return artwork(AudioFileIO.read(path.toFile()).getTag());
	}

	private static ArtworkTag artwork(Tag tag) {
		Artwork artwork;
		try {
			artwork = tag == null ? null : tag.getFirstArtwork();
		} catch (UnsupportedOperationException e) {
			// ID3v1 holds no images
			return null;
		}
		if (artwork == null || artwork.getBinaryData() == null) {
			return null;
		}
		return new ArtworkTag(artwork.getBinaryData());
	}

	/**
	 * Returns the first value of the field, or null when there is none or the tag kind lacks the
	 * field.
	 */
	private static String text(Tag tag, FieldKey key) {
		if (tag == null) {
			return null;
		}
		try {
			String value = tag.getFirst(key);
			return value == null || value.isEmpty() ? null : value;
		} catch (UnsupportedOperationException | KeyNotFoundException e) {
			return null;
		}
	}

	private static int number(Tag tag, FieldKey key) {
		String value = text(tag, key);
		if (value == null) {
			return 0;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static List<String> genres(Tag tag) {
		List<String> genres = new ArrayList<>();
		if (tag != null) {
			try {
				for (String genre : tag.getAll(FieldKey.GENRE)) {
					if (!genre.isEmpty()) {
						genres.add(genre);
					}
				}
			} catch (UnsupportedOperationException | KeyNotFoundException e) {
				// no genres in this tag kind
			}
		}
		return genres;
	}

	private static String taggingSystem(Tag tag) {
		if (tag == null) {
			return null;
		} else if (tag instanceof AbstractID3v2Tag) {
			return "ID3v2." + ((AbstractID3v2Tag) tag).getMajorVersion();
		} else if (tag instanceof ID3v11Tag) {
			return "ID3v1.1";
		} else if (tag instanceof ID3v1Tag) {
			return "ID3v1";
		} else if (tag instanceof Mp4Tag) {
			return "MP4";
		} else if (tag instanceof AsfTag) {
			return "ASF";
		}
		// FLAC and OGG keep Vorbis comments; WAV and AIFF tags are named by their class
		String name = tag.getClass().getSimpleName();
		return name.startsWith("Flac") || name.startsWith("Vorbis") ? "Vorbis" : name.replace("Tag", "");
	}

	private static LocalDateTime toLocal(FileTime time) {
		return LocalDateTime.ofInstant(time.toInstant(), ZoneId.systemDefault());
	}
}
