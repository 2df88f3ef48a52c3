package ntag.fx.scene.control.converter;

import java.util.Arrays;
import java.util.Locale;

import javafx.util.StringConverter;

/**
 * Stand-in for the outside library ntag: shows a byte count as "512 B", "3.4 KB", "12.0 MB" or
 * "1.20 GB", in steps of 1024 when binaryMode is set and of 1000 otherwise.
 */
public class FileSizeConverter extends StringConverter<Long> {
	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

	public static boolean binaryMode;

	@Override
	public String toString(Long bytes) {
		return bytes == null ? "" : format(bytes, binaryMode);
	}

	@Override
	public Long fromString(String text) {
		if (text == null || text.isBlank()) {
			return null;
		}
		String[] parts = text.trim().split("\\s+");
		double value = Double.parseDouble(parts[0]);
		int unit = parts.length > 1 ? Arrays.asList(UNITS).indexOf(parts[1].toUpperCase()) : 0;
		return Math.round(value * Math.pow(binaryMode ? 1024 : 1000, Math.max(unit, 0)));
	}

	/**
	 * Formats a byte count with the given step.
	 */
	public static String format(long bytes, boolean binary) {
		int step = binary ? 1024 : 1000;
		if (bytes < step) {
			return bytes + " B";
		}
		double value = bytes;
		int unit = 0;
		while (value >= step && unit < UNITS.length - 1) {
			value /= step;
			unit++;
		}
		return String.format(Locale.ROOT, unit < 3 ? "%.1f %s" : "%.2f %s", value, UNITS[unit]);
	}
}
