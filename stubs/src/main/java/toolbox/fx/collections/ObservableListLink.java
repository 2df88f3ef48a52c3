package toolbox.fx.collections;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

/**
 * Stand-in for the outside library toolbox: keeps two observable lists equal. The target takes
 * the source's items at once; afterwards a change of either list is copied into the other.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class ObservableListLink<T> {

	private boolean updating = false;

	public ObservableListLink(ObservableList<? extends T> source, ObservableList target) {
		target.setAll(source);
		source.addListener((ListChangeListener<T>) change -> copy(source, target));
		target.addListener((ListChangeListener) change -> copy(target, source));
	}

	private void copy(ObservableList from, ObservableList to) {
		if (updating) {
			return;
		}
		updating = true;
		try {
			to.setAll(from);
		} finally {
			updating = false;
		}
	}
}
