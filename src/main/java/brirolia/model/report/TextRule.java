/*
 * Builds the SQL condition for one text field of a song, and pulls that field's values out of a
 * Song object. appendQuery lower-cases both the column and the stored text, so every comparison
 * ignores case, and the rule type picks the operator. The text arrives through setText, which
 * trims it, and stays null only when setText was never called.
 */
package brirolia.model.report;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import brirolia.model.Song;

@XmlType(propOrder = { "text" })
public class TextRule extends Rule {
	private static final long serialVersionUID = 1L;

	private String text;

	public TextRule() {
		super();
	}

	@XmlAttribute(name = "text")
	public String getText() {
		return text;
	}

	public void setText(String value) {
		// Null is stored as an empty string, so after any call the text is never null. Example: "
		// Rock " is kept as "Rock".
		text = value == null ? "" : value.trim();
	}

	@Override
	protected List<String> getText(Song song) {
		List<String> values = new ArrayList<String>();
		switch (field) {
		case TITLE:
			values.add(song.getTitle());
			break;
		case ALBUM:
			values.add(song.getAlbum());
			break;
		case ALBUMARTIST:
			values.add(song.getAlbumArtist());
			break;
		case ARTIST:
			values.add(song.getArtist());
			break;
		case COMMENT:
			values.add(song.getComment());
			break;
		case COMPOSER:
			values.add(song.getComposer());
			break;
		case LYRICS:
			values.add(song.getLyrics());
			break;
		case GENRES:
			values.addAll(song.getGenres());
			break;
		case FILE_LOCATION:
			values.add(song.getFileLocation().toString());
			break;
		default:
			break;
		}
		return values;
	}

	@Override
	public void appendQuery(StringBuilder query) throws SQLException {
		// The column is the field's enum name, so those names must match the table's column names.
		// Example: Contains with text "O'Brien" on ARTIST yields LOWER(ARTIST)LIKE '%o''brien%'.
		query.append("LOWER(").append(getField().name()).append(")");

		// A text never set, as from XML without the attribute, is tested for null by Is and IsNot
		// and read as empty by the other types.
		String text = this.text == null && ruleType != RuleType.Is && ruleType != RuleType.IsNot ? "" : this.text;

		/* Single quotes are doubled so the text stays inside the SQL literal */
		switch (ruleType) {
		case Is:
			if (text == null) {
				query.append(" IS NULL");
			} else {
				query.append("= '").append(text.toLowerCase().replace("'", "''"))
						.append("'");
			}
			break;
		case IsNot:
			if (text == null) {
				query.append(" IS NOT NULL");
			} else {
				query.append("<> '").append(text.toLowerCase().replace("'", "''"))
						.append("'");
			}
			break;
		case Contains:
			query.append("LIKE '%").append(text.toLowerCase().replace("'", "''"))
					.append("%'");
			break;
		case NotContains:
			query.append("NOT LIKE '%").append(text.toLowerCase().replace("'", "''"))
					.append("%'");
			break;
		case StartsWith:
			query.append("LIKE '").append(text.toLowerCase().replace("'", "''"))
					.append("%'");
			break;
		case EndsWith:
			query.append("LIKE '%").append(text.toLowerCase().replace("'", "''"))
					.append("'");
			break;
		default:
			throw new SQLException("TextRule: Unsupported Field "
					+ getField().name());
		}
	}
}
