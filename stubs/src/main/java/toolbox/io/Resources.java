package toolbox.io;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Stand-in for the outside library toolbox: reads strings from resource bundles in the locale set
 * by the application.
 */
public class Resources {

	private static Locale locale = Locale.getDefault();

	private Resources() {
	}

	public static void setLocale(Locale newLocale) {
		locale = newLocale;
	}

	public static ResourceBundle getResourceBundle(String bundle) {
		// no fall back to the machine's locale: English is the base bundle
		return ResourceBundle.getBundle(bundle, locale,
				ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT));
	}

	/**
	 * @throws java.util.MissingResourceException when the bundle or key is missing
	 */
	public static String get(String bundle, String key) {
		return getResourceBundle(bundle).getString(key);
	}

	public static String format(String bundle, String key, Object... args) {
		return MessageFormat.format(get(bundle, key), args);
	}
}
