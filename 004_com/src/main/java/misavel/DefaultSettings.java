/*
 * Builds a style with one attribute set and stores it in the static field current. Every
 * construction replaces current, so callers construct it and then read current.
 */
package misavel;

import com.weltalin.mitr.j2me.core.ui.AttributeBuilder;
import com.weltalin.mitr.j2me.ui.Attributes;

/** Contains mimimal default style for splash screen elements */
public final class DefaultSettings {
   private AttributeBuilder settings;
   public static Attributes current;
   public DefaultSettings() {
      settings = new AttributeBuilder();
      settings.set(15, 1);
      current = settings.build();
      return;
   }
}
