/*
 * Holds the JavaFX state behind the library view: the navigator tree of groups, reports and
 * playlists, the current song list and its selection, the table columns, and totals derived from
 * the songs. Listeners on the song list and on the selection list recompute the file count,
 * playtime and size totals whenever either list changes. The navigator tree is read from the
 * sidebar file through JAXB into tree items and written back by rebuilding a Group model from the
 * tree. Column layouts are stored per playlist or report and rebuilt when an item is shown.
 */
package brirolia.fx.scene;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener.Change;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.scene.control.TreeItem;

import javax.xml.bind.JAXBException;

import ntag.fx.scene.control.tableview.TagFileTableColumn;
import ntag.fx.scene.control.tableview.TagFileTableColumn.ColumnType;
import ntag.fx.scene.control.tableview.TagFileTableHeaderMenu;

import brirolia.fx.scene.control.NavItem;
import brirolia.fx.scene.control.NavTreeItem;
import brirolia.io.BriroLiaProperties;
import brirolia.model.Group;
import brirolia.model.Playlist;
import brirolia.model.PlaylistColumn;
import brirolia.model.Song;
import brirolia.model.report.Report;

import toolbox.io.xml.JAXBUtil;

public class BriroLiaViewModel {
	private final BriroLiaProperties appProps;
	
	/**
	 * Kept so that sort can detach this listener while it reorders the tree and attach it again
	 * afterwards.
	 */
	private ChangeListener<? super TreeItem<NavItem>> selectedTreeItemListener = null;
	private TreeItem<NavItem> rootTreeItem = null;
	private final ObjectProperty<TreeItem<NavItem>> selectedTreeItemProp = new SimpleObjectProperty<TreeItem<NavItem>>(
			this, "selectedTreeItem", null);
	
	private ObservableList<TagFileTableColumn> columns = FXCollections.observableArrayList();
	private ObservableList<Song> songs = FXCollections.observableArrayList();
	private FilteredList<Song> filteredSongs = null;
	
	private ObjectProperty<Integer> fileCount = new SimpleObjectProperty<>(this, "fileCount", 0);
	private ObjectProperty<Long> playtime = new SimpleObjectProperty<>(this, "playtime", 0L);
	private ObjectProperty<Long> fileSize = new SimpleObjectProperty<>(this, "fileSize", 0L);
	
	private ObservableList<Song> selectedSongs = FXCollections.observableArrayList();
	
	private ObjectProperty<Integer> selectedFileCount = new SimpleObjectProperty<>(this, "selectedFileCount", 0);
	private ObjectProperty<Long> selectedPlaytime = new SimpleObjectProperty<>(this, "selectedPlaytime", 0L);
	private ObjectProperty<Long> selectedFileSize = new SimpleObjectProperty<>(this, "selectedFileSize", 0L);
	
	/**
	 * Starts with one column for each default visible type from the application properties, so the
	 * table has columns before any navigator item is restored.
	 */
	public BriroLiaViewModel(BriroLiaProperties appProps) {
		this.appProps = appProps;
		
		for(ColumnType type : appProps.getVisibleColumns()) {
			columns.add(new TagFileTableColumn(type));
		}
		
		// The count comes from the changed list itself, while the sums are recomputed over the
		// whole list rather than from the change's added or removed items.
		songs.addListener((Change<? extends Song> change) -> {
			setFileCount(change.getList().size());
			calcFileProperties();
		});
		
		selectedSongs.addListener((Change<? extends Song> change) -> {
			setSelectedFileCount(change.getList().size());
			calcSelectedFileProperties();
		});
		
		// With no predicate set, the filtered view shows every song in the same order as the
		// source list.
		filteredSongs = new FilteredList<>(songs);
		rootTreeItem = new NavTreeItem(new NavItem("Navigator", true));
	}
	
	public ChangeListener<? super TreeItem<NavItem>> getSelectedTreeItemListener() {
		return selectedTreeItemListener;
	}
	
	public void setSelectedTreeItemListener(ChangeListener<? super TreeItem<NavItem>> selectedTreeItemListener) {
		this.selectedTreeItemListener = selectedTreeItemListener;
		selectedTreeItemProp.addListener(selectedTreeItemListener);
	}
	
	public TreeItem<NavItem> getRootTreeItem() {
		return rootTreeItem;
	}
	
	public ObjectProperty<TreeItem<NavItem>> selectedTreeItemProperty() {
		return selectedTreeItemProp;
	}
	
	public TreeItem<NavItem> getSelectedTreeItem() {
		return selectedTreeItemProp.getValue();
	}
	
	public void setSelectedTreeItem(TreeItem<NavItem> item) {
		selectedTreeItemProp.set(item);
	}
	
	public ObservableList<TagFileTableColumn> getColumns() {
		return columns;
	}
	
	public ObservableList<Song> getSongs() {
		return songs;
	}
	
	public ObservableList<Song> getFilteredSongs() {
		return filteredSongs;
	}
	
	public final ObjectProperty<Integer> fileCountProperty() {
		return fileCount;
	}
	
	public final Integer getFileCount() {
		return fileCountProperty().get();
	}
	
	public final void setFileCount(Integer count) {
		fileCountProperty().set(count);
	}
	
	public final ObjectProperty<Long> playtimeProperty() {
		return playtime;
	}
	
	public final Long getPlaytime() {
		return playtimeProperty().get();
	}
	
	public final void setPlaytime(Long playtime) {
		playtimeProperty().set(playtime);
	}
	
	public final ObjectProperty<Long> fileSizeProperty() {
		return fileSize;
	}
	
	public final Long getFileSize() {
		return fileSizeProperty().get();
	}
	
	public final void setFileSize(Long size) {
		fileSizeProperty().set(size);
	}
	
	public ObservableList<Song> getSelectedSongs() {
		return selectedSongs;
	}
	
	public final ObjectProperty<Integer> selectedFileCountProperty() {
		return selectedFileCount;
	}
	
	public final Integer getSelectedFileCount() {
		return selectedFileCountProperty().get();
	}
	
	public final void setSelectedFileCount(Integer count) {
		selectedFileCountProperty().set(count);
	}
	
	public final ObjectProperty<Long> selectedPlaytimeProperty() {
		return selectedPlaytime;
	}
	
	public final Long getSelectedPlaytime() {
		return selectedPlaytimeProperty().get();
	}
	
	public final void setSelectedPlaytime(Long playtime) {
		selectedPlaytimeProperty().set(playtime);
	}
	
	public final ObjectProperty<Long> selectedFileSizeProperty() {
		return selectedFileSize;
	}
	
	public final Long getSelectedFileSize() {
		return selectedFileSizeProperty().get();
	}
	
	public final void setSelectedFileSize(Long size) {
		selectedFileSizeProperty().set(size);
	}
	
	/**
	 * The root Group read from the file gets no tree item of its own; its subgroups, reports and
	 * playlists become direct children of the fixed root. If the read yields null, the existing
	 * tree is left untouched. Subgroups are added first, then reports, then playlists, and the
	 * final sort decides the displayed order.
	 */
	public void loadRootTreeItem() throws JAXBException, IOException {
		Group group = JAXBUtil.read(appProps.getSidebarFile(), Group.class);
		
		if(group == null) {
			return;
		}
		
		rootTreeItem.getChildren().clear();
		
		for(Group subGroup : group.getGroups()) {
			createTreeItems(rootTreeItem, subGroup);
		}
		
		if(group.getReports() != null) {
			for(Report report : group.getReports()) {
				rootTreeItem.getChildren().add(new NavTreeItem(report));
			}
		}
		
		if(group.getPlaylists() != null) {
			for(Playlist playlist : group.getPlaylists()) {
				rootTreeItem.getChildren().add(new NavTreeItem(playlist));
			}
		}
		
		sort(rootTreeItem);
	}
	
	/**
	 * Wraps the root's children in a new Group titled "Root", matching the way loadRootTreeItem
	 * unpacks the file's top-level group, so a save followed by a load gives the same tree.
	 */
	public void saveRootTreeItem() throws JAXBException, IOException {
		Group group = new Group("Root");
		
		for(TreeItem<NavItem> item : getRootTreeItem().getChildren()) {
			createGroupModel(group, item);
		}
		
		JAXBUtil.write(appProps.getSidebarFile(), group);
	}
	
	/**
	 * Passing null sorts the whole tree starting at the root, because sortImpl falls back to
	 * rootTreeItem.
	 */
	public void sort(TreeItem<NavItem> item) {
		selectedTreeItemProp.removeListener(selectedTreeItemListener);
		sortImpl(item);
		selectedTreeItemProp.addListener(selectedTreeItemListener);
	}
	
	/**
	 * Collects playlists depth-first from every level of the tree. It then sorts them by their
	 * natural ordering, so Playlist must be Comparable.
	 */
	public List<Playlist> getPlaylists() {
		List<Playlist> list = new ArrayList<>();
		
		for(TreeItem<NavItem> item : rootTreeItem.getChildren()) {
			getPlaylists(item, list);
		}
		
		list.sort(null);
		return list;
	}
	
	/**
	 * Does nothing unless the selected navigator item is a playlist, so songs shown for a report
	 * or a group are never written into a model.
	 */
	public void updatePlaylistModel() {
		TreeItem<NavItem> item = getSelectedTreeItem();
		
		if(item == null || item.getValue().getPlaylist() == null) {
			return;
		}
		
		item.getValue().getPlaylist().setSongs(getSongs());
	}
	
	/**
	 * Mirrors one Group as a tree item that keeps its title and expanded flag. It recurses into
	 * the Group's subgroups before adding its own reports and playlists.
	 */
	private void createTreeItems(TreeItem<NavItem> parentItem, Group group) {
		assert parentItem != null : "parentItem is null";
		assert group != null : "group is null";
		
		NavTreeItem groupItem = new NavTreeItem(new NavItem(group.getTitle(), group.isExpanded()));
		parentItem.getChildren().add(groupItem);
		
		for(Group subGroup : group.getGroups()) {
			createTreeItems(groupItem, subGroup);
		}
		
		if(group.getReports() != null) {
			for(Report report : group.getReports()) {
				groupItem.getChildren().add(new NavTreeItem(report));
			}
		}
		
		if(group.getPlaylists() != null) {
			for(Playlist playlist : group.getPlaylists()) {
				groupItem.getChildren().add(new NavTreeItem(playlist));
			}
		}
	}
	
	/**
	 * A report is checked before a playlist, and an item with neither is treated as a group. Only
	 * groups recurse, so report and playlist items are saved as leaves.
	 */
	private void createGroupModel(Group group, TreeItem<NavItem> item) {
		NavItem value = item.getValue();
		
		if(value.getReport() != null) {
			group.getReports().add(value.getReport());
		}
		else if(value.getPlaylist() != null) {
			group.getPlaylists().add(value.getPlaylist());
		}
		else {
			Group subGroup = new Group(value.getName());
			subGroup.setExpanded(value.isExpanded());
			group.getGroups().add(subGroup);
			
			for(TreeItem<NavItem> child : item.getChildren()) {
				createGroupModel(subGroup, child);
			}
		}
	}
	
	/**
	 * Null entries are skipped. For example, songs with playtimes 180 and 240 and sizes 3000 and
	 * 5000 give totals of 420 and 8000.
	 */
	private void calcFileProperties() {
		long playtime = 0L;
		long size = 0L;
		
		for(Song song : getSongs()) {
			if(song == null) {
				continue;
			}
			
			playtime += song.getPlaytime();
			size += song.getSize();
		}
		
		setPlaytime(playtime);
		setFileSize(size);
	}
	
	/**
	 * Uses the same summation as calcFileProperties, but over the selection, feeding the
	 * selected-file totals.
	 */
	private void calcSelectedFileProperties() {
		long playtime = 0L;
		long size = 0L;
		
		for(Song song : getSelectedSongs()) {
			if(song == null) {
				continue;
			}
			
			playtime += song.getPlaytime();
			size += song.getSize();
		}
		
		setSelectedPlaytime(playtime);
		setSelectedFileSize(size);
	}
	
	/**
	 * The comparator calls compareTo on each child's NavItem, so NavItem must be Comparable. Each
	 * recursive call captures the selection when it is entered.
	 */
	private void sortImpl(TreeItem<NavItem> item) {
		TreeItem<NavItem> selected = getSelectedTreeItem();
		
		if(item == null) {
			item = rootTreeItem;
		}
		
		item.getChildren().sort(Comparator.comparing(node -> node.getValue()));
		
		for(TreeItem<NavItem> child : item.getChildren()) {
			sortImpl(child);
		}
		
		// sorting may reset the selection, so restore it afterwards
		Platform.runLater(() -> setSelectedTreeItem(selected));
	}
	
	private void getPlaylists(TreeItem<NavItem> item, List<Playlist> list) {
		if(item.getValue().getPlaylist() != null) {
			list.add(item.getValue().getPlaylist());
		}
		
		for(TreeItem<NavItem> child : item.getChildren()) {
			getPlaylists(child, list);
		}
	}
	
	/**
	 * Does nothing when nothing is selected in the navigator.
	 */
	public void saveVisibleColumns() {
		if(getSelectedTreeItem() != null) {
			saveVisibleColumns(getSelectedTreeItem().getValue());
		}
	}
	
	/**
	 * Takes a snapshot of the current columns in their present order, with each column's type and
	 * current width. A playlist takes precedence over a report, and groups have no layout to
	 * store.
	 */
	public void saveVisibleColumns(NavItem item) {
		if(item == null || item.isGroup()) {
			return;
		}
		
		List<PlaylistColumn> cols = new ArrayList<>();

		for(TagFileTableColumn col : columns) {
			cols.add(new PlaylistColumn(col.getType(), col.getWidth()));
		}

		if(item.getPlaylist() != null) {
			item.getPlaylist().setVisibleColumns(cols);
		}
		else if(item.getReport() != null) {
			item.getReport().setVisibleColumns(cols);
		}
	}
	
	/**
	 * If the item has no stored layout, or an empty one, it falls back to the application's
	 * default visible column types, each at its type's default width.
	 */
	public void restoreVisibleColumns(NavItem item) {
		if(item == null || item.isGroup()) {
			return;
		}
		
		List<PlaylistColumn> cols = null;
		
		if(item.getPlaylist() != null) {
			cols = item.getPlaylist().getVisibleColumns();
		}
		else if(item.getReport() != null) {
			cols = item.getReport().getVisibleColumns();
		}
		
		if(cols == null || cols.isEmpty()) {
			cols = new ArrayList<>();

			for(ColumnType type : appProps.getVisibleColumns()) {
				cols.add(new PlaylistColumn(type, type.getWidth()));
			}
		}

		List<TagFileTableColumn> tcols = new ArrayList<>();
		// One header menu is built over the live column list and shared by every new column.
		TagFileTableHeaderMenu colMenu = new TagFileTableHeaderMenu(columns);
		
		for(PlaylistColumn col : cols) {
			TagFileTableColumn tc = new TagFileTableColumn(col.getColumnType(), col.getWidth());
			tcols.add(tc);
			tc.setContextMenu(colMenu);
		}

		// setAll replaces the whole column list in a single change, which keeps the order saved in
		// the layout.
		columns.setAll(tcols);
	}
}
