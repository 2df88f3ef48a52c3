/*
 * Value object for the navigation tree. A node is a group when it holds neither a report nor a
 * playlist; otherwise it shows the report's or the playlist's name. Each instance takes a new oid
 * from a static counter, and equality and hashing use only that oid, so drag and drop can find a
 * node by number. Sorting puts groups before reports and playlists and orders each kind by
 * lowercase name.
 */
package brirolia.fx.scene.control;

import java.io.Serializable;

import javafx.scene.image.Image;

import brirolia.model.Playlist;
import brirolia.model.report.Report;

public class NavItem implements Comparable<NavItem> , Serializable {

	private static final long serialVersionUID = 1L;

	private static long oidCounter = 0;

	/**
	 * Pre-increment makes the first oid 1.
	 */
	private long oid = ++oidCounter;
	public long getOid() { return oid; }

	private String name;
	/**
	 * A report's name wins over a playlist's, and the stored name is used only when both are null.
	 */
	public String getName() {
		if (report != null) {
			return report.getName();
		}
		
		if (playlist != null) {
			return playlist.getName();
		}

		return name;
	}

	public void setName( String name ) { this.name = name; }

	private Report report;
	public Report getReport() { return report; }

	public void setReport( Report report ) {
		this.report = report;
	}

	private Playlist playlist;
	public Playlist getPlaylist() { return playlist; }

	public void setPlaylist( Playlist playlist ) {
		this.playlist = playlist;
	}

	private boolean expanded = false;
	public boolean isExpanded() { return expanded; }
	public void setExpanded( final boolean expanded ) { this.expanded = expanded; }

	public NavItem() {}

	public NavItem( final String name ) {
		this();
		setName( name );
	}

	public NavItem( final String name , final boolean expanded ) {
		this();
		setName( name );
		setExpanded( expanded );
	}

	public NavItem( final Report report ) {
		this();
		setReport( report );
	}
	
	public NavItem( final Playlist playlist ) {
		this();
		setPlaylist( playlist );
	}

	public Image getImage() {
		if (playlist != null) {
			// Icons are scaled to 16 by 16 pixels with the aspect ratio kept and smoothing on, and
			// they load without background loading.
			return new Image( "icons/treeitem_playlist.png" , 16 , 16 , true , true , false );
		}
		if (report != null) {
			return new Image( "icons/treeitem_report.png" , 16 , 16 , true , true , false );
		}
		return new Image( "icons/treeitem_group.png" , 16 , 16 , true , true , false );
	}

	public boolean isGroup() {
		return report == null && playlist == null;
	}

	/**
	 * Example: group "Rock" against report "Best" gives -1, because groups come first regardless
	 * of name. Report "best" against playlist "Charts" compares "best" with "charts" and is
	 * negative.
	 */
	@Override
	public int compareTo( final NavItem o ) {
		if (report == null && playlist == null) {
			// groups
			if (o.getReport() == null && o.getPlaylist() == null) {
				return name.toLowerCase().compareTo( o.getName().toLowerCase() );
			}
			// reports after groups
			else {
				return -1;
			}
		}
		else {
			// reports after groups
			if (o.getReport() == null && o.getPlaylist() == null) {
				return 1;
			}
			// jetzt sich immer gleich zwischen reports bzw. playlist untereinander
			else {
				final String leftName;
				if (report != null) {
					leftName = report.getName().toLowerCase();
				} else {
					leftName = playlist.getName().toLowerCase();
				}
				final String rightName;
				if (o.getReport() != null) {
					rightName = o.getReport().getName().toLowerCase();
				} else {
					rightName = o.getPlaylist().getName().toLowerCase();
				}
				return leftName.compareTo( rightName );
			}
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit oid into an int by xoring its upper and lower halves.
		result = prime * result + (int) (oid ^ (oid >>> 32));
		return result;
	}

	@Override
	public boolean equals( final Object obj ) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		final NavItem other = (NavItem) obj;
		if (oid != other.oid) return false;
		return true;
	}

	@Override
	public String toString() {
		if (playlist != null) {
			return playlist.getName();
		}
		if (report != null) {
			return report.getName();
		}
		return name;
	}

}
