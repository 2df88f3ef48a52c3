/*
 * Rebuilds the artwork cache on a background thread while a progress dialog blocks the caller. It
 * then reports the outcome in one of three ways: an exception dialog for a failed task, an error
 * list for recorded errors, or a success notification.
 */
package brirolia.actions;

import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import brirolia.task.RecreateArtworkCacheTask;

import toolbox.fx.FxUtil;
import toolbox.fx.dialog.ProgressDialog;

public class RecreateArtworkCacheAction implements EventHandler<ActionEvent> {

    @Override
    public void handle(ActionEvent e) {
        final RecreateArtworkCacheTask task = new RecreateArtworkCacheTask();

        final ProgressDialog dialog = new ProgressDialog<>(task);
        new Thread(task).start();
        dialog.showAndWait();

        if (task.getState() == Worker.State.FAILED) {
            FxUtil.showException("Task Recreate Artwork Failed", task.getException());
        } else if (task.hasErrors()) {
            FxUtil.showErrors("Task Recreate Artwork finished with Errors", task.getErrors());
        } else {
            FxUtil.showNotification("Task Recreate Artwork finished successful", null);
        }
    }

}
