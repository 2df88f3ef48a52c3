package toolbox.fx.util;

import java.util.Locale;

import javafx.util.StringConverter;

/**
 * Stand-in for the outside library toolbox: shows a locale by its display name.
 */
public class StringLocaleConverter extends StringConverter<Locale> {

	@Override
	public String toString(Locale locale) {
		return locale == null ? "" : locale.getDisplayName();
	}

	@Override
	public Locale fromString(String string) {
		for (Locale locale : Locale.getAvailableLocales()) {
			if (locale.getDisplayName().equals(string)) {
				return locale;
			}
		}
		return null;
	}
}
