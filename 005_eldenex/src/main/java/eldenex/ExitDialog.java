package eldenex;

import com.weltalin.mitr.j2me.app.ui.Screen;
import com.weltalin.mitr.j2me.app.ui.StyleBuilder;
import com.weltalin.mitr.j2me.app.ui.TextUtil;
import com.weltalin.mitr.j2me.app.ui.container.ButtonBar;
import com.weltalin.mitr.j2me.app.ui.container.Container;
import com.weltalin.mitr.j2me.app.ui.widget.Label;
import com.weltalin.mitr.j2me.app.util.TextItem;

/**
 * Overlay dialog asking whether to exit, with Yes and No buttons along the bottom.
 */
public final class ExitDialog {
    public Screen screen = new Screen();

    public ExitDialog() {
        this.screen.setOverlay(true);
        StyleBuilder overlayStyle = new StyleBuilder();
        overlayStyle.set(15, 1);
        // The overlay offsets match the dialog position set at the end: horizontally centred and a
        // third of the way down.
        overlayStyle.set(6, (Screen.getWidth() - LayoutMetrics.dialogWidth) / 2);
        overlayStyle.set(8, Screen.getHeight() / 3);
        overlayStyle.set(19, "black-tile.png");
        overlayStyle.set(21, 1);
        this.screen.setStyle(overlayStyle.build());
        this.screen.setOverlay(true);
        StyleBuilder textStyle = new StyleBuilder();
        textStyle.set(15, 1);
        textStyle.set(1, 0);
        // Two lines are reserved because the question is split by a newline into two lines.
        int textHeight = Label.lineHeight(textStyle.build()) * 2;
        int tileHeight = LayoutMetrics.tileHeight;
        String firstLine = "Do you really";
        // The label width leaves one tile height free on each side. For example, a dialogWidth of
        // 200 and a tileHeight of 16 give 168.
        Label question = new Label(new StringBuffer().append(firstLine).append(TextUtil.newline()).append("want to exit?").toString(), LayoutMetrics.dialogWidth - (LayoutMetrics.tileHeight * 2), Label.lineHeight(textStyle.build()), 2, textStyle.build(), null, "", true);
        question.setVisible(true);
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
        // The panel is assembled top tile, then middle with the text, then bottom tile.
        dialog.add(top);
        Container textBox = new Container();
        StyleBuilder textBoxStyle = new StyleBuilder();
        textBoxStyle.set(6, LayoutMetrics.tileHeight / 2);
        textBox.setStyle(textBoxStyle.build());
        textBox.add(question);
        middle.add(textBox);
        dialog.add(middle);
        StyleBuilder bottomStyle = new StyleBuilder();
        bottomStyle.set(19, "level-bottom.png");
        Container bottom = new Container(LayoutMetrics.dialogWidth, LayoutMetrics.tileHeight, 2, bottomStyle.build(), null, null);
        bottom.setVisible(true);
        dialog.add(bottom);
        Container frame = new Container();
        // The frame spans one tile plus the two text lines, and is 4 px narrower than the dialog.
        frame.setSize(LayoutMetrics.dialogWidth - 4, tileHeight + textHeight);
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
        StyleBuilder buttonStyle = new StyleBuilder();
        buttonStyle.set(1, 16777215);
        buttonStyle.set(4, 16777215);
        buttonStyle.set(19, "black-tile.png");
        buttonStyle.set(21, 1);
        int buttonInset = LayoutMetrics.buttonInset;
        // On screens 128 px wide or less the buttons get no inset.
        if (Screen.getWidth() <= 128) {
            buttonInset = 0;
        }
        ButtonBar buttons = new ButtonBar(new TextItem("Yes"), "No", buttonStyle.build(), buttonInset);
        buttons.setVisible(true);
        this.screen.add(buttons);
        // For example, on a 240x320 screen with a dialogWidth of 200 the dialog lands at (20,
        // 106).
        dialog.setPosition((Screen.getWidth() - LayoutMetrics.dialogWidth) / 2, Screen.getHeight() / 3);
        // The dialog is added after the markers, frame and buttons.
        this.screen.add(dialog);
    }
}
