package brirolia.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

/**
 * Playlists are serialiazable collections of Songs.
 */
@XmlType(propOrder = {"name", "tracks", "visibleColumns"})
public class Playlist implements Serializable, Comparable<Playlist> {

	/** To hold serialVersionUID to support class versioning. */
	private static final long serialVersionUID = 1L;

	/** The name the Playlist. */
	private String name = "unnamed";
	
	/** List of songs in the playlist represented by the fileLocation property of the song. */
	private List<String> tracks = new ArrayList<>();
	
	/** Holds the visible columns of the SongList. */
	private List<PlaylistColumn> visibleColumns = new ArrayList<>();
	
	@XmlAttribute(name = "name")
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	// Each location is written as a file_location element inside a tracks wrapper.
	@XmlElementWrapper(name = "tracks")
	@XmlElement(name = "file_location")
	public List<String> getTracks() {
		return tracks;
	}
	
	public void setTracks(List<String> tracks) {
		this.tracks = tracks;
	}

	// Replaces the contents with the songs' file locations, keeping their order and any
	// duplicates. A null list leaves the playlist empty.
	public void setSongs(List<? extends Song> songs) {
		tracks.clear();
		if(songs != null) {
			for(Song song: songs) {
				tracks.add(song.getFileLocation().toString());
			}
		}
	}
	
	// Appends without removing duplicates. A null list changes nothing.
	public void addSongs(List<Song> songs) {
		if(songs != null) {
			for(Song song: songs) {
				tracks.add(song.getFileLocation().toString());
			}
		}
	}
	
	@XmlElementWrapper(name = "visible_columns")
	@XmlElement(name = "column")
	public List<PlaylistColumn> getVisibleColumns() {
		return visibleColumns;
	}

	public void setVisibleColumns(List<PlaylistColumn> visibleColumns) {
		this.visibleColumns = visibleColumns;
	}

	/**
	 * Empty Constructor
	 */
	public Playlist() {}
	
	/**
	 * Creates a new Playlist with the supplied name.
	 * @param name
	 */
	public Playlist(String name) {
		setName(name);
	}
	
	@Override
	public int compareTo(Playlist o) {
		// A null playlist sorts before any other. Names compare case-sensitively.
		if(o == null) return 1;
		return name.compareTo(o.name);
	}
	
	@Override
	public String toString() {
		return name;
	}
	
}
