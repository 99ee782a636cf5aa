/*
 * Builds an attribute set that names resume1.png and resume.png, plus one further entry set by
 * numeric key.
 */
package telmetra;

import com.weltalin.mitr.j2me.core.ui.AttributeSet;

public final class ResumeButtonStyle
{
  public AttributeSet attributes;

  public ResumeButtonStyle() {
    this.attributes = new AttributeSet();

    this.attributes.set(15, 1);
    this.attributes.set(19, "resume1.png");
    this.attributes.set(20, "resume.png");
  }
}
