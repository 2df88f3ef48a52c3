package ntag.fx.scene;

import java.net.URL;
import java.util.ResourceBundle;

import ntag.io.NTagProperties;

import toolbox.fx.dialog.AbstractDialogController;

/**
 * Stand-in for the outside library ntag: the controller of NTagSettings.fxml, which stands in for
 * the tagging program's settings dialog and only closes.
 */
public class NTagWindowController extends AbstractDialogController<NTagProperties> {

	@Override
	public void initialize(URL location, ResourceBundle resources) {
	}

	@Override
	protected void unbindViewModel() {
	}
}
