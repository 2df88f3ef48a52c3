package ntag.model;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the outside library ntag: the audio formats with their lower-case file extensions.
 */
public enum AudioFormat {
	MP3(".mp3"), MP4(".m4a", ".mp4"), FLAC(".flac"), OGG(".ogg"), WMA(".wma"), WAV(".wav"), AIFF(".aif", ".aiff");

	private final List<String> extensions;

	AudioFormat(String... extensions) {
		this.extensions = Arrays.asList(extensions);
	}

	/**
	 * Returns the extensions of all formats.
	 */
	public static Set<String> getFileExtensions() {
		Set<String> result = new LinkedHashSet<>();
		for (AudioFormat format : values()) {
			result.addAll(format.extensions);
		}
		return result;
	}

	/**
	 * Returns the format of a lower-case extension with the dot, or null.
	 */
	public static AudioFormat fromExtension(String extension) {
		for (AudioFormat format : values()) {
			if (format.extensions.contains(extension)) {
				return format;
			}
		}
		return null;
	}
}
