/*
 * Holds the shared text styles that the screens read as static fields. The constructor builds
 * menuStyle, textStyle and highlightStyle, so a Styles instance must exist before any screen's
 * buildScreen reads them; until then all three are null. highlightStyle matches textStyle except
 * that it also sets key 13 to 1.
 */
package velnolor;

import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.ui.Attributes;

public final class Styles
{
	private AttributeSet styleBuilder = new AttributeSet();

	public static Attributes menuStyle;

	public static Attributes textStyle;

	public static Attributes highlightStyle;

	public Styles()
	{
		this.styleBuilder.set(17, 1);
		this.styleBuilder.build();
		this.styleBuilder = new AttributeSet();
		this.styleBuilder.set(1, 16777215);
		this.styleBuilder.set(8, 5);
		menuStyle = this.styleBuilder.build();
		this.styleBuilder = new AttributeSet();
		this.styleBuilder.set(1, 16777215);
		this.styleBuilder.set(6, 5);
		this.styleBuilder.set(16, 2);
		textStyle = this.styleBuilder.build();
		this.styleBuilder = new AttributeSet();
		this.styleBuilder.set(1, 16777215);
		this.styleBuilder.set(6, 5);
		this.styleBuilder.set(16, 2);
		this.styleBuilder.build();
		this.styleBuilder = new AttributeSet();
		this.styleBuilder.set(1, 16777215);
		this.styleBuilder.set(6, 5);
		this.styleBuilder.set(16, 2);
		this.styleBuilder.set(13, 1);
		highlightStyle = this.styleBuilder.build();
	}
}
