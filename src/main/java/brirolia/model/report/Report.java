/*
 * A saved smart report: its name, the column layout, how songs are picked and sorted, an optional
 * limit, and nested match sets. Only the match sets go into the SQL condition, through
 * appendQuery. Each set writes its rules into the same StringBuilder in order, and a set can
 * contain further sets. The remaining properties are read by other code through their getters and
 * are saved to XML in the order given by propOrder.
 */
package brirolia.model.report;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

import brirolia.model.PlaylistColumn;

@XmlType(propOrder = { "name", "visibleColumns", "selectionMode", "orderBy", "direction", "ignoreCase", "limit", "conditions" })
public class Report implements Query, Serializable {

	/** To support serializable versioning. */
	private static final long serialVersionUID = 1L;
	
	/** The name the Report. */
	private String name = "unnamed";
	
	private List<PlaylistColumn> visibleColumns = new ArrayList<>();
	
	private List<MatchSet> conditions = new ArrayList<>();
	
	// Starts out null, so a new report has no limit until one is set.
	private Limit limit;
	
	// The defaults are ordered selection by ARTIST, ascending, ignoring case.
	private SelectionMode selectionMode = SelectionMode.OrderBy;
	
	private ReportField orderBy = ReportField.ARTIST;

	private Direction direction = Direction.Asc;

	private boolean ignoreCase = true;

	@XmlAttribute(name = "name")
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	@XmlElementWrapper(name = "visible_columns")
	@XmlElement(name = "column")
	public List<PlaylistColumn> getVisibleColumns() {
		return visibleColumns;
	}

	public void setVisibleColumns(List<PlaylistColumn> visibleColumns) {
		this.visibleColumns = visibleColumns;
	}
	
	@XmlElementWrapper(name = "conditions")
	@XmlElement(name = "matchSet")
	public List<MatchSet> getConditions() {
		return conditions;
	}

	public void setConditions(List<MatchSet> conditions) {
		this.conditions = conditions;
	}

	@XmlElement(name = "limit")
	public Limit getLimit() {
		return limit;
	}

	public void setLimit(Limit limit) {
		this.limit = limit;
	}

	@XmlAttribute(name = "selectionMode")
	public SelectionMode getSelectionMode() {
		return selectionMode;
	}

	public void setSelectionMode(SelectionMode selectionMode) {
		this.selectionMode = selectionMode;
	}

	@XmlAttribute(name = "orderBy")
	public ReportField getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(ReportField orderBy) {
		this.orderBy = orderBy;
	}

	@XmlAttribute(name = "direction")
	public Direction getDirection() {
		return direction;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	@XmlAttribute(name = "ignoreCase")
	public boolean isIgnoreCase() {
		return ignoreCase;
	}

	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}

	// Only the conditions are written. Top-level MatchSets are always joined with AND whatever
	// their own matchType is, each in its own parentheses, and the whole is wrapped in one more
	// pair. Ordering, direction, selection mode and limit never reach this fragment. An empty or
	// null list appends nothing.
	@Override
	public void appendQuery(StringBuilder sb) throws SQLException {
		
		// For example, two sets that render as A and B produce ((A) AND (B)).
		if (conditions != null && conditions.size() > 0) {
		
			boolean first = true;
			
			sb.append('(');
			
			for (MatchSet ms : conditions) {
				if (!first) sb.append(" AND ");
				else first = false;
				sb.append('(');
				ms.appendQuery(sb);
				sb.append(')');
			}
			
			sb.append(')');
			
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Report [name=").append(name).append("]");
		return sb.toString();
	}

}
