/*
 * Builds the attribute set StyleRegistry publishes as hintStyle, with four entries set by numeric
 * key.
 */
package telmetra;

import com.weltalin.mitr.j2me.core.ui.AttributeSet;

public final class HintStyle
{
  public AttributeSet attributes;

  public HintStyle() {
    this.attributes = new AttributeSet();

    this.attributes.set(15, 1);
    this.attributes.set(2, 15000804);
    this.attributes.set(5, 16762504);
    this.attributes.set(21, 1);
  }
}
