/*
 * Builds an attribute set that names help1.png and help.png, plus one further entry set by numeric
 * key.
 */
package telmetra;

import com.weltalin.mitr.j2me.core.ui.AttributeSet;

public final class HelpButtonStyle
{
  public AttributeSet attributes;

  public HelpButtonStyle() {
    this.attributes = new AttributeSet();

    this.attributes.set(15, 1);
    this.attributes.set(19, "help1.png");
    this.attributes.set(20, "help.png");
  }
}
