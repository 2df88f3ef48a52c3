package brirolia.model.report;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

@XmlType(propOrder = { "matchType", "conditions", "rules" })
public class MatchSet implements Query, Serializable {

	/** To support serializable versioning. */
	private static final long serialVersionUID = 1L;
	
	private MatchType matchType = MatchType.All;
	
	private List<MatchSet> conditions = new ArrayList<>();
	
	private List<Rule> rules = new ArrayList<>();

	
	@XmlAttribute(name="matchType")
	public MatchType getMatchType() {
		return matchType;
	}

	public void setMatchType(MatchType matchType) {
		this.matchType = matchType;
	}

	@XmlElementWrapper(name="conditions")
	@XmlElement(name="matchSet")
	public List<MatchSet> getConditions() {
		return conditions;
	}

	public void setConditions(List<MatchSet> conditions) {
		this.conditions = conditions;
	}

	@XmlElementWrapper(name="rules")
	@XmlElement(name="rule")
	public List<Rule> getRules() {
		return rules;
	}

	public void setRules(List<Rule> rules) {
		this.rules = rules;
	}

	// Rules come first, then nested MatchSets as one parenthesised group. Items are joined by OR
	// for Any and AND otherwise. With no rules and no conditions, the set matches every song.
	@Override
	public void appendQuery(StringBuilder sb) throws SQLException {
		if ((rules == null || rules.isEmpty()) && (conditions == null || conditions.isEmpty())) sb.append("TRUE");
		if (rules != null && rules.size() > 0) {
			boolean first = true;
			for (Query r : rules) {
				// The first item gets no connector, so the fragment never starts with AND or OR.
				if (!first) sb.append(matchType == MatchType.Any ? " OR " : " AND ");
				else first = false;
				r.appendQuery(sb);
			}
		}
		
		if (conditions != null && conditions.size() > 0) {
			boolean first = true;
			// The group and each nested set get their own parentheses, so the nested connectors do
			// not mix with this set's connector or the surrounding expression. After rules, the
			// group gets the connector too.
			if (rules != null && rules.size() > 0) sb.append(matchType == MatchType.Any ? " OR " : " AND ");
			sb.append('(');
			for (MatchSet ms : conditions) {
				if (!first) sb.append(matchType == MatchType.Any ? " OR " : " AND ");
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
		sb.append("MatchSet [matchType=").append(matchType)
				.append(", conditions=").append(conditions)
				.append(", rules=").append(rules).append("]");
		return sb.toString();
	}

}
