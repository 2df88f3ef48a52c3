package brirolia.fx.scene.control;

import java.awt.Desktop;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.stage.WindowEvent;

import brirolia.actions.CopySongsAction;
import brirolia.actions.DeleteSongsAction;
import brirolia.actions.EditSongsAction;
import brirolia.actions.NewPlaylistAction;
import brirolia.actions.OpenSongsAction;
import brirolia.actions.PasteSongsAction;
import brirolia.actions.RemoveSongsAction;
import brirolia.actions.ShuffleSongsAction;
import brirolia.fx.scene.BriroLiaViewModel;
import brirolia.io.SongImportUtil;
import brirolia.model.Playlist;
import brirolia.model.Song;

import toolbox.fx.FxUtil;
import toolbox.fx.collections.ObservableListLink;
import toolbox.fx.control.EnhancedTableView;
import toolbox.io.Resources;

/**
 * Association of songs table view and items model
 * Drag and Drop for the songs list (playlist): songs can be
 * - Imported into the playlist (from folder, from table view of another playlist)
 * - Sorted
 * 
 */
public class SongTableView extends EnhancedTableView<Song> implements Initializable {
	/** custom data format for Drag & Drop of songs */
	private static final DataFormat customDataFormat = new DataFormat("natagdb.songtable");
	
	
	
	/**
	 * This stays null until setViewModel is called, and the drop and context menu handlers depend
	 * on it.
	 */
	private BriroLiaViewModel viewModel;
	
	
	@FXML
	private MenuItem cmenuItemShowFile;
	@FXML
	private MenuItem cmenuItemOpenFile;
	@FXML
	private Menu cmenuItemAddToPlaylist;
	@FXML
	private MenuItem cmenuItemNewPlaylist;
	@FXML
	private MenuItem cmenuItemEdit;
	@FXML
	private MenuItem cmenuItemCopy;
	@FXML
	private MenuItem cmenuItemPaste;
	@FXML
	private MenuItem cmenuItemRemove;
	@FXML
	private MenuItem cmenuItemDelete;
	@FXML
	private MenuItem cmenuItemShuffle;



	/** determines the behavior of the song table */
	private ObjectProperty<SongTableBehavior> behavior = new SimpleObjectProperty<>(this, "behavior",
			SongTableBehavior.Playlist);
	
	/**
	 * The observable list of selected songs
	 * This list is associated with songs-view-model
	 */
	private final ObservableList<Song> selectedSongs = FXCollections.observableArrayList();
	
	/** Listener for tableview selection model */
	private ListChangeListener<Song> selectionModelListener = change -> onSelectionModelChanged();
	/** Listener for selected songs in the songs-view-model */
	private ListChangeListener<Song> selectedSongsListener = change -> onSelectedSongsChanged();

	
	/**
	 * @return the behavior property of the song table view
	 */
    public final ObjectProperty<SongTableBehavior> behaviorProperty() {
    	return behavior;
    }
	
	/**
	 * @return the current behavior of the song table view
	 */
    public final SongTableBehavior getBehavior() {
        return behaviorProperty().get();
    }

    /**
     * @param value defines the behavior of the song table view.
     * Default is Playlist
     */
    public final void setBehavior(SongTableBehavior value) {
        behaviorProperty().set(value);
    }
    
	/**
	 * @return the observable list of selected songs
	 */
	public ObservableList<Song> getSelectedSongs() {
		return selectedSongs;
	}
	
	
	/**
	 * constructs this {@link SongTableView}
	 */
	public SongTableView() {
		// load fxml and associate it with root
        FxUtil.loadControl("brirolia", this, "SongTableView.fxml");
        
        
        // observe selections
		getSelectionModel().getSelectedItems().addListener(selectionModelListener);
		// observe songs-view-model
		selectedSongs.addListener(selectedSongsListener);
	
		// observers mouse pressed event
		setOnMousePressed(event -> {
			// A primary-button double click opens the song file through the desktop's default
			// handler for its URI.
			if (event.isPrimaryButtonDown() && event.getClickCount() == 2) {
				Song selectedItem = getSelectionModel().getSelectedItem();
				if (selectedItem != null) {
					try {
						Desktop.getDesktop().browse(selectedItem.getFileLocation().toUri());
					} catch (Exception e) {
						FxUtil.showException(e.getMessage(), e);
					}
				}
			}
		});
		

		/*
		 *  DRAG&DROP songs from table 
		 */
		// start DND here
		setOnDragDetected(event -> {
			// test for header
			if (event.getY() < 25) return;
			List<Song> selectedItems = getSelectionModel().getSelectedItems();
			if (!selectedItems.isEmpty()) {
				// start dragging
				Dragboard db = startDragAndDrop(TransferMode.COPY);
				// Fill dragboard with data
				ClipboardContent content = new ClipboardContent();
				List<String> files = new ArrayList<>();
				for (Song song : selectedItems) {
					files.add(song.getFileLocation().toString());
				}
				content.putFilesByPath(files);
				// These are row indices of the table's items at drag start, copied into an
				// ArrayList so the dragboard holds a serializable snapshot that does not follow
				// later selection changes.
				content.put(customDataFormat, new ArrayList<>(getSelectionModel().getSelectedIndices()));
				db.setContent(content);
				event.consume();
			}
		});

		// incoming DND
		setOnDragOver(event -> {
			Dragboard db = event.getDragboard();
			// Drops are accepted only for Playlist behavior, and only for files with importable
			// extensions or for rows dragged from a song table.
			if (SongTableBehavior.Playlist == getBehavior() &&
				((db.hasFiles() && SongImportUtil.checkFileExtensions(db.getFiles())) 
						|| db.hasContent(customDataFormat))) {
				event.acceptTransferModes(TransferMode.COPY);
			}
			event.consume();
		});

		// incoming DND
		setOnDragDropped(event -> {
			boolean result = true;
			Dragboard db = event.getDragboard();
			// drop as list of indices? Only this table's own rows are; another table's are files.
			if (db.hasContent(customDataFormat) && event.getGestureSource() == this) {
				dropSongsImpl((List<Integer>) db.getContent(customDataFormat));
			}
			// drop files
			else if (db.hasFiles()) {
				try {
					List<Song> songs = SongImportUtil.fromFile(db.getFiles());
					if (songs != null && !songs.isEmpty()) {
						viewModel.getSongs().addAll(songs);
						viewModel.updatePlaylistModel();
					}
					FxUtil.showNotification(Resources.format("brirolia", "msg_added_to_playlist", songs.size()), null);
				} catch (Exception e) {
					FxUtil.showException("Cannot drop files into this playlist", e);
					result = false;
				}
			}
			// complete drag'n'drop
			event.setDropCompleted(result);
			event.consume();
		});		
	}
	

	/**
	 * These items need a selected song, so they stay disabled while the selected item is null.
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// enable/disable context menu items 
		cmenuItemOpenFile.disableProperty().bind(getSelectionModel().selectedItemProperty().isNull());
		cmenuItemCopy.disableProperty().bind(getSelectionModel().selectedItemProperty().isNull());
		cmenuItemDelete.disableProperty().bind(getSelectionModel().selectedItemProperty().isNull());
		cmenuItemEdit.disableProperty().bind(getSelectionModel().selectedItemProperty().isNull());
		cmenuItemNewPlaylist.disableProperty().bind(getSelectionModel().selectedItemProperty().isNull());
	}

	/**
	 * Associates this playlist-table with the viewmodel
	 * @param viewModel
	 */
	public void setViewModel(BriroLiaViewModel viewModel) {
		// A null view model is rejected, because every action and list link below depends on it.
		if (viewModel == null) {
			throw new IllegalArgumentException("viewModel cannot be null");
		}
		this.viewModel = viewModel;
		
		// wire up actions
		cmenuItemOpenFile.setOnAction(new OpenSongsAction(viewModel.getSelectedSongs()));
		cmenuItemCopy.setOnAction(new CopySongsAction(viewModel.getSelectedSongs()));
		cmenuItemPaste.setOnAction(new PasteSongsAction(viewModel));
		cmenuItemRemove.setOnAction(new RemoveSongsAction(this));
		cmenuItemDelete.setOnAction(new DeleteSongsAction(viewModel));
		cmenuItemEdit.setOnAction(new EditSongsAction(this));
		cmenuItemNewPlaylist.setOnAction(new NewPlaylistAction(viewModel));
		cmenuItemShuffle.setOnAction(new ShuffleSongsAction(viewModel));
		
		// Wraps the FilteredList in a SortedList. 
		SortedList<Song> songs = new SortedList<>(viewModel.getFilteredSongs());
		setItems(songs);
		// Bind the SortedList comparator to the TableView comparator.
		songs.comparatorProperty().bind(comparatorProperty());

		getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		
		// update columns 
		new ObservableListLink<>(viewModel.getColumns(), getColumns());
		// update songs selections from song-view-model
		new ObservableListLink<>(viewModel.getSelectedSongs(), selectedSongs);
	}
	
	public BriroLiaViewModel getViewModel() {
		return viewModel;
	}
	
	/**
	 * @return the position in the view model's songs of a row of this table, which may be sorted
	 */
	public int getSongIndex(int row) {
		return ((SortedList<Song>) getItems()).getSourceIndexFor(viewModel.getSongs(), row);
	}
	
	
	/**
	 * Handler for table selection changes
	 */
	private void onSelectionModelChanged() {
		// The listener is removed so that copying the table selection into selectedSongs does not
		// fire onSelectedSongsChanged and reselect the rows.
		selectedSongs.removeListener(selectedSongsListener);
		List<Song> selectedItems = getSelectionModel().getSelectedItems();
		selectedSongs.setAll(selectedItems);
		// Showing the file in the explorer needs exactly one song, so the item is disabled for
		// zero or several selected rows.
		cmenuItemShowFile.setDisable(selectedItems.size() != 1);
		selectedSongs.addListener(selectedSongsListener);
	}
	
	
	/**
	 * Handler for selection changes in the songs-view-model
	 */
	private void onSelectedSongsChanged() {
		// Both selection lists update each other, so each handler unregisters the opposite
		// listener while it writes and registers it again afterwards, to avoid an endless
		// back-and-forth.
		getSelectionModel().getSelectedItems().removeListener(selectionModelListener); // remove listener to avoid cycling
		getSelectionModel().clearSelection();
		// select songs using internal indices
		int []indices = new int[selectedSongs.size()];
		for (int i=0; i<selectedSongs.size(); ++i) {
			indices[i] = getItems().indexOf(selectedSongs.get(i));
		}
		// The -1 first argument is outside the row range and does not select a row, so only the
		// array entries count. Songs not present in the filtered and sorted items give -1 from
		// indexOf.
		getSelectionModel().selectIndices(-1, indices);
		getSelectionModel().getSelectedItems().addListener(selectionModelListener); // register again
	}

	
	/**
	 * Implementation of dropping songs from table
	 * @param rows
	 */
	private void dropSongsImpl(List<Integer> rows) {
		/* Moving
		 * SELECT --> MOVE to row --> REMOVE select --> INSERT
		 * Case 1:
		 * SELECT --> MOVE to empty row --> REMOVE select
		 * Case 2:
		 * SELECT --> REMOVE select --> ADD at end
		 */
		// The table may be sorted, so its rows are turned into positions in the view model's songs.
		List<Integer> indices = new ArrayList<>();
		for (int row : rows) {
			indices.add(getSongIndex(row));
		}
		List<Song> removedSongs = new ArrayList<>();
		// select
		for (int i : indices) {
			removedSongs.add(viewModel.getSongs().get(i));
		}
		
		int dropToIndex = getDropIndex();
		// Case 2 applies when there is no drop row (-1) or the drop row holds no song; the dragged
		// songs are then moved to the end.
		if (dropToIndex == -1 || getItems().get(dropToIndex) == null) {
			// Case 2
			// remove, highest index first so the remaining indices stay valid
			List<Integer> descending = new ArrayList<>(indices);
			descending.sort(Collections.reverseOrder());
			for (int i : descending) {
				viewModel.getSongs().remove(i);
			}
			// insert
			viewModel.getSongs().addAll(removedSongs);
			// select entries again 
			getSelectionModel().clearSelection();
			// The end of the range is exclusive. With 10 songs after the move and 3 moved, rows 7
			// to 9 are selected.
			getSelectionModel().selectRange(viewModel.getSongs().size() - removedSongs.size(), viewModel.getSongs().size());
		} else {
			// Case 1:
			List<Song> reordered = new ArrayList<>();
			// Case 1 rebuilds the list: the dragged songs go, in the order of their indices, just
			// before the drop row, and every other song keeps its relative order. Example: A B C D
			// E with D dragged onto row 1 gives A D B C E, with startIdx 1.
			int startIdx = 0; // remember start index of selection
			int dropToSongIndex = getSongIndex(dropToIndex);
			for (int i=0; i<viewModel.getSongs().size(); ++i) {
				if (i == dropToSongIndex) {
					// startIdx counts the songs already placed before the drop row, which is where
					// the moved block begins.
					startIdx = reordered.size();
					// insert selected songs
					for (int idx : indices) {
						reordered.add(viewModel.getSongs().get(idx));
					}
					// insert old songs, unless the drop row is one of the dragged
					if (!indices.contains(i)) {
						reordered.add(viewModel.getSongs().get(i));
					}
				} else if (!indices.contains(i)) {
					reordered.add(viewModel.getSongs().get(i));
				}
			}
			// set reordered songs
			viewModel.getSongs().setAll(reordered);
			getSelectionModel().selectRange(startIdx, startIdx + indices.size());
			
		}
		
		
		// The playlist model is refreshed only once, after the whole move.
		viewModel.updatePlaylistModel();
	}
	
	
	@SuppressWarnings("unused")
	@FXML
	private void handleOnShow(ActionEvent event) {
		Song selectedItem = getSelectionModel().getSelectedItem();
		if (selectedItem != null) {
			try {
				// This starts the Windows explorer with the file preselected; a failure is
				// reported with the exception class name.
				Runtime.getRuntime().exec(String.format("explorer.exe /select,%s", selectedItem.getFileLocation().toString()));
			} catch (Exception e) {
				FxUtil.showException(e.getClass().getSimpleName(), e);
			}
		}
	}

	
	@FXML
	private void handleOnContextMenuShowing(WindowEvent event) {
		// update add to playlist menu item
		cmenuItemAddToPlaylist.getItems().clear();
		// The playlist shown in this table is left out of the Add to Playlist submenu by identity
		// comparison. With no tree item selected there is none to leave out.
		Playlist currentPlaylist = viewModel.getSelectedTreeItem() == null ? null : viewModel
				.getSelectedTreeItem().getValue().getPlaylist();
		for (Playlist playlist : viewModel.getPlaylists()) {
			if (playlist != currentPlaylist) {
				MenuItem menuItem = new MenuItem(playlist.getName());
				menuItem.setUserData(playlist);
				menuItem.setOnAction(actionEvent -> handleOnAddToPlaylist(actionEvent));
				cmenuItemAddToPlaylist.getItems().add(menuItem);
			}
		}
		// update paste item
		List<File> cbFiles = Clipboard.getSystemClipboard().getFiles();
		// Paste requires Playlist behavior and clipboard files whose extensions pass the import
		// check.
		cmenuItemPaste.setDisable(getBehavior() != SongTableBehavior.Playlist ||
				cbFiles == null || cbFiles.isEmpty() || !SongImportUtil.checkFileExtensions(cbFiles));
		cmenuItemRemove.setDisable(getBehavior() != SongTableBehavior.Playlist  || 
				viewModel.getSelectedSongs().isEmpty());
		cmenuItemShuffle.setDisable(getBehavior() != SongTableBehavior.Playlist || 
				viewModel.getSongs().isEmpty());
	}

	
	private void handleOnAddToPlaylist(ActionEvent event) {
		// The target playlist was stored as user data when the submenu was built.
		Playlist selectedPlaylist = (Playlist) ((MenuItem) event.getSource()).getUserData();
		selectedPlaylist.addSongs(viewModel.getSelectedSongs());
		FxUtil.showNotification(Resources.format("brirolia", "msg_added_to_playlist", viewModel.getSelectedSongs().size()), null);
	}

	
	@FXML
	private void handleKeyPressed(KeyEvent event) {
		// The Delete key removes under the condition that the context menu sets for Remove.
		if (event.getCode().equals(KeyCode.DELETE) && getBehavior() == SongTableBehavior.Playlist
				&& !viewModel.getSelectedSongs().isEmpty()) {
			cmenuItemRemove.getOnAction().handle(new ActionEvent());
		}
	}
}
