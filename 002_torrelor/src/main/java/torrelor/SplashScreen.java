package torrelor;

import com.weltalin.mitr.j2me.core.Display;
import com.weltalin.mitr.j2me.core.Screen;
import com.weltalin.mitr.j2me.core.ui.Form;
import com.weltalin.mitr.j2me.core.ui.Style;
import com.weltalin.mitr.j2me.core.ui.StyleBuilder;
import com.weltalin.mitr.j2me.core.ui.layout.Container;
import com.weltalin.mitr.j2me.core.ui.layout.SoftButton;
import com.weltalin.mitr.j2me.core.ui.widget.ImageItem;
import com.weltalin.mitr.j2me.core.ui.widget.Label;

/**
 * Screen that blocks play while the display height differs from GameConfig.cellHeight, showing an
 * error message and an exit button.
 */
public final class SplashScreen extends Screen {
    private Display display;
    private Form root;
    private Screen parent;

    public SplashScreen(Display display, Screen parent) {
        this.parent = parent;
        this.display = display;
        root = new Form();
    }

    public final void show() {
        display.showForm(root);
    }

    public final void buildSplash(Style style) {
        Container content = new Container();
        content.setSize(-100, 2);
        content.setStyle(style);
        content.setPadding(2);
        StyleBuilder builder = new StyleBuilder(style);
        // The builder copies the given style; the numbered keys change only the copy used for the
        // form and the accent bar.
        builder.setObjectValue(19, null);
        builder.setValue(6, 0);
        builder.setValue(7, 0);
        builder.setValue(10, Form.getScreenHeight() / 5);
        ImageItem titleImage = new ImageItem("15puzzle-title.png", -100, Form.getScreenWidth() / 5, 2, null, null, null);
        titleImage.setCentered(true);
        content.add(titleImage);
        root.setStyle(builder.build());
        Container accent = new Container();
        accent.setSize(-100, 2);
        // Reuses the same builder, so the accent style keeps the earlier overrides plus this
        // value.
        builder.setValue(2, 16762368);
        accent.setStyle(builder.build());
        accent.setPadding(2);
        content.add(accent);
        root.add(content);
        Label message = new Label(UiStrings.screenSizeError, -100, 2, 2, ScreenTheme.highlightStyle, null, null, true);
        message.setCentered(true);
        root.add(message);
        SoftButton exitButton = new SoftButton(null, UiStrings.exitLabel);
        exitButton.setStyle(ScreenTheme.bottomStyle);
        exitButton.setFocusStyle(ScreenTheme.whiteStyle);
        root.add(exitButton);
    }

    /**
     * Shows this screen while the height mismatches, else moves on to the parent; either way it
     * returns the same constant.
     */
    public final int onActivate() {
        // Stay on this screen while the height differs from the expected one
        if(Form.getScreenHeight() != GameConfig.cellHeight) {
            display.showForm(root);
        } else {
            display.showScreen(parent);
        }

        return 15278;
    }

    public final void handleCommand(String command) {
        // Exit closes the application; other commands are ignored.
        if(command.equals(UiStrings.exitLabel)) {
            display.exit();
        }

    }
}
