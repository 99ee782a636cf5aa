/*
 * Collects style settings as key/value pairs and turns them into a new Attributes when build is
 * called. The base style, if there is one, is copied first, and every stored pair is then applied
 * over it, with ints and strings routed to fields by key. Only when there is no base are never-set
 * focus colours and the focused image filled in from their normal counterparts, after the pairs
 * have been applied.
 */
package com.weltalin.mitr.j2me.core.ui;

import com.weltalin.mitr.j2me.ui.Attributes;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Builds an Attributes style from key/value pairs (see Attributes for the keys). Keys never set
 * keep the values of the style it was copied from, or the defaults. An unset focused colour
 * follows its normal colour (key 5 follows 2, 4 follows 1, 3 follows 0, 20 follows 19).
 */
public final class AttributeSet
{
  private Attributes base;
  /**
   * Maps each Integer key to its latest value, an Integer or a String; setting a key again
   * replaces the old value, whatever its type.
   */
  private Hashtable values;

  public AttributeSet()
  {
    this(null);
  }

  public AttributeSet(Attributes copyFrom)
  {
    base = copyFrom;
    values = new Hashtable();
  }

  public final void set(int key, int v)
  {
    values.put(new Integer(key), new Integer(v));
  }

  public final void set(int key, String v)
  {
    // A null text removes the key, so build falls back to the base or default value and treats the
    // key as unset.
    if (v == null) values.remove(new Integer(key));
    else values.put(new Integer(key), v);
  }

  public final Attributes build()
  {
    Attributes a = new Attributes();
    if (base != null) copy(base, a);
    Enumeration e = values.keys();
    while (e.hasMoreElements())
    {
      Integer k = (Integer)e.nextElement();
      Object v = values.get(k);
      if (v instanceof Integer) setInt(a, k.intValue(), ((Integer)v).intValue());
      else setString(a, k.intValue(), (String)v);
    }
    if (base == null)
    {
      // The fallback reads the fields after the pairs are applied, so set(2, 0x000000) alone also
      // gives a black focused background.
      if (values.get(new Integer(5)) == null) a.focusColor = a.backgroundColor;
      if (values.get(new Integer(4)) == null) a.focusTextColor = a.textColor;
      if (values.get(new Integer(3)) == null) a.focusBorderColor = a.borderColor;
      if (values.get(new Integer(20)) == null) a.focusedBackgroundImage = a.backgroundImage;
    }
    return a;
  }

  private static void copy(Attributes from, Attributes to)
  {
    // get answers 0 for keys 18 to 20, and setInt ignores those keys, which is why the image
    // fields are copied separately below.
    for (int k = 0; k <= 21; k++) setInt(to, k, from.get(k));
    to.backgroundImage = from.backgroundImage;
    to.focusedBackgroundImage = from.focusedBackgroundImage;
    to.imageSource = from.imageSource;
  }

  private static void setInt(Attributes a, int key, int v)
  {
    switch (key)
    {
      case 0: a.borderColor = v; break;
      case 1: a.textColor = v; break;
      case 2: a.backgroundColor = v; break;
      case 3: a.focusBorderColor = v; break;
      case 4: a.focusTextColor = v; break;
      case 5: a.focusColor = v; break;
      case 6: a.paddingLeft = v; break;
      case 7: a.paddingRight = v; break;
      case 8: a.paddingTop = v; break;
      case 9: a.paddingBottom = v; break;
      case 10: a.lineSpacing = v; break;
      case 11: a.itemSpacing = v; break;
      case 12: a.fontSize = v; break;
      case 13: a.fontStyle = v; break;
      case 14: a.fontFace = v; break;
      case 15: a.horizontalAlign = v; break;
      case 16: a.verticalAlign = v; break;
      case 17: a.borderWidth = v; break;
      // Int values for keys 18 to 20, or for keys above 21, change nothing.
      case 21: a.backgroundTiling = v; break;
      default: break;
    }
  }

  private static void setString(Attributes a, int key, String v)
  {
    switch (key)
    {
      case 19: a.backgroundImage = v; break;
      case 20: a.focusedBackgroundImage = v; break;
      // String values under any key other than 19 or 20 set imageSource.
      default: a.imageSource = v; break;
    }
  }
}
