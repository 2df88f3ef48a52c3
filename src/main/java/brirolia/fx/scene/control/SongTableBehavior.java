/*
 * Lists the two modes, Playlist and Report, for song tables.
 */
package brirolia.fx.scene.control;

public enum SongTableBehavior {

	Playlist,
	Report;
}
