package eldenex;

import com.weltalin.mitr.j2me.app.ui.Screen;
import com.weltalin.mitr.j2me.app.ui.StyleBuilder;
import com.weltalin.mitr.j2me.app.ui.TextUtil;
import com.weltalin.mitr.j2me.app.ui.container.Container;
import com.weltalin.mitr.j2me.app.ui.widget.Label;
import com.weltalin.mitr.res.font.Fonts;

/**
 * Notice shown by AboutScreen.show() when the screen height differs from the "ch" property. It
 * uses the same three-part panel as ExitDialog.
 */
public final class FlipNotSupportedScreen {
    public Screen screen = new Screen();

    public FlipNotSupportedScreen() {
        StyleBuilder overlayStyle = new StyleBuilder();
        overlayStyle.set(15, 1);
        overlayStyle.set(6, (Screen.getWidth() - LayoutMetrics.dialogWidth) / 2);
        overlayStyle.set(8, Screen.getHeight() / 3);
        overlayStyle.set(2, 0);
        this.screen.setStyle(overlayStyle.build());
        StyleBuilder textStyle = new StyleBuilder();
        textStyle.set(12, Fonts.BODY);
        textStyle.set(1, 0);
        textStyle.set(4, 267386880);
        textStyle.set(15, 1);
        // The frame height is two text lines plus one and a half tiles. Because 3 * tileHeight is
        // computed before halving, a tile of 15 gives 45 / 2 = 22. With a line height of 12 and a
        // tile of 16 the total is 24 + 24 = 48.
        int frameHeight = 2 * Label.lineHeight(textStyle.build()) + 3 * LayoutMetrics.tileHeight / 2;
        String firstLine = "Flip ";
        // The width leaves one tile height free on each side of the dialog. The newline splits the
        // message over two lines.
        Label message = new Label(new StringBuffer().append(firstLine).append(TextUtil.newline()).append("not supported").toString(), LayoutMetrics.dialogWidth - (LayoutMetrics.tileHeight * 2), 1, 2, textStyle.build(), null, "pushes", true);
        message.setVisible(true);
        Container dialog = new Container(LayoutMetrics.dialogWidth, -1, 0, null, null, "container");
        dialog.setVisible(true);
        StyleBuilder topStyle = new StyleBuilder();
        topStyle.set(19, "level-top.png");
        Container top = new Container(LayoutMetrics.dialogWidth, LayoutMetrics.tileHeight, 2, topStyle.build(), null, null);
        top.setVisible(true);
        StyleBuilder middleStyle = new StyleBuilder();
        middleStyle.set(19, "level-bg.png");
        middleStyle.set(6, LayoutMetrics.tileHeight / 2);
        middleStyle.set(2, 14947841);
        middleStyle.set(21, 1);
        Container middle = new Container(LayoutMetrics.dialogWidth, -100, 2, middleStyle.build(), null, null);
        middle.setVisible(true);
        StyleBuilder headingStyle = new StyleBuilder();
        headingStyle.set(13, 1);
        headingStyle.set(12, Fonts.HEADING);
        headingStyle.set(15, 1);
        Container textBox = new Container();
        StyleBuilder textBoxStyle = new StyleBuilder();
        textBoxStyle.set(6, LayoutMetrics.tileHeight / 2);
        textBox.setStyle(textBoxStyle.build());
        textBox.add(message);
        middle.add(textBox);
        dialog.add(top);
        dialog.add(middle);
        StyleBuilder bottomStyle = new StyleBuilder();
        bottomStyle.set(19, "level-bottom.png");
        Container bottom = new Container(LayoutMetrics.dialogWidth, LayoutMetrics.tileHeight, 2, bottomStyle.build(), null, null);
        bottom.setVisible(true);
        dialog.add(bottom);
        Container frame = new Container();
        // The frame is 4 px narrower than the dialog and uses the height computed above.
        frame.setSize(LayoutMetrics.dialogWidth - 4, frameHeight);
        Container firstMarker = new Container();
        firstMarker.setSize(3, 7);
        firstMarker.setVisible(true);
        firstMarker.setAnchor(2);
        this.screen.add(firstMarker);
        Container secondMarker = new Container();
        secondMarker.setSize(2, 1);
        secondMarker.setVisible(true);
        this.screen.add(secondMarker);
        this.screen.add(frame);
        StyleBuilder frameStyle = new StyleBuilder();
        frameStyle.set(2, 14984705);
        frame.setStyle(frameStyle.build());
        // This matches the overlay offsets: centred horizontally and a third of the way down the
        // screen.
        dialog.setPosition((Screen.getWidth() - LayoutMetrics.dialogWidth) / 2, Screen.getHeight() / 3);
        this.screen.add(dialog);
    }
}
