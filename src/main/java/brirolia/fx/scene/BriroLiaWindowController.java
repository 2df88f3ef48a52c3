/*
 * Runs the main window: initialize binds the file-monitor toolbar labels to a private
 * FileMonitorViewModel, and setViewModel wires the song table, navigation tree, total labels and
 * song menu items to the shared BriroLiaViewModel. Most item disable states are bound to whether
 * the selected or shown song lists are empty. bindFileMonitor copies the background service's
 * state and counts into the file-monitor model as they change, and handleOnMenuShowing re-checks
 * the playlist-only items each time a menu opens. onCloseRequest saves window state, columns and
 * the sidebar tree, then cancels the monitor, so bindFileMonitor must run before the window
 * closes.
 */
package brirolia.fx.scene;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TreeItem;
import javafx.scene.input.Clipboard;
import javafx.stage.WindowEvent;
import javafx.util.converter.IntegerStringConverter;
import javafx.util.converter.NumberStringConverter;

import ntag.fx.scene.control.converter.FileSizeConverter;
import ntag.fx.scene.control.converter.PlaytimeConverter;
import ntag.io.NTagProperties;

import brirolia.actions.BurnPlaylistAction;
import brirolia.actions.CopySongsAction;
import brirolia.actions.DeleteSongsAction;
import brirolia.actions.EditSongsAction;
import brirolia.actions.ExportPlaylistAction;
import brirolia.actions.OpenFileMonitorLog;
import brirolia.actions.PasteSongsAction;
import brirolia.actions.QuickSearchAction;
import brirolia.actions.RecreateArtworkCacheAction;
import brirolia.actions.ReloadSongsAction;
import brirolia.actions.RemoveSongsAction;
import brirolia.actions.ShuffleSongsAction;
import brirolia.actions.UpdateSongListAction;
import brirolia.fx.scene.control.NavItem;
import brirolia.fx.scene.control.NavTreeView;
import brirolia.fx.scene.control.SongTableBehavior;
import brirolia.fx.scene.control.SongTableView;
import brirolia.io.BriroLiaProperties;
import brirolia.io.SongImportUtil;
import brirolia.task.FileMonitorEventType;
import brirolia.task.FileMonitorResult;
import brirolia.task.FileMonitorService;

import toolbox.fx.FxUtil;
import toolbox.fx.dialog.AbstractDialogController;
import toolbox.io.Resources;

public class BriroLiaWindowController extends AbstractDialogController<BriroLiaViewModel> {

	private static final Logger LOGGER = Logger.getLogger(BriroLiaWindowController.class.getName());
	
	/**
	 * Stays null until bindFileMonitor stores the service; onCloseRequest cancels it through this
	 * field.
	 */
	private FileMonitorService fileMonitor = null;
	/**
	 * Created with the controller and kept for its whole life, so the toolbar bindings made in
	 * initialize and the log views opened by the handleShow methods all read the same counts and
	 * events.
	 */
	private final FileMonitorViewModel fileMonitorViewModel = new FileMonitorViewModel();
	/**
	 * Used for saving window geometry, the sidebar file name in the save-error message, the
	 * version in the about dialog, and as the object edited by the settings dialog.
	 */
	private BriroLiaProperties appProperties = new BriroLiaProperties();

	@FXML
	private javafx.scene.control.MenuItem menuItemNavigatorNewReport;
	@FXML
	private javafx.scene.control.MenuItem menuItemNavigatorNewPlaylist;
	@FXML
	private javafx.scene.control.MenuItem menuItemNavigatorEdit;
	@FXML
	private javafx.scene.control.MenuItem menuItemNavigatorDelete;
	
	@FXML
	private javafx.scene.control.MenuItem menuItemRecreateArtworkCache;
	@FXML
	private javafx.scene.control.MenuItem menuItemExportPlaylist;
	@FXML
	private javafx.scene.control.MenuItem menuItemBurnPlaylist;
	
	@FXML
	private javafx.scene.control.MenuItem menuItemSongEdit;
	@FXML
	private javafx.scene.control.MenuItem menuItemSongCopy;
	@FXML
	private javafx.scene.control.MenuItem menuItemSongPaste;
	@FXML
	private javafx.scene.control.MenuItem menuItemSongRemove;
	@FXML
	private javafx.scene.control.MenuItem menuItemSongDelete;
	@FXML
	private javafx.scene.control.MenuItem menuItemSongReload;

	@FXML
	private javafx.scene.control.MenuItem menuItemShuffle;
	@FXML
	private javafx.scene.control.MenuItem menuItemQuickSearch;
	
	/**
	 * Kept in sync both ways with a SongViewModel's visibility by the setViewModel overload that
	 * takes one.
	 */
	@FXML
	private CheckMenuItem menuItemViewSong;

	/**
	 * setDividerPositions asserts a single position, so this pane is used with one divider.
	 */
	@FXML
	private javafx.scene.control.SplitPane splitPane;
	
	/**
	 * Its behavior decides, in handleOnMenuShowing, whether the playlist-only items are enabled.
	 */
	@FXML
	private brirolia.fx.scene.control.SongTableView songTableView;

	@FXML
	private brirolia.fx.scene.control.NavTreeView queryTreeView;
	@FXML
	private brirolia.fx.scene.control.NavTreeView navTreeView;
	
	/**
	 * Totals for the whole shown list; bound in setViewModel, next to the selection totals below.
	 */
	@FXML
	private Label fileCountToolbar;
	@FXML
	private Label playtimeToolbar;
	@FXML
	private Label fileSizeToolbar;
	
	@FXML
	private Label selFileCountToolbar;
	@FXML
	private Label selPlaytimeToolbar;
	@FXML
	private Label selFileSizeToolbar;
	
	/**
	 * File monitor counters, bound in initialize, so they show the model's values even before any
	 * service is bound.
	 */
	@FXML
	private Label newFileCountToolbar;
	@FXML
	private Label renamedFileCountToolbar;
	@FXML
	private Label deletedFileCountToolbar;
	@FXML
	private Label updatedFileCountToolbar;
	@FXML
	private Label errorCountToolbar;
	@FXML
	private Label fileMonitorStateToolbar;
	
	/**
	 * Runs after FXML injection and before setViewModel can use the controls. Counter labels use
	 * NumberStringConverter in both directions, while the state label is a one-way binding because
	 * only bindFileMonitor writes the state.
	 */
	@Override
	public void initialize(URL url, ResourceBundle bundle) {

		newFileCountToolbar.textProperty().bindBidirectional(fileMonitorViewModel.createdFileCountProperty(), new NumberStringConverter());
		renamedFileCountToolbar.textProperty().bindBidirectional(fileMonitorViewModel.renamedFileCountProperty(), new NumberStringConverter());
		deletedFileCountToolbar.textProperty().bindBidirectional(fileMonitorViewModel.deletedFileCountProperty(), new NumberStringConverter());
		errorCountToolbar.textProperty().bindBidirectional(fileMonitorViewModel.errorCountProperty(), new NumberStringConverter());
		updatedFileCountToolbar.textProperty().bindBidirectional(fileMonitorViewModel.updatedFileCountProperty(), new NumberStringConverter());
		fileMonitorStateToolbar.textProperty().bind(fileMonitorViewModel.stateProperty());
		
		// This action takes no constructor arguments, so it can be installed before any view model
		// exists.
		menuItemRecreateArtworkCache.setOnAction(new RecreateArtworkCacheAction());
		
	}

	/**
	 * Overload for the song pane: it only links the check item to the model's visibility, so
	 * toggling either updates the other.
	 */
	public void setViewModel(SongViewModel model) {
		menuItemViewSong.selectedProperty().bindBidirectional(model.visibleProperty());
	}
	
	/**
	 * Rejects null before storing, because every binding below dereferences the model; it must
	 * follow initialize, which is when the injected controls are ready.
	 */
	@Override
	public void setViewModel(BriroLiaViewModel viewModel) {

		if (viewModel == null) {
			throw new IllegalArgumentException("Parameter viewModel cannot be null!");
		}

		this.viewModel = viewModel;

		// The table and the navigation tree share this one model, so tree selection changes and
		// song list updates meet in the same place.
		songTableView.setViewModel(viewModel);
		navTreeView.setViewModel(viewModel);
		
		// Editing or deleting a navigator entry needs a selected tree item, so both stay disabled
		// while the selection is null.
		menuItemNavigatorEdit.disableProperty().bind(viewModel.selectedTreeItemProperty().isNull());
		menuItemNavigatorDelete.disableProperty().bind(viewModel.selectedTreeItemProperty().isNull());

		// navigation
		viewModel.setSelectedTreeItemListener((ObservableValue<? extends TreeItem<NavItem>> ov, TreeItem<NavItem> oldItem, TreeItem<NavItem> newItem) -> {

			// The leaving item's visible columns are saved first, so each item keeps its own
			// column layout when it is selected again.
			if (oldItem != null) {
				viewModel.saveVisibleColumns(oldItem.getValue());
			}
			
			// Clearing the tree selection empties the table instead of leaving the previous item's
			// songs on screen.
			if (newItem == null) {
				viewModel.getSongs().clear();
				return;
			}

			// Columns are restored before the song list loads; the update action is run directly,
			// passing null as its event.
			viewModel.restoreVisibleColumns(newItem.getValue());
			new UpdateSongListAction(songTableView, newItem.getValue()).handle(null);
		});

		// panes
		fileCountToolbar.textProperty().bindBidirectional(viewModel.fileCountProperty(), new IntegerStringConverter());
		// Each label pair shows a total next to the selection total; counts use
		// IntegerStringConverter, playtime and size use their own converters.
		selFileCountToolbar.textProperty().bindBidirectional(viewModel.selectedFileCountProperty(), new IntegerStringConverter());
		playtimeToolbar.textProperty().bindBidirectional(viewModel.playtimeProperty(), new PlaytimeConverter());
		selPlaytimeToolbar.textProperty().bindBidirectional(viewModel.selectedPlaytimeProperty(), new PlaytimeConverter());
		fileSizeToolbar.textProperty().bindBidirectional(viewModel.fileSizeProperty(), new FileSizeConverter());
		selFileSizeToolbar.textProperty().bindBidirectional(viewModel.selectedFileSizeProperty(), new FileSizeConverter());
		
		// Copy, delete, reload and edit act on the selection, so each is disabled while the
		// selected list is empty; remove and paste get no binding here because handleOnMenuShowing
		// sets them from the table behavior too.
		menuItemSongCopy.disableProperty().bind(Bindings.isEmpty(viewModel.getSelectedSongs()));
		menuItemSongCopy.setOnAction(new CopySongsAction(viewModel.getSelectedSongs()));
		menuItemSongPaste.setOnAction(new PasteSongsAction(viewModel));

		menuItemSongRemove.setOnAction(new RemoveSongsAction(songTableView));
		menuItemSongDelete.disableProperty().bind(Bindings.isEmpty(viewModel.getSelectedSongs()));
		menuItemSongDelete.setOnAction(new DeleteSongsAction(viewModel));

		menuItemSongReload.disableProperty().bind(Bindings.isEmpty(viewModel.getSelectedSongs()));
		menuItemSongReload.setOnAction(new ReloadSongsAction(songTableView));

		menuItemSongEdit.disableProperty().bind(Bindings.isEmpty(viewModel.getSelectedSongs()));
		menuItemSongEdit.setOnAction(new EditSongsAction(songTableView));
		
		menuItemShuffle.setOnAction(new ShuffleSongsAction(viewModel));
		// Export and burn work on the whole shown list, so they depend on its emptiness rather
		// than on the selection.
		menuItemExportPlaylist.disableProperty().bind(Bindings.isEmpty(viewModel.getSongs()));
		menuItemExportPlaylist.setOnAction(new ExportPlaylistAction(viewModel));
		menuItemBurnPlaylist.disableProperty().bind(Bindings.isEmpty(viewModel.getSongs()));
		menuItemBurnPlaylist.setOnAction(new BurnPlaylistAction(viewModel.getSongs()));
		
		menuItemQuickSearch.setOnAction(new QuickSearchAction(viewModel));
		
	}

	/**
	 * The system clipboard is not an observable value, so paste, together with the other
	 * playlist-only items, is re-evaluated each time a menu opens instead of being bound.
	 */
	@FXML
	private void handleOnMenuShowing(javafx.event.Event event) {
		
		List<File> list = Clipboard.getSystemClipboard().getFiles();
		
		// Paste needs at least one file on the clipboard, and the file extensions must pass
		// checkFileExtensions. A clipboard without files gives no list.
		menuItemSongPaste.setDisable(
				!(songTableView.getBehavior() == SongTableBehavior.Playlist) || 
				(list == null || list.isEmpty() || !SongImportUtil.checkFileExtensions(list)));
		
		// Remove needs a playlist and at least one selected song; a playlist with nothing selected
		// leaves it disabled.
		menuItemSongRemove.setDisable(
				!(songTableView.getBehavior() == SongTableBehavior.Playlist) ||
				(viewModel.getSelectedSongs().isEmpty()));
		
		// Shuffle needs a playlist with at least one song, whatever is selected; with a report
		// shown, all three items are disabled.
		menuItemShuffle.setDisable(
				!(songTableView.getBehavior() == SongTableBehavior.Playlist) ||
				(viewModel.getSongs().isEmpty()));
		
	}
	
	/**
	 * Saves in order: window geometry, visible columns, then the sidebar tree. A failure saving
	 * the tree is only logged, so the monitor is still cancelled and closing continues.
	 */
	@Override
	public void onCloseRequest(WindowEvent event) {
		
		// save main window size and position
		appProperties.saveMainWindowState(this);
		viewModel.saveVisibleColumns();
		
		try {
			viewModel.saveRootTreeItem();
		}
		catch (Exception e) {
			final String msg = String.format("Cannot save file '%s'", appProperties.getSidebarFile());
			LOGGER.log(Level.SEVERE, msg, e);
		}

		fileMonitor.cancel();

	}

	/**
	 * The log handlers differ only in the event type they pass with fileMonitorViewModel: null
	 * here, one FileMonitorEventType in each of the others.
	 */
	@FXML
	private void handleShowFileMonitorLog(ActionEvent event) {
		new OpenFileMonitorLog(fileMonitorViewModel, null).handle(event);
	}

	@FXML
	private void handleShowFileMonitorErrorLog(ActionEvent event) {
		new OpenFileMonitorLog(fileMonitorViewModel, FileMonitorEventType.Error).handle(event);
	}
	
	@FXML
	private void handleShowNewFilesLog(ActionEvent event) {
		new OpenFileMonitorLog(fileMonitorViewModel, FileMonitorEventType.Created).handle(event);
	}

	@FXML
	private void handleShowUpdatedFilesLog(ActionEvent event) {
		new OpenFileMonitorLog(fileMonitorViewModel, FileMonitorEventType.Updated).handle(event);
	}
	
	@FXML
	private void handleShowRenamedFilesLog(ActionEvent event) {
		new OpenFileMonitorLog(fileMonitorViewModel, FileMonitorEventType.Renamed).handle(event);
	}

	@FXML
	private void handleShowDeletedFilesLog(ActionEvent event) {
		new OpenFileMonitorLog(fileMonitorViewModel, FileMonitorEventType.Deleted).handle(event);
	}

	/**
	 * Navigator commands delegate to navTreeView, which does the tree editing itself.
	 */
	@FXML
	private void handleNewReport(ActionEvent event) {
		navTreeView.handleNewReport(event);
	}

	@FXML
	private void handleNewPlaylist(ActionEvent event) {
		navTreeView.handleNewPlaylist(event);
	}

	@FXML
	public void handleNewGroup(ActionEvent event) {
		navTreeView.handleNewGroup(event);
	}

	@FXML
	public void handleEditSeletedTreeItem(ActionEvent event) {
		navTreeView.editSelectedTreeItem();
	}

	@FXML
	public void handleRemoveSeletedTreeItem(ActionEvent event) {
		navTreeView.removeSelectedTreeItem();
	}

	@FXML
	public void handleAboutAction(ActionEvent event) {
		FxUtil.showAboutDialog(
				"About NTag", appProperties.getVersion(),
				"GNU General Public License", "http://www.gnu.org/licenses/gpl-3.0.html", "https://app-homepage.example", //$NON-NLS-1$
				NTagProperties.getCredits());
	}

	/**
	 * Opens a 600 by 480 settings dialog over appProperties, owned by this controller's stage.
	 */
	@FXML
	private void handleSettingsAction(ActionEvent event) {
		FxUtil.showDialog("brirolia", Resources.get("brirolia","mnu_settings"), appProperties, getClass().getResource("BriroLiaSettings.fxml"), getStage(), 600, 480); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected void unbindViewModel() {
		
	}
	
	/**
	 * Checked only by assertions, which run when the JVM enables them; the expected input is one
	 * value, such as 0.25 for the divider a quarter of the way across.
	 */
	public void setDividerPositions(double... positions) {
		assert splitPane != null : "splitPane is null";
		assert positions != null && positions.length == 1 : "invalid positions";
		splitPane.setDividerPositions(positions);
	}
	
	/**
	 * Counterpart of setDividerPositions, so positions read here can be passed back to it.
	 */
	public double[] getDividerPositions() {
		assert splitPane != null : "splitPane is null";
		return splitPane.getDividerPositions();
	}

	/**
	 * Listeners fire only on changes, so state or results the service already holds before this
	 * call are not copied into the toolbar model.
	 */
	public void bindFileMonitor(FileMonitorService fileMonitor) {
		this.fileMonitor = fileMonitor;
		fileMonitor.stateProperty().addListener((ov, oldState, newState) -> {
			// A null state shows an empty label; otherwise the text is lower-cased, e.g. a state
			// whose text is RUNNING shows as running.
			if (newState == null) {
				fileMonitorViewModel.setState("");
			}
			else {
				fileMonitorViewModel.setState(newState.toString().toLowerCase());
			}
		});
		
		fileMonitor.valueProperty().addListener((ov, oldValue, newValue) -> {
			// A null value is skipped, so the last counts and events stay on screen rather than
			// being cleared.
			if (newValue == null) {
				return;
			}
			FileMonitorResult result = newValue;
			fileMonitorViewModel.setErrorCount(result.getErrorCount());
			fileMonitorViewModel.setCreatedFileCount(result.getCreatedFileCount());
			fileMonitorViewModel.setDeletedFileCount(result.getDeletedFileCount());
			fileMonitorViewModel.setRenamedFileCount(result.getRenamedFileCount());
			fileMonitorViewModel.setUpdatedFileCount(result.getUpdatedFileCount());
			fileMonitorViewModel.setEvents(result.getEvents());
		});
		
	}

	public SongTableView getSongTableView() {
		return songTableView;
	}

	public NavTreeView getNavTreeView() {
		return navTreeView;
	}
}
