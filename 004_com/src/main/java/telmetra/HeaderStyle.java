/*
 * Builds the attribute set StyleRegistry publishes as headerStyle, with three entries set by
 * numeric key.
 */
package telmetra;

import com.weltalin.mitr.j2me.core.ui.AttributeSet;

public final class HeaderStyle
{
  public AttributeSet attributes;

  public HeaderStyle()
  {
    this.attributes = new AttributeSet();

    this.attributes.set(17, 1);
    this.attributes.set(0, 11964002);
    this.attributes.set(2, 13806205);
  }
}
