/*
 * Drives the report editing dialog. initialize wires the FXML controls once: combo contents,
 * visibility and disable bindings, move-button state from the list selection, and mouse and key
 * shortcuts. setViewModel then binds each control in both directions to a ReportViewModel and
 * shows its list of match sets. Because the list view holds the view model's own conditions list,
 * the create, remove and move handlers change the model directly. unbindViewModel releases exactly
 * the bindings setViewModel made, so the two methods must change together.
 */
package brirolia.fx.scene;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.util.converter.NumberStringConverter;

import brirolia.model.report.Direction;
import brirolia.model.report.LimitUnit;
import brirolia.model.report.ReportField;
import brirolia.model.report.SelectionMode;

import toolbox.fx.FxUtil;
import toolbox.fx.dialog.AbstractDialogController;
import toolbox.fx.dialog.DialogResponse;
import toolbox.fx.validator.SimpleTextFieldValidator;

public class ReportWindowController extends AbstractDialogController<ReportViewModel>
{
	
	/**
	 * Created in initialize for limitField in UInteger mode with the argument 4; the field holds
	 * the reference for as long as the controller lives.
	 */
	private SimpleTextFieldValidator limitFieldValidator;

	@FXML
	private Label errorLabel;

	@FXML
	private TextField nameField;
	
	@FXML
	private ComboBox<SelectionMode> selectionModeCombo;

	@FXML
	private ComboBox<ReportField> orderByCombo;

	@FXML
	private ComboBox<Direction> orderByDirectionCombo;

	@FXML
	private CheckBox limitToCheckBox;

	@FXML
	private TextField limitField;

	@FXML
	private ComboBox<LimitUnit> limitUnitCombo;
	
	@FXML
	private ListView<MatchSetViewModel> matchSetListView;

	@FXML
	private Button okButton;

	@FXML
	private Button createButton;

	@FXML
	private Button editButton;

	@FXML
	private Button removeButton;
	
	@FXML
	private Button moveUpItemButton;

	@FXML
	private Button moveDownItemButton;

	@Override
	public void initialize(URL location, ResourceBundle resources)
	{
		
		selectionModeCombo.getItems().addAll(SelectionMode.values());
		// The order-by combos matter only in OrderBy mode. Calling setManaged(false) together with
		// setVisible(false) makes the layout close the gap instead of leaving blank space.
		selectionModeCombo.valueProperty().addListener((v, o, n) -> {
			orderByCombo.setManaged(n == SelectionMode.OrderBy);
			orderByCombo.setVisible(n == SelectionMode.OrderBy);
			orderByDirectionCombo.setManaged(n == SelectionMode.OrderBy);
			orderByDirectionCombo.setVisible(n == SelectionMode.OrderBy);
		});

		// orderByCombo
		orderByCombo.getItems().addAll(ReportField.getSortedValues());

		// limitUnitCombo
		limitUnitCombo.getItems().addAll(LimitUnit.values());
		// The limit unit and the limit field both follow the checkbox, so unticking it disables
		// the two controls together.
		limitUnitCombo.disableProperty().bind(limitToCheckBox.selectedProperty().not());

		// orderByDirectionCombo
		orderByDirectionCombo.getItems().addAll(Direction.values());

		// limitField
		limitField.disableProperty().bind(limitToCheckBox.selectedProperty().not());
		limitFieldValidator = new SimpleTextFieldValidator(limitField, SimpleTextFieldValidator.ValidationMode.UInteger, 4);

		// remove, edit
		removeButton.disableProperty().bind(matchSetListView.getSelectionModel().selectedItemProperty().isNull());
		editButton.disableProperty().bind(matchSetListView.getSelectionModel().selectedItemProperty().isNull());

		// The move buttons are recomputed on each selection change. With 3 items, index 0 allows
		// only down and index 2 allows only up. A single item at index 0 disables both, since 0 is
		// also the last index.
		matchSetListView.getSelectionModel().selectedItemProperty().addListener((value, oldModel, newModel) -> {

			int selectedIndex = matchSetListView.getSelectionModel().getSelectedIndex();

			if (selectedIndex < 0)
			{
				moveUpItemButton.setDisable(true);
				moveDownItemButton.setDisable(true);
			}
			else if (selectedIndex == 0)
			{
				moveUpItemButton.setDisable(true);
				moveDownItemButton.setDisable(matchSetListView.getItems().size() == 1);
			}
			else if (selectedIndex == matchSetListView.getItems().size() - 1)
			{
				moveUpItemButton.setDisable(false);
				moveDownItemButton.setDisable(true);
			}
			else
			{
				moveUpItemButton.setDisable(false);
				moveDownItemButton.setDisable(false);
			}
		});

		// A primary-button double click opens the edit dialog. handleEditAction returns at once
		// when nothing is selected.
		matchSetListView.setOnMouseClicked(e -> {
			if (e.getClickCount() == 2 && e.getButton() == MouseButton.PRIMARY)
			{
				handleEditAction(null);
			}
		});

		// The Delete key removes the selected match set. Both handlers ignore their event
		// argument, so null is passed.
		matchSetListView.setOnKeyPressed(e -> {
			if (e.getCode() == KeyCode.DELETE)
			{
				handleRemoveAction(null);
			}
		});

	}
	
	@Override
	public void setViewModel(ReportViewModel viewModel)
	{
		super.setViewModel(viewModel);
		
		selectionModeCombo.valueProperty().bindBidirectional(viewModel.selectionModeProperty());
		nameField.textProperty().bindBidirectional(viewModel.nameProperty());
		orderByCombo.valueProperty().bindBidirectional(viewModel.orderByProperty());
		orderByDirectionCombo.valueProperty().bindBidirectional(viewModel.directionProperty());
		limitToCheckBox.selectedProperty().bindBidirectional(viewModel.useLimitProperty());
		limitUnitCombo.valueProperty().bindBidirectional(viewModel.limitUnitProperty());
		// NumberStringConverter turns the text into a number for the limit property and back.
		// unbindViewModel must name the same property to release the link.
		limitField.textProperty().bindBidirectional(viewModel.limitProperty(), new NumberStringConverter());
		
		// The list view shows the view model's own list, so adding, removing or reordering items
		// changes the model.
		matchSetListView.setItems(viewModel.getConditions());
		
		// Bindings.isEmpty on the observable list tracks adds and removes. OK therefore enables
		// only while there is a name and at least one match set.
		okButton.disableProperty().bind(Bindings.or(Bindings.isEmpty(nameField.textProperty()), Bindings.isEmpty(viewModel.getConditions())));

		// Selecting the first match set runs the selection listener, which sets the move buttons.
		// Focusing the list lets the Delete key act right away.
		if(viewModel.getConditions().isEmpty() == false)
		{
			matchSetListView.getSelectionModel().select(viewModel.getConditions().get(0));
			matchSetListView.requestFocus();
		}
		
	}

	/**
	 * Each bidirectional link must be removed with the same pair it was made with. Otherwise the
	 * old model would stay tied to these controls after the dialog closes.
	 */
	@Override
	protected void unbindViewModel()
	{
		
		selectionModeCombo.valueProperty().unbindBidirectional(viewModel.selectionModeProperty());
		nameField.textProperty().unbindBidirectional(viewModel.nameProperty());
		orderByCombo.valueProperty().unbindBidirectional(viewModel.orderByProperty());
		orderByDirectionCombo.valueProperty().unbindBidirectional(viewModel.directionProperty());
		limitToCheckBox.selectedProperty().unbindBidirectional(viewModel.useLimitProperty());
		limitUnitCombo.valueProperty().unbindBidirectional(viewModel.limitUnitProperty());
		limitField.textProperty().unbindBidirectional(viewModel.limitProperty());

		okButton.disableProperty().unbind();
		
	}
	
	@FXML
	private void handleCreateAction(ActionEvent e)
	{

		MatchSetViewModel model = MatchSetViewModel.createInitialCondition();

		// Any response other than OK drops the new model without adding it to the list.
		if (FxUtil.showDialog("brirolia", "New Rules", model, getClass().getResource("MatchSetWindow.fxml"), getStage(), 800.0, 380.0).getRespone() != DialogResponse.OK)
		{
			return;
		}

		// The new item goes right after the selection, or at the end when nothing is selected. For
		// example, with 3 items and index 1 selected, it lands at index 2. It is then selected,
		// which updates the buttons.
		int selectedIndex = matchSetListView.getSelectionModel().getSelectedIndex();

		if (selectedIndex != -1)
			getViewModel().getConditions().add(selectedIndex + 1, model);
		else
			getViewModel().getConditions().add(model);

		matchSetListView.getSelectionModel().select(model);

	}

	@FXML
	private void handleRemoveAction(ActionEvent e)
	{
		MatchSetViewModel selectedItem = matchSetListView.getSelectionModel().getSelectedItem();

		if (selectedItem != null)
		{
			// Removal is by object through the list's remove(Object). The first element equal to
			// the selection is removed.
			getViewModel().getConditions().remove(selectedItem);
		}
	}

	@FXML
	private void handleEditAction(ActionEvent e)
	{

		MatchSetViewModel selectedItem = matchSetListView.getSelectionModel().getSelectedItem();
		if (selectedItem == null)
			return;

		// The selected model itself is passed to the dialog, and the response is not checked.
		FxUtil.showDialog("brirolia", "Edit Rules", selectedItem, getClass().getResource("MatchSetWindow.fxml"), getStage(), 800.0, 380.0);

	}

	@FXML
	private void handleMoveUpItemAction(ActionEvent e)
	{
		// The item is captured before removal because removing it changes the selection. With
		// index 2 selected, the item moves to 1, the former item at 1 shifts to 2, and index 1 is
		// reselected.
		MatchSetViewModel selectedItem = matchSetListView.getSelectionModel().getSelectedItem();
		int selectedIndex = matchSetListView.getSelectionModel().getSelectedIndex();

		if (selectedIndex > 0)
		{
			matchSetListView.getItems().remove(selectedIndex);
			matchSetListView.getItems().add(selectedIndex - 1, selectedItem);
			matchSetListView.getSelectionModel().select(selectedIndex - 1);
		}
	}

	@FXML
	private void handleMoveDownItemAction(ActionEvent e)
	{
		// With 4 items and index 1 selected, the item moves to index 2 and is reselected. The last
		// index, 3, fails 3 < 3 and nothing moves.
		MatchSetViewModel selectedItem = matchSetListView.getSelectionModel().getSelectedItem();
		int selectedIndex = matchSetListView.getSelectionModel().getSelectedIndex();

		if (selectedIndex < matchSetListView.getItems().size() - 1)
		{
			matchSetListView.getItems().remove(selectedIndex);
			matchSetListView.getItems().add(selectedIndex + 1, selectedItem);
			matchSetListView.getSelectionModel().select(selectedIndex + 1);
		}
	}
	
}
