package com.weltalin.mitr.platform.graphics;

import com.weltalin.mitr.j2me.resource.serial.BytesValue;

import javax.microedition.lcdui.Image;

/**
 * Holds one device image. The statics are the shared images of the toolkit: the stand-in for an
 * image not loaded yet and the scroll arrows.
 */
public final class Fonts
{
  public Image image;
  public static Fonts placeholder;
  public static Fonts arrowUp;
  public static Fonts arrowDown;

  public Fonts(Image image)
  {
    this.image = image;
  }

  public final int getWidth()
  {
    return image.getWidth();
  }

  public final int getHeight()
  {
    return image.getHeight();
  }

  /** Returns null when the bytes are no image. */
  public static Fonts createImage(byte[] data, int offset, int length)
  {
    try
    {
      // Undecodable bytes make createImage throw; the catch turns any failure into null.
      return new Fonts(Image.createImage(data, offset, length));
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /** Reads a JAR image; a relative name is taken from the root. Returns null when missing. */
  public static Fonts fromResource(String name)
  {
    try
    {
      // A leading slash is added, so "a.png" is read as "/a.png". A missing resource throws and
      // gives null.
      return new Fonts(Image.createImage(name.startsWith("/") ? name : "/" + name));
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public static Fonts fromValue(BytesValue value)
  {
    byte[] data = value.getBytes();
    return createImage(data, 0, data.length);
  }

  // a w x h image of one colour (0xAARRGGBB); when 'up' or 'down' is set, a triangle of that
  // colour on a transparent ground
  private static Fonts make(int w, int h, int argb, int arrow)
  {
    int[] rgb = new int[w * h];
    for (int y = 0; y < h; y++)
    {
      // Arrow 1 puts the tip on the top row and 2 on the bottom row. Each row widens one pixel
      // each side: with w 7, h 4 the rows cover 1, 3, 5 and 7 pixels.
      int row = arrow == 1 ? y : h - 1 - y;
      for (int x = 0; x < w; x++)
      {
        boolean on = arrow == 0 || (x >= w / 2 - row && x <= w / 2 + row);
        // 0 has alpha 0, fully transparent, because the image below keeps alpha.
        rgb[y * w + x] = on ? argb : 0;
      }
    }
    return new Fonts(Image.createRGBImage(rgb, w, h, true));
  }

  static
  {
    try
    {
      placeholder = make(16, 16, 0xffc0c0c0, 0);
      arrowUp = make(7, 4, 0xff000000, 1);
      arrowDown = make(7, 4, 0xff000000, 2);
    }
    catch (Throwable t)
    {
      // no display device (e.g. outside the emulator): images stay null
    }
  }
}
