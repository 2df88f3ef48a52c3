/*
 * Keeps the album panel's state (title, artwork, track list and the song being shown) in step with
 * the main view model's song selection. init must run first, because updateAlbum reads the view
 * model it stores. After that, selection changes refresh the state only while the panel is
 * visible, so whoever shows the panel calls updateAlbum to catch up on changes made while it was
 * hidden. Exactly one selected song fills the fields; any other count clears them.
 */
package brirolia.fx.scene;

import java.util.Objects;
import java.util.logging.Logger;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.image.Image;

import brirolia.io.ArtworkUtil;
import brirolia.io.db.SongDatabase;
import brirolia.model.Album;
import brirolia.model.Song;

import toolbox.fx.FxUtil;

public class SongViewModel {

	public static final Logger LOGGER = Logger.getLogger( SongViewModel.class.getName() );

	/**
	 * Loaded once per instance and reused whenever a song yields no artwork of its own.
	 */
	private final Image defaultImage = new Image( "icons/artwork.png" );

	private BriroLiaViewModel viewModel;
	
	//
	// Properties
	//
	private BooleanProperty visible = new SimpleBooleanProperty( this, "visible", false );
	public final BooleanProperty visibleProperty() { return this.visible; }
	public final boolean isVisible() { return this.visibleProperty().get(); }
	public final void setVisible( boolean value ) { this.visibleProperty().set( value ); }

	private StringProperty title = new SimpleStringProperty( this, "title", null );
	public final StringProperty titleProperty() { return this.title; }
	public final String getTitle() { return titleProperty().get(); }
	public final void setTitle( String title ) { titleProperty().set( title ); }

	private ObjectProperty<Image> artwork = new SimpleObjectProperty<Image>( this, "artwork", null );
	public final ObjectProperty<Image> artworkProperty() { return this.artwork; }
	public final Image getArtwork() { return artworkProperty().get(); }
	public final void setArtwork( Image image ) { artworkProperty().set( image ); }

	private ObservableList<Song> tracks = FXCollections.observableArrayList();
	public ObservableList<Song> getTracks() { return tracks; }

	private final ObjectProperty<Song> selectedSong = new SimpleObjectProperty<Song>( this, "selectedSong", null);
	public final ObjectProperty<Song> selectedSongProperty() { return this.selectedSong; }
	public final Song getSelectedSong() { return this.selectedSongProperty().get(); }
	public final void setSelectedSong( Song song ) { this.selectedSongProperty().set( song ); }

	public SongViewModel() { }

	public void init( BriroLiaViewModel viewModel ) {

		this.viewModel = viewModel;

		viewModel.getSelectedSongs().addListener( (ListChangeListener.Change<? extends Song> c) -> {
			if (isVisible()) {
				updateAlbum();
			}
		} );
	}

	/**
	 * Comparing against the previous selected song avoids re-reading the album or the artwork when
	 * only the track changes. Picking another song from the same directory keeps the title and
	 * tracks, and a song with an equal artwork ID keeps the image. setSelectedSong runs last
	 * because the comparisons above still need the old value.
	 */
	public void updateAlbum() {

		if (viewModel.getSelectedSongs().size() == 1) {

			Song song = viewModel.getSelectedSongs().get( 0 );

			if (getSelectedSong() == null || !getSelectedSong().getDirectory().equals( song.getDirectory() )) {
				// get tracks for same directory read by BRIROLIA

				try {
					Album album = SongDatabase.readAlbum( song.getDirectory() );
					setTitle( album.getTitle() );

					tracks.setAll( album.getTracks() );
				} catch (Exception e) {
					FxUtil.showException( e.getMessage(), e );
				}
			}

			// Objects.equals lets two songs that both lack an artwork ID count as equal, so the
			// image is not re-read.
			if (getSelectedSong() == null || !Objects.equals( getSelectedSong().getArtworkID(), song.getArtworkID() )) {

				Image artworkImage = ArtworkUtil.readArtwork( song );
				if (artworkImage != null) {
					setArtwork( artworkImage );
				} else {
					setArtwork( defaultImage );
				}
			}

			setSelectedSong( song );
		}
		else {
			// Zero and several selected songs both land here; for example, a multi-selection of 3
			// songs empties the panel.
			setTitle( "" );
			setArtwork( null );
			setSelectedSong( null );
			tracks.clear();
		}
	}

}
