package toolbox.fx.dialog;

import javafx.concurrent.Worker;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

import toolbox.fx.FxUtil;

/**
 * Stand-in for the outside library toolbox: a modal window that shows the progress and message of
 * a task and closes itself when the task has ended.
 */
public class ProgressDialog<T> {

	private final Worker<?> task;

	private final Stage stage = new Stage();

	public ProgressDialog(Worker<?> task) {
		this.task = task;

		ProgressBar progressBar = new ProgressBar();
		progressBar.setMaxWidth(Double.MAX_VALUE);
		progressBar.progressProperty().bind(task.progressProperty());
		Label message = new Label();
		message.textProperty().bind(task.messageProperty());
		Button cancel = new Button("Cancel");
		cancel.setCancelButton(true);
		cancel.setOnAction(event -> task.cancel());

		VBox box = new VBox(10, message, progressBar, cancel);
		box.setAlignment(Pos.CENTER);
		box.setPadding(new Insets(15));
		box.setPrefWidth(400);

		stage.setTitle(task.getTitle());
		stage.initModality(Modality.APPLICATION_MODAL);
		if (FxUtil.getPrimaryStage() != null) {
			stage.initOwner(FxUtil.getPrimaryStage());
		}
		stage.setScene(new Scene(box));
		task.stateProperty().addListener((value, oldState, newState) -> {
			if (isDone(newState)) {
				stage.close();
			}
		});
	}

	/**
	 * Shows the dialog and blocks until the task has ended.
	 */
	public void showAndWait() {
		if (!isDone(task.getState())) {
			stage.showAndWait();
		}
	}

	private static boolean isDone(Worker.State state) {
		return state == Worker.State.SUCCEEDED || state == Worker.State.FAILED || state == Worker.State.CANCELLED;
	}
}
