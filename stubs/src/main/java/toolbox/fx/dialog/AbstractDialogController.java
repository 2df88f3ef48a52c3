package toolbox.fx.dialog;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * Stand-in for the outside library toolbox: base of the dialog controllers. It holds the stage and
 * the view model, and its OK and Cancel handlers close the dialog.
 */
public abstract class AbstractDialogController<T> implements Initializable {

	protected T viewModel;

	protected DialogResponse dialogResponse = DialogResponse.CANCEL;

	private Stage stage;

	public T getViewModel() {
		return viewModel;
	}

	public void setViewModel(T viewModel) {
		this.viewModel = viewModel;
	}

	public Stage getStage() {
		return stage;
	}

	public void setStage(Stage stage) {
		this.stage = stage;
	}

	public DialogResponse getRespone() {
		return dialogResponse;
	}

	/**
	 * Called when the window is closed by its frame; the response stays as it is.
	 */
	public void onCloseRequest(WindowEvent event) {
	}

	protected abstract void unbindViewModel();

	@FXML
	protected void handleOK(ActionEvent event) {
		dialogResponse = DialogResponse.OK;
		close();
	}

	@FXML
	protected void handleCancel(ActionEvent event) {
		dialogResponse = DialogResponse.CANCEL;
		close();
	}

	private void close() {
		stage.close();
		unbindViewModel();
	}
}
