/*
 * Builds a page with the title image, an accent bar, the screenSizeError text and an Exit command.
 * buildSplash fills root and must run before onActivate or reset can show that content. onActivate
 * shows this page only while the page height differs from GameConfig.cellHeight; otherwise it
 * hands the display to the parent handler.
 */
package torrelor;

import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.ui.Attributes;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.ui.menu.ContextMenu;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;

public final class SplashScreen extends BaseHandler {
    private AppScreen display;
    private Page root;
    private BaseHandler parent;

    public SplashScreen(AppScreen display, BaseHandler parent) {
        this.parent = parent;
        this.display = display;
        root = new Page();
    }

    public final void reset() {
        display.setPage(root);
    }

    public final void buildSplash(Attributes style) {
        ItemGroup content = new ItemGroup();
        content.setMinSize(-100, 2);
        content.setStyle(style);
        content.setAlignment(2);
        // One builder serves both the page and the accent. Root's style is built before attribute
        // 2 is set, and the accent's style is built afterwards from the same builder with
        // attribute 2 added.
        AttributeSet builder = new AttributeSet(style);
        builder.set(19, (String) null);
        builder.set(6, 0);
        builder.set(7, 0);
        // Attribute 10 is a fifth of the page height, e.g. 64 on a page 320 high.
        builder.set(10, Page.getHeight() / 5);
        ImageWidget titleImage = new ImageWidget("15puzzle-title.png", -100, Page.getWidth() / 5, 2, null, null, null);
        titleImage.setFocusable(false);
        content.addChild(titleImage);
        root.setStyle(builder.build());
        ItemGroup accent = new ItemGroup();
        accent.setMinSize(-100, 2);
        builder.set(2, 16762368);
        accent.setStyle(builder.build());
        accent.setAlignment(2);
        content.addChild(accent);
        root.add(content);
        TextComponent message = new TextComponent(UiStrings.screenSizeError, -100, 2, 2, ScreenTheme.highlightStyle, null, null, true);
        message.setFocusable(false);
        root.add(message);
        ContextMenu exitButton = new ContextMenu(null, UiStrings.exitLabel);
        exitButton.setStyle(ScreenTheme.bottomStyle);
        exitButton.setCallback(ScreenTheme.whiteStyle);
        root.setMenu(exitButton);
    }

    /**
     * Both branches return the same value.
     */
    public final int onActivate() {
        // Stay on this screen while the height differs from the expected one
        if(Page.getHeight() != GameConfig.cellHeight) {
            display.setPage(root);
        } else {
            display.setTarget(parent);
        }

        return 15278;
    }

    /**
     * Command strings other than the Exit label are ignored.
     */
    public final void onError(String command) {
        if(command.equals(UiStrings.exitLabel)) {
            display.persist();
        }

    }
}
