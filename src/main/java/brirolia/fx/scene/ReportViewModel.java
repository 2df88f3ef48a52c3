/*
 * Holds a report's settings as JavaFX properties for editing, with its conditions in an observable
 * list. The no-argument constructor starts from defaults plus one initial condition; the Report
 * constructor copies a saved report in, and toReport builds a new Report back out. The optional
 * limit is kept as a useLimit flag with a value and unit, which map to a null or non-null Limit on
 * the Report.
 */
package brirolia.fx.scene;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import brirolia.model.report.Direction;
import brirolia.model.report.Limit;
import brirolia.model.report.LimitUnit;
import brirolia.model.report.MatchSet;
import brirolia.model.report.Report;
import brirolia.model.report.ReportField;
import brirolia.model.report.SelectionMode;

public class ReportViewModel {
	
	private StringProperty name = new SimpleStringProperty(this, "name", null);
	/**
	 * Built with MatchSetViewModel.extractor(), so listeners see changes to properties inside a
	 * contained condition, not only adds and removes.
	 */
	private ObservableList<MatchSetViewModel> conditions = FXCollections.observableArrayList(MatchSetViewModel.extractor());

	/**
	 * Defaults for a new report: ordered by artist ascending, ignoring case, limited to 25 items.
	 */
	private ObjectProperty<SelectionMode> selectionMode = new SimpleObjectProperty<SelectionMode>(this, "selectionMode", SelectionMode.OrderBy);
	private ObjectProperty<ReportField> orderBy = new SimpleObjectProperty<ReportField>(this, "orderBy", ReportField.ARTIST);
	private ObjectProperty<Direction> direction = new SimpleObjectProperty<Direction>(this, "direction", Direction.Asc);
	private BooleanProperty ignoreCase = new SimpleBooleanProperty(this, "ignoreCase", true);

	private ObjectProperty<LimitUnit> limitUnit = new SimpleObjectProperty<LimitUnit>(this, "limitUnit", LimitUnit.Items);
	private IntegerProperty limit = new SimpleIntegerProperty(this, "limit", 25);
	private BooleanProperty useLimit = new SimpleBooleanProperty(this, "useLimit", true);

	/**
	 * Adds one starting condition so a new report opens with a condition rather than an empty
	 * list.
	 */
	public ReportViewModel() {
		conditions.add(MatchSetViewModel.createInitialCondition());
	}
	
	/**
	 * Each MatchSet is wrapped in its own MatchSetViewModel; unlike the default constructor, no
	 * initial condition is added, so a report without conditions gives an empty list.
	 */
	public ReportViewModel(Report report) {
		
		for (MatchSet item : report.getConditions()) {
			conditions.add(new MatchSetViewModel(item));
		}

		setName(report.getName());
		setSelectionMode(report.getSelectionMode());
		setOrderBy(report.getOrderBy());
		setDirection(report.getDirection());
		setIgnoreCase(report.isIgnoreCase());
		
		// A null Limit turns useLimit off and leaves value and unit at their defaults, so
		// switching the limit on later starts from 25 items.
		if (report.getLimit() == null) {
			setUseLimit(false);
		}
		else {
			setUseLimit(true);
			setLimit(report.getLimit().getValue());
			setLimitUnit(report.getLimit().getUnit());			
		}
	}
	
	/**
	 * Builds a fresh Report on each call, converting conditions in list order; clearing first
	 * makes it hold exactly the converted conditions, whatever a new Report starts with.
	 */
	public Report toReport() {
		
		Report report = new Report();
		
		report.getConditions().clear();
		for (MatchSetViewModel model : conditions) {
			report.getConditions().add(model.toMatchSet());
		}

		report.setName(getName());
		report.setSelectionMode(getSelectionMode());
		report.setOrderBy(getOrderBy());
		report.setDirection(getDirection());
		report.setIgnoreCase(isIgnoreCase());
		
		// With useLimit off, value and unit are dropped: limit 50 in Items with useLimit false
		// gives a Report with no limit set.
		if (isUseLimit()) {
			report.setLimit(new Limit(getLimitUnit(), getLimit()));
		}
		
		return report;		
	}
	
	public final javafx.beans.property.StringProperty nameProperty() {
		return name;
	}

	public final java.lang.String getName() {
		return nameProperty().get();
	}

	public final void setName(java.lang.String name) {
		nameProperty().set(name);
	}
	
	/**
	 * Returns the field itself, so edits through it change what toReport produces.
	 */
	public javafx.collections.ObservableList<MatchSetViewModel> getConditions() {
		return conditions;
	}
	
	public final javafx.beans.property.ObjectProperty<SelectionMode> selectionModeProperty() {
		return this.selectionMode;
	}

	public final brirolia.model.report.SelectionMode getSelectionMode() {
		return selectionModeProperty().get();
	}

	public final void setSelectionMode(final brirolia.model.report.SelectionMode selectionMode) {
		selectionModeProperty().set(selectionMode);
	}
	
	public final javafx.beans.property.ObjectProperty<ReportField> orderByProperty() {
		return this.orderBy;
	}

	public final brirolia.model.report.ReportField getOrderBy() {
		return orderByProperty().get();
	}

	public final void setOrderBy(final brirolia.model.report.ReportField orderBy) {
		orderByProperty().set(orderBy);
	}

	public final javafx.beans.property.ObjectProperty<Direction> directionProperty() {
		return this.direction;
	}

	public final brirolia.model.report.Direction getDirection() {
		return directionProperty().get();
	}

	public final void setDirection(final brirolia.model.report.Direction direction) {
		directionProperty().set(direction);
	}
	
	public final javafx.beans.property.BooleanProperty ignoreCaseProperty() {
		return this.ignoreCase;
	}

	public final boolean isIgnoreCase() {
		return ignoreCaseProperty().get();
	}

	public final void setIgnoreCase(final boolean ignoreCase) {
		ignoreCaseProperty().set(ignoreCase);
	}

	public final javafx.beans.property.ObjectProperty<LimitUnit> limitUnitProperty() {
		return this.limitUnit;
	}

	public final brirolia.model.report.LimitUnit getLimitUnit() {
		return limitUnitProperty().get();
	}

	public final void setLimitUnit(final brirolia.model.report.LimitUnit limitUnit) {
		limitUnitProperty().set(limitUnit);
	}

	public final javafx.beans.property.IntegerProperty limitProperty() {
		return this.limit;
	}

	public final int getLimit() {
		return limitProperty().get();
	}

	public final void setLimit(final int limit) {
		limitProperty().set(limit);
	}

	public final javafx.beans.property.BooleanProperty useLimitProperty() {
		return this.useLimit;
	}

	public final boolean isUseLimit() {
		return useLimitProperty().get();
	}

	public final void setUseLimit(final boolean useLimit) {
		useLimitProperty().set(useLimit);
	}

	
}
