/*
 * Exports the songs currently in the view model to a playlist file in M3U, PLS, WPL or DXP format,
 * chosen by the suffix of the file name. For every format except DXP the user picks how paths are
 * written. With the copy option, a CopySongsTask then copies the files on a background thread next
 * to the playlist while a progress dialog is shown. The task's outcome is reported as a failure, a
 * list of errors or a success notice.
 */
package brirolia.actions;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ChoiceDialog;
import javafx.stage.FileChooser;

import brirolia.fx.scene.BriroLiaViewModel;
import brirolia.io.converter.DXPConverter;
import brirolia.io.converter.M3UConverter;
import brirolia.io.converter.PLSConverter;
import brirolia.io.converter.PlaylistConverter;
import brirolia.io.converter.WPLConverter;
import brirolia.model.Song;
import brirolia.task.CopySongsTask;

import toolbox.fx.FxUtil;
import toolbox.fx.dialog.ProgressDialog;

public class ExportPlaylistAction implements EventHandler<ActionEvent> {
    private static final Logger LOGGER = Logger.getLogger(ExportPlaylistAction.class.getName());

    /**
     * Relativ and Relativ_Copy_Files both write relative paths; only the second also copies the
     * song files.
     */
    private enum ExportOption {
        Absolute,                // Export with absolute filepath
        Relativ,                 // Export with relative filepath
        Relativ_Copy_Files       // Export with relative filepath and copy files to destination
    }

    private BriroLiaViewModel viewModel;

    public ExportPlaylistAction(final BriroLiaViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void handle(ActionEvent event) {

        // The selected tree item's name becomes the suggested file name, so this expects a tree
        // item to be selected.
        String name = viewModel.getSelectedTreeItem().getValue().getName();

        // Add supported exportFormat
        List<PlaylistConverter> exporterList = new ArrayList<PlaylistConverter>();
        exporterList.add(new M3UConverter());
        exporterList.add(new PLSConverter());
        exporterList.add(new WPLConverter());

        final DXPConverter dxpExporter = new DXPConverter();
        exporterList.add(dxpExporter);

        // Open system file dialog
        FileChooser saveFile = new FileChooser();
        saveFile.setTitle("Export Playlist");
        saveFile.setInitialFileName(name+".m3u");

        // Add extension filter from Exporter
        for(PlaylistConverter exporter : exporterList) {
            saveFile.getExtensionFilters().add(exporter.getExtensionFilter());
        }
        File exportFile = saveFile.showSaveDialog(FxUtil.getPrimaryStage());

        // Return action if no file to export to is selected
        if (exportFile == null||exportFile.getName().length() < 4) {
            return;
        }

        // Select exporter corresponsding to file extension
        PlaylistConverter selectedExporter = null;
        for(PlaylistConverter exporter : exporterList) {
            // The last four characters of the name are compared case-insensitively with each
            // converter's first extension, in list order, and the first match wins; for "mix.WPL"
            // the compared text is ".WPL".
            if (exportFile.getName().substring(exportFile.getName().length() - 4).equalsIgnoreCase(exporter.getExtensionFilter().getExtensions().get(0))) {
                selectedExporter = exporter;
                break;
            }
        }

        // exit if no exporter is selected
        if (selectedExporter == null) {
            // When no converter matches, the export ends without any message.
            return;
        }

        // Set default exportOption to Absolute
        ExportOption exportOption = ExportOption.Absolute;

        // Ask user about how filepaths in the playlist should be treated
        if (selectedExporter != dxpExporter) {
            // Dialog to question exportOption
            ChoiceDialog<ExportOption> dialog = new ChoiceDialog<>(ExportOption.Absolute, ExportOption.values());
            dialog.setTitle("Export Playlist");
            dialog.setHeaderText("Comfirm");
            dialog.setContentText("Choose your path option:");

            Optional<ExportOption> result = dialog.showAndWait();
            if (result.isPresent()) {
                exportOption = result.get();
            } else {
                return;
            }
        }

        // Export playlist
        try {
            Path exportPath = exportFile.toPath();
            List<Song> songs = viewModel.getSongs();

            // Always false if exportOption == Absolut
            selectedExporter.write(songs, exportPath, (exportOption != ExportOption.Absolute));
        } catch (Exception e) {
            String msg = String.format("Export to '%s' failed", exportFile.getAbsolutePath());
            LOGGER.log(Level.SEVERE, msg, e);
            FxUtil.showException(msg, e);
            return;
        }

        // copy files to destination
        if (exportOption == ExportOption.Relativ_Copy_Files) {
            // The set removes duplicate songs, so each file is copied only once.
            final Set<Song> songSet = new LinkedHashSet<>(viewModel.getSongs());
            // The files are copied into the playlist file's directory, so the relative paths just
            // written point to them.
            final CopySongsTask task = new CopySongsTask(songSet, exportFile.toPath().getParent());
            final ProgressDialog progressDialog = new ProgressDialog<List<String>>(task);
            // The task runs on its own thread while showAndWait blocks here until the progress
            // dialog closes.
            new Thread(task).start();
            progressDialog.showAndWait();
            if (task.getState() == Worker.State.FAILED) {
                FxUtil.showException("Reload Failed", task.getException());
            } else {
                if (task.hasErrors()) {
                    FxUtil.showErrors("Reload with Errors", task.getErrors());
                } else {
                    // The count is the number of distinct songs that were handed to the task.
                    FxUtil.showNotification(String.format("Successfully copied %d files!", songSet.size()), null);
                }
            }
        }
    }
}
