package brirolia.model.report;

import toolbox.io.Resources;

public enum SelectionMode {

	Random, OrderBy;
	
	/**
	 * Label comes from the brirolia bundle, for example key lbl_random.
	 */
	private String label = Resources.get("brirolia", "lbl_" + name().toLowerCase());
	
	@Override
	public String toString() {
		return label;
	}
	
}
