package torrelor;

import com.weltalin.mitr.j2me.core.Display;
import com.weltalin.mitr.j2me.core.Screen;
import com.weltalin.mitr.j2me.core.ui.Form;
import com.weltalin.mitr.j2me.core.ui.layout.Container;
import com.weltalin.mitr.j2me.core.ui.layout.SoftButton;
import com.weltalin.mitr.j2me.core.ui.widget.ImageItem;
import com.weltalin.mitr.j2me.core.ui.widget.Label;
import com.weltalin.mitr.j2me.core.util.TextUtils;

/**
 * Help screen, built like the about screen but with a fixed header, rules text and a back button
 * of configurable height.
 */
public final class MainMenuScreen extends Screen {
    private Display display;
    private Form root;
    private PuzzleGame owner;
    private Container menuLayer;
    private Container titleLayer;
    private int sideX = -100;

    public MainMenuScreen(Display display, PuzzleGame owner) {
        this.display = display;
        this.owner = owner;
        root = new Form();
        menuLayer = new Container();
        menuLayer.setSize(-100, -100);
        menuLayer.setStyle(ScreenTheme.boardStyle);
    }

    public final void buildMenu() {
        root.clear();
        // Scrolling and auto-scroll are turned off for this form before it is filled.
        root.setScrollable(false);
        root.setAutoScroll(false);
        display.showForm(root);
        root.setStyle(ScreenTheme.backgroundStyle);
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
            // With offsetY 30, sideX becomes -131 and keeps that value on later builds.
            sideX = -100 - (ScreenTheme.offsetY + 1);
        }

        menuLayer.setSize(sideX, -100);
        root.add(menuLayer);
        if(Form.getScreenHeight() >= 400) {
            layer = new Container();
            layer.setSize(-100, 20);
            layer.setPadding(2);
            layer.setCentered(true);
            menuLayer.add(layer);
        }

        Container headerLayer = new Container();
        headerLayer.setSize(-100, ScreenTheme.lineHeight);
        headerLayer.setPadding(2);
        headerLayer.setCentered(true);
        // The header label appears on every screen size, unlike the about screen's size-gated
        // header.
        Label headerLabel = new Label("Help", ScreenTheme.thumbSize, -100, 0, ScreenTheme.settingsHeaderStyle, null, null, false);
        headerLabel.setCentered(true);
        headerLayer.add(headerLabel);
        menuLayer.add(headerLayer);
        Container textLayer = new Container();
        textLayer.setSize(-100, 2);
        textLayer.setStyle(ScreenTheme.tickStyle);
        menuLayer.add(textLayer);
        Label textLabel = new Label(UiStrings.rulesText, -100, 2, 2, ScreenTheme.menuStyle, null, null, true);
        textLayer.add(textLabel);
        SoftButton backButton = new SoftButton(null, UiStrings.backLabel);
        // The tsih property sets the back button height; a missing or empty value leaves 0, which
        // the floor below raises to 40.
        String heightProperty = display.getProperty("tsih");
        int buttonHeight = 0;

        try {
            if(heightProperty != null && heightProperty.length() > 0) {
                buttonHeight = TextUtils.parseInt(heightProperty);
            }
        } catch (Exception e) {
            // An unparsable value falls back to 40.
            buttonHeight = 40;
        }

        // Never go below the default height of 40
        if(buttonHeight < 40) {
            buttonHeight = 40;
        }

        backButton.setHeight(buttonHeight);
        backButton.setStyle(ScreenTheme.bottomStyle);
        backButton.setFocusStyle(ScreenTheme.whiteStyle);
        root.add(backButton);
        display.showForm(root);
    }

    public final void show() {
        display.showForm(root);
    }

    public final void handleCommand(String command) {
        // Back returns to the game screen and restarts its timer; other commands are ignored.
        if(command.equals(UiStrings.backLabel)) {
            display.showScreen(owner);
            owner.startTimer();
        }

    }
}
