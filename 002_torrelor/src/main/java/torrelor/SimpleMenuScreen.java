/*
 * Builds and shows an about page laid out like the help page. ScreenTheme.margin chooses between a
 * cached header title and a side image column. A menu layer follows, with an optional About
 * heading, the about text (followed by the app version when the display reports one) and a Back
 * command. buildMenu must run before reset has anything to show. onError handles only the Back
 * command, returning the display to the owning PuzzleGame and restarting its timer.
 */
package torrelor;

import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.ui.menu.ContextMenu;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;

public final class SimpleMenuScreen extends BaseHandler {
    private AppScreen display;
    private Page root;
    private PuzzleGame owner;
    private ItemGroup menuLayer;
    private ItemGroup titleLayer;
    /**
     * Menu layer width. The side-image branch lowers it by offsetY + 1, and later builds keep that
     * value.
     */
    private int sideX = -100;

    public SimpleMenuScreen(AppScreen display, PuzzleGame owner) {
        this.display = display;
        this.owner = owner;
        root = new Page();
        menuLayer = new ItemGroup();
        menuLayer.setMinSize(-100, -100);
        menuLayer.setStyle(ScreenTheme.boardStyle);
    }

    public final void buildMenu() {
        // Clearing the form and recreating the menu layer keeps repeated builds from stacking
        // duplicate children.
        root.clearItems();
        menuLayer = new ItemGroup();
        menuLayer.setStyle(ScreenTheme.boardStyle);
        display.setPage(root);
        root.setStyle(ScreenTheme.backgroundStyle);
        // A positive margin picks the header title; otherwise the side column is added.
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
            // With offsetY 30 this gives -100 - 31 = -131.
            sideX = -100 - (ScreenTheme.offsetY + 1);
        }

        menuLayer.setMinSize(sideX, -100);
        root.add(menuLayer);
        // The spacer is added only when the page is at least 400 high.
        if(Page.getHeight() >= 400) {
            layer = new ItemGroup();
            layer.setMinSize(-100, 20);
            layer.setAlignment(2);
            layer.setFocusable(false);
            menuLayer.addChild(layer);
        }

        // The About heading is left out on pages narrower than 176 or shorter than 208.
        if(Page.getWidth() >= 176 && Page.getHeight() >= 208) {
            layer = new ItemGroup();
            layer.setMinSize(-100, ScreenTheme.lineHeight);
            layer.setAlignment(2);
            layer.setFocusable(false);
            TextComponent headerLabel = new TextComponent(UiStrings.aboutLabel, ScreenTheme.thumbSize, -100, 0, ScreenTheme.settingsHeaderStyle, null, null, false);
            headerLabel.setFocusable(false);
            layer.addChild(headerLabel);
            menuLayer.addChild(layer);
        }

        ItemGroup textLayer = new ItemGroup();
        textLayer.setMinSize(-100, 2);
        textLayer.setStyle(ScreenTheme.tickStyle);
        menuLayer.addChild(textLayer);
        String text = UiStrings.aboutText;
        String version;
        // When the MIDlet-Version option is present, the version goes on a new line, e.g. version
        // 1.2 yields the about text, a line break and "15Puzzle v1.2". Otherwise the plain about
        // text is used.
        if((version = display.getOption("MIDlet-Version")) != null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(UiStrings.aboutText);
            buffer.append("\n");
            buffer.append("15Puzzle v");
            buffer.append(version);
            text = buffer.toString();
        }

        // Half the page height is passed here, e.g. 160 on a page 320 high.
        TextComponent textLabel = new TextComponent(text, -100, Page.getHeight() / 2, 2, ScreenTheme.menuFocusStyle, null, null, true);
        textLayer.addChild(textLabel);
        // Unlike the help page, this Back command gets no explicit minimum height.
        ContextMenu backButton = new ContextMenu(null, UiStrings.backLabel);
        backButton.setStyle(ScreenTheme.bottomStyle);
        backButton.setCallback(ScreenTheme.whiteStyle);
        root.setMenu(backButton);
        // Shown again now that root holds the full content.
        display.setPage(root);
    }

    public final void reset() {
        display.setPage(root);
    }

    public final void onError(String command) {
        if(command.equals(UiStrings.backLabel)) {
            display.setTarget(owner);
            owner.startTimer();
        }

    }
}
