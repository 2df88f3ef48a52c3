package toolbox.fx.control;

import javafx.scene.control.TextField;

/**
 * Stand-in for the outside library toolbox: a text field that takes only typed characters that
 * match a regex, up to a maximum length. Text set by the program is not checked.
 */
public class RegexTextfield extends TextField {

	private String regex;

	private int maxLength = Integer.MAX_VALUE;

	/**
	 * @param regex each typed character must match it; null allows any character
	 */
	public void setRegex(String regex) {
		this.regex = regex;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public void replaceText(int start, int end, String text) {
		if (accept(text, end - start)) {
			super.replaceText(start, end, text);
		}
	}

	@Override
	public void replaceSelection(String text) {
		if (accept(text, getSelection().getLength())) {
			super.replaceSelection(text);
		}
	}

	private boolean accept(String text, int replaced) {
		if (getLength() - replaced + text.length() > maxLength) {
			return false;
		}
		if (regex != null) {
			for (int i = 0; i < text.length(); i++) {
				if (!String.valueOf(text.charAt(i)).matches(regex)) {
					return false;
				}
			}
		}
		return true;
	}
}
