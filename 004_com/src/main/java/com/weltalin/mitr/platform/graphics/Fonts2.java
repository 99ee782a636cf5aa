package com.weltalin.mitr.platform.graphics;

import javax.microedition.lcdui.Font;
import java.util.Hashtable;

/**
 * A font of the device, shared per (face, style, size). The size statics are the values style key
 * 12 takes; the JAD may change smallSize and mediumSize at start.
 */
public final class Fonts2
{
  public static int smallSize = Font.SIZE_SMALL;
  public static int mediumSize = Font.SIZE_MEDIUM;
  public static int largeSize = Font.SIZE_LARGE;
  /**
   * Never cleared, so each distinct key keeps one Fonts2 for the life of the application.
   */
  private static Hashtable fonts = new Hashtable();

  public Font font;

  private Fonts2(Font font)
  {
    this.font = font;
  }

  /**
   * Values that are no MIDP face, style or size fall back to the system default for that part.
   */
  public static Fonts2 getFont(int face, int style, int size)
  {
    if (face != Font.FACE_MONOSPACE && face != Font.FACE_PROPORTIONAL) face = Font.FACE_SYSTEM;
    if (size != Font.SIZE_SMALL && size != Font.SIZE_LARGE) size = Font.SIZE_MEDIUM;
    // Bits other than bold, italic and underlined are dropped, so stray bits neither make extra
    // cache entries nor reach Font.getFont as an illegal style.
    style &= (Font.STYLE_BOLD | Font.STYLE_ITALIC | Font.STYLE_UNDERLINED);
    // Face goes in bits 16 and up, style in bits 8 to 15, size in the low byte. The MIDP constants
    // all fit in a byte, so distinct triples give distinct keys.
    Integer key = new Integer((face << 16) | (style << 8) | size);
    Fonts2 f = (Fonts2)fonts.get(key);
    if (f == null)
    {
      f = new Fonts2(Font.getFont(face, style, size));
      fonts.put(key, f);
    }
    return f;
  }

  public final int stringWidth(String s)
  {
    return font.stringWidth(s);
  }

  public final int charsWidth(char[] ch, int offset, int length)
  {
    return font.charsWidth(ch, offset, length);
  }

  public final int getHeight()
  {
    return font.getHeight();
  }
}
