/*
 * Turns a numeric comparison into a SQL fragment. The user-entered values are scaled to the stored
 * unit before they are written.
 */
package brirolia.model.report;

import java.io.Serializable;
import java.sql.SQLException;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlType(propOrder = { "fromValue", "toValue" })
public class NumberRule extends Rule implements Serializable {
	
	/** To support serializable versioning. */
	private static final long serialVersionUID = 1L;
	
	protected long fromValue; 
	
	protected long toValue; 

	@XmlAttribute(name="fromValue")
	public long getFromValue() {
		return fromValue;
	}

	public void setFromValue(long fromValue) {
		this.fromValue = fromValue;
	}

	@XmlAttribute(name="toValue")
	public long getToValue() {
		return toValue;
	}

	public void setToValue(long toValue) {
		this.toValue = toValue;
	}
	
	// SIZE is taken as mebibytes, so 5 becomes 5 × 1024 × 1024 = 5242880. PLAYTIME is multiplied
	// by 60, so 3 becomes 180. Every other field is written unchanged.
	protected long convert(long value) {
		if (field == ReportField.SIZE) return value * 1024 * 1024;
		else if (field == ReportField.PLAYTIME) return value * 60;
		else return value;
	} 

	@Override
	public void appendQuery(StringBuilder sb) throws SQLException {
		
		sb.append(getField().name()).append(' ');
	
		// toValue is used only by IsBetween. Rule types outside these five throw.
		switch (ruleType) {
		case Is:
			sb.append(" = ").append(convert(fromValue));
			break;
		case IsNot:
			sb.append(" <> ").append(convert(fromValue));
			break;
		case IsLess:
			sb.append(" < ").append(convert(fromValue));
			break;
		case IsGreater:
			sb.append(" > ").append(convert(fromValue));
			break;
		case IsBetween:
			sb.append(" BETWEEN ").append(convert(fromValue)).append(" AND ").append(convert(toValue));
			break;
		default:
			throw new SQLException("NumberRule: Unsupported Field " + getField().name());
		}

	}

}
