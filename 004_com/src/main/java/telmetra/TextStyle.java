/*
 * Builds the attribute set StyleRegistry publishes as textStyle, which menus across the screens
 * use.
 */
package telmetra;

import com.weltalin.mitr.j2me.core.ui.AttributeSet;

public final class TextStyle
{
  public AttributeSet attributes;

  public TextStyle()
  {
    this.attributes = new AttributeSet();

    this.attributes.set(2, 684698);
    this.attributes.set(1, 16777215);
  }
}
