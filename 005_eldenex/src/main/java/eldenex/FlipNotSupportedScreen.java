/*
 * Builds a page that shows a two-line message inside the same three-part tiled panel that the exit
 * dialog uses, with a frame sized from the text and tile heights. Unlike the exit dialog, this
 * page sets no menu and is not marked modal. All work happens in the constructor, and the screen
 * field is read directly by the code that installs it.
 */
package eldenex;

import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.SoftKeyLabels;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;
import com.weltalin.mitr.platform.graphics.Fonts2;

/**
 * Notice shown by AboutScreen.onResume() when the screen height differs from the "ch" property. It
 * uses the same three-part panel as ExitDialog.
 */
public final class FlipNotSupportedScreen {
    /**
     * Read directly by AboutScreen.onResume(), which passes it to setPage().
     */
    public Page screen = new Page();

    public FlipNotSupportedScreen() {
        AttributeSet overlayStyle = new AttributeSet();
        overlayStyle.set(15, 1);
        // The offset and one-third height match the anchor given to the panel at the end of the
        // constructor.
        overlayStyle.set(6, (Page.getWidth() - LayoutMetrics.dialogWidth) / 2);
        overlayStyle.set(8, Page.getHeight() / 3);
        overlayStyle.set(2, 0);
        this.screen.setStyle(overlayStyle.build());
        AttributeSet textStyle = new AttributeSet();
        textStyle.set(12, Fonts2.mediumSize);
        textStyle.set(1, 0);
        textStyle.set(4, 267386880);
        textStyle.set(15, 1);
        int frameHeight = 2 * TextComponent.lineHeight(textStyle.build()) + 3 * LayoutMetrics.tileHeight / 2;
        String firstLine = "Flip ";
        // The message width leaves one tile height on each side, as in the exit dialog.
        TextComponent message = new TextComponent(new StringBuffer().append(firstLine).append(SoftKeyLabels.newline).append("not supported").toString(), LayoutMetrics.dialogWidth - (LayoutMetrics.tileHeight * 2), 1, 2, textStyle.build(), null, "pushes", true);
        message.setTransparent(true);
        ItemGroup dialog = new ItemGroup(LayoutMetrics.dialogWidth, -1, 0, null, null, "container");
        dialog.setTransparent(true);
        AttributeSet topStyle = new AttributeSet();
        topStyle.set(19, "level-top.png");
        ItemGroup top = new ItemGroup(LayoutMetrics.dialogWidth, LayoutMetrics.tileHeight, 2, topStyle.build(), null, null);
        top.setTransparent(true);
        AttributeSet middleStyle = new AttributeSet();
        middleStyle.set(19, "level-bg.png");
        middleStyle.set(6, LayoutMetrics.tileHeight / 2);
        middleStyle.set(2, 14947841);
        middleStyle.set(21, 1);
        ItemGroup middle = new ItemGroup(LayoutMetrics.dialogWidth, -100, 2, middleStyle.build(), null, null);
        middle.setTransparent(true);
        AttributeSet headingStyle = new AttributeSet();
        headingStyle.set(13, 1);
        headingStyle.set(12, Fonts2.largeSize);
        headingStyle.set(15, 1);
        ItemGroup textBox = new ItemGroup();
        AttributeSet textBoxStyle = new AttributeSet();
        textBoxStyle.set(6, LayoutMetrics.tileHeight / 2);
        textBox.setStyle(textBoxStyle.build());
        textBox.addChild(message);
        middle.addChild(textBox);
        // Top is added after the middle has been filled, but before it, so the parts are still
        // listed top, middle, bottom.
        dialog.addChild(top);
        dialog.addChild(middle);
        AttributeSet bottomStyle = new AttributeSet();
        bottomStyle.set(19, "level-bottom.png");
        ItemGroup bottom = new ItemGroup(LayoutMetrics.dialogWidth, LayoutMetrics.tileHeight, 2, bottomStyle.build(), null, null);
        bottom.setTransparent(true);
        dialog.addChild(bottom);
        ItemGroup frame = new ItemGroup();
        // Frame width is 4 less than the dialog's, and its height is the value derived from the
        // text and tile heights.
        frame.setMinSize(LayoutMetrics.dialogWidth - 4, frameHeight);
        ItemGroup firstMarker = new ItemGroup();
        firstMarker.setMinSize(3, 7);
        firstMarker.setTransparent(true);
        firstMarker.setAlignment(2);
        this.screen.add(firstMarker);
        ItemGroup secondMarker = new ItemGroup();
        secondMarker.setMinSize(2, 1);
        secondMarker.setTransparent(true);
        this.screen.add(secondMarker);
        this.screen.add(frame);
        AttributeSet frameStyle = new AttributeSet();
        frameStyle.set(2, 14984705);
        frame.setStyle(frameStyle.build());
        // Centred horizontally and a third of the way down: width 240 with dialog 200 gives x 20,
        // and height 320 gives y 106.
        dialog.setAnchor((Page.getWidth() - LayoutMetrics.dialogWidth) / 2, Page.getHeight() / 3);
        this.screen.add(dialog);
    }
}
