package brirolia.io;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javafx.concurrent.Worker;

import ntag.model.AudioFormat;

import brirolia.model.Song;
import brirolia.task.ImportSongsTask;

import toolbox.fx.FxUtil;
import toolbox.fx.dialog.ProgressDialog;

public final class SongImportUtil {

	/**
	 * Checks if all given files a valid for import.
	 * 
	 * @param value the java.io.File list to check
	 * @return true if all files are valid for import.
	 */
	public static boolean checkFileExtensions(List<File> value) {
		// An empty list passes.
		Set<String> fileExtensions = AudioFormat.getFileExtensions();
		for (File file : value) {
			if(checkFileExtensions(file, fileExtensions) == false) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Checks if a file name is valid for file format
	 * @param file The file to check
	 * @param fileExtensions the file extensions of file formats
	 * @return ture if a file name is valid for file format
	 */
	public static boolean checkFileExtensions(File file, Set<String> fileExtensions) {
		for(String ext : fileExtensions) {
			// Only the file name is lowercased, so the extensions in the set must already be
			// lowercase to match.
			if(file.getName().toLowerCase().endsWith(ext)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Paths.get throws InvalidPathException for a string that is not a valid path.
	 */
	public static List<Song> fromFileLocation(List<String> locations) {
		List<Path> paths = new ArrayList<>();
		for (String location : locations) {
			paths.add(Paths.get(location));
		}
		return fromPath(paths);
	}

	/**
	 * Import all given files to the database
	 * @param files the files to add
	 * @return the new added Song objects
	 */
	public static List<Song> fromFile(List<File> files) {
		List<Path> paths = new ArrayList<>();
		for (File file: files) {
			paths.add(file.toPath());
		}
		return fromPath(paths);
	}
	
	/**
	 * Import all given files to the database
	 * @param paths the files to add
	 * @return the new added Song objects
	 */
	public static List<Song> fromPath(List<Path> paths) {
		final ImportSongsTask importTask = new ImportSongsTask(paths);
		List<Song> value;
		// Fewer than 6 paths run on the calling thread with no dialog. Larger imports run on a new
		// thread while a modal progress dialog blocks until the task ends.
		if(paths.size() < 6) {
			try {
				value = importTask.executeTask();
			} catch (Exception e) {
				// An exception here returns an empty list at once and skips the state check below.
				FxUtil.showException("Import Failed", e);
				return new ArrayList<>();
			}
		} else {
			ProgressDialog<?> progressDialog = new ProgressDialog<>(importTask);
			new Thread(importTask).start();
			progressDialog.showAndWait();
			// The value is null when the task failed or was cancelled.
			if(importTask.getValue() != null) {
				value = importTask.getValue();
			} else {
				value = new ArrayList<>();
			}
		}
		// The failure or the collected per-file errors are reported. The imported songs are still
		// returned when there are errors.
		if(importTask.getState() == Worker.State.FAILED) {
			FxUtil.showException("Import Failed", importTask.getException());
		} else if (importTask.hasErrors()) {
			FxUtil.showErrors("Import with Errors", importTask.getErrors());
		}
		
		return value;
	}
}
