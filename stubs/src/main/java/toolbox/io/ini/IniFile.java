package toolbox.io.ini;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import toolbox.fx.util.StringListConverter;

/**
 * Stand-in for the outside library toolbox: a plain INI file of [section] lines and key=value
 * lines in UTF-8. Sections and keys keep their order. A list is stored on one line, separated by
 * commas, with commas inside the items escaped.
 */
public class IniFile {

	private final Map<String, Map<String, String>> sections = new LinkedHashMap<>();

	private final StringListConverter listConverter = new StringListConverter(",", true);

	public void read(Path file) throws IOException {
		sections.clear();
		Map<String, String> section = null;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			String trimmed = line.trim();
			if (trimmed.isEmpty() || trimmed.startsWith(";") || trimmed.startsWith("#")) {
				continue;
			}
			if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
				section = sections.computeIfAbsent(trimmed.substring(1, trimmed.length() - 1).trim(), name -> new LinkedHashMap<>());
			} else if (section != null && line.contains("=")) {
				// the value is kept as written, so spaces at its ends survive
				int index = line.indexOf('=');
				section.put(line.substring(0, index).trim(), line.substring(index + 1));
			}
		}
	}

	public void write(Path file) throws IOException {
		List<String> lines = new ArrayList<>();
		for (Map.Entry<String, Map<String, String>> section : sections.entrySet()) {
			lines.add("[" + section.getKey() + "]");
			for (Map.Entry<String, String> entry : section.getValue().entrySet()) {
				lines.add(entry.getKey() + "=" + entry.getValue());
			}
			lines.add("");
		}
		Files.write(file, lines, StandardCharsets.UTF_8);
	}

	public String getValue(String section, String key, String defaultValue) {
		String value = get(section, key);
		return value == null ? defaultValue : value;
	}

	public void setValue(String section, String key, String value) {
		sections.computeIfAbsent(section, name -> new LinkedHashMap<>()).put(key, value);
	}

	public void setValue(String section, String key, boolean value) {
		setValue(section, key, Boolean.toString(value));
	}

	public void setValue(String section, String key, double value) {
		setValue(section, key, Double.toString(value));
	}

	public int getInteger(String section, String key, int defaultValue) {
		try {
			return Integer.parseInt(getValue(section, key, Integer.toString(defaultValue)));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public boolean getBoolean(String section, String key, boolean defaultValue) {
		String value = get(section, key);
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}

	public double getDouble(String section, String key, double defaultValue) {
		try {
			return Double.parseDouble(getValue(section, key, Double.toString(defaultValue)));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * @return the stored list, empty when the key is absent
	 */
	public List<String> getValues(String section, String key) {
		return listConverter.fromString(get(section, key));
	}

	/**
	 * @return the stored list, or the defaults when the key is absent
	 */
	public List<String> getValues(String section, String key, String... defaultValues) {
		String value = get(section, key);
		return value == null ? new ArrayList<>(Arrays.asList(defaultValues)) : listConverter.fromString(value);
	}

	public void setValues(String section, String key, List<String> values, boolean sort) {
		List<String> copy = new ArrayList<>(values);
		if (sort) {
			Collections.sort(copy);
		}
		setValue(section, key, listConverter.toString(copy));
	}

	/**
	 * @return the stored numbers, empty when the key is absent; a bad number is left out
	 */
	public List<Double> getDoubleValues(String section, String key) {
		List<Double> result = new ArrayList<>();
		for (String value : getValues(section, key)) {
			try {
				result.add(Double.parseDouble(value));
			} catch (NumberFormatException e) {
				// not a number
			}
		}
		return result;
	}

	public void setDoubleValues(String section, String key, List<Double> values, boolean sort) {
		List<Double> copy = new ArrayList<>(values);
		if (sort) {
			Collections.sort(copy);
		}
		List<String> strings = new ArrayList<>();
		for (Double value : copy) {
			strings.add(Double.toString(value));
		}
		setValue(section, key, listConverter.toString(strings));
	}

	private String get(String section, String key) {
		Map<String, String> values = sections.get(section);
		return values == null ? null : values.get(key);
	}
}
