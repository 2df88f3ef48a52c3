package toolbox.fx.util;

import java.util.ArrayList;
import java.util.List;

import javafx.util.StringConverter;

/**
 * Stand-in for the outside library toolbox: converts a list of strings to one string joined by a
 * separator and back. With escaping, backslashes and separators inside the items are escaped with
 * a backslash, so any list reads back as written.
 */
public class StringListConverter extends StringConverter<List<String>> {

	private final String separator;

	private final boolean escape;

	public StringListConverter(String separator) {
		this(separator, false);
	}

	public StringListConverter(String separator, boolean escape) {
		this.separator = separator;
		this.escape = escape;
	}

	@Override
	public String toString(List<String> list) {
		if (list == null) {
			return "";
		}
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				result.append(separator);
			}
			String item = list.get(i);
			if (escape) {
				item = item.replace("\\", "\\\\").replace(separator, "\\" + separator);
			}
			result.append(item);
		}
		return result.toString();
	}

	@Override
	public List<String> fromString(String string) {
		List<String> result = new ArrayList<>();
		if (string == null || string.isEmpty()) {
			return result;
		}
		StringBuilder item = new StringBuilder();
		int i = 0;
		while (i < string.length()) {
			if (escape && string.charAt(i) == '\\' && string.startsWith(separator, i + 1)) {
				item.append(separator);
				i += 1 + separator.length();
			} else if (escape && string.charAt(i) == '\\' && i + 1 < string.length()) {
				item.append(string.charAt(i + 1));
				i += 2;
			} else if (string.startsWith(separator, i)) {
				result.add(item.toString());
				item.setLength(0);
				i += separator.length();
			} else {
				item.append(string.charAt(i));
				i++;
			}
		}
		result.add(item.toString());
		return result;
	}
}
