package toolbox.fx.validator;

import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;

/**
 * Stand-in for the outside library toolbox: limits what the user types into a text field to a
 * kind of value and a maximum length. Text set by the program is not checked.
 */
public class SimpleTextFieldValidator {

	/** The kind of value the field takes. */
	public enum ValidationMode {
		Text, UInteger, LocalDate
	}

	private final TextField field;

	private ValidationMode mode;

	private int maxLength;

	public SimpleTextFieldValidator(TextField field, ValidationMode mode, int maxLength) {
		this.field = field;
		this.mode = mode;
		this.maxLength = maxLength;
		field.addEventFilter(KeyEvent.KEY_TYPED, this::onKeyTyped);
	}

	public void setValidationMode(ValidationMode mode) {
		this.mode = mode;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	private void onKeyTyped(KeyEvent event) {
		String character = event.getCharacter();
		if (character.isEmpty() || Character.isISOControl(character.charAt(0))) {
			return;
		}
		int length = field.getLength() - field.getSelection().getLength() + character.length();
		if (length > maxLength || !allowed(character.charAt(0))) {
			event.consume();
		}
	}

	private boolean allowed(char c) {
		switch (mode) {
		case UInteger:
			return c >= '0' && c <= '9';
		case LocalDate:
			return (c >= '0' && c <= '9') || c == '.' || c == '/' || c == '-';
		default:
			return true;
		}
	}
}
