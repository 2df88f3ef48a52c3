package toolbox.fx.dialog;

/**
 * Stand-in for the outside library toolbox: how a dialog was closed.
 */
public enum DialogResponse {
	OK, SELECTION, CANCEL;
}
