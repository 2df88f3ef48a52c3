package ntag.fx.scene.control.editor;

/**
 * Stand-in for the outside library ntag: holds the unit setting of the artwork editor, which
 * this build does not have.
 */
public class ArtworkEditorProperty {
	public static boolean binaryUnit;
}
