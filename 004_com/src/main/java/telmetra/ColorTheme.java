/*
 * Builds one attribute set in the constructor, fills five numbered keys with fixed values, and
 * exposes it through a public field.
 */
package telmetra;

public final class ColorTheme {
	public com.weltalin.mitr.j2me.core.ui.AttributeSet attributes;

	// --> Color Set for background or general font...
	public ColorTheme() {

		super();

		attributes = new com.weltalin.mitr.j2me.core.ui.AttributeSet();
		attributes.set(2, 0xFEF9A5);
		attributes.set(5, 0xFF9E12);
		attributes.set(4, 0xFFFFFF);
		attributes.set(17, 1);
		attributes.set(0, 0);
	}
}
