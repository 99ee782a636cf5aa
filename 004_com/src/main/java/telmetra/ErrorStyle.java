/*
 * Builds the attribute set StyleRegistry publishes as errorStyle: four entries set by numeric key
 * on a fresh AttributeSet.
 */
package telmetra;

import com.weltalin.mitr.j2me.core.ui.AttributeSet;

public final class ErrorStyle
{
  public AttributeSet attributes;

  public ErrorStyle()
  {
    this.attributes = new AttributeSet();

    this.attributes.set(15, 1);
    this.attributes.set(5, 16722217);
    this.attributes.set(2, 16722217);
    this.attributes.set(21, 1);
  }
}
