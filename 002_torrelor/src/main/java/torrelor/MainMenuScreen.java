/*
 * Builds and shows a help page. Depending on ScreenTheme.margin, it puts either a cached title
 * image in the page header or a side image column beside the content. It then adds a menu layer
 * holding a Help heading, the rules text and a Back command. buildMenu fills root and shows it,
 * while reset only re-shows whatever root already holds, so reset relies on an earlier build.
 * onError reacts only to the Back command: it returns the display to the owning PuzzleGame and
 * restarts its timer.
 */
package torrelor;

import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.ui.menu.ContextMenu;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;
import com.weltalin.mitr.j2me.resource.serial.IntValue;

public final class MainMenuScreen extends BaseHandler {
    private AppScreen display;
    private Page root;
    private PuzzleGame owner;
    private ItemGroup menuLayer;
    private ItemGroup titleLayer;
    /**
     * Width given to the menu layer. It starts at -100, only the side-image branch of buildMenu
     * lowers it, and later builds keep the lowered value.
     */
    private int sideX = -100;

    public MainMenuScreen(AppScreen display, PuzzleGame owner) {
        this.display = display;
        this.owner = owner;
        root = new Page();
        menuLayer = new ItemGroup();
        menuLayer.setMinSize(-100, -100);
        menuLayer.setStyle(ScreenTheme.boardStyle);
    }

    public final void buildMenu() {
        root.clearItems();
        // Auto-scroll to the focused item is turned off for this form before it is filled.
        root.scroller.locked = true;
        display.setPage(root);
        root.setStyle(ScreenTheme.backgroundStyle);
        // A positive margin selects the header title; zero or a negative margin selects the side
        // image column.
        boolean hasTitle = ScreenTheme.margin > 0;
        Page form;
        ItemGroup layer;
        if(hasTitle) {
            form = root;
            // The title layer is created once and reused on every rebuild
            if(titleLayer == null) {
                titleLayer = new ItemGroup();
                titleLayer.setMinSize(-100, ScreenTheme.itemHeight);
                titleLayer.setStyle(ScreenTheme.backgroundStyle);
                ImageWidget titleImage = new ImageWidget("15puzzle-title.png");
                titleImage.setMinSize(-100, -100);
                titleImage.setStyle(ScreenTheme.markerStyle);
                titleImage.setFocusable(false);
                titleLayer.addChild(titleImage);
            }

            form.setHeader(titleLayer);
        } else {
            form = root;
            layer = new ItemGroup();
            layer.setMinSize(ScreenTheme.offsetY, -100);
            layer.setFocusable(false);
            ImageWidget sideImage = new ImageWidget("sidepuzzle.png");
            sideImage.setMinSize(-100, -100);
            sideImage.setFocusable(false);
            sideImage.setStyle(ScreenTheme.emptyStyle);
            sideImage.reloadImage(-1);
            layer.addChild(sideImage);
            form.add(layer);
            // Narrows the menu layer to leave room for the side column, e.g. offsetY 40 gives -100
            // - 41 = -141.
            sideX = -100 - (ScreenTheme.offsetY + 1);
        }

        // A fresh layer is made on every build, so children from an earlier build are not carried
        // over.
        menuLayer = new ItemGroup();
        menuLayer.setMinSize(sideX, -100);
        menuLayer.setStyle(ScreenTheme.boardStyle);
        root.add(menuLayer);
        // The empty spacer above the heading is added only when the page is at least 400 high.
        if(Page.getHeight() >= 400) {
            layer = new ItemGroup();
            layer.setMinSize(-100, 20);
            layer.setAlignment(2);
            layer.setFocusable(false);
            menuLayer.addChild(layer);
        }

        ItemGroup headerLayer = new ItemGroup();
        headerLayer.setMinSize(-100, ScreenTheme.lineHeight);
        headerLayer.setAlignment(2);
        headerLayer.setFocusable(false);
        TextComponent headerLabel = new TextComponent("Help", ScreenTheme.thumbSize, -100, 0, ScreenTheme.settingsHeaderStyle, null, null, false);
        headerLabel.setFocusable(false);
        headerLayer.addChild(headerLabel);
        menuLayer.addChild(headerLayer);
        ItemGroup textLayer = new ItemGroup();
        textLayer.setMinSize(-100, 2);
        textLayer.setStyle(ScreenTheme.tickStyle);
        menuLayer.addChild(textLayer);
        TextComponent textLabel = new TextComponent(UiStrings.rulesText, -100, 2, 2, ScreenTheme.menuStyle, null, null, true);
        textLayer.addChild(textLabel);
        ContextMenu backButton = new ContextMenu(null, UiStrings.backLabel);
        // The Back command's height comes from the "tsih" display option. A missing or empty value
        // leaves 0 and an unparsable one gives 40, and the check below then lifts anything under
        // 40. So "25" ends as 40, while "56" stays 56.
        String heightProperty = display.getOption("tsih");
        int buttonHeight = 0;

        try {
            if(heightProperty != null && heightProperty.length() > 0) {
                buttonHeight = IntValue.parse(heightProperty);
            }
        } catch (Exception e) {
            buttonHeight = 40;
        }

        // Never go below the default height of 40
        if(buttonHeight < 40) {
            buttonHeight = 40;
        }

        backButton.setMinSize(-100, buttonHeight);
        backButton.setStyle(ScreenTheme.bottomStyle);
        backButton.setCallback(ScreenTheme.whiteStyle);
        root.setMenu(backButton);
        // Shown again now that root holds the filled content; the earlier setPage ran before
        // anything was added.
        display.setPage(root);
    }

    public final void reset() {
        display.setPage(root);
    }

    /**
     * Any command string other than the Back label is ignored.
     */
    public final void onError(String command) {
        if(command.equals(UiStrings.backLabel)) {
            display.setTarget(owner);
            owner.startTimer();
        }

    }
}
