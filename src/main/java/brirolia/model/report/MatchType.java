/*
 * Chooses whether a match set joins its items with OR or with AND.
 */
package brirolia.model.report;

import toolbox.io.Resources;

public enum MatchType {

	Any, All;
	
	private String label = Resources.get("brirolia", "lbl_" + name().toLowerCase());
	
	@Override
	public String toString() {
		return label;
	}
	
}
