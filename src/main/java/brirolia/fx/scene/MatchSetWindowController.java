/*
 * Controller for a dialog that edits the top-level conditions of a root MatchSetViewModel. The
 * list view shows the root's conditions list itself, so creating, removing and moving entries
 * changes the view model directly. The first combo box is bound both ways to the root's match
 * type. The second combo box and the rules box follow the selected condition: the selection
 * listener unbinds the previous condition, then binds the new one and builds a ReportRuleEditor
 * for each of its rules. unbindViewModel undoes the bindings made by setViewModel and by the
 * selection handling.
 */
package brirolia.fx.scene;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;

import brirolia.fx.scene.control.ReportRuleEditor;
import brirolia.model.report.MatchType;

import toolbox.fx.dialog.AbstractDialogController;

public class MatchSetWindowController extends AbstractDialogController<MatchSetViewModel>
{

	@FXML private ListView<MatchSetViewModel> matchSetListView;
	@FXML private Button okButton;
	@FXML private Button createButton;
	@FXML private Button removeButton;
	@FXML private Button moveUpItemButton;
	@FXML private Button moveDownItemButton;
	@FXML private VBox ruleEditor;
	
	@FXML private ComboBox<MatchType> matchTypeCombo1;
	@FXML private ComboBox<MatchType> matchTypeCombo2;
	
	@FXML private ScrollPane scrollPane;
	@FXML private VBox rulesBox;
	
	@Override
	public void initialize(URL url, ResourceBundle bundle)
	{
		this.matchTypeCombo1.getItems().addAll(MatchType.values());
		this.matchTypeCombo2.getItems().addAll(MatchType.values());
		
		this.removeButton.disableProperty().bind(
				this.matchSetListView.getSelectionModel().selectedItemProperty().isNull());
	
		this.ruleEditor.visibleProperty().bind(
				this.matchSetListView.getSelectionModel().selectedItemProperty().isNotNull());
		
		// Keeps the move buttons in step with the selection. For example, with three items, index
		// 2 enables up and disables down, and a single item at index 0 disables both.
		this.matchSetListView.getSelectionModel().selectedItemProperty().addListener((ov, oldValue, newValue) ->
		{
			// move up button disabled?
			int index = this.matchSetListView.getSelectionModel().getSelectedIndex();
			if(index < 0)
			{
				this.moveUpItemButton.setDisable(true);
				this.moveDownItemButton.setDisable(true);
			}
			else if(index == 0)
			{
				this.moveUpItemButton.setDisable(true);
				this.moveDownItemButton.setDisable(this.matchSetListView.getItems().size() == 1);
			}
			else if(index == this.matchSetListView.getItems().size() - 1)
			{
				this.moveUpItemButton.setDisable(false);
				this.moveDownItemButton.setDisable(true);
			}
			else
			{
				this.moveUpItemButton.setDisable(false);
				this.moveDownItemButton.setDisable(false);
			}
			
			// The old selection is passed in so that its bindings can be released before the new
			// one is bound.
			this.editRuleSet(newValue, oldValue);
		});
		
		this.matchSetListView.setOnKeyPressed((KeyEvent e) ->
		{
			if(e.getCode()==KeyCode.DELETE)
				this.handleRemoveAction(null);
		});
		
		this.scrollPane.setFitToWidth(true);
	}
	
	private void editRuleSet(MatchSetViewModel newValue, MatchSetViewModel oldValue)
	{
		// Unbinding first matters: otherwise the combo box would stay linked to both conditions
		// and copy one condition's match type onto the other.
		if(oldValue != null)
		{
			// unbind
			this.matchTypeCombo2.valueProperty().unbindBidirectional(oldValue.matchTypeProperty());
			
			// The cast holds because this controller fills rulesBox only with ReportRuleEditor
			// instances.
			for(Node n : this.rulesBox.getChildren())
				((ReportRuleEditor)n).unbindViewModel();
		}
		
		if(newValue != null)
		{
			// bind
			this.matchTypeCombo2.valueProperty().bindBidirectional(newValue.matchTypeProperty());
			
			// set rules			
			this.rulesBox.getChildren().clear();
			
			for(RuleViewModel rule : newValue.getRules())
				this.rulesBox.getChildren().add(new ReportRuleEditor(newValue.getRules(), rule));
		}
	}

	@Override
	protected void unbindViewModel()
	{
		// Called when the dialog is done, and mirrors every binding made in setViewModel and
		// editRuleSet.
		this.matchTypeCombo1.valueProperty().unbindBidirectional(this.getViewModel().matchTypeProperty());
		MatchSetViewModel vm = this.matchSetListView.getSelectionModel().getSelectedItem();
		if(vm != null)
			this.matchTypeCombo2.valueProperty().unbindBidirectional(vm.matchTypeProperty());
		
		for(Node n : this.rulesBox.getChildren())
			((ReportRuleEditor)n).unbindViewModel();
		
		this.okButton.disableProperty().unbind();
	}

	@Override
	public void setViewModel(MatchSetViewModel vm)
	{
		super.setViewModel(vm);
		
		// set conditions list items
		this.matchSetListView.setItems(vm.getConditions());
		
		// okButton can only be clicked, when the list is not empty
		this.okButton.disableProperty().bind(Bindings.isEmpty(vm.getConditions()));
		
		// always select the first item, if list not empty
		if(!vm.getConditions().isEmpty())
		{
			// Selecting here fires the selection listener, which binds the combo box and fills the
			// rule editors for the first condition.
			this.matchSetListView.getSelectionModel().select(vm.getConditions().get(0));
			this.matchSetListView.requestFocus();
		}
		
		this.matchTypeCombo1.valueProperty().bindBidirectional(this.getViewModel().matchTypeProperty());
	}
	
	@FXML
    private void handleCreateAction(ActionEvent e)
    {
		// create a new condition matchSet
		int idx = this.matchSetListView.getSelectionModel().getSelectedIndex();
		
		// A new condition starts with one default rule, so it never shows as "*" in the list.
		MatchSetViewModel vm = new MatchSetViewModel();
		vm.setMatchType(MatchType.All);
		vm.getRules().add(new RuleViewModel());
		
		// Inserts just after the selected entry, or at the end when nothing is selected.
		if(idx != -1)
			this.matchSetListView.getItems().add(idx + 1, vm);
		else
			this.matchSetListView.getItems().add(vm);
		
		this.matchSetListView.getSelectionModel().select(vm);
    }
	
	@FXML
    private void handleRemoveAction(ActionEvent e)
    {
		MatchSetViewModel vm = this.matchSetListView.getSelectionModel().getSelectedItem();
		
		if(vm != null)
			this.getViewModel().getConditions().remove(vm);
    }
	

    @FXML
    private void handleMoveUpItemAction(ActionEvent e)
    {
    	MatchSetViewModel vm = this.matchSetListView.getSelectionModel().getSelectedItem();
		int idx = this.matchSetListView.getSelectionModel().getSelectedIndex();
		if(idx > 0)
		{
			// Removing the entry clears the selection before it is inserted again one slot higher.
			// For example, index 2 is removed and then inserted at 1, and selecting by index fires
			// the listener again, which rebinds the editors.
			this.matchSetListView.getItems().remove(idx);
			this.matchSetListView.getItems().add(idx-1, vm);
			this.matchSetListView.getSelectionModel().select(idx-1);
		}
    }
    
    @FXML
    private void handleMoveDownItemAction(ActionEvent e)
    {
    	MatchSetViewModel vm = this.matchSetListView.getSelectionModel().getSelectedItem();
		int idx = this.matchSetListView.getSelectionModel().getSelectedIndex();
		// The last entry cannot move further down. Otherwise this works like moving up, with index
		// plus one.
		if(idx < this.matchSetListView.getItems().size()-1)
		{
			this.matchSetListView.getItems().remove(idx);
			this.matchSetListView.getItems().add(idx+1, vm);
			this.matchSetListView.getSelectionModel().select(idx+1);
		}
    }
	
}
