package ntag.fx.scene.control.tableview;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;

import ntag.fx.scene.control.converter.PlaytimeConverter;
import ntag.model.TagFile;

import toolbox.io.Resources;

/**
 * Stand-in for the outside library ntag: a table column showing one value of the row's TagFile.
 * The header text comes from the ntag bundle key "lbl_" + the lower-case type name.
 */
public class TagFileTableColumn extends TableColumn<TagFile, Object> {

	public enum ColumnType {
		ROW(40), STATUS(50), FILENAME(250), TITLE(200), ARTIST(150), ALBUM(150), YEAR(50), PLAYTIME(70), SIZE(90);

		private final double width;

		ColumnType(double width) {
			this.width = width;
		}

		/**
		 * Returns the default width.
		 */
		public double getWidth() {
			return width;
		}
	}

	private final ColumnType type;

	public TagFileTableColumn(ColumnType type) {
		this(type, type.getWidth());
	}

	public TagFileTableColumn(ColumnType type, double width) {
		super(Resources.get("ntag", "lbl_" + type.name().toLowerCase()));
		this.type = type;
		setPrefWidth(width);
		switch (type) {
		case ROW:
			// the row number comes from the cell's index, not from the TagFile
			setSortable(false);
			setCellFactory(col -> new TableCell<>() {
				@Override
				protected void updateItem(Object item, boolean empty) {
					super.updateItem(item, empty);
					setText(empty ? null : String.valueOf(getIndex() + 1));
				}
			});
			break;
		case PLAYTIME:
			setCellFactory(col -> new TableCell<>() {
				@Override
				protected void updateItem(Object item, boolean empty) {
					super.updateItem(item, empty);
					setText(empty ? null : new PlaytimeConverter().toString((Long) item));
				}
			});
			break;
		case SIZE:
			setCellFactory(col -> new FileSizeTableCell());
			break;
		default:
			break;
		}
		setCellValueFactory(features -> new ReadOnlyObjectWrapper<>(value(features.getValue())));
	}

	public ColumnType getType() {
		return type;
	}

	private Object value(TagFile tf) {
		switch (type) {
		case STATUS: return tf.getStatus();
		case FILENAME: return tf.getPath() == null ? null : tf.getPath().getFileName().toString();
		case TITLE: return tf.getTitle();
		case ARTIST: return tf.getArtist();
		case ALBUM: return tf.getAlbum();
		case YEAR: return tf.getYear() == 0 ? null : tf.getYear();
		case PLAYTIME: return tf.getPlaytime();
		case SIZE: return tf.getSize();
		default: return null;
		}
	}
}
