package ntag.fx.scene.control.converter;

import javafx.util.StringConverter;

/**
 * Stand-in for the outside library ntag: shows seconds as "m:ss", or as "h:mm:ss" from one hour.
 */
public class PlaytimeConverter extends StringConverter<Long> {

	@Override
	public String toString(Long seconds) {
		if (seconds == null) {
			return "";
		}
		long h = seconds / 3600;
		long m = seconds % 3600 / 60;
		long s = seconds % 60;
		return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%d:%02d", m, s);
	}

	@Override
	public Long fromString(String text) {
		if (text == null || text.isBlank()) {
			return null;
		}
		long seconds = 0;
		for (String part : text.trim().split(":")) {
			seconds = seconds * 60 + Long.parseLong(part);
		}
		return seconds;
	}
}
