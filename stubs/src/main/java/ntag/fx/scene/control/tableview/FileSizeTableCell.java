package ntag.fx.scene.control.tableview;

import javafx.scene.control.TableCell;

import ntag.fx.scene.control.converter.FileSizeConverter;
import ntag.model.TagFile;

/**
 * Stand-in for the outside library ntag: a table cell showing a file size like FileSizeConverter,
 * with its own binaryMode flag.
 */
public class FileSizeTableCell extends TableCell<TagFile, Object> {
	public static boolean binaryMode;

	@Override
	protected void updateItem(Object item, boolean empty) {
		super.updateItem(item, empty);
		setText(empty || item == null ? null : FileSizeConverter.format(((Number) item).longValue(), binaryMode));
	}
}
