/*
 * All song fields a report rule or sort order can refer to. Their constant names are written
 * directly into the SQL as column names.
 */
package brirolia.model.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import toolbox.io.Resources;

public enum ReportField {
	
	ADDED, ARTWORK_PRESENT, ALBUM, ALBUMARTIST, ARTIST,  
	BITRATE, COMMENT, COMPOSER, CREATED, DATE, DISC, FILE_LOCATION, 
	AUDIOFORMAT, GENRES, INSTRUMENTAL, LOSSLESS, LYRICS, MODIFIED, PLAYTIME, 
	RATING, SIZE, TITLE, TRACK, VBR, YEAR;
	
	/**
	 * Labels come from the ntag bundle, not brirolia.
	 */
	private String label = Resources.get("ntag", "lbl_" + name().toLowerCase());

	/**
	 * Copies the constants into a new list, so sorting does not change values(). The order follows
	 * the localized labels, so it can differ from one language to another.
	 */
	public static List<ReportField> getSortedValues() {
		List<ReportField> values = new ArrayList<>(Arrays.asList(ReportField.values()));  
		values.sort((field1, field2) -> field1.label.compareTo(field2.label));
		return values;
	}
	
	@Override
	public String toString() {
		return label;
	}

}
