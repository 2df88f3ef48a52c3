/*
 * Builds one row of the album track list. The top line holds the number, a title link that opens
 * the song file, and a rating control; the bottom line holds a read-only marker, the artist and
 * the playtime. The row keeps its song and its 1-based position, which the song window reads for
 * highlighting and scrolling. Changing the rating writes it to the file's tags and then updates
 * the song record in the database.
 */
package brirolia.fx.scene.control;

import java.awt.Desktop;
import java.time.LocalDateTime;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import ntag.fx.scene.control.converter.PlaytimeConverter;
import ntag.fx.scene.control.rating.RatingControl;
import ntag.io.TagFileWriter;

import brirolia.io.ChecksumUtil;
import brirolia.io.db.SongDatabase;
import brirolia.model.Song;

import toolbox.fx.FxUtil;
import toolbox.fx.control.ButtonLink;

public class AlbumTrackItem extends VBox {

	private Label number;
	private ButtonLink title;
	private RatingControl rating;
	private Label ro;
	private Label artist;
	private Label playtime;

	private Song song;
	private int trackNumber;

	public AlbumTrackItem( Song song, int trackNumber ) {
		this.song = song;
		this.trackNumber = trackNumber;

		HBox topHBox = new HBox();

		number = new Label( Integer.toString( trackNumber ) );
		number.setMinWidth( 20 );
		number.setStyle( "-fx-font-size: 10pt;-fx-opacity: 1;" );
		topHBox.getChildren().add( number );
		

		title = new ButtonLink();
		title.setText( song.getTitle() );
		title.setMaxWidth( Double.MAX_VALUE );
		title.setStyle( "-fx-font-size: 10pt;-fx-opacity: 1;" );
		// The link hands the file's URI to the desktop to open; any failure, including a platform
		// without desktop support, shows an error dialog.
		title.setOnAction( (event -> {
			try {
				Desktop.getDesktop().browse( song.getFileLocation().toUri() );
			} catch (Exception e) {
				FxUtil.showException( e.getMessage(), e );
			}
		}) );
		HBox.setHgrow( title, Priority.ALWAYS );
		topHBox.getChildren().add( title );


		rating = new RatingControl();
		rating.setRating( song.getRating() );
		rating.setMinWidth( 80 );

		// The listener is added after the initial rating is set, so building the row writes
		// nothing.
		rating.ratingProperty().addListener( ( observable , oldRating , newRating ) -> {
			song.setRating( newRating.intValue() );
			updateRating();
		});

		// Read-only songs show their rating but cannot change it, so this control never triggers
		// updateRating for them.
		rating.setDisable( song.isReadOnly() );
		topHBox.getChildren().add( rating );

		getChildren().add( topHBox );

		HBox bottomHBox = new HBox();
		ro = new Label();
		ro.setMinWidth( 25 );
		ro.setText( song.isReadOnly() ? "ro" : "" );
		bottomHBox.getChildren().add( ro );

		artist = new Label( song.getArtist() );
		artist.setMaxWidth( Double.MAX_VALUE );
		artist.setStyle( "-fx-font-size: 8pt;-fx-opacity: 1;" );
		HBox.setHgrow( artist, Priority.ALWAYS );
		bottomHBox.getChildren().add( artist );
		
		playtime = new Label( new PlaytimeConverter().toString( song.getPlaytime() ));
		playtime.setMinWidth( 80 );
		playtime.setStyle( "-fx-font-size: 8pt;-fx-opacity: 1;" );
		bottomHBox.getChildren().add( playtime );

		getChildren().add( bottomHBox );

		setPadding( new Insets( 2, 10, 2, 5 ) );
	}

	public Song getSong() {
		return this.song;
	}

	public int getTrackNumber() {
		return trackNumber;
	}

	/**
	 * Preferred height for a width of 500.
	 */
	public double getComputedHeight() {
		return this.computePrefHeight( 500d );
	}

	/**
	 * Order matters: the tag is written first, then the checksum is recomputed from the changed
	 * file, so the database stores a checksum that matches the file with its new rating. Any
	 * failure skips the remaining steps and shows an error.
	 */
	private void updateRating() {
		TagFileWriter tagFileWriter = new TagFileWriter();
		try {
			tagFileWriter.updateRating( song.getRating(), song.getFileLocation() );
			// update checksum after persisting rating
			song.setFileChecksum( ChecksumUtil.creatChecksum( song.getFileLocation(), song.getSize(), 0, song.getSize() ) );
			song.setModified( LocalDateTime.now() );
			SongDatabase.update( song, song.getFileLocation() );
		} catch (Exception e) {
			FxUtil.showException( e.getMessage(), e );
		}

	}

}
