package brirolia.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An Album is a simple collection of songs
 */
public class Album {

	/** The title of the Album */
	private String title;
	
	/** The Tracks that belongs to this Album. */
	private List<Song> tracks = new ArrayList<>();
	
	/**
	 * Returns the title of the Album.
	 * @return
	 */
	public String getTitle() {
		return title;
	}
	
	/**
	 * Sets the title of the Album.
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Returns the Tracks that belongs to this Album.
	 * @return
	 */
	public List<Song> getTracks() {
		return tracks;
	}
	
	/**
	 * Sets the Tracks of the Album
	 * @param tracks
	 */
	public void setTracks(List<Song> tracks) {
		// Rejecting null or empty lists here means the title is always derived from at least one
		// Track.
		if(tracks == null || tracks.isEmpty()) throw new IllegalArgumentException("tracks cannot be null or empty");
		this.tracks = tracks;
		createAlbumInfos();
	}
	
	/**
	 * Derives the title of the Album from the album titles of its Tracks,
	 * falling back to the folder name of the first Track.
	 */
	private void createAlbumInfos() {
		// get different titles from Tracks
		Set<String> albums = new HashSet<>();
		for(Song track: tracks) {
			if(track.getAlbum() != null && track.getAlbum().length() > 0)
				albums.add(track.getAlbum());
		}
		// A tag title is used only when exactly one distinct non-empty album name exists. Tracks
		// tagged "A", "A" and "" give "A"; "A" and "B" fall back to the folder name.
		if(albums.size() == 1) {
			// each song has the same album title
			setTitle(albums.iterator().next());
		} else if(!tracks.isEmpty()) {
			// This is the name of the folder containing the first Track's file.
			setTitle(tracks.get(0).getFileLocation().getParent().getFileName().toString());
		} else {
			setTitle("Unknown Album");
		}
	}
	
}
