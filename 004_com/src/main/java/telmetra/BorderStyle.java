/*
 * Builds an attribute set with three entries set by numeric key, which StyleRegistry publishes as
 * the shared borderStyle.
 */
package telmetra;

import com.weltalin.mitr.j2me.core.ui.AttributeSet;

public final class BorderStyle
{
  public AttributeSet attributes;

  public BorderStyle()
  {
    this.attributes = new AttributeSet();

    this.attributes.set(15, 1);
    this.attributes.set(2, 216208);
    this.attributes.set(5, 216208);
  }
}
