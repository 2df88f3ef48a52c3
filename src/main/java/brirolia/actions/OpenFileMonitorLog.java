/*
 * Writes the messages of the file monitor view model's events to a text file in a temp folder and
 * opens that file with the desktop's default handler. The constructor fixes which event type is
 * exported, and each click of the bound control writes a new file.
 */
package brirolia.actions;

import java.awt.Desktop;
import java.io.BufferedWriter;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import brirolia.fx.scene.FileMonitorViewModel;
import brirolia.task.FileMonitorEvent;
import brirolia.task.FileMonitorEventType;

import toolbox.fx.FxUtil;

public class OpenFileMonitorLog implements EventHandler<ActionEvent> {

    private static final Logger LOGGER = Logger.getLogger(ExportPlaylistAction.class.getName());

    private FileMonitorViewModel viewModel;
    /**
     * When null, events of every type are written; otherwise only events whose type is identical
     * to this one.
     */
    private FileMonitorEventType eventType;

    public OpenFileMonitorLog(final FileMonitorViewModel viewModel, final FileMonitorEventType eventType) {
        this.viewModel = viewModel;
        this.eventType = eventType;
    }

    @Override
    public void handle(ActionEvent event) {
        // Uses the shared "brirolia" folder under the JVM temp directory. It is created only when
        // absent, and a creation failure shows a dialog and aborts.
        final Path tempPath = Paths.get(System.getProperty("java.io.tmpdir") + File.separator + "brirolia");
        if (!Files.exists(tempPath)) {
            try {
                Files.createDirectory(tempPath);
            } catch (Exception ex) {
                FxUtil.showException(String.format("Can't create temp directory: %s\n%s", tempPath.toString(), ex.getMessage()), ex);
                return;
            }
        }
        // The name is the current time in milliseconds plus ".txt", so two exports in the same
        // millisecond share one path and the later write truncates the earlier file.
        final Path logFilePath = tempPath.resolve(String.format("%d%s", System.currentTimeMillis(), ".txt"));
        try (final BufferedWriter writer = Files.newBufferedWriter(logFilePath, Charset.defaultCharset())) {
            for (final FileMonitorEvent fme : viewModel.getEvents()) {
                if (eventType == null || eventType == fme.getEventType()) {
                    writer.write(fme.getMessage());
                    // Two line breaks leave one blank line between consecutive messages.
                    writer.newLine();
                    writer.newLine();
                }
            }
            Desktop.getDesktop().browse(logFilePath.toUri());
            // Deletion is deferred until the JVM exits normally.
            logFilePath.toFile().deleteOnExit();
        } catch (Exception e) {
            // Any failure here, including one from opening the file, is only logged; unlike a
            // directory failure, it shows no dialog.
            LOGGER.log(Level.SEVERE, "Can't write Filemonitor Logfile", e);
        }
    }

}
