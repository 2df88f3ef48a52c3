/*
 * Starts the application. main creates the log and artwork directories, sets up logging and the
 * locale, and registers a hook that saves preferences before calling launch. start then runs on
 * the JavaFX thread: it prepares the properties and the database, loads the main window from FXML,
 * and connects its controller to a BriroLiaViewModel. After showing the window it loads the
 * navigation tree and builds the song window. It opens the settings dialog when no config file
 * exists yet, and starts the file monitor last. main and start each create their own
 * BriroLiaProperties instance.
 */
package brirolia;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import javax.imageio.ImageIO;

import brirolia.fx.scene.BriroLiaSettingsController;
import brirolia.fx.scene.BriroLiaViewModel;
import brirolia.fx.scene.BriroLiaWindowController;
import brirolia.fx.scene.SongViewModel;
import brirolia.io.BriroLiaProperties;
import brirolia.io.db.ConnectionManager;
import brirolia.io.db.DatabaseSetup;
import brirolia.task.FileMonitorService;

import toolbox.fx.FxUtil;
import toolbox.fx.dialog.AbstractDialogController;
import toolbox.io.Resources;
import toolbox.io.log.LoggingUtil;

public class BriroLia extends Application {

    private static final Logger LOGGER = Logger.getLogger(BriroLia.class.getName());

    @Override
    public void start(Stage primaryStage) {
        try {
            // This must run first, because the close handler, the song window's owner and its
            // stylesheets all read the stage back through FxUtil.getPrimaryStage().
            FxUtil.setPrimaryStage(primaryStage);
            // <editor-fold defaultstate="" desc="Preconditions">

            // Checks Settings, db-connection, etc.
            BriroLiaProperties properties = new BriroLiaProperties();
            properties.distribute();
            // The connection manager is started only after the properties have been distributed,
            // and the database check runs only once a connection is available.
            ConnectionManager.startup();
            DatabaseSetup.check();
            // This hook closes the database connections on any JVM exit, not only when the main
            // window is closed.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> ConnectionManager.shutdown()));

            // </editor-fold>
            // <editor-fold defaultstate="" desc="GUI Setup">

            FXMLLoader loader = new FXMLLoader();
            loader.setResources(Resources.getResourceBundle("brirolia"));
            loader.setLocation(BriroLiaWindowController.class.getResource("BriroLiaWindow.fxml"));
            // The FXML root is cast to BorderPane, so a different root type throws, and the catch
            // below reports it.
            BorderPane parent = loader.load();
            Scene scene = new Scene(parent);
            scene.getStylesheets().add("brirolia.css");
            primaryStage.setTitle("NTag Database");
            primaryStage.getIcons().add(new Image("icons/brirolia.png"));
            primaryStage.setScene(scene);
            BriroLiaWindowController controller = loader.getController();
            controller.setStage(primaryStage);
            BriroLiaViewModel viewModel = new BriroLiaViewModel(properties);
            controller.setViewModel(viewModel);
            FxUtil.getPrimaryStage().setOnCloseRequest(event -> controller.onCloseRequest(event));
            // Saved window state is applied before show(), so the window opens at its stored
            // position and size.
            properties.restoreMainWindowState(controller);
            primaryStage.show();

            // The navigation tree is loaded after the window is visible.
            viewModel.loadRootTreeItem();
            // The main controller's setViewModel is called a second time, now with the
            // SongViewModel that createSongWindow returns.
            controller.setViewModel(createSongWindow(viewModel, properties));

            // A missing config file opens the settings dialog for this properties instance, at 600
            // by 480.
            if (!Files.exists(properties.getConfigFile())) {
                FxUtil.showDialog("brirolia", Resources.get("brirolia", "mnu_settings"),
                                  properties, BriroLiaSettingsController.class.getResource("BriroLiaSettings.fxml"),
                                  primaryStage, 600, 480);
            }
            // The monitor is given the view model's playlists, which loadRootTreeItem above has
            // already had the chance to fill.
            startFilemonitor(controller);

            // </editor-fold>
        } catch (Exception e) {
            // Any failure in the startup chain ends up here, and the main window may already be
            // showing by then.
            String msg = "Error on loading Application MainWindow";
            LOGGER.log(Level.SEVERE, msg, e);
            FxUtil.showException(msg, e);
        }
    }

    public static void main(String[] args) {
        // Trying to create the logging and artwork directories.
        try {
            // createDirectories leaves a directory that already exists as it is.
            Files.createDirectories(Paths.get(System.getProperty("user.dir"), "logs"));
            Files.createDirectories(Paths.get(System.getProperty("user.dir"), "artwork"));
        } catch (Exception ignored) { }

        // Setup Logging
        LoggingUtil.setup("brirolia_logging.properties");

        // Loading properties
        BriroLiaProperties properties = new BriroLiaProperties();
        // This instance is saved when the JVM exits; it is a different object from the one start()
        // creates.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> properties.savePreferences()));

        // Setting actual Locale
        Resources.setLocale(properties.getLanguage());

        LOGGER.log(Level.INFO, String.format("Starting %s Version %s ...",
                               properties.getTitle(), properties.getVersion()));
        // With the cache off, ImageIO keeps stream data in memory instead of writing temporary
        // cache files.
        ImageIO.setUseCache(false);
        // launch blocks until the application exits, and start() is called on the JavaFX
        // application thread.
        launch(args);
    }

    /**
     * Builds the song window as a utility stage that is always on top, non-modal and owned by the
     * main stage, but does not show it. The SongViewModel is always returned; if loading fails it
     * is returned without init having been called.
     */
    public SongViewModel createSongWindow(BriroLiaViewModel viewModel, BriroLiaProperties properties) {
        SongViewModel songViewModel = new SongViewModel();

        URL url = BriroLiaWindowController.class.getResource("SongWindow.fxml");
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setResources(Resources.getResourceBundle("brirolia"));
            loader.setLocation(url);
            Parent root = loader.load();
            Stage stage = new Stage(StageStyle.UTILITY);
            stage.setAlwaysOnTop(true);
            properties.restoreSongWindowState(stage);
            Scene scene = new Scene(root);
            // The stylesheets are copied from the main scene, so this method needs the primary
            // stage's scene to be set already.
            scene.getStylesheets().addAll(FxUtil.getPrimaryStage().getScene().getStylesheets());
            stage.setScene(scene);
            // initModality and initOwner have to be called before the stage is shown for the first
            // time.
            stage.initModality(Modality.NONE);
            stage.initOwner(FxUtil.getPrimaryStage());

            AbstractDialogController controller = loader.getController();
            // This check only runs when the JVM has assertions enabled.
            assert controller != null : "Fatal: Controller is null";
            controller.setStage(stage);
            songViewModel.init(viewModel);
            controller.setViewModel(songViewModel);
            stage.setOnCloseRequest(event -> controller.onCloseRequest(event));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, String.format("Loading FXML '%s' failed:", url.toString()), e);
        }
        return songViewModel;
    }

    /**
     * Binds the service to the controller before starting it, so the controller is attached from
     * the service's first run.
     */
    private static void startFilemonitor(final BriroLiaWindowController controller) {
        // Start directory monitor service
        FileMonitorService fileMonitorService = new FileMonitorService(controller.getViewModel().getPlaylists());
        controller.bindFileMonitor(fileMonitorService);
        fileMonitorService.start();
    }
}
