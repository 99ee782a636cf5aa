package torrelor;

import com.weltalin.mitr.j2me.core.Display;
import com.weltalin.mitr.j2me.core.Screen;
import com.weltalin.mitr.j2me.core.ui.Form;
import com.weltalin.mitr.j2me.core.ui.layout.Container;
import com.weltalin.mitr.j2me.core.ui.layout.SoftButton;
import com.weltalin.mitr.j2me.core.ui.widget.ImageItem;
import com.weltalin.mitr.j2me.core.ui.widget.Label;

/**
 * About screen. The form is cleared and rebuilt on each buildMenu call; show only redisplays what
 * was last built.
 */
public final class SimpleMenuScreen extends Screen {
    private Display display;
    private Form root;
    private PuzzleGame owner;
    private Container menuLayer;
    private Container titleLayer;
    private int sideX = -100;

    public SimpleMenuScreen(Display display, PuzzleGame owner) {
        this.display = display;
        this.owner = owner;
        root = new Form();
        menuLayer = new Container();
        // Both sizes start at -100; buildMenu resets the width to sideX before the layer is added.
        menuLayer.setSize(-100, -100);
        menuLayer.setStyle(ScreenTheme.boardStyle);
    }

    public final void buildMenu() {
        // Clearing first keeps repeated builds from stacking duplicate children on the reused form
        // and menu layer.
        root.clear();
        display.showForm(root);
        root.setStyle(ScreenTheme.backgroundStyle);
        // A positive theme margin selects a title header; otherwise a side image column narrows
        // the menu layer.
        boolean hasTitle = ScreenTheme.margin > 0;
        Form form;
        Container layer;
        if(hasTitle) {
            form = root;
            // The title layer is created once and reused on every rebuild
            if(titleLayer == null) {
                titleLayer = new Container();
                titleLayer.setSize(-100, ScreenTheme.itemHeight);
                titleLayer.setStyle(ScreenTheme.backgroundStyle);
                ImageItem titleImage = new ImageItem("15puzzle-title.png");
                titleImage.setSize(-100, -100);
                titleImage.setStyle(ScreenTheme.markerStyle);
                titleImage.setCentered(true);
                titleLayer.add(titleImage);
            }

            form.setHeader(titleLayer);
        } else {
            form = root;
            layer = new Container();
            layer.setSize(ScreenTheme.offsetY, -100);
            layer.setCentered(true);
            ImageItem sideImage = new ImageItem("sidepuzzle.png");
            sideImage.setSize(-100, -100);
            sideImage.setCentered(true);
            sideImage.setStyle(ScreenTheme.emptyStyle);
            sideImage.setBackgroundColor(-1);
            layer.add(sideImage);
            form.add(layer);
            // The menu width is -100 less the side column width plus one, so with offsetY 30 sideX
            // becomes -131. It stays at that value on later builds even if the header branch runs.
            sideX = -100 - (ScreenTheme.offsetY + 1);
        }

        menuLayer.setSize(sideX, -100);
        root.add(menuLayer);
        // Tall screens of at least 400 pixels get a 20-high spacer above the content.
        if(Form.getScreenHeight() >= 400) {
            layer = new Container();
            layer.setSize(-100, 20);
            layer.setPadding(2);
            layer.setCentered(true);
            menuLayer.add(layer);
        }

        // The about header is shown only when the screen is at least 176 by 208.
        if(Form.getScreenWidth() >= 176 && Form.getScreenHeight() >= 208) {
            layer = new Container();
            layer.setSize(-100, ScreenTheme.lineHeight);
            layer.setPadding(2);
            layer.setCentered(true);
            Label headerLabel = new Label(UiStrings.aboutLabel, ScreenTheme.thumbSize, -100, 0, ScreenTheme.settingsHeaderStyle, null, null, false);
            headerLabel.setCentered(true);
            layer.add(headerLabel);
            menuLayer.add(layer);
        }

        Container textLayer = new Container();
        textLayer.setSize(-100, 2);
        textLayer.setStyle(ScreenTheme.tickStyle);
        menuLayer.add(textLayer);
        String text = UiStrings.aboutText;
        String version;
        // Without a MIDlet-Version property the plain about text is shown with no version line.
        if((version = display.getProperty("MIDlet-Version")) != null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(UiStrings.aboutText);
            buffer.append("\n");
            buffer.append("15Puzzle v");
            buffer.append(version);
            text = buffer.toString();
        }

        // The text label height is half the screen height, so a 320-high screen gives 160.
        Label textLabel = new Label(text, -100, Form.getScreenHeight() / 2, 2, ScreenTheme.menuFocusStyle, null, null, true);
        textLayer.add(textLabel);
        SoftButton backButton = new SoftButton(null, UiStrings.backLabel);
        backButton.setStyle(ScreenTheme.bottomStyle);
        backButton.setFocusStyle(ScreenTheme.whiteStyle);
        root.add(backButton);
        // The form is shown both before and after it is filled.
        display.showForm(root);
    }

    public final void show() {
        display.showForm(root);
    }

    public final void handleCommand(String command) {
        // Back returns to the game screen and restarts its timer; any other command is ignored.
        if(command.equals(UiStrings.backLabel)) {
            display.showScreen(owner);
            owner.startTimer();
        }

    }
}
