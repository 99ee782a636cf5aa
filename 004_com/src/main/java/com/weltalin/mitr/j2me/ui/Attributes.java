package com.weltalin.mitr.j2me.ui;

import com.weltalin.mitr.platform.graphics.Fonts2;

/**
 * A built style. Every style key of AttributeSet has one public field here; colours are 0xRRGGBB,
 * alignments and font values are MIDP Graphics/Font constants.
 */
public class Attributes
{
  public int borderColor;            // key 0
  public int textColor;              // key 1
  public int backgroundColor;        // key 2
  public int focusBorderColor;       // key 3
  public int focusTextColor;         // key 4
  public int focusColor;             // key 5: background while focused
  public int paddingLeft;            // key 6
  public int paddingRight;           // key 7
  public int paddingTop;             // key 8
  public int paddingBottom;          // key 9
  public int lineSpacing;            // key 10
  public int itemSpacing;            // key 11
  public int fontSize;               // key 12
  public int fontStyle;              // key 13
  public int fontFace;               // key 14
  public int horizontalAlign;        // key 15
  public int verticalAlign;          // key 16
  public int borderWidth;            // key 17
  public String backgroundImage;     // key 19
  public String focusedBackgroundImage; // key 20
  public int backgroundTiling;       // key 21
  /**
   * Has no key of its own; AttributeSet stores any other text key here.
   */
  public String imageSource;

  /** Default style: black text on white, medium font, top left. */
  public Attributes()
  {
    backgroundColor = 0xffffff;
    focusColor = 0xffffff;
    fontSize = Fonts2.mediumSize;
    // Graphics.LEFT and Graphics.TOP.
    horizontalAlign = 4;
    verticalAlign = 16;
  }

  /**
   * The byte is not used; this builds the same default style.
   */
  public Attributes(byte defaults)
  {
    this();
  }

  public final int get(int key)
  {
    switch (key)
    {
      case 0: return borderColor;
      case 1: return textColor;
      case 2: return backgroundColor;
      case 3: return focusBorderColor;
      case 4: return focusTextColor;
      case 5: return focusColor;
      case 6: return paddingLeft;
      case 7: return paddingRight;
      case 8: return paddingTop;
      case 9: return paddingBottom;
      case 10: return lineSpacing;
      case 11: return itemSpacing;
      case 12: return fontSize;
      case 13: return fontStyle;
      case 14: return fontFace;
      case 15: return horizontalAlign;
      case 16: return verticalAlign;
      case 17: return borderWidth;
      case 21: return backgroundTiling;
      // Keys 18 to 20 and unknown keys read as 0; the image texts are fields only.
      default: return 0;
    }
  }
}
