/*
 * Units for a limit. Each label comes from the brirolia bundle under its lower-cased name.
 */
package brirolia.model.report;

import toolbox.io.Resources;

public enum LimitUnit {

	Items, Minutes, Hours, MB, GB;

	private String label = Resources.get("brirolia", "lbl_" + name().toLowerCase());
		
	@Override
	public String toString() {
		return label;
	}
	
}
