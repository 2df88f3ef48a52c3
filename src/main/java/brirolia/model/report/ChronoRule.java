/*
 * Turns a date condition on a song field into a SQL fragment. The comparison type comes from the
 * inherited rule type, and the dates come from either the stored start and end dates or a cutoff
 * measured back from today by period and unit. Every date is written as a quoted ISO local date. A
 * time-of-day suffix is added so that one day covers the span from its first to its last second.
 */
package brirolia.model.report;

import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlType(propOrder = { "unit", "period", "startDate", "endDate" })
public class ChronoRule extends Rule {

	// These suffixes go after the ISO date, so comparisons include the whole day rather than only
	// midnight.
	private static String SQL_TIME_FROM = " 00:00:00.000000";
	private static String SQL_TIME_TO = " 23:59:59.000000";
	
	/** To support serializable versioning. */
	private static final long serialVersionUID = 1L;

	// Used only by the relative rule types, together with period.
	private ChronoUnit unit = ChronoUnit.Months;
	
	private int period;
	
	private LocalDate startDate;
	
	private LocalDate endDate;

	@XmlAttribute(name = "unit")
	public ChronoUnit getUnit() {
		return unit;
	}

	public void setUnit(ChronoUnit unit) {
		this.unit = unit;
	}



	@XmlAttribute(name = "period")
	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	@XmlAttribute(name = "startDate")
	public LocalDate getStartDate() {
		return startDate;
	}

	public void setStartDate(LocalDate startDate) {
		this.startDate = startDate;
	}

	@XmlAttribute(name = "endDate")
	public LocalDate getEndDate() {
		return endDate;
	}

	public void setEndDate(LocalDate endDate) {
		this.endDate = endDate;
	}

	protected String getStartDateString(String timeSuffix) throws SQLException {
		return getDateString(startDate, timeSuffix);
	}

	protected String getEndDateString(String timeSuffix) throws SQLException {
		return getDateString(endDate, timeSuffix);
	}

	
	// The result looks like 'yyyy-MM-dd' followed by the suffix, all in single quotes. DATE gets
	// no time part at all. Any other field throws. The date must not be null.
	protected String getDateString(LocalDate date, String timeSuffix) throws SQLException {
		switch (field) {
		case ADDED:
			return "'" + date.format(DateTimeFormatter.ISO_LOCAL_DATE) + timeSuffix + "'";
		case CREATED:
			return "'" + date.format(DateTimeFormatter.ISO_LOCAL_DATE) + timeSuffix + "'";
	    case DATE:
			return "'" + date.format(DateTimeFormatter.ISO_LOCAL_DATE) + "'";
		case MODIFIED:
			return "'" + date.format(DateTimeFormatter.ISO_LOCAL_DATE) + timeSuffix + "'";
		default:
			throw new SQLException("Unknown ChronoField: " + field);
		}
	}
	
	// Counts back period units from the current local date. For example, Weeks with period 2 gives
	// the date fourteen days before today. A unit outside the switch leaves today unchanged.
	protected LocalDate calcFilterDate() {
		LocalDate d = LocalDate.now();
		switch (unit) {
		case Days:
			d = d.minusDays(period);
			break;
		case Months:
			d = d.minusMonths(period);
			break;
		case Weeks:
			d = d.minusWeeks(period);
			break;
		case Years:
			d = d.minusYears(period);
			break;
        default:
			break;
		}
		return d;
	}
	
	/* (non-Javadoc)
	 * @see brirolia.model.report.Query#appendQuery(java.lang.StringBuilder)
	 */
	@Override
	public void appendQuery(StringBuilder sb) throws SQLException {
		
		sb.append(getField().name());
	
		// For Is and IsNot, a null startDate tests whether the value exists at all. Otherwise both
		// bounds come from startDate, which covers that single day.
		switch (ruleType) {
		case Is:
			if (startDate == null) {
				sb.append(" IS NULL");
			} else {
				sb.append(" BETWEEN ")
					.append(getStartDateString(SQL_TIME_FROM))
					.append(" AND ")
					.append(getStartDateString(SQL_TIME_TO));
			}
			break;
		case IsNot:
			if (startDate == null) {
				sb.append(" IS NOT NULL");
			} else {
				sb.append(" NOT BETWEEN ")
					.append(getStartDateString(SQL_TIME_FROM))
					.append(" AND ")
					.append(getStartDateString(SQL_TIME_TO));
			}
			break;
		// Before is compared with the start of the day and after with its end, so the given day
		// itself is excluded from both.
		case IsBevor:
			sb.append(" < ").append(getStartDateString(SQL_TIME_FROM));
			break;
		case IsAfter:
			sb.append(" > ").append(getStartDateString(SQL_TIME_TO));
			break;
		case IsBetween:
			sb.append(" BETWEEN ")
				.append(getStartDateString(SQL_TIME_FROM))
				.append(" AND ")
				.append(getEndDateString(SQL_TIME_TO));
			break;
		// Later than the end of the cutoff day, so the cutoff day itself does not match.
		case IsInTheLast:
			sb.append(" > ").append(getDateString(calcFilterDate(), SQL_TIME_TO));
			break;
		case IsNotInTheLast:
			sb.append(" < ").append(getDateString(calcFilterDate(), SQL_TIME_FROM));
			break;
		default:
			throw new SQLException("ChronoRule: Unsupported Field " + getField().name());
		}

	}

}
