/*
 * Holds the application's settings: title and version from the JAR manifest, fixed file locations
 * under the working directory, and user preferences kept in an INI file. The manifest attributes,
 * the INI contents and the exists flag are static, so every instance shares one copy, loaded
 * lazily by the first constructor call. Setters change only that in-memory copy until
 * savePreferences writes it to brirolia.ini. Window layouts are stored and reapplied through the
 * save/restore pairs, and distribute pushes the binary-unit and language settings into static
 * fields of other classes.
 */
package brirolia.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.stage.Stage;

import ntag.fx.scene.control.converter.FileSizeConverter;
import ntag.fx.scene.control.editor.ArtworkEditorProperty;
import ntag.fx.scene.control.tableview.FileSizeTableCell;
import ntag.fx.scene.control.tableview.TagFileTableColumn.ColumnType;
import ntag.io.NTagProperties;

import brirolia.fx.scene.BriroLiaWindowController;
import brirolia.fx.scene.RuleViewModel;
import brirolia.fx.scene.control.ReportRuleEditor;

import toolbox.io.Resources;
import toolbox.io.ini.IniFile;

public class BriroLiaProperties {
	private static final Logger LOGGER = Logger.getLogger(BriroLiaProperties.class.getName());

	private static final String CONFIG_FILENAME = "brirolia.ini";
	
	/**
	 * Shared by all instances; stays null if the manifest cannot be read, so the next constructor
	 * call tries again.
	 */
	private static Attributes attributes = null;
	/**
	 * Assigned before reading, so a failed read leaves an empty or partly filled IniFile that is
	 * not read again, and exists stays false.
	 */
	private static IniFile preferences = null;
	/**
	 * Set only after a successful read or write of the config file.
	 */
	private static boolean exists = false;

	/**
	 * Initializes the application properties and preferences lasily
	 */
	public BriroLiaProperties() {
		// load application attributes
		if(attributes == null) {
			try(InputStream is = NTagProperties.class.getResourceAsStream("/META-INF/MANIFEST.MF")) {
				attributes = new Manifest(is).getMainAttributes();
			} catch (Exception e) {
				LOGGER.log(Level.CONFIG, "Can't read Manifest", e);
			}
		}
		// load preferences
		if(preferences == null) {
			try {
				preferences = new IniFile();
				if(Files.exists(getConfigFile())) {
					preferences.read(getConfigFile());
					exists = true;
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Can't read preferences", e);
			}
		}
	}

	/**
	 * @return the title of the application
	 */
	public String getTitle() {
		return attributes.getValue(Attributes.Name.IMPLEMENTATION_TITLE);
	}

	/**
	 * @return the version of the application
	 */
	public String getVersion() {
		return attributes.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
	}

	/**
	 * @return the appDataPath
	 */
	public Path getAppDataPath() {
		// All app-owned paths are built from the JVM's user.dir, so the config file, sidebar file
		// and artwork cache move with the working directory.
		return Paths.get(System.getProperty("user.dir"));
	}

	/**
	 * @return the configFile
	 */
	public Path getConfigFile() {
		return Paths.get(System.getProperty("user.dir"), CONFIG_FILENAME);
	}
	
	public Path getSidebarFile() {
		return Paths.get(System.getProperty("user.dir"), "sidebar.xml");
	}
	
	public Path getArtworkCacheDir() {
		return Paths.get(System.getProperty("user.dir"), "artwork");
	}

	/**
	 * @return the locale that represents the language
	 */
	public Locale getLanguage() {
		// Only the language code is stored, so a locale with a country such as en_US comes back as
		// plain en.
		return new Locale(preferences.getValue("GUI", "language", "en"));
	}
	
	public void setLanguage(Locale locale) {
		preferences.setValue("GUI", "language", locale.getLanguage());
	}

	/**
	 * @return the fileMonitorMaxDepth
	 */
	public int getFileMonitorMaxDepth() {
		// Defaults apply when the key is absent: depth 10, file limit 10000.
		return preferences.getInteger("Filemonitor", "depth", 10);
	}

	/**
	 * @return the fileMonitorMaxFiles
	 */
	public int getFileMonitorMaxFiles() {
		return preferences.getInteger("Filemonitor", "files", 10000);
	}

	/**
	 * @return the fileMonitorPaths
	 */
	public List<Path> getFileMonitorPaths() {
		List<String> paths = preferences.getValues("Filemonitor", "paths");
		List<Path> result = new ArrayList<>();
		for(String path : paths) {
			result.add(Paths.get(path));
		}
		return result;
	}

	public void setFileMonitorPaths(List<Path> paths) {
		List<String> pathsString = new ArrayList<>();
		for(Path p : paths) {
			try {
				// toRealPath fails for paths that don't exist; each such path is logged, shown in
				// a modal alert and left out, while the remaining paths are still stored.
				pathsString.add(p.toRealPath().toString());
			} catch (IOException e) {
				final String msg = String.format("Invalid Filemonitor Path %s", p.toString());
				LOGGER.log(Level.SEVERE, msg, e);
				new Alert(AlertType.ERROR, msg, ButtonType.OK).showAndWait();
			}
		}
		preferences.setValues("Filemonitor", "paths", pathsString, false);
	}
	
	public void setVisibleColumns(List<ColumnType> columns) {
		List<String> result = new ArrayList<>();
		if(columns != null) {
			for (ColumnType column : columns) {
				result.add(column.name());
			}
		}
		preferences.setValues("GUI", "Visible_Columns", result, false);
	}

	public List<ColumnType> getVisibleColumns(){
		// The four listed names are the default when nothing is stored; valueOf throws on a stored
		// name that is not a ColumnType constant.
		List<String> columns = preferences.getValues("GUI", "Visible_Columns", ColumnType.ROW.name(), ColumnType.STATUS.name(), ColumnType.ARTIST.name(), ColumnType.TITLE.name());
		List<ColumnType> result = new ArrayList<>();
		for (String column : columns) {
			result.add(ColumnType.valueOf(column));
		}
		// An empty stored list would hide every column, so FILENAME is shown instead.
		if(result.isEmpty()) {
    		result.add(ColumnType.FILENAME);
    	}
		return result;
	}

	/**
	 * @return the binaryUnit
	 */
	public boolean isBinaryUnit() {
		return preferences.getBoolean("GUI", "Binary_Unit", true);
	}
	
	public void setBinaryUnit(boolean value) {
		preferences.setValue("GUI", "Binary_Unit", value);
	}

	/**
	 * @return true if a preference file has been found.
	 */
	public static boolean exists() {
		return exists;
	}

	public void saveMainWindowState(BriroLiaWindowController mainWindowController) {
		// Width, height and position are saved only for a non-maximized window, so restoring a
		// maximized window reuses the last normal size and position.
		Stage stage = mainWindowController.getStage();
		// if window is maximized only save its state
		if(stage.isMaximized() == false) {
			// if not maximized also save the width,height,x,y values
			preferences.setValue("main_window", "width", stage.getWidth());
			preferences.setValue("main_window", "height", stage.getHeight());
			preferences.setValue("main_window", "x", stage.getX());
			preferences.setValue("main_window", "y", stage.getY());
		}
		// save the state of the window
		preferences.setValue("main_window", "maximized", stage.isMaximized());
		preferences.setValue("main_window", "iconified", stage.isIconified());
		// save the grid divider position
		List<Double> divider = new ArrayList<>();
		for(double d : mainWindowController.getDividerPositions()) {
			divider.add(d);
		}
		// Every divider position is stored, but restoreMainWindowState uses a stored value only
		// when exactly one is present.
		preferences.setDoubleValues("main_window", "devider", divider, false);
	}
	
	public void restoreMainWindowState(BriroLiaWindowController mainWindowController) {
		Stage stage = mainWindowController.getStage();
		double width = preferences.getDouble("main_window", "width", 1100);
		double height = preferences.getDouble("main_window", "height", 730);
		double x = preferences.getDouble("main_window", "x", -1);
		double y = preferences.getDouble("main_window", "y", -1);
		boolean maximized = preferences.getBoolean("main_window", "maximized", false);
		boolean iconified = preferences.getBoolean("main_window", "iconified", false);
		List<Double> divider = preferences.getDoubleValues("main_window", "devider");

		stage.setWidth(width);
		stage.setHeight(height);
		
		// The stored default of -1 means no position was saved; a position is applied only when
		// both coordinates are positive, otherwise the stage keeps its default placement.
		if(x > 0 && y > 0) {
			stage.setX(x);
			stage.setY(y);
		}
		stage.setIconified(iconified);
		stage.setMaximized(maximized);
		// Falls back to 0.3 when no value or more than one value is stored, e.g. a list of two
		// saved positions gives 0.3.
		double dividerPosition = 0.3;
		if(divider.size() == 1) {
			dividerPosition = divider.get(0);
		} 
		final double mainWindowDividerPosition = dividerPosition;
		// The divider is set in a later FX event-thread run rather than immediately; the position
		// is copied to a final local because the lambda can only capture effectively final
		// variables.
		Platform.runLater(()->mainWindowController.setDividerPositions(mainWindowDividerPosition));
	}

	public void saveSongWindowState(Stage songWindow) {
		preferences.setValue("song_window", "width", songWindow.getWidth());
		preferences.setValue("song_window", "height", songWindow.getHeight());
		preferences.setValue("song_window", "x", songWindow.getX());
		preferences.setValue("song_window", "y", songWindow.getY());
	}
	
	public void restoreSongWindowState(Stage stage) {
		double width = preferences.getDouble("song_window", "width", 600);
		double height = preferences.getDouble("song_window", "height", 260);
		double x = preferences.getDouble("song_window", "x", -1);
		double y = preferences.getDouble("song_window", "y", -1);

		stage.setWidth(width);
		stage.setHeight(height);
		
		// Same rule as the main window: both coordinates must be positive before the saved
		// position is applied.
		if(x > 0 && y > 0) {
			stage.setX(x);
			stage.setY(y);
		}
	}

	public void savePreferences() {
		try {
			preferences.write(getConfigFile());
			// After a successful write, exists reports true even when no file was found at
			// startup.
			exists = true;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Can't save preferences", e);
		}
	}
	
	public void distribute() {
		// file size converter
		FileSizeConverter.binaryMode = isBinaryUnit();
		// The same isBinaryUnit value is copied into each class's static flag, so a changed
		// preference reaches these classes only when distribute is called again.
		FileSizeTableCell.binaryMode = isBinaryUnit();
		ArtworkEditorProperty.binaryUnit = isBinaryUnit();
		RuleViewModel.binaryMode = isBinaryUnit();
		ReportRuleEditor.binaryMode = isBinaryUnit();
		// language
		Resources.setLocale(getLanguage());
	}
}
