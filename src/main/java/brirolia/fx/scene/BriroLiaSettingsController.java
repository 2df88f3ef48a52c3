/*
 * Shows and edits the application settings dialog for a BriroLiaProperties view model: language,
 * size unit and the list of monitored directories. setViewModel copies the stored values into the
 * controls. The add and remove actions change only the list shown, and nothing reaches the view
 * model until OK writes every control back, pushes the values out and saves them. A separate
 * button opens the tagging settings dialog with a new, independent NTagProperties.
 */
package brirolia.fx.scene;

import java.io.File;
import java.net.URL;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.stage.DirectoryChooser;

import ntag.fx.scene.NTagWindowController;
import ntag.io.NTagProperties;

import brirolia.io.BriroLiaProperties;

import toolbox.fx.FxUtil;
import toolbox.fx.dialog.AbstractDialogController;
import toolbox.fx.dialog.DialogResponse;
import toolbox.fx.util.StringListConverter;
import toolbox.fx.util.StringLocaleConverter;
import toolbox.io.Resources;

public class BriroLiaSettingsController extends AbstractDialogController<BriroLiaProperties>
{
	private StringListConverter stringListConverter = new StringListConverter(",");
	
	@FXML private Label errorLabel;
	@FXML private ComboBox<Locale> languageComboBox;
	@FXML private RadioButton binaryRadioButton;
	@FXML private RadioButton decimalRadioButton;
	
	@FXML private Button addButton;
	@FXML private Button removeButton;
	@FXML private ListView<Path> directoryListView;
	
	@Override
	public void initialize(URL url, ResourceBundle bundle)
	{
		// Only these two locales are offered, so a stored language outside this list has no
		// matching entry in the combo box.
		this.languageComboBox.getItems().addAll(Locale.ENGLISH, Locale.GERMAN);
		this.languageComboBox.setConverter(new StringLocaleConverter());
		
		// The binding watches the live selection list, so the remove button turns off as soon as
		// nothing is selected, including after a removal.
		this.removeButton.disableProperty().bind(Bindings.isEmpty(this.directoryListView.getSelectionModel().getSelectedItems()));
	}

	private boolean validate()
	{
		boolean valid = true;
		
		return valid;
	}
	
	@Override
	public void setViewModel(BriroLiaProperties vm)
	{
		super.setViewModel(vm);
		
		// select the language
		this.languageComboBox.setValue(vm.getLanguage());
		
		// A single boolean drives both radio buttons, so exactly one of them starts selected.
		this.binaryRadioButton.setSelected(vm.isBinaryUnit());
		this.decimalRadioButton.setSelected(!vm.isBinaryUnit());
		
		// add directories
		this.directoryListView.getItems().setAll(vm.getFileMonitorPaths());
	}

	@Override
	protected void unbindViewModel()
	{
	}

	@FXML
	private void handleOKAction(ActionEvent e)
	{
		// validate
		if(!this.validate())
			return;
		
		// write to option
		this.dialogResponse = DialogResponse.SELECTION;
		
		// Fill in every property before distribute and savePreferences run, so both of them see
		// the complete new state.
		this.viewModel.setLanguage(this.languageComboBox.getValue());
		this.viewModel.setBinaryUnit(this.binaryRadioButton.isSelected());
		this.viewModel.setFileMonitorPaths(this.directoryListView.getItems());

		this.viewModel.distribute();
		this.viewModel.savePreferences();
		
		// and quit
		this.getStage().close();
		// The dialog response was set to SELECTION before the writes, so callers can tell OK apart
		// from a cancel.
		this.unbindViewModel();
	}
	
	@FXML
	private void openTaggingSettingsAction(ActionEvent e)
	{
		// show the NTag settings dialog
		FxUtil.showDialog("ntag", Resources.get("ntag", "mnu_settings"), new NTagProperties(), NTagWindowController.class.getResource("NTagSettings.fxml"), this.getStage(), 600, 480);
	}
	
	@FXML
	private void addDirAction(ActionEvent e)
	{
		// open a directory chooser dialog
			DirectoryChooser chooser = new DirectoryChooser();
			chooser.setTitle("Add a directory");
			// The chooser returns null when the user cancels, which is why dir is checked before
			// it is used.
			File dir = chooser.showDialog(FxUtil.getPrimaryStage());
			if(dir != null && dir.exists())
			{
				Path p = dir.toPath();
				// Path equality decides duplicates, so choosing the same directory twice adds it
				// only once.
				if(!this.directoryListView.getItems().contains(p))
					this.directoryListView.getItems().add(p);
			}
	}
	
	@FXML
	private void removeDirAction(ActionEvent e)
	{
		// remove all selected dirs
		for(Path p : List.copyOf(this.directoryListView.getSelectionModel().getSelectedItems()))
			this.directoryListView.getItems().remove(p);
	}

}
