/*
 * Builds the menu style from three attributes, one of them an image name. It stores the result in
 * the static field current, which each construction replaces.
 */
package misavel;

import com.weltalin.mitr.j2me.core.ui.AttributeBuilder;
import com.weltalin.mitr.j2me.ui.Attributes;

/** Style applied to the splash screen menu */
public final class TitleStyle {
   private AttributeBuilder settings;
   public static Attributes current;
   public TitleStyle() {
      settings = new AttributeBuilder();
      settings.set(2, 13425890);
      settings.set(19, "title-tile.png");
      settings.set(21, 1);
      current = settings.build();
      return;
   }
}
