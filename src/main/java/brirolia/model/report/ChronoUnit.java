package brirolia.model.report;

import toolbox.io.Resources;

public enum ChronoUnit {

	Days, Weeks, Months, Years;

	/**
	 * Label comes from the brirolia bundle under lbl_ plus lower-case name.
	 */
	private String label = Resources.get("brirolia", "lbl_" + name().toLowerCase());
		
	@Override
	public String toString() {
		return label;
	}
	
}
