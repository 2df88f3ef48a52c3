package brirolia.fx.scene.control;

import javafx.scene.control.TreeItem;
import javafx.scene.image.ImageView;

import brirolia.model.Playlist;
import brirolia.model.report.Report;

/**
 * Tree item wrapping a NavItem, with the icon from NavItem.getImage.
 */
public class NavTreeItem extends TreeItem<NavItem> {

	/**
	 * constructor for a group item, ie. a TreeItem that serves as group
	 * @param groupName name of the group
	 */
	public NavTreeItem( String groupName ) {
		this( new NavItem( groupName ) );
	}

	/**
	 * constructor for tree items that contain a report
	 * @param report report embedded in tree item
	 */
	public NavTreeItem( Report report ) {
		this( new NavItem( report ) );
	}

	public NavTreeItem( Playlist playlist ) {
		this( new NavItem( playlist ) );
	}

	public NavTreeItem( NavItem navItem ) {
		super( navItem, new ImageView( navItem.getImage() ) );

		// Starts from the item's stored expanded state; the listener below writes every later
		// change back.
		setExpanded( navItem.isExpanded() );

		// keep the expanded state of the current nav item (a rename replaces it) in sync with the tree item
		expandedProperty().addListener( (observable, oldValue, newValue) -> {
			getValue().setExpanded( newValue );
		});
	}
}
