package toolbox.fx.control;

import javafx.scene.control.Hyperlink;

/**
 * Stand-in for the outside library toolbox: a button that looks like a link.
 */
public class ButtonLink extends Hyperlink {

	public ButtonLink() {
	}
}
