package toolbox.fx;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.List;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.TextArea;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

import toolbox.fx.dialog.AbstractDialogController;
import toolbox.io.Resources;

/**
 * Stand-in for the outside library toolbox: helpers for the primary stage, alerts, fxml controls
 * and dialogs.
 */
public class FxUtil {

	private static Stage primaryStage;

	private FxUtil() {
	}

	public static void setPrimaryStage(Stage stage) {
		primaryStage = stage;
	}

	public static Stage getPrimaryStage() {
		return primaryStage;
	}

	/**
	 * Shows an error alert with the stack trace as expandable content.
	 */
	public static void showException(String message, Throwable t) {
		if (!Platform.isFxApplicationThread()) {
			Platform.runLater(() -> showException(message, t));
			return;
		}
		StringWriter trace = new StringWriter();
		if (t != null) {
			t.printStackTrace(new PrintWriter(trace));
		}
		Alert alert = new Alert(AlertType.ERROR);
		alert.setHeaderText(message);
		alert.setContentText(t == null ? null : t.toString());
		alert.getDialogPane().setExpandableContent(textArea(trace.toString()));
		alert.showAndWait();
	}

	public static void showErrors(String header, List<?> errors) {
		StringBuilder text = new StringBuilder();
		for (Object error : errors) {
			text.append(error).append('\n');
		}
		showErrors(header, text);
	}

	public static void showErrors(String header, StringBuilder errors) {
		Alert alert = new Alert(AlertType.ERROR);
		alert.setHeaderText(header);
		alert.getDialogPane().setExpandableContent(textArea(errors.toString()));
		alert.getDialogPane().setExpanded(true);
		alert.showAndWait();
	}

	public static void showNotification(String message, Window owner) {
		Alert alert = new Alert(AlertType.INFORMATION, message);
		alert.setHeaderText(null);
		if (owner != null) {
			alert.initOwner(owner);
		}
		alert.showAndWait();
	}

	public static void showAboutDialog(String title, String version, String licence, String licenceUrl, String homepage, String credits) {
		Alert alert = new Alert(AlertType.INFORMATION);
		alert.setTitle(title);
		alert.setHeaderText(title + " " + version);
		alert.setContentText(String.format("Licence: %s%n%s%n%nHomepage: %s", licence, licenceUrl, homepage));
		if (credits != null) {
			alert.getDialogPane().setExpandableContent(textArea(credits));
		}
		alert.showAndWait();
	}

	/**
	 * Loads the fxml next to the control's class with the control as root and controller.
	 */
	public static void loadControl(String bundle, Object control, String fxmlName) {
		FXMLLoader loader = new FXMLLoader(control.getClass().getResource(fxmlName), Resources.getResourceBundle(bundle));
		loader.setRoot(control);
		loader.setController(control);
		try {
			loader.load();
		} catch (IOException e) {
			throw new IllegalStateException("Can't load " + fxmlName, e);
		}
	}

	/**
	 * Shows a modal dialog from the fxml and returns its controller after the dialog is closed.
	 */
	public static <T> AbstractDialogController<T> showDialog(String bundle, String title, T viewModel, URL fxml, Window owner, double width, double height) {
		FXMLLoader loader = new FXMLLoader(fxml, Resources.getResourceBundle(bundle));
		Parent root;
		try {
			root = loader.load();
		} catch (IOException e) {
			throw new IllegalStateException("Can't load " + fxml, e);
		}
		Stage stage = new Stage();
		stage.setTitle(title);
		stage.initModality(Modality.APPLICATION_MODAL);
		if (owner != null) {
			stage.initOwner(owner);
		}
		Scene scene = new Scene(root, width, height);
		if (primaryStage != null && primaryStage.getScene() != null) {
			scene.getStylesheets().addAll(primaryStage.getScene().getStylesheets());
		}
		stage.setScene(scene);
		AbstractDialogController<T> controller = loader.getController();
		controller.setStage(stage);
		controller.setViewModel(viewModel);
		stage.setOnCloseRequest(controller::onCloseRequest);
		stage.showAndWait();
		return controller;
	}

	private static TextArea textArea(String text) {
		TextArea area = new TextArea(text);
		area.setEditable(false);
		area.setWrapText(true);
		return area;
	}
}
