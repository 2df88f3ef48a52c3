/*
 * Drives the song window, which renders a SongViewModel as artwork plus one of three views: a
 * scrollable list of album tracks, the lyrics, or the song details. A radio context menu or keys
 * switch between the views. FXML injection and initialize must come before setViewModel, and
 * setStage must also come before it, because setViewModel binds the stage title and uses the
 * injected controls. Showing and hiding follow the model's visible flag rather than a real close,
 * and the window geometry is saved on hide and restored on show through the properties object.
 */
package brirolia.fx.scene;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.ListChangeListener;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleGroup;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import brirolia.fx.scene.control.AlbumTrackItem;
import brirolia.fx.scene.control.SongInfoView;
import brirolia.io.BriroLiaProperties;
import brirolia.model.Song;

import toolbox.fx.dialog.AbstractDialogController;
import toolbox.io.Resources;

public class SongWindowController extends AbstractDialogController<SongViewModel> {

	private BriroLiaProperties appProps = new BriroLiaProperties();

	@FXML
	private ImageView imageView;

	@FXML
	private VBox tracksVBox;

	@FXML
	private ScrollPane scrollPane;

	@FXML
	private TextArea lyricsTextArea;

	@FXML
	private SongInfoView songInfoView;

	private final ContextMenu contextMenu = new ContextMenu();
	private final RadioMenuItem albumRadio = new RadioMenuItem( Resources.get( "ntag", "lbl_album" ) );
	private final RadioMenuItem lyricsRadio = new RadioMenuItem( Resources.get( "ntag", "lbl_lyrics" ) );
	private final RadioMenuItem infosRadio = new RadioMenuItem( "Informationen" );

	public SongWindowController() {
		
		// The shared group lets only one of the three items be selected at a time; album starts
		// selected, so the track list is what shows first.
		ToggleGroup group = new ToggleGroup();
		albumRadio.setToggleGroup( group);
		albumRadio.setSelected( true );
		lyricsRadio.setToggleGroup( group );
		infosRadio.setToggleGroup( group );

		contextMenu.getItems().addAll( albumRadio, lyricsRadio, infosRadio );
	}

	@Override
	public void initialize( URL location, ResourceBundle resources ) {

		// ImageView artwork
		imageView.setSmooth( true );
		imageView.setFitWidth( 200 );
		imageView.setFitHeight( 200 );

		DropShadow dropShadow = new DropShadow();
		dropShadow.setRadius( 5.0 );
		dropShadow.setOffsetX( 3.0 );
		dropShadow.setOffsetY( 3.0 );
		dropShadow.setColor( Color.color( 0.4, 0.5, 0.5 ) );
		imageView.setEffect( dropShadow );


		// tracks view
		scrollPane.setFitToWidth( true );
		scrollPane.widthProperty().addListener( ( observable, oldValue, newValue ) -> {
			// Widths whose integer part is 200 or less leave the VBox at its previous minimum
			// width.
			if (newValue.intValue() > 200) {
				// set to new viewport-width minus scrollbar-width
				tracksVBox.setMinWidth( newValue.doubleValue() - 15 );
			}
		} );

		// Binding managed along with visible keeps hidden views out of layout, so the one visible
		// view gets the whole area.
		scrollPane.visibleProperty().bind( albumRadio.selectedProperty() );
		scrollPane.managedProperty().bind( albumRadio.selectedProperty() );
		lyricsTextArea.visibleProperty().bind( lyricsRadio.selectedProperty() );
		lyricsTextArea.managedProperty().bind( lyricsRadio.selectedProperty() );
		songInfoView.visibleProperty().bind( infosRadio.selectedProperty() );
		songInfoView.managedProperty().bind( infosRadio.selectedProperty() );
	}

	@Override
	public void setStage( Stage stage ) {
		super.setStage( stage );

		stage.addEventFilter( KeyEvent.KEY_PRESSED, event -> {
			if (event.getCode() == KeyCode.DIGIT1 || event.getCode() == KeyCode.F1
					|| (!event.isShiftDown() && !event.isAltDown() && !event.isControlDown() && event
							.getCode() == KeyCode.A)) {
				albumRadio.setSelected( true );
			}
			if (event.getCode() == KeyCode.DIGIT2 || event.getCode() == KeyCode.F2
					|| (!event.isShiftDown() && !event.isAltDown() && !event.isControlDown() && event
							.getCode() == KeyCode.L)) {
				lyricsRadio.setSelected( true );
			}
			if (event.getCode() == KeyCode.DIGIT3 || event.getCode() == KeyCode.F3
					|| (!event.isShiftDown() && !event.isAltDown() && !event.isControlDown() && event
							.getCode() == KeyCode.I)) {
				infosRadio.setSelected( true );
			}
			if (!event.isShiftDown() && !event.isAltDown() && event.isControlDown() && event.getCode() == KeyCode.I) {
				getViewModel().setVisible( false );
				appProps.saveSongWindowState( stage );
			}
			event.consume();
		} );
	}

	@Override
	public void setViewModel( SongViewModel model ) {
		super.setViewModel( model );

		// stage title
		getStage().titleProperty().bind( model.titleProperty() );

		// handle show/hide dialog
		model.visibleProperty().addListener( (observable, oldValue, newVisible) -> {
			// updateAlbum runs before show so the window opens with the current selection,
			// catching up on changes the model skipped while hidden.
			if (newVisible) {
				model.updateAlbum();
				appProps.restoreSongWindowState( getStage() );
				getStage().show();
			}
			else {
				getStage().hide();
			}
		} );

		//imageView
		imageView.imageProperty().bind( model.artworkProperty() );

		/*
		 * listen to model, that holds the track list in the same directory
		 * updating the track list view
		 */
		model.getTracks().addListener( (ListChangeListener<? super Song>) c -> updateTrackList() );

		/*
		 * listen to model, that holds the currently displayed selected song in the tracklist, ie.
		 * updating the selected song in selection change in tracklist
		 */
		model.selectedSongProperty().addListener( (observable, oldSong, newSong) -> {
			// A null song, meaning no single selection, empties the lyrics and is passed on to the
			// info view.
			lyricsTextArea.setText( newSong == null ? "" : newSong.getLyrics() );

			songInfoView.update( newSong );

			for (Node node : tracksVBox.getChildren()) {
				// The cast holds because updateTrackList only adds AlbumTrackItem nodes.
				// updateAlbum replaces the tracks before it sets the song, so after a successful
				// reload the rows already belong to the new album here.
				AlbumTrackItem trackItem = (AlbumTrackItem) node;

				if (model.getSelectedSong() != null && model.getSelectedSong().equals( trackItem.getSong() )) {
					// mark selected track
					trackItem.setStyle( "-fx-background-color: lightsteelblue;" );

					// scroll to selected track
					double trackCount = tracksVBox.getChildren().size();
					double percentStep = 1.0 / (double) (tracksVBox.getChildren().size());
					// Tracks in the first half scroll to their number minus one step, the rest to
					// their number times the step. For example, 10 tracks give a step of 0.1:
					// track 3 sets 0.2 and track 8 sets 0.8.
					if (trackItem.getTrackNumber() < trackCount / 2d) {
						scrollPane.setVvalue( (trackItem.getTrackNumber() - 1) * percentStep );
					}
					else {
						scrollPane.setVvalue( (trackItem.getTrackNumber()) * percentStep );
					}
				}
				else {
					// Unselected rows alternate by number: odd rows aliceblue, even rows white.
					if (trackItem.getTrackNumber() % 2 == 1) {
						trackItem.setStyle( "-fx-background-color: aliceblue;" );
					}
					else {
						trackItem.setStyle( "-fx-background-color: white;" );
					}
				}
			}

		} );

	}

	/**
	 * Rebuilds every row on any change to the model's tracks, numbering them from 1 in list order;
	 * these numbers drive the striping and the scroll position above.
	 */
	private void updateTrackList() {
		tracksVBox.getChildren().clear();

		int trackNumber = 1;
		for (Song track : getViewModel().getTracks()) {
			tracksVBox.getChildren().add( new AlbumTrackItem( track, trackNumber++ ) );
		}
	}

	/**
	 * Releases the bindings made in setViewModel for the title and the artwork.
	 */
	@Override
	protected void unbindViewModel() {
		getStage().titleProperty().unbind();
		imageView.imageProperty().unbind();
	}

	@Override
	public void onCloseRequest( WindowEvent event ) {
		super.onCloseRequest( event );
		// model should not allow dialog to be closed. instead it is hidden
		// and may be shown again if needed

		getViewModel().setVisible( false );
		// Setting visible to false lets the model listener hide the stage, and the geometry is
		// saved just as for Ctrl+I.
		appProps.saveSongWindowState( getStage() );
	}

	@FXML
	private void handleOnMousePressed( MouseEvent event ) {
		// Only a secondary-button press opens the view switcher, at the pointer's screen position;
		// consuming the event stops it from reaching other handlers.
		if (event.isSecondaryButtonDown()) {
			// popup context menu
			contextMenu.show( getStage(), event.getScreenX(), event.getScreenY() );
			event.consume();
		}
	}
}
