/*
 * Holds one editable report rule as JavaFX properties: a field, a rule type, and value slots for
 * text, numbers, dates, a chrono unit and a generic object. Each rule kind uses only some of these
 * slots. The Rule constructor copies a TextRule, NumberRule, ChronoRule or EqualityRule into the
 * slots, and toRule builds a new rule whose kind is chosen by the field alone. extractor exposes
 * all nine properties so that a list of these models can report changes inside its items. toString
 * renders a readable line from localized Resources labels plus the suffix from getUnitString.
 */
package brirolia.fx.scene;

import java.time.LocalDate;

import javafx.beans.Observable;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.util.Callback;

import ntag.model.AudioFormat;

import brirolia.model.report.ChronoRule;
import brirolia.model.report.ChronoUnit;
import brirolia.model.report.EqualityRule;
import brirolia.model.report.NumberRule;
import brirolia.model.report.ReportField;
import brirolia.model.report.Rule;
import brirolia.model.report.RuleType;
import brirolia.model.report.TextRule;

import toolbox.io.Resources;

public class RuleViewModel
{

	/**
	 * Static, so one setting applies to every instance. It only picks the SIZE suffix in
	 * getUnitString.
	 */
	public static boolean binaryMode;

	private ObjectProperty<ReportField> field = new SimpleObjectProperty<>(this, "field", ReportField.ARTIST);
	private ObjectProperty<RuleType> ruleType = new SimpleObjectProperty<RuleType>(this, "field", RuleType.Contains);
	/**
	 * Used only by equality rules, where it holds a Boolean or an AudioFormat depending on the
	 * field.
	 */
	private ObjectProperty<Object> object = new SimpleObjectProperty<>(this, "object", null);
	private StringProperty text = new SimpleStringProperty(this, "text", "");
	private ObjectProperty<ChronoUnit> chronoUnit = new SimpleObjectProperty<>(this, "chronoUnit", ChronoUnit.Months);
	private ObjectProperty<LocalDate> startDate = new SimpleObjectProperty<>(this, "startDate", null);
	private ObjectProperty<LocalDate> endDate = new SimpleObjectProperty<>(this, "endDate", null);
	/**
	 * fromNumber is shared by several rule kinds: it is a number rule's lower bound, a chrono
	 * rule's period, and the single value shown for Is, IsNot, IsLess and IsGreater. toNumber is
	 * used only as an upper bound.
	 */
	private LongProperty fromNumber = new SimpleLongProperty(this, "fromNumber");
	private LongProperty toNumber = new SimpleLongProperty(this, "toNumber");

	public RuleViewModel()
	{
	}

	/**
	 * Field and rule type are copied first, then only the slots of the matching subclass. All
	 * other slots keep their defaults. A null rule or any other subclass throws
	 * IllegalArgumentException.
	 */
	public RuleViewModel(Rule r)
	{

		this();
		
		if(r == null)
			throw new IllegalArgumentException("Rule cannot be null");
		
		setField(r.getField());
		setRuleType(r.getRuleType());

		if (r instanceof TextRule)
		{

			setText(((TextRule) r).getText());

		}
		else if (r instanceof NumberRule)
		{

			NumberRule nr = (NumberRule) r;
			setFromNumber(nr.getFromValue());
			setToNumber(nr.getToValue());

		}
		else if (r instanceof ChronoRule)
		{

			ChronoRule cr = (ChronoRule) r;
			setStartDate(cr.getStartDate());
			setEndDate(cr.getEndDate());
			setChronoUnit(cr.getUnit());
			// The period is stored in the long fromNumber slot, and toRule casts it back to int.
			setFromNumber(cr.getPeriod());

		}
		else if (r instanceof EqualityRule)
		{

			EqualityRule er = (EqualityRule) r;

			// In equality rules AUDIOFORMAT carries an AudioFormat and every other field a Boolean;
			// toRule casts object back the same way.
			if (r.getField() == ReportField.AUDIOFORMAT)
			{
				setObject(er.getAudioFormat());
			}
			else
			{
				setObject(er.getBool());
			}

		}
		else
		{
			throw new IllegalArgumentException("Unknown Rule Type : " + r.getClass().getSimpleName());
		}

	}

	/**
	 * Returns the nine properties of a model, in the form an observable list built with an
	 * extractor uses. Such a list then reports an update whenever any of these properties changes,
	 * not only when items are added or removed.
	 */
	public static Callback<RuleViewModel, Observable[]> extractor()
	{
		return (model) -> {
			return new Observable[] { model.field, model.ruleType, model.object, model.text, model.chronoUnit, model.startDate, model.endDate, model.fromNumber, model.toNumber };
		};
	}

	/**
	 * The rule class depends only on the field, not the rule type. For example, YEAR with Contains
	 * still yields a NumberRule. Because getField falls back to ARTIST, a null field produces a
	 * TextRule.
	 */
	public Rule toRule()
	{

		Rule r = null;
		ReportField f = getField();

		if (f == ReportField.ARTWORK_PRESENT || f == ReportField.VBR || f == ReportField.LOSSLESS || f == ReportField.INSTRUMENTAL)
		{
			EqualityRule equalityRule = new EqualityRule();
			// The cast requires object to hold a Boolean or null here; any other type throws
			// ClassCastException.
			equalityRule.setBool((Boolean) getObject());
			r = equalityRule;
		}
		else if (f == ReportField.AUDIOFORMAT)
		{
			EqualityRule equalityRule = new EqualityRule();
			equalityRule.setAudioFormat((AudioFormat) getObject());
			r = equalityRule;
		}
		else if (f == ReportField.PLAYTIME || f == ReportField.BITRATE || f == ReportField.TRACK || f == ReportField.DISC || f == ReportField.RATING || f == ReportField.SIZE
		        || f == ReportField.YEAR)
		{
			NumberRule numberRule = new NumberRule();
			numberRule.setFromValue(getFromNumber());
			numberRule.setToValue(getToNumber());
			r = numberRule;
		}
		else if (f == ReportField.ADDED || f == ReportField.CREATED || f == ReportField.DATE || f == ReportField.MODIFIED)
		{
			ChronoRule chronoRule = new ChronoRule();
			chronoRule.setUnit(getChronoUnit());
			// The (int) cast keeps only the low 32 bits, so the period must fit in an int to
			// survive the round trip.
			chronoRule.setPeriod((int) getFromNumber());
			chronoRule.setStartDate(getStartDate());
			chronoRule.setEndDate(getEndDate());
			r = chronoRule;
		}
		else
		{
			TextRule textRule = new TextRule();
			textRule.setText(getText());
			r = textRule;
		}

		// Field and rule type are set after the subclass is chosen, so every branch shares these
		// two steps.
		r.setField(getField());
		r.setRuleType(getRuleType());

		return r;
	}

	@Override
	public String toString()
	{

		StringBuilder builder = new StringBuilder();

		builder.append(getField());

		// getRuleType never returns null, so the switch never meets a null value.
		switch (getRuleType())
		{
			case Contains:
				builder.append(' ').append(Resources.get("brirolia", "lbl_contains")).append(" '").append(getText()).append("'");
				break;

			case NotContains:
				builder.append(' ').append(Resources.get("brirolia", "lbl_notcontains")).append(" '").append(getText()).append("'");
				break;

			case StartsWith:
				builder.append(' ').append(Resources.get("brirolia", "lbl_startswith")).append(" '").append(getText()).append("'");
				break;

			case EndsWith:
				builder.append(' ').append(Resources.get("brirolia", "lbl_endswith")).append(" '").append(getText()).append("'");
				break;

			// Is and IsNot read the same slot that toRule uses for each field group: object,
			// fromNumber, startDate, or text by default. For example, YEAR with fromNumber 1999
			// renders as the field followed by = '1999'.
			case Is:
				switch (getField())
				{
					case ARTWORK_PRESENT:
					case INSTRUMENTAL:
					case VBR:
					case AUDIOFORMAT:
					case LOSSLESS:
						builder.append(" = '").append(getObject()).append("'");
						break;
					case YEAR:
					case BITRATE:
					case RATING:
					case DISC:
					case TRACK:
					case PLAYTIME:
					case SIZE:
						builder.append(" = '").append(getFromNumber()).append("'");
						break;
					case ADDED:
					case CREATED:
					case DATE:
					case MODIFIED:
						builder.append(" = '").append(getStartDate()).append("'");
						break;
					default:
						builder.append(" = '").append(getText()).append("'");
				}
				break;

			case IsNot:
				switch (getField())
				{
					case ARTWORK_PRESENT:
					case INSTRUMENTAL:
					case VBR:
					case AUDIOFORMAT:
					case LOSSLESS:
						builder.append(" != '").append(getObject()).append("'");
						break;
					case YEAR:
					case BITRATE:
					case RATING:
					case DISC:
					case TRACK:
					case PLAYTIME:
					case SIZE:
						builder.append(" != '").append(getFromNumber()).append("'");
						break;
					case ADDED:
					case CREATED:
					case DATE:
					case MODIFIED:
						builder.append(" != '").append(getStartDate()).append("'");
						break;
					default:
						builder.append(" != '").append(getText()).append("'");
				}
				break;

			// Date fields show startDate and endDate, and every other field shows fromNumber and
			// toNumber.
			case IsBetween:
				switch (getField())
				{
					case ADDED:
					case CREATED:
					case DATE:
					case MODIFIED:
						builder.append(' ').append(Resources.get("brirolia", "lbl_isbetween")).append(' ').append(getStartDate()).append(" and ").append(getEndDate());
						break;
					default:
						builder.append(' ').append(Resources.get("brirolia", "lbl_isbetween")).append(' ').append(getFromNumber()).append(" and ").append(getToNumber());
						break;
				}
				break;

			case IsLess:
				builder.append(" < ").append(getFromNumber());
				break;

			case IsGreater:
				builder.append(" > ").append(getFromNumber());
				break;

			// IsBevor and IsAfter show only startDate; endDate is ignored.
			case IsBevor:
				builder.append(" < ").append(getStartDate());
				break;

			case IsAfter:
				builder.append(" > ").append(getStartDate());
				break;

			case IsInTheLast:
				builder.append(' ').append(Resources.get("brirolia", "lbl_isinthelast")).append(' ').append(getFromNumber()).append(' ').append(getChronoUnit());
				break;

			case IsNotInTheLast:
				builder.append(' ').append(Resources.get("brirolia", "lbl_isnotinthelast")).append(' ').append(getFromNumber()).append(' ').append(getChronoUnit());
				break;
		}

		// The suffix is added after every rule type. For example, BITRATE with IsGreater and 192
		// ends in " > 192 kbps".
		builder.append(getUnitString());

		return builder.toString();

	}

	/**
	 * Only BITRATE, PLAYTIME and SIZE get a suffix; every other field returns an empty string.
	 * PLAYTIME's label comes from Resources.
	 */
	public String getUnitString()
	{
		switch (getField())
		{
			case BITRATE:
				return " kbps";

			case PLAYTIME:
				return " " + Resources.get("brirolia", "lbl_minutes");

			case SIZE:
				return binaryMode ? " MB" : " MiB";

			default:
				return "";
		}
	}

	public final ObjectProperty<ReportField> fieldProperty()
	{
		return this.field;
	}

	/**
	 * A null field reads as ARTIST, matching the initial value, so callers such as toRule and
	 * toString never see null.
	 */
	public final ReportField getField()
	{
		ReportField f = fieldProperty().get();
		return (f != null) ? f : ReportField.ARTIST;
	}

	public final void setField(ReportField field)
	{
		this.fieldProperty().set(field);
	}

	public final ObjectProperty<RuleType> ruleTypeProperty()
	{
		return this.ruleType;
	}

	/**
	 * A null rule type reads as Is, although new instances start with Contains.
	 */
	public final RuleType getRuleType()
	{
		RuleType t = ruleTypeProperty().get();
		return (t != null) ? t : RuleType.Is;
	}

	public final void setRuleType(RuleType ruleType)
	{
		this.ruleTypeProperty().set(ruleType);
	}

	public final ObjectProperty<Object> objectProperty()
	{
		return this.object;
	}

	public final java.lang.Object getObject()
	{
		return this.objectProperty().get();
	}

	public final void setObject(final java.lang.Object object)
	{
		this.objectProperty().set(object);
	}

	public final StringProperty textProperty()
	{
		return this.text;
	}

	public final String getText()
	{
		return this.textProperty().get();
	}

	public final void setText(final String text)
	{
		this.textProperty().set(text);
	}

	public final ObjectProperty<ChronoUnit> chronoUnitProperty()
	{
		return this.chronoUnit;
	}

	public final ChronoUnit getChronoUnit()
	{
		return this.chronoUnitProperty().get();
	}

	public final void setChronoUnit(final ChronoUnit chronoUnit)
	{
		this.chronoUnitProperty().set(chronoUnit);
	}

	public final ObjectProperty<LocalDate> startDateProperty()
	{
		return this.startDate;
	}

	public final LocalDate getStartDate()
	{
		return this.startDateProperty().get();
	}

	public final void setStartDate(final LocalDate startDate)
	{
		this.startDateProperty().set(startDate);
	}

	public final ObjectProperty<LocalDate> endDateProperty()
	{
		return this.endDate;
	}

	public final LocalDate getEndDate()
	{
		return this.endDateProperty().get();
	}

	public final void setEndDate(final LocalDate endDate)
	{
		this.endDateProperty().set(endDate);
	}

	public final LongProperty fromNumberProperty()
	{
		return this.fromNumber;
	}

	public final long getFromNumber()
	{
		return this.fromNumberProperty().get();
	}

	public final void setFromNumber(final long fromNumber)
	{
		this.fromNumberProperty().set(fromNumber);
	}

	public final LongProperty toNumberProperty()
	{
		return this.toNumber;
	}

	public final long getToNumber()
	{
		return this.toNumberProperty().get();
	}

	public final void setToNumber(final long toNumber)
	{
		this.toNumberProperty().set(toNumber);
	}

}
