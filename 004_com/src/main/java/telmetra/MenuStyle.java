/*
 * Builds an attribute set with four entries set by numeric key and keeps it in a private field.
 */
package telmetra;

import com.weltalin.mitr.j2me.core.ui.AttributeSet;

public final class MenuStyle
{
  private AttributeSet attributes;

  public MenuStyle()
  {
    this.attributes = new AttributeSet();

    this.attributes.set(15, 1);
    this.attributes.set(17, 1);
    this.attributes.set(0, 8823226);
    this.attributes.set(2, 10211299);
  }
}
