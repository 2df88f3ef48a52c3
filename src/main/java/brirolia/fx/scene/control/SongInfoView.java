/*
 * Fills a grid of text fields with one Song's tags, audio properties and file data. The
 * constructor loads SongInfoView.fxml into this view, which supplies the @FXML fields; initialize
 * then keeps the grid as wide as the view. update copies each song value into its field, shows
 * missing strings and zero numbers as empty text, and marks true flags with a check mark.
 */
package brirolia.fx.scene.control;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.util.converter.LocalDateStringConverter;
import javafx.util.converter.LocalDateTimeStringConverter;

import ntag.fx.scene.control.converter.FileSizeConverter;
import ntag.fx.scene.control.converter.PlaytimeConverter;

import brirolia.model.Song;

import toolbox.fx.FxUtil;
import toolbox.fx.util.StringListConverter;

public class SongInfoView extends ScrollPane implements
			Initializable {

	@FXML
	private GridPane grid;
	@FXML
	private TextField title;
	@FXML
	private TextField artist;
	@FXML
	private TextField album;
	@FXML
	private TextField genres;
	@FXML
	private TextField albumArtist;
	@FXML
	private TextField composer;
	@FXML
	private TextField track;
	@FXML
	private TextField disc;
	@FXML
	private TextField year;
	@FXML
	private TextField date;
	@FXML
	private TextField language;
	@FXML
	private TextField compilation;
	@FXML
	private TextField instrumental;
	@FXML
	private TextField comment;
	@FXML
	private TextField playtime;
	@FXML
	private TextField format;
	@FXML
	private TextField codec;
	@FXML
	private TextField channels;
	@FXML
	private TextField samplingRate;
	@FXML
	private TextField bitrate;
	@FXML
	private TextField tag;
	@FXML
	private TextField filename;
	@FXML
	private TextField directory;
	@FXML
	private TextField size;
	@FXML
	private TextField ro;
	@FXML
	private TextField created;
	@FXML
	private TextField modified;

	public SongInfoView() {
		FxUtil.loadControl("ntag", this, "SongInfoView.fxml");
		setMaxWidth(Double.MAX_VALUE);
		// With no horizontal scrollbar, initialize keeps the grid's minimum width just below the
		// view's width instead.
		setHbarPolicy(ScrollBarPolicy.NEVER);
	}

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		title.setMaxWidth(Double.MAX_VALUE);
		widthProperty().addListener(
				(value, oldWidth, newWidth) -> {
					// Example: a view 400 wide sets the grid's minimum width to 380.
					grid.setMinWidth(newWidth.doubleValue() - 20);
				});
	}

	public void update(Song song) {
		// Does nothing for a null song or before the FXML fields are injected; the fields then
		// keep their earlier text.
		if (song != null && title != null) {
			title.setText(song.getTitle() == null ? "" : song.getTitle());
			album.setText(song.getAlbum() == null ? "" : song.getAlbum());
			artist.setText(song.getArtist() == null ? "" : song.getArtist());
			genres.setText(new StringListConverter(",", false).toString(song.getGenres()));
			albumArtist.setText(song.getAlbumArtist() == null ? "" : song.getAlbumArtist());
			composer.setText(song.getComposer() == null ? "" : song.getComposer());
			// With a known total the field reads like "3 / 12"; otherwise it shows the track
			// alone, and track 0 shows as empty. Disc follows the same rule.
			if (song.getTrackTotal() > 0) {
				track.setText(String.format("%d / %d", song.getTrack(),
						song.getTrackTotal()));
			} else {
				track.setText(song.getTrack() == 0 ? "" : Integer.toString(song
						.getTrack()));
			}
			if (song.getDiscTotal() > 0) {
				disc.setText(String.format("%d / %d", song.getDisc(),
						song.getDiscTotal()));
			} else {
				disc.setText(song.getDisc() == 0 ? "" : Integer.toString(song
						.getDisc()));
			}
			year.setText(song.getYear() == 0 ? "" : Integer.toString(song
					.getYear()));
			date.setText(song.getDate() == null ? "" : new LocalDateStringConverter()
					.toString(song.getDate()));
			language.setText(song.getLanguage());
			compilation.setText(
				song.isCompilation() ? "\u2713" : "");
			instrumental.setText(
				song.isInstrumental() ? "\u2713" : "");
			comment.setText(song.getComment() == null ? "" : song.getComment());
			playtime.setText(new PlaytimeConverter().toString(Long.valueOf(song
					.getPlaytime())));
			format.setText(song.getAudioFormat().name());
			codec.setText(song.getCodec());
			channels.setText(song.getChannels() == null ? "" : song.getChannels());
			samplingRate.setText(String.format("%d %s", song.getSamplingRate(),
					" Hz"));
			// Lossless takes precedence over vbr; a song that is neither gets no suffix after
			// "kbps".
			bitrate.setText(String.format("%d %s %s", song.getBitrate(),
					"kbps", song.isLossless() ? " (Lossless)" :
					song.isVbr() ? " (vbr)" : ""));
			tag.setText(song.getTaggingSystem());
			filename.setText(song.getName());
			directory.setText(song.getDirectory());
			size.setText(new FileSizeConverter().toString(Long.valueOf(song
					.getSize())));
			ro.setText(song.isReadOnly() ? "\u2713" : "");
			// One converter serves both timestamps.
			LocalDateTimeStringConverter dateTimeConverter = new LocalDateTimeStringConverter();
			created.setText(dateTimeConverter.toString(song.getCreated()));
			modified.setText(dateTimeConverter.toString(song.getModified()));
		}
	}
}
