/*
 * Sort directions whose toString gives a label from the brirolia bundle.
 */
package brirolia.model.report;

import toolbox.io.Resources;

public enum Direction {

	Asc, Desc;

	private String label = Resources.get("brirolia", "lbl_" + name().toLowerCase());
		
	@Override
	public String toString() {
		return label;
	}
	
}
