/*
 * Builds the attribute set StyleRegistry publishes as titleStyle, with two entries set by numeric
 * key.
 */
package telmetra;

import com.weltalin.mitr.j2me.core.ui.AttributeSet;

public final class TitleStyle
{
  public AttributeSet attributes;

  public TitleStyle() {
    this.attributes = new AttributeSet();

    this.attributes.set(15, 1);
    this.attributes.set(16, 2);
  }
}
