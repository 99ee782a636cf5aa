package telmetra;

/**
 * Base attribute set with only key 15 set to 1, the same value the text menu uses.
 */
public final class PlainStyle {

	public com.weltalin.mitr.j2me.core.ui.AttributeSet attributes;

	// --> Menu Attributes for menu or text Font...
	public PlainStyle() {
		super();

		attributes = new com.weltalin.mitr.j2me.core.ui.AttributeSet();
		attributes.set(15, 1);
	}
}
