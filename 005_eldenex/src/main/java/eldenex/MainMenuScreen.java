/*
 * Builds and runs a main menu of up to five rows: Resume, Play, Help, About and Exit. buildMenu
 * lays out a background page of button rows. refreshMenu fills a second, modal page listed after
 * it, whose focus group marks the selected row. onKey moves the 1-based selection and calls
 * refreshMenu. onStatus acts when the focus group, tagged with the selection, is activated: it
 * either switches the navigator to another screen or appends a confirmation page to screenGroup,
 * and onError then handles that page's Yes or No answer. reset must run before the other handlers,
 * since they use the pages it creates.
 */
package eldenex;

import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;

public final class MainMenuScreen extends BaseHandler
{
    /**
     * Pages given to the navigator: menuLayer, then rootLayer, then any dialog page appended by
     * onStatus; rebuilt by each buildMenu call.
     */
    private ItemList screenGroup;
    /**
     * Background page holding the header, the centring spacer, the button rows and the footer;
     * refreshMenu may add an extra Resume group to it.
     */
    private Page menuLayer;
    /**
     * Modal page that refreshMenu clears and refills with a spacer and the focus group.
     */
    private Page rootLayer;
    /**
     * Selection index is 1-based: 1 is Resume, 5 is Exit. Focus container tags are "menucontainer"
     * plus this value, and onStatus matches on them.
     */
    private int selectedIndex = 2;
    /**
     * Rows counted for vertical centring and for the lowest index onKey allows (6 - visibleCount);
     * buildMenu and refreshMenu raise it to 5 when the Resume row is shown.
     */
    private int visibleCount = 4;
    /**
     * Set while the fetch-more page from onStatus is open; onKey ignores input and onError routes
     * Yes and No to the game screen.
     */
    private boolean confirmPending;
    /**
     * Set while the exit page is open; a No answer in onError clears it.
     */
    private boolean exitPending;
    /**
     * When true, buildMenu and refreshMenu skip the Resume row even if ButtonSpec.pending is set;
     * onKey toggles it in landscape on reaching index 5 or returning to 1.
     */
    private boolean hasSavedGame = false;
    private AppScreen navigator;
    /**
     * IntValue entries, one per game; onStatus counts an entry other than -1 as played.
     */
    private ItemList gameStats;
    /**
     * Focus group from the latest refreshMenu; onStatus and onError change its event flags.
     */
    private ItemGroup focusLayer;
    /**
     * Set to 1 when refreshMenu adds the extra Resume group at index 5, and to 0 when index 1 is
     * drawn with the Resume row.
     */
    private int resumeFlag = 0;
    /**
     * Copied from resumeFlag on every key move; when it is 1, the spacer for indexes 2 to 4 uses
     * the fixed heights 20, 60 and 108.
     */
    private int resumeSelected = 0;
    /**
     * Stored played count at which onStatus next offers the fetch-more page.
     */
    private IntValue serverCall;

    /**
     * Only reads the stored GameStats list and the CallServerOn value; the casts throw
     * ClassCastException if the stored objects have other types, and no UI exists until reset
     * runs.
     */
    public MainMenuScreen(AppScreen navigator, int selectedIndex)
    {
        this.selectedIndex = selectedIndex;
        this.navigator = navigator;
        gameStats = (ItemList)navigator.loadString("GameStats");
        serverCall = (IntValue)navigator.loadString("CallServerOn");
    }

    /**
     * Builds and installs both pages; it must run before onKey, onStatus or onResume, which use
     * the fields it sets.
     */
    public final void reset()
    {
        buildMenu();
    }

    /**
     * Reinstalls screenGroup only when the current page height equals the integer option ch, and
     * otherwise shows a FlipNotSupportedScreen page; 15278 is the same value as 0x3bae from
     * getResultCode.
     */
    public final int onResume()
    {
        new Page();
        if(Page.getHeight() == IntValue.parse(navigator.getOption("ch")))
        {
            navigator.setPages(screenGroup);
        } else
        {
            FlipNotSupportedScreen flipNotSupportedScreen = new FlipNotSupportedScreen();
            navigator.setPage(flipNotSupportedScreen.screen);
        }
        return 15278;
    }

    /**
     * Creates new menuLayer and rootLayer pages rather than reusing the old ones, installs them,
     * and fills menuLayer with the header, spacer, button rows and footer, then calls refreshMenu
     * to add the focus overlay.
     */
    private void buildMenu()
    {
        menuLayer = new Page();
        rootLayer = new Page();
        rootLayer.setModal(true);
        ItemGroup header = new ItemGroup();
        AttributeSet headerStyle = new AttributeSet();
        headerStyle.set(19, "top-tile.png");
        headerStyle.set(2, 0x5f4400);
        headerStyle.set(21, 1);
        // Header and footer each take topBarHeight, which is why the spacer height below subtracts
        // twice that value.
        header.setMinSize(Page.getWidth(), LayoutMetrics.topBarHeight);
        header.setAlignment(2);
        header.setStyle(headerStyle.build());
        menuLayer.setHeader(header);
        // Must come before the spacer height, which depends on visibleCount.
        if(ButtonSpec.pending && !hasSavedGame)
            visibleCount = 5;
        // empty block above the buttons so that they are centred vertically
        ItemGroup spacer = new ItemGroup();
        // Example: with height 320, buttonHeight 48, visibleCount 4 and topBarHeight 30, the
        // spacer is (320 - 192 - 60) / 2 = 34 pixels.
        spacer.setMinSize(Page.getWidth(), (Page.getHeight() - LayoutMetrics.buttonHeight * visibleCount - (LayoutMetrics.topBarHeight << 1)) / 2);
        spacer.setTransparent(true);
        spacer.setAlignment(2);
        menuLayer.add(spacer);
        screenGroup = new ItemList();
        // menuLayer is listed before rootLayer, and dialog pages that onStatus appends later
        // follow both.
        screenGroup.add(menuLayer);
        screenGroup.add(rootLayer);
        navigator.setPages(screenGroup);
        // All five rows are created, but buttons[0] is added to menuLayer only when the Resume row
        // is shown.
        ItemGroup buttons[] = new ItemGroup[5];
        for(int i = 0; i < 5; i++)
        {
            buttons[i] = new ItemGroup(Page.getWidth(), LayoutMetrics.buttonHeight, 2, null, null, null);
        }

        if(ButtonSpec.pending && !hasSavedGame)
        {
            // Pages wider than 128 use an image label; at 128 or less, the label is measured text
            // whose size is kept in LayoutMetrics for the offsets below.
            if(Page.getWidth() > 128)
            {
                ImageWidget image = new ImageWidget("resume.png");
                image.setTransparent(true);
                image.reloadImage(-1);
                image.invalidate(true);
                buttons[0].addChild(image);
                menuLayer.add(buttons[0]);
            } else
            {
                AttributeSet textStyle = new AttributeSet();
                LayoutMetrics.resumeTextWidth = TextComponent.getTextWidth("Resume", textStyle.build());
                LayoutMetrics.resumeTextHeight = TextComponent.lineHeight(textStyle.build());
                TextComponent text = new TextComponent("Resume", LayoutMetrics.resumeTextWidth, LayoutMetrics.resumeTextHeight, 0, textStyle.build(), null, null, false);
                text.setTransparent(true);
                buttons[0].addChild(text);
                menuLayer.add(buttons[0]);
                // The 4 pixels are added after the text component is sized, so only the vertical
                // offset uses the padded height: with buttonHeight 48 and a line height of 14, the
                // offset is (48 - 18) / 2 = 15.
                LayoutMetrics.resumeTextHeight += 4;
            }
            AttributeSet resumeStyle = new AttributeSet();
            resumeStyle.set(19, "menu-btn.png");
            // Key 6 is derived from widths and key 8 from heights; a 128-wide page with 40-wide
            // text gives (128 - 40) / 2 = 44.
            resumeStyle.set(6, (Page.getWidth() - LayoutMetrics.resumeTextWidth) / 2);
            resumeStyle.set(8, (LayoutMetrics.buttonHeight - LayoutMetrics.resumeTextHeight) / 2);
            buttons[0].setStyle(resumeStyle.build());
        }
        // Play, Help, About and Exit follow the same image-or-text pattern and are always added,
        // so the row order stays Resume, Play, Help, About, Exit.
        if(Page.getWidth() > 128)
        {
            ImageWidget image = new ImageWidget("play.png");
            image.setTransparent(true);
            image.reloadImage(-1);
            image.invalidate(true);
            buttons[1].addChild(image);
            menuLayer.add(buttons[1]);
        } else
        {
            AttributeSet textStyle = new AttributeSet();
            LayoutMetrics.playTextWidth = TextComponent.getTextWidth("Play", textStyle.build());
            LayoutMetrics.playTextHeight = TextComponent.lineHeight(textStyle.build());
            TextComponent text = new TextComponent("Play", LayoutMetrics.playTextWidth, LayoutMetrics.playTextHeight, 0, textStyle.build(), null, null, false);
            text.setTransparent(true);
            buttons[1].addChild(text);
            menuLayer.add(buttons[1]);
            LayoutMetrics.playTextHeight += 4;
        }
        AttributeSet playStyle = new AttributeSet();
        playStyle.set(19, "menu-btn.png");
        playStyle.set(6, (Page.getWidth() - LayoutMetrics.playTextWidth) / 2);
        playStyle.set(8, (LayoutMetrics.buttonHeight - LayoutMetrics.playTextHeight) / 2);
        buttons[1].setStyle(playStyle.build());
        if(Page.getWidth() > 128)
        {
            ImageWidget image = new ImageWidget("instructions.png");
            image.setTransparent(true);
            image.reloadImage(-1);
            image.invalidate(true);
            buttons[2].addChild(image);
            menuLayer.add(buttons[2]);
        } else
        {
            AttributeSet textStyle = new AttributeSet();
            LayoutMetrics.helpTextWidth = TextComponent.getTextWidth("Help", textStyle.build());
            LayoutMetrics.helpTextHeight = TextComponent.lineHeight(textStyle.build());
            TextComponent text = new TextComponent("Help", LayoutMetrics.helpTextWidth, LayoutMetrics.helpTextHeight, 0, textStyle.build(), null, null, false);
            text.setTransparent(true);
            buttons[2].addChild(text);
            menuLayer.add(buttons[2]);
            LayoutMetrics.helpTextHeight += 4;
        }
        AttributeSet helpStyle = new AttributeSet();
        helpStyle.set(19, "menu-btn.png");
        helpStyle.set(6, (Page.getWidth() - LayoutMetrics.helpTextWidth) / 2);
        helpStyle.set(8, (LayoutMetrics.buttonHeight - LayoutMetrics.helpTextHeight) / 2);
        buttons[2].setStyle(helpStyle.build());
        if(Page.getWidth() > 128)
        {
            ImageWidget image = new ImageWidget("about.png");
            image.setTransparent(true);
            image.reloadImage(-1);
            image.invalidate(true);
            buttons[3].addChild(image);
            menuLayer.add(buttons[3]);
        } else
        {
            AttributeSet textStyle = new AttributeSet();
            LayoutMetrics.aboutTextWidth = TextComponent.getTextWidth("About", textStyle.build());
            LayoutMetrics.aboutTextHeight = TextComponent.lineHeight(textStyle.build());
            TextComponent text = new TextComponent("About", LayoutMetrics.aboutTextWidth, LayoutMetrics.aboutTextHeight, 0, textStyle.build(), null, null, false);
            text.setTransparent(true);
            buttons[3].addChild(text);
            menuLayer.add(buttons[3]);
            LayoutMetrics.aboutTextHeight += 4;
        }
        AttributeSet aboutStyle = new AttributeSet();
        aboutStyle.set(19, "menu-btn.png");
        aboutStyle.set(6, (Page.getWidth() - LayoutMetrics.aboutTextWidth) / 2);
        aboutStyle.set(8, (LayoutMetrics.buttonHeight - LayoutMetrics.aboutTextHeight) / 2);
        buttons[3].setStyle(aboutStyle.build());
        if(Page.getWidth() > 128)
        {
            ImageWidget image = new ImageWidget("exit.png");
            image.setTransparent(true);
            image.reloadImage(-1);
            image.invalidate(true);
            buttons[4].addChild(image);
            menuLayer.add(buttons[4]);
        } else
        {
            AttributeSet textStyle = new AttributeSet();
            LayoutMetrics.exitTextWidth = TextComponent.getTextWidth("Exit", textStyle.build());
            LayoutMetrics.exitTextHeight = TextComponent.lineHeight(textStyle.build());
            TextComponent text = new TextComponent("Exit", LayoutMetrics.exitTextWidth, LayoutMetrics.exitTextHeight, 0, textStyle.build(), null, null, false);
            text.setTransparent(true);
            buttons[4].addChild(text);
            menuLayer.add(buttons[4]);
            LayoutMetrics.exitTextHeight += 4;
        }
        AttributeSet exitStyle = new AttributeSet();
        exitStyle.set(19, "menu-btn.png");
        exitStyle.set(6, (Page.getWidth() - LayoutMetrics.exitTextWidth) / 2);
        exitStyle.set(8, (LayoutMetrics.buttonHeight - LayoutMetrics.exitTextHeight) / 2);
        buttons[4].setStyle(exitStyle.build());
        for(int i = 0; i < 5; i++)
            buttons[i].setTransparent(true);

        ItemGroup footer = new ItemGroup();
        AttributeSet footerStyle = new AttributeSet();
        footerStyle.set(19, "top-tile.png");
        footerStyle.set(2, 0x5f4400);
        footerStyle.set(21, 1);
        footer.setMinSize(Page.getWidth(), LayoutMetrics.topBarHeight);
        // Anchored at the page height minus twice topBarHeight: with height 320 and bars of 30,
        // the footer starts at y 260.
        footer.setAnchor(0, Page.getHeight() - (LayoutMetrics.topBarHeight << 1));
        footer.setStyle(footerStyle.build());
        menuLayer.add(footer);
        AttributeSet backgroundStyle = new AttributeSet();
        backgroundStyle.set(19, "bg-tile.png");
        backgroundStyle.set(2, 0x5f4400);
        backgroundStyle.set(21, 1);
        menuLayer.setStyle(backgroundStyle.build());
        // The focus overlay is built last, once menuLayer is complete.
        refreshMenu();
    }

    /**
     * 0x3bae is 15278, the same code that onResume returns and that onKey returns for a consumed
     * key.
     */
    public final int getResultCode()
    {
        return 0x3bae;
    }

    /**
     * Receives the answer from whichever page is open; confirmPending is checked first, and
     * strings other than Yes or No do nothing.
     */
    public final void onError(String choice)
    {
        if(confirmPending)
        {
            // Yes opens GameScreen with argument 3, and No with argument 2, the same argument Play
            // uses when no dialog is shown.
            if(choice.equals("Yes"))
            {
                confirmPending = false;
                GameScreen gameScreen = new GameScreen(navigator, 3);
                navigator.setTarget(gameScreen);
                return;
            }
            if(choice.equals("No"))
            {
                GameScreen gameScreen = new GameScreen(navigator, 2);
                navigator.setTarget(gameScreen);
                return;
            }
        } else
        if(exitPending)
        {
            if(choice.equals("Yes"))
            {
                // Stores GameStore.currentIndex under GameNumber, then persists the stored data.
                navigator.saveData("GameNumber", new IntValue(GameStore.currentIndex));
                navigator.persist();
                return;
            }
            if(choice.equals("No"))
            {
                exitPending = false;
                // Removes the last page, which is the exit page onStatus appended, then restores
                // event flag 8 and focus, which onStatus had cleared.
                screenGroup.remove(screenGroup.size() - 1);
                navigator.setPages(screenGroup);
                focusLayer.setEventFlags(8);
                rootLayer.setFocus(focusLayer);
                return;
            }
        }
    }

    /**
     * Returns 0x3bae when a key is consumed and -23891 when it is not, which covers every key
     * other than 204 and 203 and any move past either end; while either dialog is open, every key
     * is consumed without effect.
     */
    public final int onKey(int keyCode)
    {
        if(exitPending)
            return 0x3bae;
        if(confirmPending)
            return 0x3bae;
        // Key 204 moves the selection one step toward 5, the Exit row.
        if(keyCode == 204 && selectedIndex < 5)
        {
            selectedIndex++;
            // In landscape (height less than width), reaching Exit sets hasSavedGame and rebuilds
            // both pages, so the Resume row disappears; buildMenu calls refreshMenu itself, and
            // refreshMenu runs again below.
            if(selectedIndex == 5 && Page.getHeight() < Page.getWidth())
            {
                hasSavedGame = true;
                rootLayer.clearItems();
                menuLayer.clearItems();
                buildMenu();
            }
            // resumeSelected takes resumeFlag as it stood before the refresh below.
            if(resumeFlag == 1)
                resumeSelected = 1;
            else
                resumeSelected = 0;
            refreshMenu();
            return 0x3bae;
        }
        // The lowest reachable index is 6 - visibleCount: 2 with four rows, so Resume (1) can be
        // reached only when five rows are shown.
        if(keyCode == 203 && selectedIndex > 6 - visibleCount)
        {
            selectedIndex--;
            // Returning to 1 in landscape with hasSavedGame set clears the flag and rebuilds,
            // which brings the Resume row back.
            if(selectedIndex == 1 && hasSavedGame && Page.getHeight() < Page.getWidth())
            {
                hasSavedGame = false;
                rootLayer.clearItems();
                menuLayer.clearItems();
                buildMenu();
            }
            if(resumeFlag == 1)
                resumeSelected = 1;
            else
                resumeSelected = 0;
            refreshMenu();
            return 0x3bae;
        } else
        {
            return -23891;
        }
    }

    /**
     * Rebuilds rootLayer from scratch: first a transparent spacer whose height moves the focus
     * group down to the selected row, then the focus group itself, tagged with the index, styled
     * and focused.
     */
    private void refreshMenu()
    {
        rootLayer.clearItems();
        // Repeated from buildMenu because refreshMenu also runs on its own after each key move.
        if(ButtonSpec.pending && !hasSavedGame)
            visibleCount = 5;
        AttributeSet focusStyle = new AttributeSet();
        focusStyle.set(19, "menu-btn-focus.png");
        focusStyle.set(20, "menu-btn-focus.png");
        // The tag carries the selected index; it arrives in onStatus as the command string.
        focusLayer = new ItemGroup(Page.getWidth(), LayoutMetrics.menuHeight, 1, null, null, "menucontainer" + selectedIndex);
        focusLayer.setTransparent(true);
        ItemGroup spacer = new ItemGroup();
        // Each index branch picks the spacer height and the focus label; the stored label size
        // then centres the label within menuHeight, as in buildMenu.
        if(selectedIndex == 1 && ButtonSpec.pending && !hasSavedGame)
        {
            resumeFlag = 0;
            spacer.setMinSize(Page.getWidth(), LayoutMetrics.resumeBgHeight);
            if(Page.getWidth() > 128)
            {
                ImageWidget image = new ImageWidget("resume-focus.png");
                image.setTransparent(true);
                image.reloadImage(-1);
                focusLayer.addChild(image);
            } else
            {
                AttributeSet textStyle = new AttributeSet();
                // The focus label's style differs from the row label's only by key 13 being set to
                // 1.
                textStyle.set(13, 1);
                LayoutMetrics.resumeFocusTextWidth = TextComponent.getTextWidth("Resume", textStyle.build());
                LayoutMetrics.resumeFocusTextHeight = TextComponent.lineHeight(textStyle.build());
                TextComponent text = new TextComponent("Resume", LayoutMetrics.resumeFocusTextWidth, LayoutMetrics.resumeFocusTextHeight, 0, textStyle.build(), null, null, false);
                text.setTransparent(true);
                focusLayer.addChild(text);
                LayoutMetrics.resumeFocusTextHeight += 4;
            }
            focusStyle.set(6, (Page.getWidth() - LayoutMetrics.resumeFocusTextWidth) / 2);
            focusStyle.set(8, (LayoutMetrics.menuHeight - LayoutMetrics.resumeFocusTextHeight) / 2);
        } else
        if(selectedIndex == 2)
        {
            // With ButtonSpec.pending, an extra Resume group drawn earlier (resumeSelected 1)
            // switches the spacer to fixed heights, 20 here, 60 for Help and 108 for About;
            // otherwise the LayoutMetrics heights apply.
            if(ButtonSpec.pending)
            {
                if(resumeSelected == 1)
                    spacer.setMinSize(Page.getWidth(), 20);
                else
                    spacer.setMinSize(Page.getWidth(), LayoutMetrics.playBgHeight);
            } else
            {
                spacer.setMinSize(Page.getWidth(), LayoutMetrics.playBgHeightNoResume);
            }
            if(Page.getWidth() > 128)
            {
                ImageWidget image = new ImageWidget("play-focus.png");
                image.setTransparent(true);
                image.reloadImage(-1);
                focusLayer.addChild(image);
            } else
            {
                AttributeSet textStyle = new AttributeSet();
                textStyle.set(13, 1);
                LayoutMetrics.playFocusTextWidth = TextComponent.getTextWidth("Play", textStyle.build());
                LayoutMetrics.playFocusTextHeight = TextComponent.lineHeight(textStyle.build());
                TextComponent text = new TextComponent("Play", LayoutMetrics.playFocusTextWidth, LayoutMetrics.playFocusTextHeight, 0, textStyle.build(), null, null, false);
                text.setTransparent(true);
                focusLayer.addChild(text);
                LayoutMetrics.playFocusTextHeight += 4;
            }
            focusStyle.set(6, (Page.getWidth() - LayoutMetrics.playFocusTextWidth) / 2);
            focusStyle.set(8, (LayoutMetrics.menuHeight - LayoutMetrics.playFocusTextHeight) / 2);
        } else
        if(selectedIndex == 3)
        {
            if(ButtonSpec.pending)
            {
                if(resumeSelected == 1)
                    spacer.setMinSize(Page.getWidth(), 60);
                else
                    spacer.setMinSize(Page.getWidth(), LayoutMetrics.helpBgHeight);
            } else
            {
                spacer.setMinSize(Page.getWidth(), LayoutMetrics.helpBgHeightNoResume);
            }
            if(Page.getWidth() > 128)
            {
                ImageWidget image = new ImageWidget("instructions-focus.png");
                image.setTransparent(true);
                image.reloadImage(-1);
                focusLayer.addChild(image);
            } else
            {
                AttributeSet textStyle = new AttributeSet();
                textStyle.set(13, 1);
                LayoutMetrics.helpFocusTextWidth = TextComponent.getTextWidth("Help", textStyle.build());
                LayoutMetrics.helpFocusTextHeight = TextComponent.lineHeight(textStyle.build());
                TextComponent text = new TextComponent("Help", LayoutMetrics.helpFocusTextWidth, LayoutMetrics.helpFocusTextHeight, 0, textStyle.build(), null, null, false);
                text.setTransparent(true);
                focusLayer.addChild(text);
                LayoutMetrics.helpFocusTextHeight += 4;
            }
            focusStyle.set(6, (Page.getWidth() - LayoutMetrics.helpFocusTextWidth) / 2);
            focusStyle.set(8, (LayoutMetrics.menuHeight - LayoutMetrics.helpFocusTextHeight) / 2);
        } else
        if(selectedIndex == 4)
        {
            if(ButtonSpec.pending)
            {
                if(resumeSelected == 1)
                    spacer.setMinSize(Page.getWidth(), 108);
                else
                    spacer.setMinSize(Page.getWidth(), LayoutMetrics.aboutBgHeight);
            } else
            {
                spacer.setMinSize(Page.getWidth(), LayoutMetrics.aboutBgHeightNoResume);
            }
            if(Page.getWidth() > 128)
            {
                ImageWidget image = new ImageWidget("about-focus.png");
                image.setTransparent(true);
                image.reloadImage(-1);
                focusLayer.addChild(image);
            } else
            {
                AttributeSet textStyle = new AttributeSet();
                textStyle.set(13, 1);
                LayoutMetrics.aboutFocusTextWidth = TextComponent.getTextWidth("About", textStyle.build());
                LayoutMetrics.aboutFocusTextHeight = TextComponent.lineHeight(textStyle.build());
                TextComponent text = new TextComponent("About", LayoutMetrics.aboutFocusTextWidth, LayoutMetrics.aboutFocusTextHeight, 0, textStyle.build(), null, null, false);
                text.setTransparent(true);
                focusLayer.addChild(text);
                LayoutMetrics.aboutFocusTextHeight += 4;
            }
            focusStyle.set(6, (Page.getWidth() - LayoutMetrics.aboutFocusTextWidth) / 2);
            focusStyle.set(8, (LayoutMetrics.menuHeight - LayoutMetrics.aboutFocusTextHeight) / 2);
        } else
        if(selectedIndex == 5)
        {
            // Only for page widths from 241 to 320 with ButtonSpec.pending: adds a 123 by 48
            // Resume group to menuLayer at y -29, centred horizontally, so a width of 320 gives x
            // = (320 - 123) / 2 = 98.
            if(Page.getWidth() > 240 && Page.getWidth() <= 320 && ButtonSpec.pending)
            {
                resumeFlag = 1;
                resumeSelected = 1;
                ItemGroup resumeButton = new ItemGroup();
                menuLayer.add(resumeButton);
                resumeButton.setMinSize(123, 48);
                resumeButton.setTransparent(true);
                resumeButton.setAnchor((Page.getWidth() - 123) / 2, -29);
                new AttributeSet();
                AttributeSet resumeStyle = new AttributeSet();
                resumeStyle.set(19, "menu-btn.png");
                resumeStyle.set(6, (123 - LayoutMetrics.resumeTextWidth) / 2);
                resumeStyle.set(8, (LayoutMetrics.buttonHeight - LayoutMetrics.aboutTextHeight) / 2);
                resumeButton.setStyle(resumeStyle.build());
                ImageWidget image = new ImageWidget("resume.png");
                image.setTransparent(true);
                image.reloadImage(-1);
                image.invalidate(true);
                resumeButton.addChild(image);
            }
            // The Exit spacer height depends only on ButtonSpec.pending, not on resumeSelected.
            if(ButtonSpec.pending)
                spacer.setMinSize(Page.getWidth(), LayoutMetrics.exitBgHeight);
            else
                spacer.setMinSize(Page.getWidth(), LayoutMetrics.exitBgHeightNoResume);
            if(Page.getWidth() > 128)
            {
                ImageWidget image = new ImageWidget("exit-focus.png");
                image.setTransparent(true);
                image.reloadImage(-1);
                focusLayer.addChild(image);
            } else
            {
                AttributeSet textStyle = new AttributeSet();
                textStyle.set(13, 1);
                LayoutMetrics.exitFocusTextWidth = TextComponent.getTextWidth("Exit", textStyle.build());
                LayoutMetrics.exitFocusTextHeight = TextComponent.lineHeight(textStyle.build());
                TextComponent text = new TextComponent("Exit", LayoutMetrics.exitFocusTextWidth, LayoutMetrics.exitFocusTextHeight, 0, textStyle.build(), null, null, false);
                text.setTransparent(true);
                focusLayer.addChild(text);
                LayoutMetrics.exitFocusTextHeight += 4;
            }
            focusStyle.set(6, (Page.getWidth() - LayoutMetrics.exitFocusTextWidth) / 2);
            focusStyle.set(8, (LayoutMetrics.menuHeight - LayoutMetrics.exitFocusTextHeight) / 2);
        }
        spacer.setTransparent(true);
        spacer.setAlignment(2);
        rootLayer.add(spacer);
        // The style is applied only after the branch above has set every offset in focusStyle.
        focusLayer.setStyle(focusStyle.build());
        rootLayer.add(focusLayer);
        // Focus and event flag 8 are set again on each new group; onStatus acts only on event type
        // 8.
        rootLayer.setFocus(focusLayer);
        focusLayer.setEventFlags(8);
        // A new list is installed and screenGroup is left unchanged, so dialog pages appended to
        // screenGroup later still follow menuLayer and rootLayer.
        ItemList group = new ItemList();
        group.add(menuLayer);
        group.add(rootLayer);
        navigator.setPages(group);
    }

    /**
     * Acts only on event type 8. The command is the focus group's tag, menucontainer plus the
     * selected index: 1 opens GameScreen with argument 2, 2 is Play, 3 and 4 open the Help and
     * About screens, and 5 opens the exit page.
     */
    public final void onStatus(String command, int eventType, Widget component, int data)
    {
        if(eventType == 8)
        {
            if(command.equals("menucontainer1"))
            {
                GameScreen gameScreen = new GameScreen(navigator, 2);
                navigator.setTarget(gameScreen);
            } else
            if(command.equals("menucontainer2"))
            {
                // Clearing ButtonSpec.pending stops later menu builds from showing the Resume row.
                ButtonSpec.pending = false;
                int playedCount = 0;
                // Counts played games as entries not equal to -1.
                for(int index = 0; index < gameStats.size(); index++)
                    if(((IntValue)gameStats.get(index)).value() != -1)
                        playedCount++;

                // decides whether the player is first offered the fetch-more dialog
                boolean showFetchMore;
                // Example with 20 stats (threshold 15): 12 played stores CallServerOn 15 and
                // starts the game; 15 played stores 15 plus serverCallInterval and offers the
                // page; a count equal to the stored CallServerOn advances it by the interval and
                // offers the page; 20 played offers it only on some visits. The threshold tests
                // run before the stored-value test, so they win when both match.
                if(playedCount < gameStats.size() - 5)
                {
                    navigator.saveData("CallServerOn", new IntValue(gameStats.size() - 5));
                    showFetchMore = false;
                } else
                if(playedCount == gameStats.size() - 5)
                {
                    int nextCall = gameStats.size() - 5 + LayoutMetrics.serverCallInterval;
                    navigator.saveData("CallServerOn", new IntValue(nextCall));
                    showFetchMore = true;
                } else
                if(playedCount == serverCall.value())
                {
                    int nextCall = serverCall.value() + LayoutMetrics.serverCallInterval;
                    navigator.saveData("CallServerOn", new IntValue(nextCall));
                    showFetchMore = true;
                } else
                if(playedCount == gameStats.size())
                {
                    // AllPlayedInerval counts visits with every game played; when it reaches
                    // allPlayedInterval - 1, it resets to 0 and the page is shown, so with an
                    // interval of 3, counts 0, 1 and 2 show it only on the third visit.
                    int interval = ((IntValue)navigator.loadString("AllPlayedInerval")).value();
                    if(interval == LayoutMetrics.allPlayedInterval - 1)
                    {
                        navigator.saveData("AllPlayedInerval", new IntValue(0));
                        showFetchMore = true;
                    } else
                    {
                        navigator.saveData("AllPlayedInerval", new IntValue(interval + 1));
                        showFetchMore = false;
                    }
                } else
                {
                    // Any other count, including counts between thresholds, starts the game
                    // directly.
                    showFetchMore = false;
                }
                if(showFetchMore)
                {
                    confirmPending = true;
                    // The dialog is appended to screenGroup so that onError can act on it; key
                    // input is ignored while confirmPending is set.
                    screenGroup.add(new FetchMoreScreen().screen);
                    navigator.setPages(screenGroup);
                } else
                {
                    GameScreen gameScreen = new GameScreen(navigator, 2);
                    navigator.setTarget(gameScreen);
                }
            } else
            if(command.equals("menucontainer3"))
            {
                HelpScreen helpScreen = new HelpScreen(navigator);
                navigator.setTarget(helpScreen);
            } else
            if(command.equals("menucontainer4"))
            {
                AboutScreen aboutScreen = new AboutScreen(navigator);
                navigator.setTarget(aboutScreen);
            } else
            if(command.equals("menucontainer5"))
            {
                // Turns off activation on the focused button while the exit dialog is open;
                // choosing "No" in onError restores it.
                focusLayer.setEventFlags(0);
                exitPending = true;
                // The exit page goes at the end of screenGroup, where the No path in onError
                // removes it.
                screenGroup.add(new ExitDialog().screen);
                navigator.setPages(screenGroup);
            }
        }
    }
}
