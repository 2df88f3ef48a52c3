package brirolia.model.report;

import java.sql.SQLException;

import javax.xml.bind.annotation.XmlElement;

import ntag.model.AudioFormat;

import brirolia.model.Song;

public class EqualityRule extends Rule {

	/** To support serializable versioning. */
	private static final long serialVersionUID = 1L;
	
	private Boolean bool;

	private AudioFormat audioFormat; 

	@XmlElement(name="bool")
	public Boolean getBool() {
		return bool;
	}

	public void setBool(Boolean bool) {
		this.bool = bool;
	}

	@XmlElement(name="audioFormat")
	public AudioFormat getAudioFormat() {
		return audioFormat;
	}

	public void setAudioFormat(AudioFormat audioFormat) {
		this.audioFormat = audioFormat;
	}

	protected Object getValue() {
		// AUDIOFORMAT compares the audio format, and every other field compares the boolean.
		return getField() == ReportField.AUDIOFORMAT ? audioFormat : bool;
	} 
	
	protected Object getValue(Song song) {
		Object v = null;
		
		switch (field) {
		case ARTWORK_PRESENT: v = song.isArtworkPresent(); break;
		case AUDIOFORMAT: v = song.getAudioFormat(); break;
		case VBR: v = song.isVbr(); break;
		case LOSSLESS: v = song.isLossless(); break;
		case INSTRUMENTAL: v = song.isInstrumental(); break;
		default: break;
		}
		
		return v;
	} 

	protected boolean isTrueExpression() {
		// IsNot inverts bool. A null bool fails when unboxed.
		return ruleType == RuleType.Is ? bool : !bool;
	} 
	
	@Override
	public void appendQuery(StringBuilder sb) throws SQLException {
		// Artwork is tested through the nullness of ARTWORKID, the format is compared with the
		// format's name. Other fields are written as name = 1 or name = 0.
		if (getField() == ReportField.ARTWORK_PRESENT) {
			sb.append("ARTWORKID ").append(isTrueExpression() ? "IS NOT NULL" : " IS NULL");
		} else if (getField() == ReportField.AUDIOFORMAT) {
			sb.append(getField().name()).append(ruleType == RuleType.Is ? " = '" : " <> '");
			sb.append(audioFormat.name()).append("'");
		} else {
			sb.append(getField().name());
			sb.append(isTrueExpression() ? " = 1" : " = 0");
		}
	}

}
