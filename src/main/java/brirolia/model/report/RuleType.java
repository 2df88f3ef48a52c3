/*
 * Comparison kinds for rules, with localized labels.
 */
package brirolia.model.report;

import toolbox.io.Resources;

public enum RuleType {

	Is, IsNot, Contains, NotContains, StartsWith, EndsWith, IsGreater, IsLess, IsBetween, 
	IsBevor, IsAfter, IsInTheLast, IsNotInTheLast;
	
	private String label = Resources.get("brirolia", "lbl_" + name().toLowerCase());
	
	@Override
	public String toString() {
		return label;
	}
	
	/**
	 * Each of these helpers returns a new array, listing the types that suit a kind of rule. Is
	 * and IsNot appear in every list.
	 */
	public static RuleType[] getTextTypes() {
		return new RuleType[] { Is, IsNot, Contains, NotContains, StartsWith, EndsWith };
	}

	public static RuleType[] getNumberTypes() {
		return new RuleType[] { Is, IsNot, IsGreater, IsLess, IsBetween };
	}

	public static RuleType[] getChronoTypes() {
		return new RuleType[] { Is, IsNot, IsBevor, IsAfter, IsInTheLast, IsNotInTheLast, IsBetween };
	}
	
	public static RuleType[] getObjectTypes() {
		return new RuleType[] { Is, IsNot };
	}
	
}
