package brirolia.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;

import brirolia.model.Song;

/**
 * One condition of a match set: a field, a rule type and the values of its kind. The subclasses
 * are named here so JAXB writes and reads each rule as its own kind.
 */
@XmlSeeAlso({ TextRule.class, NumberRule.class, ChronoRule.class, EqualityRule.class })
public abstract class Rule implements Query, Serializable {

	/** To support serializable versioning. */
	private static final long serialVersionUID = 1L;

	protected ReportField field;

	protected RuleType ruleType;

	@XmlAttribute(name = "field")
	public ReportField getField() {
		return field;
	}

	public void setField(ReportField field) {
		this.field = field;
	}

	@XmlAttribute(name = "ruleType")
	public RuleType getRuleType() {
		return ruleType;
	}

	public void setRuleType(RuleType ruleType) {
		this.ruleType = ruleType;
	}

	/**
	 * The text values of the song's field; rules that compare text override it.
	 */
	protected List<String> getText(Song song) {
		return new ArrayList<>();
	}
}
