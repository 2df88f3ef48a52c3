package ntag.fx.scene.control.tableview;

import javafx.collections.ObservableList;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ContextMenu;

import ntag.fx.scene.control.tableview.TagFileTableColumn.ColumnType;

import toolbox.io.Resources;

/**
 * Stand-in for the outside library ntag: the header menu of a TagFile table, one check item per
 * column type. Checking an item appends a column of that type, unchecking removes it; the last
 * column is never removed.
 */
public class TagFileTableHeaderMenu extends ContextMenu {

	public TagFileTableHeaderMenu(ObservableList<TagFileTableColumn> columns) {
		for (ColumnType type : ColumnType.values()) {
			CheckMenuItem item = new CheckMenuItem(Resources.get("ntag", "lbl_" + type.name().toLowerCase()));
			item.setOnAction(event -> {
				if (item.isSelected()) {
					TagFileTableColumn column = new TagFileTableColumn(type);
					column.setContextMenu(this);
					columns.add(column);
				} else if (columns.stream().allMatch(c -> c.getType() == type)) {
					item.setSelected(true);
				} else {
					columns.removeIf(c -> c.getType() == type);
				}
			});
			getItems().add(item);
		}
		setOnShowing(event -> {
			for (int i = 0; i < ColumnType.values().length; i++) {
				ColumnType type = ColumnType.values()[i];
				((CheckMenuItem) getItems().get(i)).setSelected(columns.stream().anyMatch(c -> c.getType() == type));
			}
		});
	}
}
