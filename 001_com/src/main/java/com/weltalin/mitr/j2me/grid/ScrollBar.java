/*
 * Draws a vertical scrollbar for an ItemGroup and turns pointer taps on it into scrolling. A
 * caller hands over the content with setModel, and may switch to item-count mode with setViewport.
 * layoutContent then works out the track and thumb lengths and the widget's extent, keeping the
 * width in x and the height in y. paintContent works out the thumb offset and draws either flat
 * rectangles with arrow images or, in simple mode, stacks of image widgets. The pointer handlers
 * hit-test against that extent and the thumb offset stored by the last paint; they set the pressed
 * flags that the next paint reads, or move the owner's scroll position.
 */
package com.weltalin.mitr.j2me.grid;

import com.weltalin.mitr.platform.graphics.Fonts;
import com.weltalin.mitr.display.GraphicsWrapper;
import com.weltalin.mitr.j2me.resource.serial.MapNode;
import com.weltalin.mitr.j2me.popup.PopupList;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;
import com.weltalin.mitr.j2me.ui.Attributes;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;

/**
 * helper class to provide a parent scrollbar to any scrollable control in mitr
 */
public final class ScrollBar extends Widget
{
    /**
     * Width of the bar; in non-simple mode layoutContent overwrites it, and in simple mode without
     * a skin the constructor takes it from the width of image "1".
     */
    public int                  buttonSize    = 13;
    /**
     * Arrow image width, used only to centre the arrows inside buttonSize.
     */
    private int                 symbolWidth   = 13;

    /**
     * Default until layoutContent runs; in non-simple mode it ends up excluding the two end
     * buttons.
     */
    private int                 trackLength   = 285;
    /**
     * Starts equal to the track, so the thumb fills the bar until a layout pass shrinks it.
     */
    private int                 thumbLength   = trackLength;
    /**
     * Distance of the thumb from the start of the track, recomputed on every paint; the hit tests
     * read whatever value the last paint left here.
     */
    private int                 thumbOffset   = 0;

    /**
     * Height of each end button in non-simple mode, taken from the arrow image; it stays 0 in
     * simple mode, so the hit tests measure the thumb from drawY alone.
     */
    private int                 padding2      = 0;

    /**
     * Must be set before layout, which returns early while this is null.
     */
    private ItemGroup         content       = null;
    /**
     * The value -1 marks these as unset; paintContent leaves position -1 out of its end-of-list
     * case.
     */
    private int                 contentHeight = -1;
    private int                 itemCount     = -1;
    private int                 position      = -1;
    private int                 touchStart    = 0;

    /**
     * False means content.y is the total height and Widget.viewHeight and Widget.viewTop give the
     * visible window; true means itemCount, contentHeight and position are used. Only setViewport
     * sets it, and nothing here clears it again.
     */
    private boolean             useItemCounts = false;

    /**
     * Backgrounds for the middle of the track: lineThree when idle, lineFour while either pressed
     * flag is set.
     */
    private Attributes              lineThree;
    private Attributes              lineFour;

    /**
     * Backgrounds for the middle of the thumb: lineOne when idle, lineTwo while pressedBottom is
     * set.
     */
    private Attributes              lineOne;
    private Attributes              lineTwo;

    /**
     * Set by pointerPressed and containsPoint, and both cleared by pointerReleased; paintContent
     * reads them to choose colours or image variants.
     */
    private boolean             pressedTop    = false;
    private boolean             pressedBottom = false;

    /**
     * Middle piece of the track column; bottomThumb is the middle piece of the thumb column.
     */
    private ItemGroup         topThumb;

    private ItemGroup         bottomThumb;
    /**
     * Containers for the track column and the thumb column. They are created only in simple mode,
     * where layoutContent and paintContent use them.
     */
    private ItemGroup         topBar;
    private ItemGroup         bottomBar;

    /**
     * True when the thumb fills the whole track; taps then scroll nothing and the non-simple paint
     * flattens the colours.
     */
    private boolean             fullyVisible    = false;

    /**
     * backgroundColor is used when idle and focusColor while pressed.
     */
    private Attributes              colorNormal;
    private Attributes              colorActive;

    /**
     * Image caps keyed "1" to "8": 1 and 5 are the idle thumb top and bottom, 2 and 6 the pressed
     * thumb, 3 and 7 the idle track ends, 4 and 8 the pressed track ends.
     */
    private MapNode          buttons         = new MapNode();

    /**
     * Smallest thumb allowed in simple mode, so that both end caps still fit.
     */
    private int                 minThumb        = PopupList.shortcutCode;

    // used for calculation

    private int                 buttonGap       = 5;
    /**
     * Height left for the thumb middle after its caps are subtracted.
     */
    private int                 bottomLength    = 0;
    /**
     * Height left for the track middle after its caps are subtracted.
     */
    private int                 remainingHeight = 0;

    /**
     * Picks the image-based drawing path instead of flat rectangles and arrows.
     */
    private boolean             simpleMode      = false;

    public boolean              locked          = false;

    /**
     * Builds the four thumb background tags and the two colour tags in every mode; the bar events
     * are created whenever simple mode is on, while the images and button widgets are only created
     * when no skin is set and simple mode is on.
     */
    public ScrollBar(boolean skinSet,boolean useSimpleMode)
    {
        // All four background tags exist in every mode, since the simple-mode paint applies them
        // with setStyle.
        lineOne = new Attributes();
        lineTwo = new Attributes();

        lineThree = new Attributes();
        lineFour = new Attributes();

        simpleMode = useSimpleMode;

        colorNormal = new Attributes();
        // The idle colour pair uses one value for both slots, so pressing changes nothing in the
        // fill.
        colorNormal.backgroundColor = 0xE3F7FF;
        colorNormal.focusColor = 0xE3F7FF;

        colorActive = new Attributes();
        colorActive.backgroundColor = 0xBED0FC;
        colorActive.focusColor = 0xBED0FC;

        // layoutContent and paintContent use these events in every simple mode scrollbar.
        if (simpleMode)
        {
            topThumb = new ItemGroup();
            bottomThumb = new ItemGroup();
            topBar = new ItemGroup();
            bottomBar = new ItemGroup();
        } // end if

        // When a skin is set, the tags keep their defaults and the buttons map stays empty, so the
        // paint lookups return null and their cap branches are skipped.
        if (!skinSet && simpleMode)
        {
            lineOne.backgroundTiling = 0x15;
            lineTwo.backgroundTiling = 0x15;
            lineThree.backgroundTiling = 0x15;
            lineFour.backgroundTiling = 0x15;
            
            lineOne.imageSource = "components";
            lineTwo.imageSource = "components";
            lineThree.imageSource = "components";
            lineFour.imageSource = "components";

            lineOne.backgroundImage = "/line-1.png";
            lineTwo.backgroundImage = "/line-2.png";
            lineThree.backgroundImage = "/line-3.png";
            lineFour.backgroundImage = "/line-4.png";

            // Passed to each ImageWidget below.
            boolean autoDelete = true;

            // Keys are the decimal strings "1" to "8" so that the loop below can build them from
            // the index plus one.
            buttons.put("1",new ImageWidget("components","top-1.png",autoDelete));
            buttons.put("2",new ImageWidget("components","top-2.png",autoDelete));
            buttons.put("3",new ImageWidget("components","top-3.png",autoDelete));
            buttons.put("4",new ImageWidget("components","top-4.png",autoDelete));

            buttons.put("5",new ImageWidget("components","bottom-1.png",autoDelete));
            buttons.put("6",new ImageWidget("components","bottom-2.png",autoDelete));
            buttons.put("7",new ImageWidget("components","bottom-3.png",autoDelete));
            buttons.put("8",new ImageWidget("components","bottom-4.png",autoDelete));

            // prepare the button images

            for (int widgetIndex = 0; widgetIndex < buttons.toStruct().size(); widgetIndex++)
            {
                // Builds the key from the zero-based loop index.
                ImageWidget theGraphic = (ImageWidget) buttons.get("" + (widgetIndex + 1));

                if (theGraphic != null)
                {
                    theGraphic.setAlignment(2);
                    theGraphic.setTransparent(true);
                    theGraphic.invalidate(true);
                    // Laying out each image here lets its width be read before the first paint.
                    theGraphic.layout();
                }
            }

            // calculate the width of the button

            for (int widgetIndex = 0; widgetIndex < buttons.toStruct().size(); widgetIndex++)
            {
                // Only image "1" sets the sizes; the loop ends after the first pass that finds it.
                if ((ImageWidget) buttons.get("1") != null)
                {
                    buttonSize = ((ImageWidget) buttons.get("1")).getWidth();
                    // The cap height at the bar's width becomes the amount subtracted per cap when
                    // painting.
                    buttonGap = ((ImageWidget) buttons.get("1")).measureHeight(buttonSize);

                    break;
                } // end if
            } // end for

            // the thumb must be able to hold both end caps

            if (buttonGap << 1 > PopupList.shortcutCode)
            {
                // With a cap height of 8, the thumb floor becomes 16, provided that exceeds
                // PopupList.shortcutCode.
                minThumb = buttonGap << 1;
            } // end if

        } // end if
    } // end Scrollbar

    // Methods
    // ..........................................................................

    public final void setModel(ItemGroup areaContent)
    {
        // Stored as given; layoutContent and paintContent read its y and call setCurrentIndex on
        // it.
        content = areaContent;
        return;
    }

    public final void setViewport(int itemCounts,int thisContentHeight,int itemPosition)
    {
        // Switches to item-count mode, in which position is compared with itemCount to place the
        // thumb.
        position = itemPosition;
        touchStart = 0;

        contentHeight = thisContentHeight;
        itemCount = itemCounts;

        // otherwise we expect view values within the content object

        useItemCounts = true;
        return;
    }

    protected final void layoutContent()
    {
        // With no content there is nothing to measure, so the previous sizes stay.
        if (content == null)
        {
            return;
        } // end if

        if (!simpleMode)
        {
            // A touch page with an owner gets a wider target.
            if (owner != null && Page.isTouch())
            {
                buttonSize = 30;
            }
            else
            {
                buttonSize = Fonts.arrowDown.getWidth();
            } // end if

            // the arrow images define the size of the end buttons

            symbolWidth = Fonts.arrowDown.getWidth();
            padding2 = Fonts.arrowDown.getHeight();

            // The track can be no longer than the visible view.
            if (useItemCounts)
            {
                trackLength = Math.min(contentHeight,Widget.viewHeight);
            }
            else
            {
                trackLength = Math.min(content.y,Widget.viewHeight);
            } // end if

            // x and y hold the bar's width and height; the pointer handlers test against posX + x
            // and posY + y.
            x = buttonSize;
            y = trackLength;
            // Removes both end buttons: a view of 300 with arrows 15 high leaves a track of 270.
            trackLength -= (padding2 << 1);

            if (useItemCounts)
            {
                // The thumb is the visible share of the track plus one, capped at the track; a
                // track of 270 with contentHeight 300 and 900 items gives 270*300/900+1 = 91.
                // A zero itemCount makes the thumb fill the track.
                thumbLength = (itemCount > 0) ? Math.min((trackLength * contentHeight / itemCount) + 1,trackLength) : trackLength;
            }
            else
            {
                // A track of 270 with viewHeight 300 and content height 600 gives 135+1 = 136;
                // a zero content height makes the thumb fill the track.
                thumbLength = (content.y > 0) ? Math.min((trackLength * Widget.viewHeight / content.y) + 1,
                                       trackLength) : trackLength;
            } // end if

            // A thumb as long as the track means all content is already visible.
            if (thumbLength >= trackLength)
            {
                fullyVisible = true;
            }
            else
            {
                fullyVisible = false;
            } // end if

            return;
        } // end if

        // image based scrollbars

        if (useItemCounts)
        {
            // The image path subtracts no end buttons, because padding2 stays 0 here.
            trackLength = Math.min(contentHeight,Widget.viewHeight);
        }
        else
        {
            trackLength = Math.min(content.y,Widget.viewHeight);
        } // end if

        x = buttonSize;
        y = trackLength;

        if (useItemCounts)
        {
            // Same proportional thumb as the non-simple path, without the end-button deduction.
            thumbLength = (itemCount > 0) ? Math.min((trackLength * contentHeight / itemCount) + 1,trackLength) : trackLength;
        }
        else
        {
            thumbLength = (content.y > 0) ? Math.min((trackLength * Widget.viewHeight / content.y) + 1,trackLength) : trackLength;
        } // end if

        if (thumbLength >= trackLength)
        {
            fullyVisible = true;
        }
        else
        {
            fullyVisible = false;
        } // end if

        // keep the thumb large enough for its end caps

        if (thumbLength <= minThumb)
        {
            // Applied after fullyVisible is decided, so raising a small thumb does not change that
            // flag.
            thumbLength = minThumb;
        } // end if

        // Cleared so that the children added by the last paint do not pile up.
        topBar.clearItems();
        bottomBar.clearItems();

        // The track column is sized from contentHeight and the thumb column from the thumb length.
        topBar.setMinSize(buttonSize,contentHeight);
        bottomBar.setMinSize(buttonSize,thumbLength);

        // Reset here and again in paintContent, which subtracts cap heights from both.
        bottomLength = thumbLength;
        remainingHeight = contentHeight;

        bottomThumb.setAlignment(2);
        topThumb.setAlignment(2);

        return;
    }

    protected final void paintContent(GraphicsWrapper g)
    {
        // Position 0 pins the thumb to the top and position equal to itemCount pins it to the end.
        // In item-count mode, position 50 of 100 with a track of 270 and a thumb of 91 gives
        // 50*179/100 = 89. Otherwise, viewTop 150 with a track of 270 and content 600 gives 67.
        if (position == 0)
        {
            thumbOffset = 0;
        }
        else if (position != -1 && position == itemCount)
        {
            thumbOffset = trackLength - thumbLength;
        }
        else
        {
            if (useItemCounts)
            {
                thumbOffset = (itemCount > 0) ? Math.max((position * (trackLength - thumbLength) / itemCount),0) : 0;
            }
            else
            {
                thumbOffset = (content.y > 0) ? Math.max((Widget.viewTop * trackLength / content.y),0) : 0;
            } // end if
        } // end if

        if (!simpleMode)
        {
            // The whole bar takes the focus colour while either flag is set, and the background
            // colour otherwise.
            int thisColor = 0xE3F7FF;

            if (pressedTop || pressedBottom)
            {
                thisColor = colorNormal.focusColor;
            }
            else
            {
                thisColor = colorNormal.backgroundColor;
            } // end if

            // fill the scrollbar

            g.setColor(thisColor);
            g.fillRect(drawX,drawY,drawWidth,drawHeight); // whole

            int touchUp = colorActive.backgroundColor;
            int line = 0xB4C8F6;

            if (pressedBottom)
            {
                touchUp = colorActive.focusColor;
            }
            else
            {
                touchUp = colorActive.backgroundColor;
            } // end if

            // With no scrolling possible, the buttons and thumb are drawn in the bar colour so
            // they do not stand out.
            if (fullyVisible)
            {
                touchUp = thisColor;
                line = thisColor;
            }

            // Top

            g.setColor(touchUp);
            // Top button, drawn 1 pixel inside the outer border and padding2 high.
            g.fillRect(drawX + 1,drawY + 1,drawWidth - 2,padding2 - 1);
            g.setColor(line);
            g.drawRect(drawX + 1,drawY + 1,drawWidth - 2,padding2 - 1);

            // Thumb

            g.setColor(touchUp);
            // The thumb starts below the top button; the outline height is kept at 0 or more even
            // when the thumb length is 0.
            g.fillRect(drawX + 1,drawY + 1 + thumbOffset + padding2,drawWidth - 2,thumbLength);
            g.setColor(line);
            g.drawRect(drawX + 1,drawY + 1 + thumbOffset + padding2,drawWidth - 2,
                       ((thumbLength > 0) ? thumbLength : 1) - 1);

            // Bottom

            g.setColor(touchUp);
            // Bottom button, placed just after the end of the track.
            g.fillRect(drawX + 1,drawY + padding2 + trackLength,drawWidth - 2,padding2 - 1);
            g.setColor(line);
            g.drawRect(drawX + 1,drawY + padding2 + trackLength,drawWidth - 2,padding2 - 2);

            // insert the appropriate icons

            try
            {
                // An exception while drawing the arrows is printed, and the border is still drawn
                // afterwards.
                g.drawImage(Fonts.arrowDown,drawX + ((buttonSize - symbolWidth) / 2),
                            drawY + padding2 + trackLength);
                g.drawImage(Fonts.arrowUp,drawX + ((buttonSize - symbolWidth) / 2),drawY);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            } // end if

            g.setColor(0xB4C8F6);

            g.drawRect(drawX,drawY,drawWidth,drawHeight - 1); // border
            return;
        } // end if

        // Both lengths start from their full values on each paint because the steps below subtract
        // cap heights from them.
        remainingHeight = contentHeight;
        bottomLength = thumbLength;

        // fill the scrollbar

        topBar.clearItems();
        bottomBar.clearItems();

        // The track column sits at the bar origin, and the thumb column 1 pixel in and thumbOffset
        // down.
        topBar.setPosition(drawX,drawY);
        bottomBar.setPosition(drawX + 1,drawY + thumbOffset + 1);

        // The idle track takes caps 3 and 7 and the plain middle; a pressed bar takes caps 4 and
        // 8.
        if (!pressedTop && !pressedBottom)
        {
            ImageWidget theGraphic = (ImageWidget) buttons.get("3");

            if (theGraphic != null)
            {
                topBar.addChild(theGraphic);
                // Each cap found takes buttonGap off the middle: contentHeight 300 with a gap of 5
                // leaves 290 and then 285.
                remainingHeight -= buttonGap;
            } // end if

            // top

            topThumb.setStyle(lineThree);

            theGraphic = (ImageWidget) buttons.get("7"); // bottom part

            if (theGraphic != null)
            {
                remainingHeight -= buttonGap;

                topThumb.setSize(buttonSize,remainingHeight);
                topBar.addChild(topThumb);

                topBar.addChild(theGraphic);
            }
            else
            {
                topThumb.setSize(buttonSize,remainingHeight);
                topBar.addChild(topThumb);
            } // end if
        }
        else
        {
            ImageWidget theGraphic = (ImageWidget) buttons.get("4");

            if (theGraphic != null)
            {
                topBar.addChild(theGraphic);
                remainingHeight -= buttonGap;
            } // end if

            // top

            topThumb.setStyle(lineFour);

            theGraphic = (ImageWidget) buttons.get("8"); // bottom

            if (theGraphic != null)
            {
                remainingHeight -= buttonGap;

                topThumb.setSize(buttonSize,remainingHeight);
                topBar.addChild(topThumb);

                topBar.addChild(theGraphic);
            }
            else
            {
                topThumb.setSize(buttonSize,remainingHeight);
                topBar.addChild(topThumb);
            } // end if
        } // end if

        // ----------

        if (pressedBottom)
        {
            ImageWidget theGraphic = (ImageWidget) buttons.get("2");

            if (theGraphic != null)
            {
                bottomBar.addChild(theGraphic);
                bottomLength -= buttonGap;
            } // end if

            // top

            bottomThumb.setStyle(lineTwo);

            theGraphic = (ImageWidget) buttons.get("6"); // bottom part

            if (theGraphic != null)
            {
                bottomLength -= buttonGap;

                bottomThumb.setSize(buttonSize,bottomLength);
                bottomBar.addChild(bottomThumb);

                bottomBar.addChild(theGraphic);
            }
            else
            {
                bottomThumb.setSize(buttonSize,bottomLength);
                bottomBar.addChild(bottomThumb);
            } // end if
        }
        else
        {
            ImageWidget theGraphic = (ImageWidget) buttons.get("1");

            if (theGraphic != null)
            {
                bottomBar.addChild(theGraphic);
                bottomLength -= buttonGap;
            } // end if

            // top

            bottomThumb.setStyle(lineOne);

            theGraphic = (ImageWidget) buttons.get("5"); // bottom

            if (theGraphic != null)
            {
                // A thumb of 40 with a gap of 5 leaves a middle of 30 once both caps are counted.
                bottomLength -= buttonGap;

                bottomThumb.setSize(buttonSize,bottomLength);
                bottomBar.addChild(bottomThumb);

                bottomBar.addChild(theGraphic);
            }
            else
            {
                bottomThumb.setSize(buttonSize,bottomLength);
                bottomBar.addChild(bottomThumb);
            } // end if
        } // end if

        // The children are laid out and the columns made transparent before rendering, so the caps
        // and middles stack over the bar's background.
        topBar.layout();
        bottomBar.layout();

        topBar.setTransparent(true);
        bottomBar.setTransparent(true);

        topBar.render(g);
        bottomBar.render(g);

        return;
    }

    public final int pointerPressed(int x1,int y1)
    {
        // Tests the point against the extent set in layoutContent, edges included.
        if (posX <= x1 && posX + x >= x1)
        {
            if (posY <= y1 && posY + y >= y1)
            {
                // The thumb span excludes both of its edge rows.
                if (y1 < thumbOffset + thumbLength + padding2 + drawY &&
                    y1 > thumbOffset + padding2 + drawY)
                {
                    pressedBottom = true;
                } // end if

                // Any hit on the bar marks it pressed, so the track shows pressed images; only a
                // hit on the thumb also marks the thumb. 1 means the event was consumed, 0 that it
                // was outside.
                pressedTop = true;

                return 1;
            } // end if
        } // end if

        return 0;
    }

    public final int containsPoint(int x1,int y1)
    {
        if (posX <= x1 && posX + x >= x1)
        {
            if (posY <= y1 && posY + y >= y1)
            {
                // A tap on the thumb marks both parts pressed and scrolls nothing.
                if (y1 < thumbOffset + thumbLength + padding2 + drawY &&
                    y1 > thumbOffset + padding2 + drawY)
                {
                    pressedTop = true;
                    pressedBottom = true;

                    return 1;
                } // end if

                if (fullyVisible)
                {
                    // nothing for this control to do
                    return 1;
                } // end if

                // A point past the track or above it sends a key code to the owner instead of
                // jumping.
                if (y1 > drawY + padding2 + trackLength)
                {
                    owner.keyPressed(204,false); // below the track: scroll down
                    position = position;
                }
                else if (y1 < drawY + padding2)
                {
                    owner.keyPressed(203,false); // above the track: scroll up
                    position = position;
                }
                else
                {
                    // A tap inside the track jumps in proportion: 135 into a track of 270 gives
                    // index 450 of 900 items, or scrollY 300 of content 600.
                    if (useItemCounts)
                    {
                        content.setCurrentIndex((y1 - drawY - padding2) * itemCount / trackLength);
                    }
                    else
                    {
                        owner.scrollY = (y1 - drawY - padding2) * content.y / trackLength;
                    } // end if
                }

                // keep the scroll offset within the content

                if (!useItemCounts)
                {
                    // Bounds scrollY below by 0 and above by content height minus view height; the
                    // upper bound is applied last.
                    if (owner.scrollY < 0)
                    {
                        owner.scrollY = 0;
                    } // end if

                    if (owner.scrollY > content.y - Widget.viewHeight)
                    {
                        owner.scrollY = content.y - Widget.viewHeight;
                    } // end if
                } // end if

                return 1;
            } // end if
        } // end if

        return 0;
    }

    public final int pointerReleased(int x1,int y1)
    {
        if (posX <= x1 && posX + x >= x1)
        {
            if (posY <= y1 && posY + y >= y1)
            {
                // Both flags are cleared before any other test, so any release inside the bar ends
                // the pressed look.
                pressedTop = false;
                pressedBottom = false;

                // A release on the thumb only ends the press; elsewhere it repeats the
                // containsPoint scrolling.
                if (y1 < thumbOffset + thumbLength + padding2 + drawY &&
                    y1 > thumbOffset + padding2 + drawY)
                {
                    return 1;
                } // end if

                if (fullyVisible)
                {
                    // nothing for this control to do
                    return 1;
                } // end if

                if (y1 > drawY + padding2 + trackLength)
                {
                    owner.keyPressed(204,false); // below the track: scroll down
                    position = position;
                }
                else if (y1 < drawY + padding2)
                {
                    owner.keyPressed(203,false); // above the track: scroll up
                    position = position;
                }
                else
                {
                    if (useItemCounts)
                    {
                        // Jumps by the same proportion as containsPoint.
                        content.setCurrentIndex((y1 - drawY - padding2) * itemCount / trackLength);
                    }
                    else
                    {
                        owner.scrollY = (y1 - drawY - padding2) * content.y / trackLength;
                    } // end if
                }

                // keep the scroll offset within the content

                if (!useItemCounts)
                {
                    // Bounds the jump to the content in the same way as containsPoint.
                    if (owner.scrollY < 0)
                    {
                        owner.scrollY = 0;
                    } // end if

                    if (owner.scrollY > content.y - Widget.viewHeight)
                    {
                        owner.scrollY = content.y - Widget.viewHeight;
                    } // end if
                } // end if

                return 1;
            } // end if
        } // end if

        return 0;
    }

}
