/*
 * Builds an attribute set that names two images, exit1.png and exit.png, plus one further entry
 * set by numeric key.
 */
package telmetra;

import com.weltalin.mitr.j2me.core.ui.AttributeSet;

public final class ExitButtonStyle
{
  public AttributeSet attributes;

  public ExitButtonStyle() {
    this.attributes = new AttributeSet();

    this.attributes.set(15, 1);
    this.attributes.set(19, "exit1.png");
    this.attributes.set(20, "exit.png");
  }
}
