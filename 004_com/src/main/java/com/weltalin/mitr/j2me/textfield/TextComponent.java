/*
 * Holds one or more runs of text and draws them inside a widget's content box. layoutContent
 * breaks the runs into rows with wrapText, adds up their heights and grows the box to fit.
 * paintContent lays the text out again whenever lines is null, then draws each row with the
 * style's alignment. setText discards the rows, and the static helpers measure text or count
 * wrapped rows without a widget on screen.
 */
package com.weltalin.mitr.j2me.textfield;

import com.weltalin.mitr.display.GraphicsWrapper;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;
import com.weltalin.mitr.j2me.ui.Attributes;
import com.weltalin.mitr.j2me.ui.SoftKeyLabels;
import com.weltalin.mitr.j2me.ui.TextSegment;
import com.weltalin.mitr.platform.graphics.Fonts2;

import java.util.Vector;

/**
 * A text widget: one or more runs of text (textParts, each with its style in styles), wrapped to
 * the content width when wrap is set, else split only at line breaks. lines holds the wrapped rows
 * (Vectors of TextSegment), lineOffsets the bottom of each row.
 */
public class TextComponent extends Widget
{
  /**
   * Pixels above the first row and below every row; counted both in textHeight and when painting.
   */
  public static int lineGap = 1;

  public Vector textParts;
  public Vector styles;
  public Vector lines;
  public Vector lineOffsets;
  public int firstLine = 0;
  public int lastLine = -1;
  public boolean wrapComplete = false;
  public boolean multiline = false;
  public boolean wrap = false;
  public int textHeight = 0;
  public int lineCount = 0;
  public int lineSpacing = 0;
  public int focusMode = 0;
  public Object content;

  /**
   * countLines uses this constructor to get an instance for running wrapText, without any style or
   * size setup.
   */
  protected TextComponent()
  {
    itemType = 3;
    textParts = new Vector();
  }

  public TextComponent(String text)
  {
    this(text, 0, 0, 0, null, null, null, false);
  }

  public TextComponent(String text, int minWidth, int minHeight, int alignment, Attributes style, Object data, String name, boolean wrap)
  {
    textParts = new Vector();
    textParts.addElement(text == null ? "" : text);
    init(minWidth, minHeight, alignment, style, data, name, wrap);
  }

  public TextComponent(Vector texts, int minWidth, int minHeight, int alignment, Attributes style, Object data, String name, boolean wrap, boolean multiline, Vector styles)
  {
    // Stores the caller's Vector itself, so later changes to it show up after the next layout.
    textParts = texts == null ? new Vector() : texts;
    this.styles = styles;
    this.multiline = multiline;
    init(minWidth, minHeight, alignment, style, data, name, wrap);
  }

  private void init(int minWidth, int minHeight, int alignment, Attributes style, Object data, String name, boolean wrap)
  {
    itemType = 3;
    setMinSize(minWidth, minHeight);
    setAlignment(alignment);
    if (style != null) setStyle(style);
    setUserData(data);
    setName(name);
    this.wrap = wrap;
  }

  public final void setAppearance(boolean wrap, boolean multiline)
  {
    this.wrap = wrap;
    this.multiline = multiline;
  }

  public String getText()
  {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < textParts.size(); i++) b.append((String)textParts.elementAt(i));
    return b.toString();
  }

  public void setText(String text)
  {
    textParts = new Vector();
    textParts.addElement(text == null ? "" : text);
    // Setting lines to null makes the next paintContent lay the text out again.
    lines = null;
    laidOut = false;
    if (owner != null) owner.invalidate();
  }

  /** Replaces the text by the runs in texts (Strings), each drawn in its style from styles. */
  public void setText(Vector texts)
  {
    textParts = texts == null ? new Vector() : texts;
    lines = null;
    laidOut = false;
    if (owner != null) owner.invalidate();
  }

  protected void layoutContent()
  {
    Vector styleList = styles;
    if (styleList == null || styleList.size() == 0)
    {
      styleList = new Vector();
      styleList.addElement(style);
    }
    lines = new Vector();
    lineOffsets = new Vector();
    int[] position = new int[2];
    // Without wrap or multiline the width is unlimited, so rows end only at line breaks. Trimming
    // spaces after a soft wrap depends on wrap alone.
    int width = (wrap || multiline) ? drawWidth : Integer.MAX_VALUE;
    wrapText(textParts, lines, styleList, lineOffsets, width, position, wrap);
    wrapComplete = true;
    lineCount = lines.size();
    // Example: two rows in a 14-pixel font give 1 + 15 + 15 = 31.
    textHeight = lineGap;
    int widest = 0;
    for (int i = 0; i < lines.size(); i++)
    {
      textHeight += rowHeight((Vector)lines.elementAt(i)) + lineGap;
      int w = rowWidth((Vector)lines.elementAt(i));
      if (w > widest) widest = w;
    }
    if (drawHeight < textHeight) drawHeight = textHeight;
    // a label without a width hint takes the width of its text
    if (minWidth == 0 && drawWidth < widest) drawWidth = widest;
  }

  protected void paintContent(GraphicsWrapper g)
  {
    if (lines == null) layoutContent();
    int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
    g.clipRect(drawX, drawY, drawWidth, drawHeight);
    int y = drawY + lineGap;
    // MIDP VCENTER (2) centres the block, and BOTTOM (32) or BASELINE (64) push it to the bottom.
    // With drawHeight 40 and textHeight 31, centring adds 4.
    if (style.verticalAlign == 2) y += (drawHeight - textHeight) / 2;
    else if (style.verticalAlign == 32 || style.verticalAlign == 64) y += drawHeight - textHeight;
    for (int i = 0; i < lines.size(); i++)
    {
      Vector row = (Vector)lines.elementAt(i);
      int x = drawX;
      int free = drawWidth - rowWidth(row);
      for (int n = 0; n < row.size(); n++)
      {
        TextSegment segment = (TextSegment)row.elementAt(n);
        // without styles of its own the text takes the widget's style, also one set since the layout
        Attributes a = styles == null || styles.size() == 0 ? style : segment.attributes;
        Fonts2 font = Fonts2.getFont(a.fontFace, a.fontStyle, a.fontSize);
        g.setColor(focused ? a.focusTextColor : a.textColor);
        g.setFont(font);
        // The spare width free is shared by the whole row, so HCENTER (1) shifts each segment by
        // half of it and RIGHT (8) by all of it. A row wider than the box gets a negative shift,
        // and the clip cuts it off.
        int offset = a.horizontalAlign == 1 ? free / 2 : (a.horizontalAlign == 8 ? free : 0);
        g.drawTextTopLeft(segment.text, x + offset, y);
        x += font.stringWidth(segment.text);
      }
      y += rowHeight(row) + lineGap;
    }
    g.setClip(clipX, clipY, clipW, clipH);
  }

  /**
   * Draws s at x (plus the offset hAlign asks for within the content width) and returns that
   * offset: 1 centres, 8 aligns right, anything else keeps x.
   */
  public final int drawAligned(Fonts2 font, String s, GraphicsWrapper g, int x, int y, int hAlign)
  {
    int offset = 0;
    int w = font.stringWidth(s);
    if (hAlign == 1) offset = (drawWidth - w) / 2;
    else if (hAlign == 8) offset = drawWidth - w;
    // Text wider than the content width starts at x instead of left of it. Example: drawWidth 100,
    // text 60, centred gives an offset of 20.
    if (offset < 0) offset = 0;
    g.drawTextTopLeft(s, x + offset, y);
    return offset;
  }

  private static int rowHeight(Vector row)
  {
    int h = 0;
    for (int n = 0; n < row.size(); n++)
    {
      h = Math.max(h, lineHeight(((TextSegment)row.elementAt(n)).attributes));
    }
    return h;
  }

  private static int rowWidth(Vector row)
  {
    int w = 0;
    for (int n = 0; n < row.size(); n++)
    {
      TextSegment s = (TextSegment)row.elementAt(n);
      w += getTextWidth(s.text, s.attributes);
    }
    return w;
  }

  /**
   * Splits texts (from position) into rows of at most maxWidth pixels, breaking at spaces where it
   * can and always at a line break; appends the rows and their bottom offsets and leaves position
   * at the end of the text. Returns the number of rows.
   */
  protected int wrapText(Vector texts, Vector rows, Vector styleList, Vector offsets, int maxWidth, int[] position, boolean trimSpaces)
  {
    // A width of 0 or less adds no rows, leaves position unchanged and returns 0.
    if (maxWidth <= 0) return 0;
    // New rows continue below any offsets already in the list, so a call can append to rows built
    // earlier.
    int offset = offsets.size() > 0 ? ((Integer)offsets.elementAt(offsets.size() - 1)).intValue() : 0;
    Vector row = new Vector();
    int used = 0;
    int height = 0;
    // position holds {part index, character index}; the character index applies only to the first
    // part read.
    int start = position == null ? 0 : position[1];
    for (int part = position == null ? 0 : position[0]; part < texts.size(); part++)
    {
      Attributes a = attributesAt(styleList, part);
      Fonts2 font = Fonts2.getFont(a.fontFace, a.fontStyle, a.fontSize);
      String rest = ((String)texts.elementAt(part)).substring(start);
      start = 0;
      while (rest.length() > 0)
      {
        int brk = rest.indexOf(SoftKeyLabels.newline);
        String chunk = brk == -1 ? rest : rest.substring(0, brk);
        int count = chunk.length();
        // shrink to the last space that fits, else to the characters that fit
        while (count > 0 && used + font.stringWidth(chunk.substring(0, count)) > maxWidth)
        {
          // Backs off to the last space before count, or by one character when no space lies past
          // index 0. For "hello world" at count 11, lastIndexOf(' ', 10) = 5 keeps "hello".
          int space = chunk.lastIndexOf(' ', count - 1);
          count = space > 0 ? space : count - 1;
        }
        // A first glyph wider than maxWidth is still placed on its own; otherwise the empty row
        // would close and the same text would be retried forever.
        if (count == 0 && row.size() == 0 && chunk.length() > 0) count = 1;
        // Only a chunk that fits whole takes the line break, and its segment is added even when
        // empty. So "ab\n\ncd" gives the rows "ab", an empty row and "cd".
        boolean lineBreak = brk != -1 && count == chunk.length();
        // When count is 0 on a row that already has segments, nothing is consumed and the row
        // closes, so the chunk starts over on a fresh row.
        if (count > 0 || lineBreak)
        {
          TextSegment s = new TextSegment();
          s.text = chunk.substring(0, count);
          s.attributes = a;
          s.lineBreak = lineBreak;
          row.addElement(s);
          used += font.stringWidth(s.text);
          height = Math.max(height, font.getHeight());
        }
        rest = lineBreak ? rest.substring(brk + 1) : rest.substring(count);
        if (trimSpaces && !lineBreak && rest.startsWith(" ")) rest = rest.substring(1);
        // A run that ends without a break leaves the row open, so the next part continues on the
        // same row in its own style. Text that ends in a break adds no empty last row.
        if (lineBreak || rest.length() > 0)
        {
          offset += height + lineSpacing;
          offsets.addElement(new Integer(offset));
          rows.addElement(row);
          row = new Vector();
          used = 0;
          height = 0;
        }
      }
    }
    if (row.size() > 0)
    {
      offsets.addElement(new Integer(offset + height + lineSpacing));
      rows.addElement(row);
    }
    // position ends past the last character, so calling again with the same texts and position
    // adds nothing.
    if (position != null && texts.size() > 0)
    {
      position[0] = texts.size() - 1;
      position[1] = ((String)texts.elementAt(texts.size() - 1)).length();
    }
    // The count includes every row in rows, also those present before the call.
    return rows.size();
  }

  public static int lineHeight(Attributes style)
  {
    if (style == null) style = Widget.defaultStyle;
    return Fonts2.getFont(style.fontFace, style.fontStyle, style.fontSize).getHeight();
  }

  public static int getTextWidth(String text, Attributes style)
  {
    if (style == null) style = Widget.defaultStyle;
    return Fonts2.getFont(style.fontFace, style.fontStyle, style.fontSize).stringWidth(text);
  }

  public static int countLines(String text, Attributes style, int width)
  {
    Vector texts = new Vector();
    texts.addElement(text);
    Vector styleList = new Vector();
    styleList.addElement(style == null ? Widget.defaultStyle : style);
    TextComponent measure = new TextComponent();
    return measure.wrapText(texts, new Vector(), styleList, new Vector(), width, new int[2], true);
  }

  public static String stripChar(String text, char c)
  {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < text.length(); i++)
    {
      if (text.charAt(i) != c) b.append(text.charAt(i));
    }
    return b.toString();
  }

  /** The style of text part i; parts past the list take the last style. */
  public static Attributes attributesAt(Vector styleList, int i)
  {
    if (styleList == null || styleList.size() == 0) return Widget.defaultStyle;
    // Example: three parts with one style all take that style; a null entry falls back to the
    // default.
    Attributes a = (Attributes)styleList.elementAt(i < styleList.size() ? i : styleList.size() - 1);
    return a == null ? Widget.defaultStyle : a;
  }
}
