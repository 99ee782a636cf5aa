/*
 * Implements an editable text field for a keypad phone UI. Key presses become characters by
 * multi-tap: presses of the same key that arrive within KeyMap's repeat delay cycle that key's
 * characters. The field keeps a caret index into its text and repaints it with wrapping, password
 * masking and a briefly shown input-mode icon. handleKey, keyRepeated and keyReleased drive
 * insertText, which rebuilds the single text part and calls notifyChange to queue events in the
 * owner's registry. In editMode 2 (set when KeyMap.isEnabled() is false) editing goes instead to a
 * native MIDP TextBox, whose commands return through commandAction. Wrapped rows, their offsets,
 * wrapPosition and wrapComplete are built by layoutContent and paintContent through wrapText and
 * dropped by resetLayout.
 */
package com.weltalin.mitr.j2me.textfield;

import com.weltalin.mitr.display.GraphicsWrapper;
import com.weltalin.mitr.j2me.grid.Bootstrap;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;
import com.weltalin.mitr.j2me.ui.Attributes;
import com.weltalin.mitr.j2me.ui.KeyMap;
import com.weltalin.mitr.j2me.ui.PendingEvent;
import com.weltalin.mitr.j2me.ui.SoftKeyLabels;
import com.weltalin.mitr.j2me.ui.TextSegment;
import com.weltalin.mitr.platform.graphics.Fonts2;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * A TextComponent that also listens for the OK and back commands of the native TextBox it opens,
 * so commandAction can copy the edited string back in.
 */
public final class TextInputField extends TextComponent
  implements CommandListener
{
  /**
   * Recreated by every openTextBox call and read back in commandAction when OK is chosen.
   */
  private TextBox textBox = null;
  private Command backCommand;
  private Command okCommand;
  /**
   * Set by the first keyRepeated call of a press, so later repeats of that press do nothing until
   * keyReleased clears it.
   */
  private boolean longPressHandled = false;
  /**
   * Written on release and compared in handleKey, so that a second press of the same key within
   * the repeat delay cycles instead of inserting.
   */
  private int lastKey = 0;
  private int lastChar = 0;
  /**
   * Tap index passed to KeyMap.mapKeyToDigit; caret moves and a fresh key reset it to 1, and each
   * timely repeat of the same key increments it.
   */
  private int tapCount = 0;
  /**
   * Time of the last character key press, used for multi-tap timing and for the pendingChar
   * highlight in paintContent.
   */
  private long lastKeyTime = 0L;
  private long lastBlinkTime = 0L;
  /**
   * Set when an edit leaves the text at least as long as before; paintContent keeps the last typed
   * password character readable for 800 ms after it.
   */
  private long lastInsertTime = 0L;
  /**
   * -1 means unlimited. Any other value caps construction, setText and insertText.
   */
  private int maxLength = -1;
  /**
   * Indexes SoftKeyLabels.inputModeNames and modeIcons. insertText upper-cases everything in mode
   * 0 and applies sentence case in mode 2. Mode 3 is given the numeric constraint in the native
   * editor and disables mode switching.
   */
  private int inputMode = 2;
  /**
   * Character index of the caret in the whole text, where a line break counts as one character; -1
   * is resolved to the end of the text by paintContent and insertText.
   */
  private int caretPosition = -1;
  /**
   * Running count of characters on the rows painted before the current one. locateCaret sets it to
   * -1 once the caret is placed, so later segments no longer try to place it.
   */
  private int charsBefore = -1;
  private int caretColor = 16711680;
  private int editMode = 1;
  /**
   * Starts each paint at caretPosition and drops by one per masked character, so only the
   * character at which it reaches zero can be drawn unmasked.
   */
  private int maskCountdown = 0;
  private boolean password = false;
  private boolean blinkTimerRunning = false;
  private boolean nativeEditorOpen = false;
  private boolean caretBlinking = false;
  private boolean caretBlinkOff = false;
  private boolean showLastChar = false;
  public boolean caretEnabled = true;
  private String title = "";
  /**
   * Pending tap position, -1 when none; pointerPressed stores it and the next paint consumes it to
   * place the caret.
   */
  private int pointerX = -1;
  private int pointerY = -1;
  private boolean modeSwitchAllowed = true;
  private boolean needsRewrap = true;
  /**
   * Width of the last wrapped row and the space left on it. insertText shifts both by the width
   * change of the text and asks for a repaint in multiline mode when either goes negative.
   */
  private int lastLineWidth = 0;
  private int lastLineSpace = 0;
  /**
   * When set, the next insert starts from an empty string with the caret at 0, and openTextBox
   * opens the native editor empty.
   */
  private boolean clearOnInput = false;
  /**
   * True during a paint that falls within the repeat delay of the last key press; drawCaret then
   * highlights the character before the caret instead of drawing a bar.
   */
  private boolean pendingChar = false;
  private boolean full = false;
  private int visibleLines = -1;
  /**
   * Resume point of wrapText as {text part index, character offset within that part}; {0,0} means
   * wrapping starts from the beginning.
   */
  private int[] wrapPosition = null;
  /**
   * Row of the caret relative to firstLine and its column within that row, as last drawn; the up
   * and down handlers move the caret using them.
   */
  private int caretLine = 0;
  private int caretColumn = 0;
  private boolean caretDrawn;
  private boolean keyDown;
  public static boolean nonPredictive = false;
  private String clearLabel = SoftKeyLabels.clearLabel;
  private String okLabel = SoftKeyLabels.okLabel;
  private String backLabel = SoftKeyLabels.backLabel;
  private int caretY;
  private int caretHeight;
  /**
   * Shared by every instance and built once by the first layoutContent call that finds it null.
   */
  private static ImageWidget[] modeIcons = null;
  private long modeIconShownAt = -1L;
  private boolean showModeIcon = false;
  private boolean modeIconsEnabled = true;
  /**
   * Set after handleKey inserts a character. A long press then deletes that character before
   * inserting its own, and keyReleased clears the flag at the end of a long press.
   */
  private boolean charPending;
  private static boolean modeIconsSupported = true;
  /**
   * Set when handleKey consumes a key and cleared at the start of paintContent, so at most one key
   * is acted on between paints.
   */
  private boolean keyHandled = false;

  /**
   * Stores the initial text as the only text part after dropping carriage returns and cutting it
   * to maxLength when maxLength is not -1. For example maxLength 5 turns "abcdefg" into "abcde".
   * The multiline hint is not used: multiline is set to false, so the caret starts at -1, the end
   * of the text.
   */
  public TextInputField(String text, int preferredWidth, int preferredHeight, int layoutFlags, Attributes style, Object data, String id, boolean passwordHint, int mode, boolean multilineHint, int maxLength)
  {
    this.itemType = 7;
    // The mode names are static and shared, so they are filled in only by the first field
    // constructed; layoutContent builds icon file names from them.
    if (SoftKeyLabels.inputModeNames == null)
    {
      SoftKeyLabels.inputModeNames = new String[4];
      SoftKeyLabels.inputModeNames[0] = "ABC";
      SoftKeyLabels.inputModeNames[1] = "abc";
      SoftKeyLabels.inputModeNames[2] = "Abc";
      SoftKeyLabels.inputModeNames[3] = "123";
    }
    this.textParts = new Vector();
    // Carriage returns are dropped so that only SoftKeyLabels.newline splits lines. text is
    // dereferenced here, so it must not be null.
    if (text.indexOf(13) != -1)
      text = TextComponent.stripChar(text, '\r');
    if ((text != null) && (text.length() > maxLength) && (maxLength != -1))
      text = text.substring(0, maxLength);
    this.textParts.addElement(text);
    this.minWidth = preferredWidth;
    this.minHeight = preferredHeight;
    this.alignment = layoutFlags;
    this.focusMode = 1;
    this.content = null;
    if (style != null)
      this.style = style;
    if (id != null)
      this.name = id;
    this.password = passwordHint;
    this.inputMode = mode;
    // Mode 3 fixes the field to that mode, because handleKey and keyRepeated switch modes only
    // while modeSwitchAllowed is true.
    if (mode == 3)
      this.modeSwitchAllowed = false;
    this.multiline = false;
    this.maxLength = maxLength;
    if (!KeyMap.isEnabled())
      this.editMode = 2;
    if (this.multiline)
      this.caretPosition = 0;
  }

  /**
   * Makes drawCaret hide the caret on alternate 400 ms phases, and makes paintContent keep the
   * owner animating while focused.
   */
  public final void enableCaretBlinking(boolean enabled)
  {
    this.caretBlinking = true;
  }

  /**
   * Reacts only to the clear soft-key label, which appears when the device has no clear key. In
   * native mode with focus it opens the TextBox. Otherwise it deletes the character before the
   * caret. Any other label returns 0.
   */
  public final int handleText(String label)
  {
    if (label.equals(this.clearLabel))
    {
      if ((this.focused) && (this.editMode == 2))
        return openTextBox();
      return insertText("", true, 601);
    }
    return 0;
  }

  // Single-line mode: the segment holding the caret, preceded by the one before it.
  private String currentLineText()
  {
    String empty = "";
    Fonts2.getFont(this.style.fontFace, this.style.fontStyle, this.style.fontSize);
    int counted = 0;
    String previous = "";
    for (int line = 0; line < this.lines.size(); line++)
    {
      Vector segments = (Vector)this.lines.elementAt(line);
      for (int n = 0; n < segments.size(); n++)
      {
        int length = 0 + ((TextSegment)segments.elementAt(n)).text.length();
        // Example: segments "abc" and "def" with caret 5. After the first segment counted is 3,
        // previous is "abc" and charsBefore is 0. At the second segment 3+3 >= 5, so it returns
        // "abcdef", and the caret falls at offset 5 of that string.
        if (counted + length >= this.caretPosition)
          return new StringBuffer().append(previous).append(empty).append(((TextSegment)segments.elementAt(n)).text).toString();
        previous = ((TextSegment)segments.elementAt(n)).text;
        this.charsBefore = counted;
        counted += length;
      }
    }
    // Reached only when the caret lies past every segment; the field then shows an empty line.
    return empty;
  }

  /**
   * Paints the visible rows and the caret, and updates the scroll and caret bookkeeping that the
   * key handlers read. It settles the caret index, rewraps the text if needsRewrap is set, and
   * finds the row holding the caret. It then picks firstLine and draws each segment, masked when
   * password is set, and lets locateCaret place the caret or handle a pending tap. It ends by
   * drawing the mode icon and recording lastLine and visibleLines.
   */
  protected final void paintContent(GraphicsWrapper graphics)
  {
    this.keyHandled = false;
    if (!this.focused)
      this.label = null;
    // Clearing and then setting blinkTimerRunning makes every focused paint re-check whether the
    // owner must keep animating: while blinking, while the mode icon is up, or for 800 ms after an
    // insert.
    if ((this.focused) && (this.blinkTimerRunning))
      this.blinkTimerRunning = false;
    if ((this.focused) && (!this.blinkTimerRunning) && (!this.nativeEditorOpen))
    {
      if (this.caretBlinking)
        this.owner.animating = true;
      else if ((this.showModeIcon) || (System.currentTimeMillis() - this.lastInsertTime < 800L))
        this.owner.animating = true;
      this.blinkTimerRunning = true;
    }
    if ((!this.focused) && (this.blinkTimerRunning) && (!this.nativeEditorOpen))
    {
      if (!this.focused)
        this.owner.animating = false;
      this.blinkTimerRunning = false;
    }
    // Clamps the caret into 0..text length, because edits elsewhere can leave it at -1 or past the
    // end.
    if (this.caretPosition == -1)
      this.caretPosition = getText().length();
    if (this.caretPosition > getText().length())
      this.caretPosition = getText().length();
    this.charsBefore = 0;
    this.maskCountdown = this.caretPosition;
    long now = System.currentTimeMillis();
    long elapsed = now - this.lastKeyTime;
    int length = getText().length();
    // pendingChar shows that a multi-tap character may still change. Once the delay has passed,
    // full is recomputed as length equal to maxLength; with maxLength -1 that is never true.
    if ((elapsed < KeyMap.getRepeatDelay()) && (!this.full) && ((this.maxLength < 1) || (length <= this.maxLength)))
    {
      this.pendingChar = true;
    }
    else
    {
      this.pendingChar = false;
      if (length == this.maxLength)
        this.full = true;
      else
        this.full = false;
    }
    Vector styles = new Vector();
    styles.addElement(this.style);
    // Rewraps from the start of the text. wrapComplete is set when wrapText made no progress or
    // reached the end of the last part.
    if (this.needsRewrap)
    {
      this.needsRewrap = false;
      this.lines = new Vector();
      this.lineOffsets = new Vector();
      this.wrapPosition = new int[2];
      this.wrapPosition[0] = 0;
      this.wrapPosition[1] = 0;
      int[] previous = new int[2];
      previous[0] = this.wrapPosition[0];
      previous[1] = this.wrapPosition[1];
      this.firstLine++;
      wrapText(this.textParts, this.lines, styles, this.lineOffsets, this.drawWidth, this.wrapPosition, false);
      if ((previous[0] == this.wrapPosition[0]) && (previous[1] == this.wrapPosition[1]) || (this.wrapPosition[0] == this.textParts.size() - 1) && (this.wrapPosition[1] == textLength()))
        this.wrapComplete = true;
      else
        this.wrapComplete = false;
    }
    int counted = 0;
    boolean searching = true;
    int lineIndex;
    // Adds up segment lengths plus one per line break until the count reaches the caret. Because
    // the outer increment still runs after the inner break, lineIndex ends one past the caret's
    // row; for example, caret on row 0 leaves lineIndex 1.
    for (lineIndex = 0; (lineIndex < this.lines.size()) && (searching); lineIndex++)
    {
      Vector segments = (Vector)this.lines.elementAt(lineIndex);
      for (int n = 0; n < segments.size(); n++)
      {
        counted += ((TextSegment)segments.elementAt(n)).text.length();
        if (((TextSegment)segments.elementAt(n)).lineBreak)
          counted++;
        if (counted >= this.caretPosition)
        {
          searching = false;
          break;
        }
      }
    }
    // wrapText can stop once rows pass the visible area, so a caret beyond the counted characters
    // means more text must be wrapped from wrapPosition.
    if (this.caretPosition > counted)
    {
      int[] previous = new int[2];
      previous[0] = this.wrapPosition[0];
      previous[1] = this.wrapPosition[1];
      wrapText(this.textParts, this.lines, styles, this.lineOffsets, this.drawWidth, this.wrapPosition, false);
      if ((previous[0] == this.wrapPosition[0]) && (previous[1] == this.wrapPosition[1]) || (this.wrapPosition[0] == this.textParts.size() - 1) && (this.wrapPosition[1] == textLength()))
        this.wrapComplete = true;
      else
        this.wrapComplete = false;
    }
    // Scrolls only when the wrapped rows are taller than the field and a previous paint recorded
    // lastLine. firstLine is then chosen so that the caret row ends up at the bottom of the
    // visibleLines window.
    if ((this.lineOffsets.size() > 0) && (((Integer)this.lineOffsets.elementAt(this.lineOffsets.size() - 1)).intValue() > this.drawHeight) && (this.lastLine >= 0))
      this.firstLine = lineIndex - (this.visibleLines >= 0 ? this.visibleLines - 1 : 0);
    else
      this.firstLine = 0;
    Vector visible;
    // A single-line field with several wrapped rows shows only one synthetic row built by
    // currentLineText, namely the caret's segment and the one before it.
    if (this.lines.size() <= 1)
    {
      visible = this.lines;
    }
    else if (this.multiline)
    {
      visible = this.lines;
    }
    else
    {
      TextSegment merged = new TextSegment();
      merged.attributes = this.style;
      String text = currentLineText();
      Vector segments = new Vector();
      merged.text = text;
      segments.addElement(merged);
      Vector single = new Vector();
      single.addElement(segments);
      visible = single;
    }
    TextSegment segment = null;
    String shown = "";
    int alignGap = 0;
    // With verticalAlign 2 the spare height is split evenly between rows. For example drawHeight
    // 60, textHeight 20 and two rows give (60-20)/3 = 13 per gap, unless lineGap is larger.
    if (this.style.verticalAlign == 2)
      alignGap = (this.drawHeight - this.textHeight) / (visible.size() + 1);
    int gap = Math.max(alignGap, TextComponent.lineGap);
    int x = this.drawX;
    int y = this.drawY + gap;
    if ((this.style.verticalAlign == 32) || (this.style.verticalAlign == 64))
      y += this.drawHeight - this.textHeight;
    int rowHeight = 0;
    Fonts2 font = null;
    if ((this.firstLine < 0) || (!this.multiline))
      this.firstLine = 0;
    if (this.multiline)
      this.charsBefore = 0;
    // charsBefore must count every character on rows scrolled off the top, one extra per line
    // break, so that locateCaret can compare it with caretPosition.
    for (int n = 0; n < this.firstLine; n++)
    {
      Vector segments = (Vector)visible.elementAt(n);
      for (int m = 0; m < segments.size(); m++)
      {
        TextSegment skipped = (TextSegment)segments.elementAt(m);
        this.charsBefore += skipped.text.length();
        if (skipped.lineBreak)
          this.charsBefore++;
      }
    }
    // If the caret lies at or before the start of firstLine, the view scrolls up one row at a
    // time, taking that row's characters back out of charsBefore.
    if (this.multiline)
    {
      while ((this.charsBefore >= this.caretPosition) && (this.firstLine > 0))
      {
        this.firstLine--;
        Vector segments = (Vector)visible.elementAt(this.firstLine);
        for (int n = 0; n < segments.size(); n++)
        {
          TextSegment skipped = (TextSegment)segments.elementAt(n);
          this.charsBefore -= skipped.text.length();
          if (skipped.lineBreak)
            this.charsBefore--;
        }
      }
    }
    this.caretDrawn = false;
    int row;
    for (row = this.firstLine; row < visible.size(); row++)
    {
      Vector segments = (Vector)visible.elementAt(row);
      for (int n = 0; n < segments.size(); n++)
      {
        segment = (TextSegment)segments.elementAt(n);
        graphics.setColor(this.focused ? segment.attributes.focusTextColor : segment.attributes.textColor);
        font = Fonts2.getFont(segment.attributes.fontFace, segment.attributes.fontStyle, segment.attributes.fontSize);
        graphics.setFont(font);
        rowHeight = font.getHeight();
        String text = segment.text;
        if (!this.password)
        {
          shown = text;
        }
        else
        {
          // Each character becomes '*' except the one at which maskCountdown reaches zero. That
          // one stays visible while showLastChar is set and less than 800 ms has passed since
          // lastInsertTime.
          for (int c = 0; c < text.length(); c++)
          {
            StringBuffer buffer = new StringBuffer().append(shown);
            char original = text.charAt(c);
            char masked;
            if (this.focused)
            {
              long time = System.currentTimeMillis();
              this.maskCountdown--;
              if (this.lastInsertTime <= 0L)
                this.lastInsertTime = time;
              if (this.maskCountdown == 0)
              {
                // the character just typed stays readable for a moment
                if ((time - this.lastInsertTime < 800L) && (this.showLastChar))
                {
                  masked = original;
                }
                else
                {
                  if (this.showLastChar)
                    this.showLastChar = false;
                  masked = '*';
                }
              }
              else
              {
                masked = '*';
              }
            }
            else
            {
              masked = '*';
            }
            shown = buffer.append(masked).toString();
          }
        }
        int shownWidth = font.stringWidth(shown);
        // When the shown text is wider than the field, x is moved left so that the text up to the
        // caret ends 2 pixels inside the right edge, keeping the caret in view.
        if (shownWidth > this.drawWidth)
          x = this.drawWidth + this.posX - font.stringWidth(shown.substring(0, this.caretPosition - this.charsBefore)) - 2;
        int offset = drawAligned(font, shown, graphics, x, y, segment.attributes.horizontalAlign);
        // The row height passed here includes the gap, so a tap between rows still counts as
        // hitting the row above.
        locateCaret(font, shown, graphics, x + offset, y, rowHeight + gap, segment.lineBreak);
        if (this.caretDrawn)
        {
          this.caretLine = row - this.firstLine;
          this.caretDrawn = false;
        }
        x += font.stringWidth(segment.text);
        this.label = null;
        // The clear soft label is offered only on devices without a clear key, and only while text
        // is shown and the owner reports a nonzero focus state for this field.
        if ((!KeyMap.hasClearKey()) && (shown.length() > 0) && (this.owner.focusState(this) != 0))
          this.label = this.clearLabel;
        // A tap that locateCaret did not match by the time the last segment of the last row is
        // drawn puts the caret at the end of that segment and is then cleared.
        if ((this.pointerX > 0) && (this.pointerY > 0) && (row == visible.size() - 1) && (n == segments.size() - 1))
        {
          this.caretPosition = this.charsBefore + shown.length();
          drawCaret(font, shown, graphics, x + offset, y, shown.length());
          this.pointerX = -1;
          this.pointerY = -1;
        }
      }
      shown = "";
      y += rowHeight + gap;
      rowHeight = 0;
      x = this.drawX;
      // Stops drawing rows once they pass the bottom of the field or the bottom of the view.
      if ((y >= this.drawHeight + this.drawY) || (y > Widget.viewTop + Widget.viewPadY + Widget.viewHeight))
        break;
    }
    // When no segment took the caret but the count stopped exactly at it, as after a trailing line
    // break, the caret is drawn at the start of the next row position.
    if ((this.caretPosition == this.charsBefore) && (visible != null) && (visible.size() > 0))
      locateCaret(font, "", graphics, x, y, gap, segment.lineBreak);
    boolean showIcon = false;
    long time = System.currentTimeMillis();
    // The mode icon stays up for 800 ms from the first paint after showModeIcon is set. A later
    // focused paint then clears showModeIcon and resets the timer.
    if ((this.showModeIcon) && (this.editMode != 2) && (this.modeIconsEnabled) && (this.focused) && (modeIconsSupported) && (this.owner.focusState(this) != 0))
    {
      if (this.modeIconShownAt > 0L)
      {
        if (time - this.modeIconShownAt < 800L)
          showIcon = true;
      }
      else
      {
        this.modeIconShownAt = time;
        showIcon = true;
      }
    }
    if (showIcon)
    {
      modeIcons[this.inputMode].setPosition(this.posX + this.x - 15 - this.style.paddingRight - this.style.borderWidth, Math.max(this.drawY, Widget.viewTop + Widget.viewPadY));
      modeIcons[this.inputMode].render(graphics);
    }
    else if (this.owner.focusState(this) != 0)
    {
      this.showModeIcon = false;
      this.modeIconShownAt = -1L;
    }
    // lastLine is the row at which drawing stopped. layoutContent and wrapText use it and
    // visibleLines to decide how much more to wrap.
    this.lastLine = row;
    this.visibleLines = this.lastLine - this.firstLine + 1;
  }

  /**
   * Draws a 1-pixel bar before the given column, or a filled box over the character before it
   * while a multi-tap character is pending and KeyMap asks for highlighting. The clip is narrowed
   * to the draw area and restored afterwards. Example for "abc": column 2 puts the bar at x +
   * width("ab"), and the highlight box covers "b" starting at x + width("a").
   */
  private void drawCaret(Fonts2 font, String text, GraphicsWrapper graphics, int x, int y, int column)
  {
    long now = System.currentTimeMillis();
    if (this.lastBlinkTime <= 0L)
      this.lastBlinkTime = now;
    // Flips the blink phase at most once every 400 ms, measured across paints.
    if (now - this.lastBlinkTime > 400L)
    {
      this.lastBlinkTime = now;
      this.caretBlinkOff = !this.caretBlinkOff;
    }
    // Nothing is drawn when unfocused, or during the off phase of blinking unless a character is
    // pending.
    if ((!this.pendingChar) && (this.caretBlinkOff) && (this.caretBlinking) || (!this.focused))
      return;
    int clipX = graphics.getClipX();
    int clipY = graphics.getClipY();
    int clipWidth = graphics.getClipWidth();
    int clipHeight = graphics.getClipHeight();
    graphics.clipRect(this.drawX, this.drawY, this.drawWidth, this.drawHeight);
    this.caretColumn = column;
    if ((!this.pendingChar) && (!KeyMap.highlightsPendingChar()) || (column <= 0))
    {
      int color = graphics.getColor();
      graphics.setColor(this.caretColor);
      graphics.fillRect(x + font.stringWidth(text.substring(0, column)), y, 1, font.getHeight() + 2);
      graphics.setColor(color);
      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
      return;
    }
    // a character still being cycled by multi-tap is drawn highlighted
    int color = graphics.getColor();
    graphics.setColor(this.caretColor);
    graphics.fillRect(x + font.stringWidth(text.substring(0, column - 1)), y, font.stringWidth(text.substring(column - 1, column)) + 1, font.getHeight() + 2);
    graphics.setColor(16777215);
    graphics.drawTextTopLeft(text.substring(column - 1, column), x + font.stringWidth(text.substring(0, column - 1)), y);
    graphics.setColor(color);
    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  /**
   * Works in two ways. A pending tap inside this segment sets the caret to the tapped column.
   * Otherwise the caret is drawn here when it falls within this segment's characters. If neither
   * applies, the segment's length and its line break are added to charsBefore for the next
   * segment.
   */
  private void locateCaret(Fonts2 font, String text, GraphicsWrapper graphics, int x, int y, int rowHeight, boolean lineBreak)
  {
    if ((this.focused) && (this.caretEnabled))
    {
      if (this.charsBefore < 0)
        return;
      if ((this.pointerX > 0) && (this.pointerY > 0))
      {
        if ((this.pointerY >= y) && (this.pointerY <= y + rowHeight) && (this.pointerX >= x) && (this.pointerX <= x + font.stringWidth(text)))
        {
          int column = 0;
          // The column is the number of prefixes that end left of the tap. Example: "abc" with
          // 5-pixel letters at x 10 and a tap at 18: prefix widths 0 and 5 are passed, 10 is not,
          // so the column is 2.
          for (int n = 0; (n < text.length()) && ((this.pointerX < x) || (this.pointerX > x + font.stringWidth(text.substring(0, n)))); n++)
            column++;
          drawCaret(font, text, graphics, x, y, column);
          this.caretPosition = this.charsBefore + column;
          this.pointerX = -1;
          this.pointerY = -1;
          this.charsBefore = -1;
          return;
        }
      }
      else if (text.length() >= this.caretPosition - this.charsBefore)
      {
        this.caretHeight = font.getHeight();
        this.caretY = y;
        drawCaret(font, text, graphics, x, y, this.caretPosition - this.charsBefore);
        this.caretDrawn = true;
        this.charsBefore = -1;
        return;
      }
      this.charsBefore += text.length();
      if (lineBreak)
        this.charsBefore++;
      return;
    }
  }

  /**
   * Hands editing to a native TextBox holding the current text, or an empty one when clearOnInput
   * is set. It stops owner animation while the native screen is up and always returns 1. Command
   * types 4 and 7 are MIDP's Command.OK and Command.BACK.
   */
  private int openTextBox()
  {
    String text = "";
    if (!this.clearOnInput)
      text = getText();
    this.okCommand = new Command(this.okLabel, 4, 1);
    this.backCommand = new Command(this.backLabel, 7, 2);
    // TextField constraint flags: NUMERIC, PASSWORD, NON_PREDICTIVE, INITIAL_CAPS_WORD, INITIAL_CAPS_SENTENCE
    int constraints = 0;
    if (this.inputMode == 3)
      constraints = 2;
    if (this.password)
      constraints |= 0x10000;
    else if (nonPredictive)
      constraints |= 0x80000;
    else if (this.inputMode == 0)
      constraints |= 0x100000;
    else if (this.inputMode == 2)
      constraints |= 0x200000;
    try
    {
      // Capacity is maxLength, or without a limit at least 1000 characters and never less than the
      // current text.
      this.textBox = new TextBox(this.title, text, this.maxLength == -1 ? Math.max(1000, text.length()) : this.maxLength, constraints);
    }
    catch (Exception e)
    {
      String empty = "";
      this.textBox = new TextBox(this.title, empty, this.maxLength == -1 ? Math.max(1000, empty.length()) : this.maxLength, constraints);
    }
    this.textBox.addCommand(this.okCommand);
    this.textBox.addCommand(this.backCommand);
    this.textBox.setCommandListener(this);
    Bootstrap.application.show(this.textBox, false);
    if (this.owner != null)
      this.owner.animating = false;
    this.nativeEditorOpen = true;
    return 1;
  }

  /**
   * Marks whether the next paint must rewrap and refreshes the clear soft label from the first
   * text part. It always returns 1, which handlers pass on as a consumed key.
   */
  private int notifyChange(boolean rewrap, int keyCode, boolean modeChanged)
  {
    this.label = null;
    this.needsRewrap = rewrap;
    if ((!KeyMap.hasClearKey()) && (this.textParts != null) && (this.textParts.size() > 0) && (((String)this.textParts.elementAt(0)).length() > 0))
      this.label = this.clearLabel;
    // A mode change is reported only as event 2048. A text change is reported as event 4 only when
    // the text was rewrapped. Both kinds are queued in the owner's shared WELTALIN_RET_OBJECT
    // vector.
    if ((modeChanged) && ((this.eventFlags & 0x800) != 0))
    {
      PendingEvent event = new PendingEvent();
      event.name = this.name;
      event.type = 2048;
      event.code = keyCode;
      Vector events;
      // The event vector is created on first use and stored back under the same key each time, so
      // events accumulate until something else removes them.
      if ((events = (Vector)this.owner.registry.get("WELTALIN_RET_OBJECT")) == null)
        events = new Vector();
      events.addElement(event);
      this.owner.registry.put("WELTALIN_RET_OBJECT", events);
    }
    else if ((this.needsRewrap) && ((this.eventFlags & 4) != 0))
    {
      PendingEvent event = new PendingEvent();
      event.name = this.name;
      event.type = 4;
      event.code = keyCode;
      Vector events;
      if ((events = (Vector)this.owner.registry.get("WELTALIN_RET_OBJECT")) == null)
        events = new Vector();
      events.addElement(event);
      this.owner.registry.put("WELTALIN_RET_OBJECT", events);
    }
    return 1;
  }

  /**
   * Handles a held key. The clear key deletes or opens the native editor. The first repeat of any
   * other keypad key either switches input mode or inserts the long-press character from
   * mapKeyToDigit with tap count 0. Later repeats of the same press are ignored until keyReleased.
   */
  public final int keyRepeated(int keyCode)
  {
    // 601: clear key
    if (keyCode == 601)
    {
      if ((this.focused) && (this.editMode == 2))
        return openTextBox();
      return insertText("", true, 601);
    }
    if (!KeyMap.isKeypadKey(keyCode))
      return 0;
    if (this.longPressHandled)
      return 1;
    this.longPressHandled = true;
    int mode;
    if (((mode = KeyMap.cycleKeyState(this.inputMode, keyCode, 502)) != this.inputMode) && (this.modeSwitchAllowed))
    {
      this.inputMode = mode;
      notifyChange(false, keyCode, true);
      this.showModeIcon = true;
      this.modeIconShownAt = -1L;
      // After a mode switch a character still pending from the first press is deleted.
      if (this.charPending)
        insertText("", true, 601);
      return 1;
    }
    this.showModeIcon = false;
    int ch = KeyMap.mapKeyToDigit(this.inputMode, keyCode, 0);
    if ((this.focused) && (this.editMode == 2))
      return openTextBox();
    // A mapping result of -10000 consumes the key but inserts nothing.
    if (ch == -10000)
      return 1;
    // a long press replaces the character the first press produced
    if ((this.keyDown) && (this.charPending) && (!this.full))
      insertText("", true, 601);
    this.keyDown = false;
    // The character is inserted without replacing anything; notifyChange then marks a rewrap and
    // queues a change event.
    insertText(new StringBuffer().append((char)ch).append("").toString(), false, ch);
    return notifyChange(true, ch, false);
  }

  /**
   * Stores the released key for multi-tap comparison in handleKey and ends a long press. It
   * returns 1 only when a long press was in progress.
   */
  public final int keyReleased(int keyCode)
  {
    this.lastKey = keyCode;
    if (this.longPressHandled)
    {
      this.longPressHandled = false;
      this.charPending = false;
      return 1;
    }
    return 0;
  }

  /**
   * Dispatches a key press. Mode keys switch modes, the keys handled here as left and right move
   * the caret by one, up and down move between rows in multiline mode, the clear key deletes, and
   * other keys insert characters by multi-tap or open the native editor. The labelled block lets
   * nested branches leave with a result, and keyHandled is updated from it.
   */
  public final int handleKey(int keyCode)
  {
    if (this.keyHandled)
      return 1;
    this.keyDown = true;
    int result;
    handled:
    {
      int mode;
      // KeyMap decides from the key and event code 501 whether this press changes the mode; the
      // change is ignored when mode switching is disabled.
      if (((mode = KeyMap.cycleKeyState(this.inputMode, keyCode, 501)) != this.inputMode) && (this.modeSwitchAllowed))
      {
        this.inputMode = mode;
        notifyChange(false, keyCode, true);
        this.modeIconShownAt = -1L;
        this.showModeIcon = true;
        this.charPending = false;
        result = 1;
      }
      else if ((keyCode != 101) && (keyCode != 102))
      {
        // Any other handled key restarts the blink phase so the caret is visible right after the
        // press.
        this.lastBlinkTime = System.currentTimeMillis();
        this.caretBlinkOff = false;
        if (keyCode == 202)
        {
          // right
          this.tapCount = 1;
          this.showLastChar = false;
          if (this.caretPosition < getText().length())
          {
            this.caretPosition++;
            result = 1;
          }
          else
          {
            result = 0;
          }
        }
        else if (keyCode == 201)
        {
          // left
          this.tapCount = 1;
          this.showLastChar = false;
          if (this.caretPosition > 0)
          {
            this.caretPosition--;
            result = 1;
          }
          else
          {
            result = 0;
          }
        }
        else if (keyCode == 204)
        {
          // down
          this.tapCount = 1;
          this.showLastChar = false;
          if (this.multiline)
          {
            // First case: more wrapped lines exist below the window, so the view scrolls one row
            // while caretLine stays the same. The view-position terms only allow it while the
            // field top is within the view, or the caret plus two caret heights still fits above
            // the view bottom.
            if ((this.firstLine + this.visibleLines < this.lineCount) && (this.visibleLines > 0) && (this.firstLine + this.caretLine < this.lines.size())
                && ((this.posY + this.y > Widget.viewTop + Widget.viewPadY + Widget.viewHeight) && (this.caretY + 2 * this.caretHeight < Widget.viewTop + Widget.viewPadY + Widget.viewHeight)
                || (this.posY + this.y <= Widget.viewTop + Widget.viewPadY + Widget.viewHeight)))
            {
              this.owner.needsRepaint = true;
              int currentLength = lineLength(this.firstLine + this.caretLine);
              this.firstLine++;
              int nextLength = lineLength(this.firstLine + this.caretLine);
              // Moves to the same column on the next row, clamped to its length. Example: current
              // row length 10, column 4, next row length 3 gives shift 10-4+3 = 9, putting the
              // caret at the end of the next row.
              int shift = currentLength - this.caretColumn + Math.min(nextLength, this.caretColumn);
              this.charsBefore += shift;
              this.caretPosition += shift;
              // A caret at column 0 moves one further when the next row has more than one
              // character or a single character without a line break.
              if ((this.caretColumn == 0) && ((nextLength > 1) || (nextLength == 1) && (!lineHasBreak(this.firstLine + this.caretLine))))
              {
                this.charsBefore++;
                this.caretPosition++;
              }
              if ((this.caretLine == 0) && (this.caretColumn == 0))
                this.caretPosition++;
              result = 1;
            }
            else if ((this.caretPosition < getText().length() - lineLength(this.lines.size() - 1)) && (this.firstLine + this.caretLine < this.lines.size())
                && ((this.posY + this.y > Widget.viewTop + Widget.viewPadY + Widget.viewHeight) && (this.caretY + 2 * this.caretHeight < Widget.viewTop + Widget.viewPadY + Widget.viewHeight)
                || (this.posY + this.y <= Widget.viewTop + Widget.viewPadY + Widget.viewHeight)))
            {
              this.owner.needsRepaint = true;
              int currentLength = lineLength(this.firstLine + this.caretLine);
              this.caretLine++;
              if (this.firstLine + this.caretLine > this.lastLine)
              {
                this.firstLine++;
                this.caretLine = 0;
              }
              int nextLength = lineLength(this.firstLine + this.caretLine);
              int shift = currentLength - this.caretColumn + Math.min(nextLength, this.caretColumn);
              this.charsBefore += shift;
              this.caretPosition += shift;
              if ((this.caretColumn == 0) && ((nextLength > 1) || (nextLength == 1) && (!lineHasBreak(this.firstLine + this.caretLine))))
              {
                this.charsBefore++;
                this.caretPosition++;
              }
              if ((this.caretLine == 0) && (this.caretColumn == 0))
                this.caretPosition++;
              this.owner.needsRepaint = true;
              result = 1;
            }
            else
            {
              result = 0;
            }
          }
          else if (!this.multiline)
          {
            result = 0;
          }
          else if (this.lines != null)
          {
            int counted = 0;
            for (int line = 0; line < this.lines.size(); line++)
            {
              Vector segments = (Vector)this.lines.elementAt(line);
              int length = 0;
              for (int n = 0; n < segments.size(); n++)
                length += ((TextSegment)segments.elementAt(n)).text.length();
              if ((counted += length) > this.caretPosition)
              {
                if (line == this.lines.size() - 1)
                {
                  result = 0;
                  break handled;
                }
                this.caretPosition += length;
                result = 1;
                break handled;
              }
            }
            result = 0;
          }
          else
          {
            result = 0;
          }
        }
        else if (keyCode == 203)
        {
          // up
          this.tapCount = 1;
          this.showLastChar = false;
          if (this.multiline)
          {
            // First case: rows are scrolled off above, so caretLine moves up or, when already at
            // the top row, firstLine scrolls back. The view-position terms allow it while the
            // field top is within the view, or the caret is more than one caret height below the
            // view top.
            if ((this.firstLine > 0)
                && ((this.caretY - this.caretHeight > Widget.viewTop + Widget.viewPadY) && (this.posY < Widget.viewTop + Widget.viewPadY) || (this.posY >= Widget.viewTop + Widget.viewPadY)))
            {
              if (this.caretLine > 0)
                this.caretLine--;
              else
                this.firstLine--;
              this.owner.needsRepaint = true;
              int length = lineLength(this.firstLine + this.caretLine);
              // Moves to the same column on the previous row, plus one for its line break.
              // Example: column 4 and previous row length 10 give 4+10-4 = 10 characters back. The
              // result is clamped at 0.
              int shift = this.caretColumn + length - Math.min(length, this.caretColumn);
              if (lineHasBreak(this.firstLine + this.caretLine))
                shift++;
              this.charsBefore -= shift;
              this.caretPosition -= shift;
              if (this.caretPosition < 0)
              {
                this.caretPosition = 0;
                this.charsBefore = 0;
              }
              result = 1;
            }
            else if ((this.caretPosition >= lineLength(0)) && (this.caretPosition > 0)
                && ((this.caretY - this.caretHeight > Widget.viewTop + Widget.viewPadY) && (this.posY < Widget.viewTop + Widget.viewPadY) || (this.posY >= Widget.viewTop + Widget.viewPadY)))
            {
              if (this.caretLine > 0)
                this.caretLine--;
              int length = lineLength(this.firstLine + this.caretLine);
              int shift = this.caretColumn + length - Math.min(length, this.caretColumn);
              if (lineHasBreak(this.firstLine + this.caretLine))
                shift++;
              this.charsBefore -= shift;
              this.caretPosition -= shift;
              if (this.caretPosition < 0)
              {
                this.caretPosition = 0;
                this.charsBefore = 0;
              }
              this.owner.needsRepaint = true;
              result = 1;
            }
            else
            {
              result = 0;
            }
          }
          else if (!this.multiline)
          {
            result = 0;
          }
          else if (this.lines != null)
          {
            int counted = 0;
            int previousLength = 0;
            for (int line = 0; line < this.lines.size(); line++)
            {
              Vector segments = (Vector)this.lines.elementAt(line);
              int length = 0;
              for (int n = 0; n < segments.size(); n++)
                length += ((TextSegment)segments.elementAt(n)).text.length();
              if ((counted += length) >= this.caretPosition)
              {
                if (counted == length)
                {
                  result = 0;
                  break handled;
                }
                this.caretPosition -= previousLength;
                result = 1;
                break handled;
              }
              previousLength = length;
            }
            result = 0;
          }
          else
          {
            result = 0;
          }
        }
        else
        {
          this.showModeIcon = false;
          int group;
          // Keys are handled here unless they are in KeyMap category 4 or 5 or are the clear key,
          // and the field is focused and in native mode. In that case the native editor opens
          // instead.
          if (((group = KeyMap.keyCategory(keyCode)) != 4) && (group != 5) && (keyCode != 601) || (!this.focused) || (this.editMode != 2))
          {
            if (keyCode == 601)
            {
              result = insertText("", true, keyCode);
            }
            else if (keyCode == 205)
            {
              result = 0;
            }
            else
            {
              long now = System.currentTimeMillis();
              long elapsed = now - this.lastKeyTime;
              this.lastKeyTime = now;
              boolean replace = false;
              // the same key pressed again in time cycles through its characters
              if ((elapsed < KeyMap.getRepeatDelay()) && (keyCode == this.lastKey))
              {
                replace = true;
                this.tapCount++;
              }
              else
              {
                // A new character is refused when the text already holds maxLength characters,
                // unless clearOnInput will empty it first; the key still counts as consumed.
                if ((getText().length() >= this.maxLength) && (this.maxLength != -1) && (!this.clearOnInput))
                {
                  result = 1;
                  break handled;
                }
                this.tapCount = 1;
              }
              int ch;
              // When the mapping gives the same code as the previous press, the character is
              // inserted as a new one instead of replacing the pending one.
              if ((ch = KeyMap.mapKeyToDigit(this.inputMode, keyCode, this.tapCount)) == this.lastChar)
                replace = false;
              else
                this.lastChar = ch;
              if (ch == -10000)
              {
                result = 1;
              }
              else
              {
                insertText(new StringBuffer().append((char)ch).append("").toString(), replace, ch);
                this.charPending = true;
                result = 1;
              }
            }
          }
          else
          {
            result = openTextBox();
          }
        }
      }
      else
      {
        result = 0;
      }
    }
    // keyHandled blocks further keys until the next paint only when this key was consumed.
    int handledResult = result;
    this.keyHandled = handledResult != 0;
    return handledResult;
  }

  /**
   * Inserts text at the caret, first removing the character before the caret when replacePrevious
   * is set. An empty text with replacePrevious deletes that character. Example: "abc" with caret 3
   * becomes "ab" with caret 2. A multi-tap replace on "ab" with caret 2 and text "c" gives "ac"
   * with the caret still at 2. It returns notifyChange's 1 when the text changed and 0 when it did
   * not.
   */
  private int insertText(String text, boolean replacePrevious, int keyCode)
  {
    this.laidOut = false;
    int removed = 0;
    if (replacePrevious)
      removed = 1;
    String current;
    String previous = current = getText();
    if (this.clearOnInput)
    {
      current = "";
      this.caretPosition = 0;
      this.clearOnInput = false;
      this.full = false;
    }
    // An edit that would exceed maxLength leaves the text unchanged and still returns 1.
    if ((this.maxLength != -1) && (text.length() + current.length() - (replacePrevious ? 1 : 0) > this.maxLength))
    {
      current.substring(0, this.maxLength);
      return 1;
    }
    if (this.caretPosition == -1)
      this.caretPosition = current.length();
    if (this.caretPosition > current.length())
      this.caretPosition = current.length();
    int caret;
    // At caret 0 there is no character to replace, so nothing is removed.
    if ((caret = this.caretPosition) - removed < 0)
      removed = 0;
    if (this.inputMode != 0)
    {
      if (this.inputMode == 2)
      {
        // sentence case: capitalise at the start and after ". "
        if ((current.length() == 0) || (caret - removed < 1))
          text = text.toUpperCase();
        else if ((current.charAt(caret - removed - 1) == ' ')
            && ((current.length() < 2 - removed) || (caret - removed >= 2) && (current.charAt(caret - removed - 2) == '.')))
          text = text.toUpperCase();
      }
    }
    else
    {
      text = text.toUpperCase();
    }
    // Deletions go through even when the field is full; other edits only while it is not.
    if ((replacePrevious) && (text.length() == 0) || (!this.full))
    {
      String updated = new StringBuffer().append(current.substring(0, caret - removed)).append(text)
        .append(current.substring(caret, current.length())).toString();
      if (text.length() > 0)
      {
        if ((!replacePrevious) && (caret <= updated.length()))
          caret++;
      }
      else if (caret > 0)
      {
        caret--;
      }
      this.caretPosition = caret;
      this.showLastChar = false;
      // On a real change the text becomes a single new part and the layout is dropped, so the next
      // layout and paint rewrap from the start. showLastChar is set only when the text did not get
      // shorter.
      if (!updated.equals(previous))
      {
        if (updated.length() >= previous.length())
        {
          this.showLastChar = true;
          this.lastInsertTime = System.currentTimeMillis();
        }
        this.textParts = new Vector();
        this.textParts.addElement(updated);
        this.lines = null;
        resetLayout(false);
        Fonts2 font = Fonts2.getFont(this.style.fontFace, this.style.fontStyle, this.style.fontSize);
        int delta = font.stringWidth(updated) - font.stringWidth(previous);
        this.lastLineWidth += delta;
        this.lastLineSpace -= delta;
        if ((this.multiline) && ((this.lastLineWidth < 0) || (this.lastLineSpace < 0)) && (this.owner != null))
          this.owner.needsRepaint = true;
        return notifyChange(true, keyCode, false);
      }
      return 0;
    }
    return 0;
  }

  /**
   * OK copies the TextBox string back, replacing newlines with spaces in single-line mode, and
   * takes the caret from the TextBox after resetLayout has set it to 0. Back only queues a
   * notification without rewrapping. Both then leave the native screen, increment
   * Widget.editorReturnCount, and restart owner animation.
   */
  public final void commandAction(Command command, Displayable displayable)
  {
    if (command == this.okCommand)
    {
      if (this.owner != null)
        this.owner.needsRepaint = true;
      this.textParts = new Vector();
      String string = this.textBox.getString();
      if (!this.multiline)
        string = string.replace('\n', ' ');
      this.textParts.addElement(string);
      resetLayout(true);
      if (!this.multiline)
        this.caretPosition = this.textBox.getCaretPosition();
      this.clearOnInput = false;
      notifyChange(true, 205, false);
    }
    else
    {
      notifyChange(false, 205, false);
    }
    Bootstrap.application.show(null, true);
    Widget.editorReturnCount++;
    this.nativeEditorOpen = false;
    if (this.owner != null)
      this.owner.animating = true;
  }

  /**
   * Drops all wrapped rows and the resume position so the next layout starts over. resetCaret also
   * moves the caret to 0 and forgets the scroll window.
   */
  private void resetLayout(boolean resetCaret)
  {
    this.lines = null;
    this.lineOffsets = null;
    this.wrapComplete = false;
    this.wrapPosition = null;
    if (resetCaret)
    {
      this.lastLine = -1;
      this.visibleLines = -1;
      this.caretPosition = 0;
    }
  }

  /**
   * Builds the shared mode icons on first use, then wraps text as needed and computes textHeight.
   * Multiline fields add up every row's font height plus one lineGap per row and one extra.
   * Single-line fields add each row's height plus two lineGaps, stopping before drawHeight is
   * exceeded. The first row is always counted, and drawHeight grows to fit it. Example: a 12-pixel
   * font with lineGap 2 gives a first-row height of 16.
   */
  protected final void layoutContent()
  {
    if ((modeIcons == null) && (this.modeIconsEnabled) && (modeIconsSupported))
    {
      modeIcons = new ImageWidget[SoftKeyLabels.inputModeNames.length];
      for (int n = 0; n < modeIcons.length; n++)
      {
        // Icon names join the mode name, "-", the index and ".png", so mode 0 loads "ABC-0.png"
        // from "components" when the default names are in place.
        modeIcons[n] = new ImageWidget(15, 11, null,
          new StringBuffer().append(SoftKeyLabels.inputModeNames[n]).append("-").append(n)
          .append(".png").toString(), "components");
        modeIcons[n].setPosition(this.posX + this.x - 15 - this.style.paddingRight - this.style.borderWidth, this.drawY);
        modeIcons[n].y = 11;
        modeIcons[n].x = modeIcons[n].minWidth;
        modeIcons[n].layout();
      }
    }
    // A finished single-line wrap that is taller than the area only enlarges drawHeight.
    if ((this.lines != null) && (this.wrapComplete) && (!this.multiline) && (this.textHeight > this.drawHeight))
    {
      this.drawHeight = this.textHeight;
      return;
    }
    if ((!this.needsRewrap) && ((this.wrapPosition == null) || (this.wrapPosition[0] == 0) && (this.wrapPosition[1] == 0)) && (this.multiline))
      return;
    // Nothing more is wrapped when rows already exist past lastLine or the wrap has reached its
    // end.
    if ((this.lines != null) && (this.lines.size() - 1 >= this.lastLine + 1) || (this.wrapComplete))
      return;
    if ((this.lines == null) || (!this.multiline))
    {
      this.lines = new Vector();
      this.lineOffsets = new Vector();
      this.wrapPosition = new int[2];
      this.wrapPosition[0] = 0;
      this.wrapPosition[1] = 0;
    }
    Vector styles = new Vector();
    styles.addElement(this.style);
    if (this.wrapPosition == null)
    {
      this.wrapPosition = new int[2];
      this.wrapPosition[0] = 0;
      this.wrapPosition[1] = 0;
    }
    int[] previous = new int[2];
    previous[0] = this.wrapPosition[0];
    previous[1] = this.wrapPosition[1];
    this.textHeight = 0;
    if (this.needsRewrap)
      this.firstLine++;
    wrapText(this.textParts, this.lines, styles, this.lineOffsets, this.drawWidth, this.wrapPosition, false);
    if ((previous[0] == this.wrapPosition[0]) && (previous[1] == this.wrapPosition[1]) || (this.wrapPosition[0] == this.textParts.size() - 1) && (this.wrapPosition[1] == textLength()))
      this.wrapComplete = true;
    else
      this.wrapComplete = false;
    if (this.multiline)
    {
      for (int line = 0; line < this.lines.size(); line++)
      {
        Vector segments = (Vector)this.lines.elementAt(line);
        int lineHeight = 0;
        for (int n = 0; n < segments.size(); n++)
        {
          Attributes style = ((TextSegment)segments.elementAt(n)).attributes;
          lineHeight = Math.max(lineHeight, Fonts2.getFont(style.fontFace, style.fontStyle, style.fontSize).getHeight());
        }
        this.textHeight += lineHeight;
      }
      int lastWidth = 0;
      if (this.lines.size() > 0)
      {
        Vector segments = (Vector)this.lines.elementAt(this.lines.size() - 1);
        for (int n = 0; n < segments.size(); n++)
        {
          TextSegment segment = (TextSegment)segments.elementAt(n);
          Attributes style = segment.attributes;
          lastWidth += Fonts2.getFont(style.fontFace, style.fontStyle, style.fontSize).stringWidth(segment.text);
        }
        this.lastLineWidth = lastWidth;
        this.lastLineSpace = this.drawWidth - lastWidth;
      }
      this.textHeight += TextComponent.lineGap * (this.lines.size() + 1);
      this.lineCount = this.lines.size();
      return;
    }
    for (int line = 0; line < this.lines.size(); line++)
    {
      Vector segments = (Vector)this.lines.elementAt(line);
      int lineHeight = 0;
      for (int n = 0; n < segments.size(); n++)
      {
        Attributes style = ((TextSegment)segments.elementAt(n)).attributes;
        lineHeight = Math.max(lineHeight, Fonts2.getFont(style.fontFace, style.fontStyle, style.fontSize).getHeight());
      }
      if (this.textHeight == 0)
      {
        this.textHeight += lineHeight;
        this.textHeight += TextComponent.lineGap << 1;
      }
      else
      {
        if (this.textHeight + lineHeight + (TextComponent.lineGap << 1) > this.drawHeight)
          break;
        this.textHeight += lineHeight;
        this.textHeight += TextComponent.lineGap << 1;
        this.lineCount = line + 1;
      }
    }
    if (this.textHeight > this.drawHeight)
      this.drawHeight = this.textHeight;
  }

  /**
   * Returns -1 while unfocused and 0 otherwise; releases cause no other action.
   */
  public final int pointerReleased(int x, int y)
  {
    if (!this.focused)
      return -1;
    return 0;
  }

  /**
   * A press inside the rectangle from (posX, posY), extended by x and y, is stored for the next
   * paint to place the caret, and -1 is returned. In native mode the TextBox opens instead and 22
   * is returned. A press outside returns 0, and an unfocused field returns -1.
   */
  public final int pointerPressed(int x, int y)
  {
    if (!this.focused)
      return -1;
    if ((this.posX <= x) && (this.posX + this.x >= x) && (this.posY <= y) && (this.posY + this.y >= y))
    {
      this.pointerX = x;
      this.pointerY = y;
      if (this.editMode == 2)
      {
        openTextBox();
        return 22;
      }
      return -1;
    }
    return 0;
  }

  /**
   * Appends rows of styled segments to rows, and the running bottom offset of each row to offsets,
   * starting from position, which is rewritten when wrapping stops early. It stops once rows pass
   * the bottom of the field (multiline) or of the view, enough rows exist for the visible window,
   * and the caret's character has been wrapped. It returns the total row count, or 0 without
   * touching rows when maxWidth is not positive.
   */
  protected final int wrapText(Vector texts, Vector rows, Vector styles, Vector offsets, int maxWidth, int[] position, boolean trimSpaces)
  {
    int part = 0;
    int start = 0;
    if (position != null)
    {
      part = position[0];
      start = position[1];
    }
    int consumed = start;
    int lineHeight = 0;
    int offset = 0;
    if (offsets.size() > 0)
      offset = ((Integer)offsets.elementAt(offsets.size() - 1)).intValue();
    int remaining = maxWidth;
    if (maxWidth <= 0)
      return 0;
    Vector row = new Vector();
    String chunk = "";
    boolean lineBreak = false;
    boolean leadingSpace = false;
    // 1: stopped inside a line, 2: stopped at a line break
    int stop = 0;
    for (; (part < texts.size()) && (stop == 0); part++)
    {
      Attributes style = TextComponent.attributesAt(styles, part);
      String rest = (String)texts.elementAt(part);
      if (start != 0)
      {
        rest = rest.substring(start);
        start = 0;
      }
      Fonts2 font = Fonts2.getFont(style.fontFace, style.fontStyle, style.fontSize);
      // The width of "e" gives the first estimate of how many characters fit: 100 pixels left at 6
      // pixels per character first tries 16 characters.
      int charWidth = font.stringWidth("e");
      // An empty part still yields one empty segment, so empty text produces a row the caret can
      // be drawn on.
      if (rest.length() == 0)
      {
        TextSegment segment = new TextSegment();
        segment.leadingSpace = leadingSpace;
        leadingSpace = false;
        segment.attributes = style;
        segment.text = rest;
        row.addElement(segment);
      }
      while ((rest.length() > 0) && (stop == 0))
      {
        // The text is split at each SoftKeyLabels.newline. The break character is dropped from
        // the segment text and recorded as the lineBreak flag, and caret counting adds one for it.
        if (rest.indexOf(SoftKeyLabels.newline) != -1)
        {
          int index = rest.indexOf(SoftKeyLabels.newline);
          chunk = rest.substring(0, index);
          if (index < rest.length() - 1)
            rest = rest.substring(index + 1, rest.length());
          else
            rest = "";
          if (trimSpaces)
          {
            int length;
            if ((length = rest.length()) > 1)
            {
              if (rest.charAt(0) == ' ')
              {
                rest = rest.substring(1);
                leadingSpace = true;
              }
            }
            else if (length == 1)
            {
              if (rest.charAt(0) == ' ')
              {
                rest = "";
                leadingSpace = true;
              }
            }
          }
          lineBreak = true;
        }
        else
        {
          chunk = rest;
          rest = "";
        }
        // An empty line between two breaks becomes an empty segment flagged as a break, and it
        // still counts one consumed character.
        if ((chunk.length() == 0) && (lineBreak))
        {
          TextSegment segment = new TextSegment();
          segment.leadingSpace = leadingSpace;
          segment.attributes = style;
          segment.lineBreak = lineBreak;
          segment.text = "";
          consumed++;
          row.addElement(segment);
          lineHeight = Math.max(lineHeight, font.getHeight());
          leadingSpace = false;
        }
        int chunkWidth = 0;
        while ((chunk.length() > 0) && (stop == 0))
        {
          int count = remaining / charWidth;
          String piece;
          if (count > chunk.length())
          {
            piece = chunk;
            count = chunk.length();
          }
          else
          {
            piece = chunk.substring(0, count);
          }
          // grow by words while the piece still fits
          for (chunkWidth = font.stringWidth(piece); (chunkWidth <= remaining) && (count < chunk.length()); chunkWidth = font.stringWidth(piece))
          {
            int space;
            if ((space = chunk.indexOf(32, piece.length() + 1)) > 0)
            {
              count = space;
              piece = chunk.substring(0, count);
            }
            else
            {
              count++;
              piece = chunk.substring(0, count);
            }
          }
          // then shrink until it fits
          for (; chunkWidth > remaining; chunkWidth = font.stringWidth(piece))
          {
            // Only multiline fields shrink back to a word boundary; single-line fields shrink one
            // character at a time.
            int space = 0;
            if (this.multiline)
              space = piece.lastIndexOf(32);
            if (space > 0)
            {
              count = space;
              piece = chunk.substring(0, count);
            }
            else
            {
              count--;
              piece = chunk.substring(0, count);
            }
          }
          TextSegment segment = new TextSegment();
          segment.leadingSpace = leadingSpace;
          leadingSpace = false;
          segment.attributes = style;
          segment.text = piece;
          consumed += piece.length();
          row.addElement(segment);
          lineHeight = Math.max(0, font.getHeight());
          // Part of the chunk is left over, so the row is closed here and a new row begins with
          // the full width.
          if (count < chunk.length())
          {
            rows.addElement(row);
            offset += lineHeight + this.lineSpacing;
            offsets.addElement(new Integer(offset));
            row = new Vector();
            remaining = maxWidth;
            if ((offset > (this.multiline ? this.drawHeight : Widget.viewTop + Widget.viewHeight + Widget.viewPadY))
                && ((this.visibleLines < 0) || (this.visibleLines > 0) && (rows.size() >= this.firstLine + this.visibleLines - 1)) && (consumed >= this.caretPosition))
              stop = 1;
          }
          chunk = chunk.substring(count);
          if (trimSpaces)
          {
            int length;
            if ((length = chunk.length()) > 1)
            {
              if (chunk.charAt(0) == ' ')
              {
                chunk = chunk.substring(1);
                leadingSpace = true;
              }
              continue;
            }
            if ((length == 1) && (chunk.charAt(0) == ' '))
            {
              chunk = "";
              leadingSpace = true;
            }
          }
        }
        remaining -= chunkWidth;
        if ((lineBreak) && (stop == 0))
        {
          rows.addElement(row);
          ((TextSegment)row.elementAt(row.size() - 1)).lineBreak = true;
          offset += lineHeight + this.lineSpacing;
          offsets.addElement(new Integer(offset));
          if ((offset > (this.multiline ? this.drawHeight : Widget.viewTop + Widget.viewHeight + Widget.viewPadY))
              && ((this.visibleLines < 0) || (this.visibleLines > 0) && (rows.size() >= this.firstLine + this.visibleLines)) && (consumed >= this.caretPosition))
            stop = 2;
          row = new Vector();
          remaining = maxWidth;
          lineBreak = false;
        }
      }
      if (stop > 0)
      {
        // remember where wrapping has to resume
        position[0] = part;
        String whole = (String)texts.elementAt(part);
        // The resume offset is the part's length minus the text not yet taken, including the
        // pending break, minus one more when stopping at a break. It is bumped past an exhausted
        // chunk. An offset of 0 or the full length moves resumption to the next part.
        position[1] = whole.length() - rest.length() - (chunk.length() + (lineBreak ? 1 : 0)) - (stop == 1 ? 0 : 1);
        if ((chunk.length() == 0) && (position[1] != whole.length()))
          position[1]++;
        if ((position[1] == 0) || (position[1] == whole.length()))
          position[0] = part + 1;
      }
    }
    // A trailing partial row is kept, and its bottom offset is added as well.
    if (row.size() > 0)
    {
      int last = offset + (lineHeight + this.lineSpacing);
      offsets.addElement(new Integer(last));
      rows.addElement(row);
    }
    return rows.size();
  }

  /**
   * Counts only the first segment of the given row, adding one for a line break and one for a
   * stripped leading space; rows past the end count 0.
   */
  private int lineLength(int line)
  {
    if (line > this.lines.size() - 1)
      return 0;
    TextSegment segment = (TextSegment)((Vector)this.lines.elementAt(line)).elementAt(0);
    int length = segment.text.length();
    if (segment.lineBreak)
      length++;
    if (segment.leadingSpace)
      length++;
    return length;
  }

  private boolean lineHasBreak(int line)
  {
    if (line > this.lines.size())
      return false;
    return ((TextSegment)((Vector)this.lines.elementAt(line)).elementAt(0)).lineBreak;
  }

  /**
   * Cuts the new text to maxLength before storing it, and marks the field for a rewrap on the next
   * paint.
   */
  public final void setText(String text)
  {
    if ((text != null) && (text.length() > this.maxLength) && (this.maxLength != -1))
      text = text.substring(0, this.maxLength);
    super.setText(text);
    if (this.multiline)
      this.caretPosition = 0;
    this.needsRewrap = true;
  }

  /**
   * Existing text is not cut; the new limit applies to later inserts and setText calls.
   */
  public final void setMaxLength(int maxLength)
  {
    this.maxLength = maxLength;
  }

  /**
   * Total characters over all text parts, 0 when there are none; wrapText's end position is
   * compared with this.
   */
  private int textLength()
  {
    if (this.textParts == null)
      return 0;
    int length = 0;
    for (int n = 0; n < this.textParts.size(); n++)
      length += ((String)this.textParts.elementAt(n)).length();
    return length;
  }

  /**
   * Returns -1 for every direction.
   */
  public final int traverse(int direction)
  {
    return -1;
  }

  /**
   * Gaining focus from unfocused shows the input-mode icon on the next paint.
   */
  public final void setFocused(boolean gainFocus)
  {
    if ((gainFocus) && (!this.focused))
      this.showModeIcon = true;
    super.setFocused(gainFocus);
  }
}
