package telmetra;

/**
 * Colour attribute set for the background and the general font, filled once per instance.
 */
public final class ColorTheme {
	public com.weltalin.mitr.j2me.core.ui.AttributeSet attributes;

	// --> Color Set for background or general font...
	public ColorTheme() {

		super();

		attributes = new com.weltalin.mitr.j2me.core.ui.AttributeSet();
		attributes.setInt(2, 0xFEF9A5);
		attributes.setInt(5, 0xFF9E12);
		attributes.setInt(4, 0xFFFFFF);
		attributes.setInt(17, 1);
		attributes.setInt(0, 0);
	}
}
