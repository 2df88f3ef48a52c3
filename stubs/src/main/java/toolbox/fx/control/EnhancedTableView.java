package toolbox.fx.control;

import javafx.scene.Node;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.DragEvent;

/**
 * Stand-in for the outside library toolbox: a table view that remembers the row of the last drop.
 */
public class EnhancedTableView<T> extends TableView<T> {

	private int dropIndex = -1;

	public EnhancedTableView() {
		// A filter runs before the drop handlers, so they can read the index.
		addEventFilter(DragEvent.DRAG_DROPPED, event -> {
			dropIndex = -1;
			Node node = event.getPickResult().getIntersectedNode();
			while (node != null && !(node instanceof TableRow)) {
				node = node.getParent();
			}
			if (node != null) {
				int index = ((TableRow<?>) node).getIndex();
				if (index >= 0 && index < getItems().size()) {
					dropIndex = index;
				}
			}
		});
	}

	/**
	 * @return the row index under the last drop, or -1 when it was not over a filled row
	 */
	public int getDropIndex() {
		return dropIndex;
	}
}
