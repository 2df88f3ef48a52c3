/*
 * Tree cell that gives the navigation tree its drag and drop. A drag carries only the dragged
 * node's oid; on drop, the node is looked up again from the root by that oid and moved under the
 * target group, which is then expanded and sorted. Audio files dragged in from outside are
 * imported and appended to a playlist node. The drag-over handler decides which targets accept
 * which mode, and the drop handler relies on those checks.
 */
package brirolia.fx.scene.control;

import java.util.List;

import javafx.event.EventHandler;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;

import brirolia.io.SongImportUtil;
import brirolia.model.Song;

import toolbox.fx.FxUtil;
import toolbox.io.Resources;

public class NavTreeCell extends TreeCell<NavItem> {

	private static final DataFormat customDataFormat = new DataFormat( "natagdb.navtree" );

	public NavTreeCell( NavTreeView parentTree ) {

		setOnDragDetected( new EventHandler<MouseEvent>() {

			@Override
			public void handle( MouseEvent event ) {
				TreeItem<NavItem> treeItem = getTreeItem();

				// The root and empty cells start no drag.
				if (treeItem == null || treeItem == parentTree.getRoot()) return;

				Dragboard dragboard = startDragAndDrop( TransferMode.MOVE );
				ClipboardContent content = new ClipboardContent();

				content.put( customDataFormat, treeItem.getValue().getOid() );

				dragboard.setContent( content );
				event.consume();
			}
		} );

		setOnDragOver( new EventHandler<DragEvent>() {

			@Override
			public void handle( DragEvent event ) {
				Dragboard dragboard = event.getDragboard();

				// a cell never accepts a drag started on itself, nor an empty cell any drag
				if (event.getGestureSource() == NavTreeCell.this || getTreeItem() == null) {
					event.consume();
					return;
				}

				TreeItem<NavItem> treeItem = getTreeItem();

				// Moves go only onto groups that are neither the dragged node nor below it, since
				// otherwise a group could become its own ancestor. Files are copied only onto
				// playlist nodes, and only when SongImportUtil accepts their extensions.
				if (dragboard.hasContent( customDataFormat )) {
					// check parent, only groups are allowed, and none inside the dragged item
					if (treeItem.getValue().isGroup()
							&& !isInside( treeItem, (long) dragboard.getContent( customDataFormat ) )) {
						event.acceptTransferModes( TransferMode.MOVE );
					}
				}
				else if (dragboard.hasFiles() && SongImportUtil.checkFileExtensions( dragboard.getFiles() )) {
					if (treeItem.getValue().getPlaylist() != null) {
						// treeitem contains a playlist to accept copy transfer-mode
						event.acceptTransferModes( TransferMode.COPY );
					}
				}
				event.consume();

			}
		} );

		setOnDragDropped( new EventHandler<DragEvent>() {

			@Override
			public void handle( DragEvent event ) {
				Dragboard dragboard = event.getDragboard();
				boolean success = true;

				TreeItem<NavItem> treeItem = getTreeItem();

				if (dragboard.hasContent( customDataFormat )) {

					long dragOid = (long) dragboard.getContent( customDataFormat );
					// Found by depth-first search from the root. The tree item itself moves, so
					// its children come along and a whole subtree moves at once.
					TreeItem<NavItem> dragItem = search( parentTree.getRoot(), dragOid );

					// search, cut and paste it to new location
					TreeItem<NavItem> origParent = dragItem.getParent();
					origParent.getChildren().remove( dragItem );

					TreeItem<NavItem> newParent = treeItem;
					newParent.getChildren().add( dragItem );
					newParent.setExpanded( true );

					parentTree.sort( newParent );
				}
				else if (dragboard.hasFiles()) {
					try {
						List<Song> songs = SongImportUtil.fromFile( dragboard.getFiles() );
						treeItem.getValue().getPlaylist().addSongs( songs );

						// The notification reports how many songs were imported.
						FxUtil.showNotification( Resources.format( "brirolia", "msg_added_to_playlist", songs.size() ),
								null );
					} catch (Exception e) {
						FxUtil.showException( "Cannot drop files into this playlist", e );
						success = false;
					}
				}

				event.setDropCompleted( success );
				event.consume();
			}
		} );
	}

	/**
	 * Whether the item or one of its parents has the oid, as for a group dragged into itself.
	 */
	private static boolean isInside( TreeItem<NavItem> item, long oid ) {
		// Walks from the target up through its ancestors. Example: dragging group G onto its child
		// C finds G's oid on C's parent and returns true.
		for (TreeItem<NavItem> parent = item; parent != null; parent = parent.getParent()) {
			if (parent.getValue().getOid() == oid) return true;
		}
		return false;
	}

	/**
	 * Depth-first search that returns the first node with the oid, or null if there is none.
	 */
	private TreeItem<NavItem> search( TreeItem<NavItem> currentItem, long oid ) {

		TreeItem<NavItem> treeItem = null;
		if (currentItem.getValue().getOid() == oid) {
			treeItem = currentItem;
		}
		else if (!currentItem.isLeaf()) {
			for (TreeItem<NavItem> child : currentItem.getChildren()) {
				treeItem = search( child, oid );
				if (treeItem != null) {
					break;
				}
			}
		}

		return treeItem;
	}

	@Override
	public void updateItem( NavItem item, boolean empty ) {
		super.updateItem( item, empty );
		if (empty) {
			setText( null );
			setGraphic( null );
		}
		else {
			setText( item.toString() );
			// Uses the tree item's own graphic; for a NavTreeItem, that is the icon ImageView made
			// from NavItem.getImage.
			setGraphic( getTreeItem().getGraphic() );
		}
	}

}
