/*
 * Builds a modal page that asks whether to exit. The page holds a three-part panel (top tile, a
 * middle holding two lines of text, bottom tile), centred horizontally a third of the way down,
 * plus a Yes/No ContextMenu set as the page menu. All work happens in the constructor, and the
 * caller installs the public screen field.
 */
package eldenex;

import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.SoftKeyLabels;
import com.weltalin.mitr.j2me.ui.menu.ContextMenu;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;

public final class ExitDialog {
    /**
     * Created at field initialisation so the constructor can style it and fill it; the caller
     * installs it.
     */
    public Page screen = new Page();

    public ExitDialog() {
        this.screen.setModal(true);
        AttributeSet overlayStyle = new AttributeSet();
        overlayStyle.set(15, 1);
        // Same horizontal centring offset and one-third height as the anchor given to the panel at
        // the end of the constructor.
        overlayStyle.set(6, (Page.getWidth() - LayoutMetrics.dialogWidth) / 2);
        overlayStyle.set(8, Page.getHeight() / 3);
        overlayStyle.set(19, "black-tile.png");
        overlayStyle.set(21, 1);
        this.screen.setStyle(overlayStyle.build());
        this.screen.setModal(true);
        AttributeSet textStyle = new AttributeSet();
        textStyle.set(15, 1);
        textStyle.set(1, 0);
        // Two line heights, because the question text is two lines joined by a newline; this value
        // only sizes the frame.
        int textHeight = TextComponent.lineHeight(textStyle.build()) * 2;
        int tileHeight = LayoutMetrics.tileHeight;
        String firstLine = "Do you really";
        // The text width leaves one tile height on each side: a dialog 200 wide with tiles 20 high
        // gives 160.
        TextComponent question = new TextComponent(new StringBuffer().append(firstLine).append(SoftKeyLabels.newline).append("want to exit?").toString(), LayoutMetrics.dialogWidth - (LayoutMetrics.tileHeight * 2), TextComponent.lineHeight(textStyle.build()), 2, textStyle.build(), null, "", true);
        question.setTransparent(true);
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
        // The panel parts are added in top, middle, bottom order.
        dialog.addChild(top);
        ItemGroup textBox = new ItemGroup();
        AttributeSet textBoxStyle = new AttributeSet();
        textBoxStyle.set(6, LayoutMetrics.tileHeight / 2);
        textBox.setStyle(textBoxStyle.build());
        textBox.addChild(question);
        middle.addChild(textBox);
        dialog.addChild(middle);
        AttributeSet bottomStyle = new AttributeSet();
        bottomStyle.set(19, "level-bottom.png");
        ItemGroup bottom = new ItemGroup(LayoutMetrics.dialogWidth, LayoutMetrics.tileHeight, 2, bottomStyle.build(), null, null);
        bottom.setTransparent(true);
        dialog.addChild(bottom);
        ItemGroup frame = new ItemGroup();
        frame.setMinSize(LayoutMetrics.dialogWidth - 4, tileHeight + textHeight);
        ItemGroup firstMarker = new ItemGroup();
        firstMarker.setMinSize(3, 7);
        firstMarker.setTransparent(true);
        firstMarker.setAlignment(2);
        // Both markers and the frame go onto the page before the panel, which is added last.
        this.screen.add(firstMarker);
        ItemGroup secondMarker = new ItemGroup();
        secondMarker.setMinSize(2, 1);
        secondMarker.setTransparent(true);
        this.screen.add(secondMarker);
        this.screen.add(frame);
        AttributeSet frameStyle = new AttributeSet();
        frameStyle.set(2, 14984705);
        frame.setStyle(frameStyle.build());
        AttributeSet buttonStyle = new AttributeSet();
        buttonStyle.set(1, 16777215);
        buttonStyle.set(4, 16777215);
        buttonStyle.set(19, "black-tile.png");
        buttonStyle.set(21, 1);
        int buttonInset = LayoutMetrics.buttonInset;
        // Pages 128 pixels wide or narrower get no button inset; a page 176 wide keeps
        // LayoutMetrics.buttonInset.
        if (Page.getWidth() <= 128) {
            buttonInset = 0;
        }
        // "Yes" is passed wrapped in a StringValue and "No" as a plain string; the menu becomes
        // the page's soft-key menu.
        ContextMenu buttons = new ContextMenu(new StringValue("Yes"), "No", buttonStyle.build(), buttonInset);
        buttons.setTransparent(true);
        this.screen.setMenu(buttons);
        // Horizontal centre, a third down: width 240 and dialog 200 give x 20; height 320 gives y
        // 106 by integer division.
        dialog.setAnchor((Page.getWidth() - LayoutMetrics.dialogWidth) / 2, Page.getHeight() / 3);
        this.screen.add(dialog);
    }
}
