/*
 * Builds one editable row of a report filter rule: a field chooser, a rule type chooser and the
 * inputs the chosen field needs, all bound both ways to a RuleViewModel. Picking a field rebuilds
 * the rule type list and binds either a value combo box (flags, audio format) or the text fields
 * (text, number or, for date fields, a date or count input picked again on every rule type
 * change). Rows sit side by side in a parent Pane and share one rules list; the buttons insert a
 * new row and model right after this one, or remove this row and its model. unbindViewModel must
 * run when a row is dropped so its controls let go of the model.
 */
package brirolia.fx.scene.control;

import java.util.List;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.util.converter.LocalDateStringConverter;
import javafx.util.converter.NumberStringConverter;

import ntag.model.AudioFormat;

import brirolia.fx.scene.RuleViewModel;
import brirolia.model.report.ChronoUnit;
import brirolia.model.report.ReportField;
import brirolia.model.report.RuleType;

import toolbox.fx.control.RegexTextfield;
import toolbox.fx.validator.SimpleTextFieldValidator;
import toolbox.fx.validator.SimpleTextFieldValidator.ValidationMode;
import toolbox.io.Resources;

/**
 * Listens to the parent's child list so the remove button can be disabled while this row is the
 * parent's only child.
 */
public class ReportRuleEditor extends HBox implements
			ListChangeListener<Node> {

	/**
	 * Static, so one setting serves every editor; it is read only when a SIZE rule picks its unit
	 * label.
	 */
	public static boolean binaryMode;

	private ComboBox<ReportField> reportFieldCombo;
	private ComboBox<RuleType> ruleTypeCombo;
	private ComboBox<ChronoUnit> chronoUnitCombo;
	/**
	 * Typed as Object because it holds either the Boolean values of a flag field or AudioFormat
	 * constants.
	 */
	private ComboBox<Object> objectCombo;
	private RegexTextfield fromField = new RegexTextfield();
	private Label toLabel = new Label(" - ");
	private RegexTextfield toField = new RegexTextfield();
	private Label numberUnitLabel = new Label("");
	private Button createButton = new Button("\u2795");
	private Button removeButton = new Button("\u2796");
	/**
	 * Both validators start in Text mode with a length of 30; the bind methods switch mode and
	 * length to suit the field.
	 */
	private SimpleTextFieldValidator fromTextFieldValidator =
			new SimpleTextFieldValidator(fromField, ValidationMode.Text, 30);
	private SimpleTextFieldValidator toTextFieldValidator =
			new SimpleTextFieldValidator(toField, ValidationMode.Text, 30);
	
	/**
	 * Shared by all rows of one parent; createRule uses this row's index among the parent's
	 * children as the list index, so the list must stay in the same order as the rows.
	 */
	private List<RuleViewModel> rules;
	private RuleViewModel ruleViewModel;

	/**
	 * Children are added in display order, left to right: field, type, value combo, from,
	 * separator, to, unit label, time unit, remove, create.
	 */
	public ReportRuleEditor(List<RuleViewModel> rules,
			RuleViewModel ruleViewModel) {
		super(5);

		this.rules = rules;
		this.ruleViewModel = ruleViewModel;

		setAlignment(Pos.CENTER_LEFT);
		setMinWidth(500);
		setMaxWidth(Double.MAX_VALUE);

		reportFieldCombo = new ComboBox<>();
		reportFieldCombo.setMinWidth(130);
		reportFieldCombo.getItems().addAll(ReportField.getSortedValues());
		// Any change of field empties both inputs, so text typed for one field is not carried over
		// to another.
		reportFieldCombo.getSelectionModel().selectedItemProperty()
				.addListener((value, oldItem, newItem) -> {
					fromField.clear();
					toField.clear();
				});
		reportFieldCombo.valueProperty().addListener(
				(value, oldField, newField) -> {
					// A field changed by the user starts from its own default value; a stored rule,
					// bound from no field, keeps its value.
					if (oldField != null) {
						ruleViewModel.setObject(null);
					}
					setReportField(newField);
				});
		getChildren().add(reportFieldCombo);

		ruleTypeCombo = new ComboBox<>();
		ruleTypeCombo.setMinWidth(130);
		ruleTypeCombo.valueProperty().addListener(
				(value, oldType, newType) -> {
					setRuleType(newType);
				});
		getChildren().add(ruleTypeCombo);

		objectCombo = new ComboBox<>();
		objectCombo.setMinWidth(100);
		// Hidden and unmanaged, so it takes no room in the row until bindFlag or bindAudioFormat
		// shows it.
		objectCombo.setManaged(false);
		objectCombo.setVisible(false);
		getChildren().add(objectCombo);

		fromField.setMinWidth(50);
		fromField.setMaxWidth(Double.MAX_VALUE);
		// Both text fields take whatever width the row has spare.
		HBox.setHgrow(fromField, Priority.ALWAYS);
		getChildren().add(fromField);

		toLabel.setMinWidth(12);
		getChildren().add(toLabel);

		toField.setMinWidth(50);
		toField.setMaxWidth(Double.MAX_VALUE);
		toField.setManaged(false);
		toField.setVisible(false);
		HBox.setHgrow(toField, Priority.ALWAYS);
		getChildren().add(toField);

		getChildren().add(numberUnitLabel);

		chronoUnitCombo = new ComboBox<>();
		chronoUnitCombo.setMinWidth(80);
		chronoUnitCombo.getItems().addAll(ChronoUnit.values());
		// Months is only the value before binding; the bidirectional binding below replaces it
		// with the model's unit.
		chronoUnitCombo.setValue(ChronoUnit.Months);
		chronoUnitCombo.setManaged(false);
		chronoUnitCombo.setVisible(false);
		getChildren().add(chronoUnitCombo);

		// bindings
		chronoUnitCombo.valueProperty()
				.bindBidirectional(ruleViewModel.chronoUnitProperty());
		// Bound after every control exists: binding copies the model's stored field into the
		// combo, whose listener then calls setReportField, which needs the other controls and the
		// model. The type combo is bound after that, so the stored rule type replaces the Is that
		// setReportField selects.
		reportFieldCombo.valueProperty()
				.bindBidirectional(ruleViewModel.fieldProperty());
		ruleTypeCombo.valueProperty()
				.bindBidirectional(ruleViewModel.ruleTypeProperty());

		// remove button
		getChildren().add(removeButton);
		removeButton.setMinWidth(30);
		removeButton.setOnAction(event -> remove());

		// create button
		createButton.setMinWidth(30);
		createButton.setOnAction(event -> createRule());
		getChildren().add(createButton);

		// bind button when layout has established
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				// Deferred because the row is added to its parent only after the constructor
				// returns, so getParent is still null at this point; if the row has no parent even
				// then, the listener is never registered.
				bindRemoveButton();
			}
		});
	}

	/**
	 * Must run before ruleViewModel is cleared, since removeFieldBindings reads it; a second call
	 * does nothing because the model is then null.
	 */
	public void unbindViewModel() {
		if (ruleViewModel != null) {
			reportFieldCombo.valueProperty()
					.unbindBidirectional(ruleViewModel.fieldProperty());
			ruleTypeCombo.valueProperty()
					.unbindBidirectional(ruleViewModel.ruleTypeProperty());
			chronoUnitCombo.valueProperty()
					.unbindBidirectional(ruleViewModel.chronoUnitProperty());
			removeFieldBindings();
			rules = null;
			ruleViewModel = null;
		}
	}

	/**
	 * Sets the button's first state and registers this row on the parent's children so onChanged
	 * keeps it current.
	 */
	private void bindRemoveButton() {
		Pane parent = (Pane) getParent();
		if (parent != null) {
			removeButton.setDisable(parent.getChildren().size() == 1);
			parent.getChildren().addListener(this);
		}
	}

	/**
	 * Starts from an empty type list with every input unbound and hidden, then adds only the types
	 * and inputs of the new field. Date fields (ADDED, CREATED, DATE, MODIFIED) get only chrono
	 * types here; their inputs are bound later by setRuleType through bindChronoInput.
	 */
	private void setReportField(ReportField field) {
		ruleTypeCombo.getItems().clear();
		removeFieldBindings();
		switch (field) {
		case ADDED:
			ruleTypeCombo.getItems().addAll(RuleType.getChronoTypes());
			break;

		case ARTWORK_PRESENT:
			bindFlag();
			break;

		case ALBUM:
			bindTextInput(field);
			break;

		case ALBUMARTIST:
			bindTextInput(field);
			break;

		case ARTIST:
			bindTextInput(field);
			break;

		case BITRATE:
			bindNumberInput(field);
			break;

		case COMMENT:
			bindTextInput(field);
			break;

		case COMPOSER:
			bindTextInput(field);
			break;

		case CREATED:
			ruleTypeCombo.getItems().addAll(RuleType.getChronoTypes());
			break;

		case DATE:
			ruleTypeCombo.getItems().addAll(RuleType.getChronoTypes());
			break;

		case DISC:
			bindNumberInput(field);
			break;

		case AUDIOFORMAT:
			bindAudioFormat();
			break;

		case FILE_LOCATION:
			bindTextInput(field);
			break;

		case GENRES:
			bindTextInput(field);
			break;

		case INSTRUMENTAL:
			bindFlag();
			break;

		case LYRICS:
			bindTextInput(field);
			break;

		case MODIFIED:
			ruleTypeCombo.getItems().addAll(RuleType.getChronoTypes());
			break;

		case PLAYTIME:
			bindNumberInput(field);
			break;

		case RATING:
			bindNumberInput(field);
			break;

		case SIZE:
			bindNumberInput(field);
			break;

		case TITLE:
			bindTextInput(field);
			break;

		case TRACK:
			bindNumberInput(field);
			break;

		case VBR:
			bindFlag();
			break;

		case LOSSLESS:
			bindFlag();
			break;

		case YEAR:
			bindNumberInput(field);
			break;
		}
		// Is is the starting type for every field; the type combo listener applies it through
		// setRuleType.
		ruleTypeCombo.setValue(RuleType.Is);
	}

	/**
	 * Binds before the null check because binding copies the model's value into the combo: a
	 * stored format is kept, and MP3 is chosen only when the model has none.
	 */
	private void bindAudioFormat() {
		objectCombo.setManaged(true);
		objectCombo.setVisible(true);
		ruleTypeCombo.getItems().addAll(RuleType.getObjectTypes());
		objectCombo.getItems().clear();
		objectCombo.getItems().addAll(AudioFormat.values());
		objectCombo.valueProperty().bindBidirectional(
				ruleViewModel.objectProperty());
		if (ruleViewModel.objectProperty().getValue() == null) {
			objectCombo.setValue(AudioFormat.MP3);
		}
		numberUnitLabel.setText("");
	}

	/**
	 * Works like bindAudioFormat with the two Boolean values; true is the default only when the
	 * model holds no value.
	 */
	private void bindFlag() {
		objectCombo.setManaged(true);
		objectCombo.setVisible(true);
		ruleTypeCombo.getItems().addAll(RuleType.getObjectTypes());
		objectCombo.getItems().clear();
		objectCombo.getItems().addAll(true, false);
		objectCombo.valueProperty().bindBidirectional(
				ruleViewModel.objectProperty());
		if (ruleViewModel.objectProperty().getValue() == null) {
			objectCombo.setValue(true);
		}
		numberUnitLabel.setText("");
	}

	/**
	 * Accepts digits only, up to getMaxNumberLength characters. The to-field is bound here too, so
	 * an IsBetween rule can show it without rebinding.
	 */
	private void bindNumberInput(ReportField field) {
		fromField.setManaged(true);
		fromField.setVisible(true);
		int maxNumberLength = getMaxNumberLength(field);
		ruleTypeCombo.getItems().addAll(RuleType.getNumberTypes());
		fromTextFieldValidator.setValidationMode(ValidationMode.UInteger);
		fromField.setMaxLength(maxNumberLength);
		fromField.setRegex("[0-9]");
		toTextFieldValidator.setValidationMode(ValidationMode.UInteger);
		toField.setMaxLength(maxNumberLength);
		toField.setRegex("[0-9]");
		fromField.textProperty().bindBidirectional(
				ruleViewModel.fromNumberProperty(), new NumberStringConverter());
		toField.textProperty().bindBidirectional(
				ruleViewModel.toNumberProperty(), new NumberStringConverter());
		switch (field) {
		case BITRATE:
			numberUnitLabel.setText("kbps");
			break;

		case PLAYTIME:
			numberUnitLabel.setText(Resources.get("brirolia", "lbl_minutes"));
			break;

		case RATING:
			numberUnitLabel.setText("0 to 10");
			break;

		case SIZE:
			if (binaryMode) {
				numberUnitLabel.setText("MB");
			} else {
				numberUnitLabel.setText("MiB");
			}
			break;

		default:
			numberUnitLabel.setText("");
			break;
		}
	}

	/**
	 * Caps how many digits can be typed; fields not listed get 10. For example RATING allows 2
	 * digits, enough for the 10 named in its label, and YEAR allows 4, up to 9999.
	 */
	private static int getMaxNumberLength(ReportField field) {
		switch (field) {
		case BITRATE:
			return 3;

		case DISC:
			return 1;

		case PLAYTIME:
			return 2;

		case RATING:
			return 2;

		case SIZE:
			return 3;

		case TRACK:
			return 2;

		case YEAR:
			return 4;

		default:
			return 10;
		}
	}

	/**
	 * Only the from-field is bound; FILE_LOCATION allows 300 characters so whole paths fit, every
	 * other text field 50.
	 */
	private void bindTextInput(ReportField field) {
		fromField.setManaged(true);
		fromField.setVisible(true);
		ruleTypeCombo.getItems().addAll(RuleType.getTextTypes());
		fromTextFieldValidator.setValidationMode(ValidationMode.Text);
		if (field == ReportField.FILE_LOCATION) {
			fromField.setMaxLength(300);
		} else {
			fromField.setMaxLength(50);
		}
		fromField.setRegex(null);
		fromField.textProperty().bindBidirectional(ruleViewModel.textProperty());
		numberUnitLabel.setText("");
	}

	/**
	 * Is, IsNot and IsBetween compare dates. Every other type takes a count that is read together
	 * with chronoUnitCombo. The pairing of the type chosen before is unbound first.
	 */
	private void bindChronoInput(RuleType type) {
		fromField.textProperty().unbindBidirectional(ruleViewModel.startDateProperty());
		fromField.textProperty().unbindBidirectional(ruleViewModel.fromNumberProperty());
		toField.textProperty().unbindBidirectional(ruleViewModel.endDateProperty());
		toField.textProperty().unbindBidirectional(ruleViewModel.toNumberProperty());
		fromField.setManaged(true);
		fromField.setVisible(true);
		if (type == RuleType.IsBetween || type == RuleType.Is
				|| type == RuleType.IsNot) {
			// Dates take at most 10 characters of digits, dots and slashes and are parsed by
			// LocalDateStringConverter with its default format.
			fromTextFieldValidator.setValidationMode(ValidationMode.LocalDate);
			fromTextFieldValidator.setMaxLength(10);
			toTextFieldValidator.setValidationMode(ValidationMode.LocalDate);
			fromField.setMaxLength(10);
			fromField.setRegex("[./0-9]");
			toField.setMaxLength(10);
			toField.setRegex("[./0-9]");
			fromField.textProperty().bindBidirectional(
					ruleViewModel.startDateProperty(),
					new LocalDateStringConverter());
			toField.textProperty().bindBidirectional(
					ruleViewModel.endDateProperty(),
					new LocalDateStringConverter());
		} else {
			// Count branch: up to 4 digits, read with chronoUnitCombo; for example 12 with Months
			// for IsInTheLast.
			fromTextFieldValidator.setValidationMode(ValidationMode.UInteger);
			fromTextFieldValidator.setMaxLength(4);
			toTextFieldValidator.setValidationMode(ValidationMode.UInteger);
			fromField.setMaxLength(4);
			fromField.setRegex("[0-9]");
			fromField.textProperty().bindBidirectional(
					ruleViewModel.fromNumberProperty(), new NumberStringConverter());
			toField.textProperty().bindBidirectional(
					ruleViewModel.toNumberProperty(), new NumberStringConverter());
		}
		numberUnitLabel.setText("");
	}

	/**
	 * The to-field and its separator show only for IsBetween, the time unit only for IsInTheLast
	 * and IsNotInTheLast. Date fields rebind their inputs on each type change, since the type
	 * decides between date and count binding.
	 */
	private void setRuleType(RuleType type) {
		toLabel.setVisible(type == RuleType.IsBetween);
		toLabel.setManaged(type == RuleType.IsBetween);
		toField.setManaged(type == RuleType.IsBetween);
		toField.setVisible(type == RuleType.IsBetween);
		if (chronoUnitCombo != null) {
			chronoUnitCombo
					.setManaged(type == RuleType.IsInTheLast || type == RuleType.IsNotInTheLast);
			chronoUnitCombo
					.setVisible(type == RuleType.IsInTheLast || type == RuleType.IsNotInTheLast);
		}
		if (reportFieldCombo.getValue() == ReportField.ADDED
				|| reportFieldCombo.getValue() == ReportField.DATE
				|| reportFieldCombo.getValue() == ReportField.CREATED
				|| reportFieldCombo.getValue() == ReportField.MODIFIED) {
			bindChronoInput(type);
		}
	}

	/**
	 * Unbinds every pairing that any bind method can make, whichever is active; unbinding a pair
	 * that was never bound leaves both sides as they are.
	 */
	private void removeFieldBindings() {
		// text fields
		fromField.textProperty().unbindBidirectional(ruleViewModel.startDateProperty());
		fromField.textProperty().unbindBidirectional(ruleViewModel.fromNumberProperty());
		fromField.textProperty().unbindBidirectional(ruleViewModel.textProperty());
		fromField.setManaged(false);
		fromField.setVisible(false);
		toField.textProperty().unbindBidirectional(ruleViewModel.endDateProperty());
		toField.textProperty().unbindBidirectional(ruleViewModel.toNumberProperty());
		toField.setManaged(false);
		toField.setVisible(false);

		// object field
		objectCombo.valueProperty().unbindBidirectional(ruleViewModel.objectProperty());
		objectCombo.setManaged(false);
		objectCombo.setVisible(false);
	}

	@Override
	public void onChanged(Change<? extends Node> change) {
		Pane parent = (Pane) getParent();
		if (parent != null) {
			removeButton.setDisable(parent.getChildren().size() == 1);
		}
	}

	/**
	 * Example: for the row at child index 0, the new model goes to rules index 1 and the new row
	 * to child index 1. Adding the child also fires onChanged on every row, enabling their remove
	 * buttons.
	 */
	private void createRule() {
		Pane parent = (Pane) getParent();
		int index = parent.getChildren().indexOf(this);
		RuleViewModel model = new RuleViewModel();
		rules.add(index + 1, model);
		parent.getChildren().add(index + 1, new ReportRuleEditor(rules, model));
	}

	/**
	 * The row is taken out of the parent before its listener is removed, so onChanged still runs
	 * once but finds no parent and does nothing; unbinding comes last.
	 */
	private void remove() {
		rules.remove(ruleViewModel);
		Pane parent = (Pane) getParent();
		parent.getChildren().remove(this);
		parent.getChildren().removeListener(this);
		unbindViewModel();
	}
}
