/*
 * End-of-game screen. showResult builds a new modal page each time showing a won or lost title,
 * then either a text menu on smaller pages or two image buttons anchored near the bottom on larger
 * ones. The caller's page and the new page are kept together in menuData so reset can restore
 * both. onCommand, onKey, onStatus and onError then send the player to the options menu, a new
 * game, help or exit, and onResume pushes an ExitPrompt whenever the page height differs from
 * channelId.
 */
package telmetra;

import com.weltalin.mitr.platform.graphics.Fonts2;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.ui.menu.ContextMenu;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;

public final class ResultScreen extends com.weltalin.mitr.j2me.core.BaseHandler
{
  private Page screen;
  private AppScreen display;
  private GameContext context;
  private ItemList menuData;
  private int fontHeight;

  /**
   * Reads StyleRegistry.buttonStyle, so StyleRegistry must already have been constructed.
   */
  ResultScreen(GameContext gameContext)
  {
    this.menuData = new ItemList();

    this.context = gameContext;
    this.display = this.context.display;

    this.fontHeight = TextComponent.lineHeight(StyleRegistry.buttonStyle.build());
    this.fontHeight += 4;
  }

    final void showResult(Page page, boolean won)
  {
    // Cleared on each call so menuData holds just the two pages of the current result.
    this.menuData.clear();
    this.screen = new Page();

    this.display.setPage(this.screen);
    this.screen.setModal(true);
    boolean flag = false;
    // The caller's page goes first and this screen second; reset hands this list to setPages.
    this.menuData.add(page);

    this.menuData.add(this.screen);

    // the image titles are used only when both images are available
    if (!ImageWidget.hasResource("congratz.png")) {
      ImageWidget.releaseResource("congratz.png");
      flag = false;
    } else if (!ImageWidget.hasResource("sorry-txt.png")) {
      ImageWidget.releaseResource("sorry-txt.png");
      flag = false;
    } else {
      flag = true;
    }

    // When either image is missing, a text title is drawn instead.
    if (flag == true) {
      AttributeSet ic = new AttributeSet();
      ic.set(15, 1);

      ImageWidget imgLabel = null;

      if (won)
        imgLabel = new ImageWidget("congratz.png", -100, -100, 0, ic.build(), null, null);
      else
        imgLabel = new ImageWidget("sorry-txt.png", -100, -100, 0, ic.build(), null, null);

      imgLabel.invalidate(true);
      imgLabel.setTransparent(true);
      this.screen.add(imgLabel);
    } else {
      AttributeSet ic = new AttributeSet();
      ic.set(15, 1);
      ic.set(13, 1);
      ic.set(12, Fonts2.largeSize);
      String str = null;

      if (won)
        str = "CONGRATZ!";
      else
        str = "Sorry, You Lose";
      TextComponent header = new TextComponent(str, -100, -100, 0, ic.build(), null, null, false);
      header.setTransparent(true);
      this.screen.add(header);
    }

    // Example: a 240 x 260 page takes this text menu, while 240 x 320 gets the image buttons
    // below.
    if ((Page.getWidth() <= this.context.width) && (Page.getHeight() < this.context.height))
    {
      ItemList menuItems = new ItemList();
      menuItems.add(new StringValue("Options"));
      menuItems.add(new StringValue("New Game"));
      menuItems.add(new StringValue("Help"));

      ContextMenu exitMenu = new ContextMenu(menuItems, "Exit");

      // With width already limited to 240 or less, this applies only at exactly 240.
      if (Page.getWidth() >= 240) {
        exitMenu.setMinSize(-100, this.fontHeight + 4);
      }
      exitMenu.setStyle(StyleRegistry.textStyle.build());
      exitMenu.setCallback(StyleRegistry.bodyStyle.build());

      this.screen.setMenu(exitMenu);
      // Leaving here means the "exit" forward at the end is not set up for the text-menu layout.
      return;
    }

    ImageWidget optionsLabel = new ImageWidget("options.png");
    ImageWidget exitLabel = new ImageWidget("exit-1.png");
    // The button row is placed against this screen's screenHeight, not the current page's height.
    HangmanScreen hangmanScreen = this.context.getResultScreen();

    // Landscape pages group both buttons in one bar; portrait pages anchor them separately at the
    // same height.
    if (Page.getWidth() > Page.getHeight()) {
      AttributeSet ek2 = new AttributeSet();
      ek2.set(2, 216208);

      ItemGroup localItemGroup = new ItemGroup(-100, ScreenLayout.textHeight, 0, ek2.build(), null, null);

      localItemGroup.setAnchor(0, hangmanScreen.screenHeight - ScreenLayout.textHeight);

      optionsLabel.setAnchor(2, 4);
      localItemGroup.addChild(optionsLabel);

      exitLabel.setAnchor(Page.getWidth() - ScreenLayout.itemHeight, 4);
      localItemGroup.addChild(exitLabel);

      this.screen.add(localItemGroup);
    } else {
      optionsLabel.setAnchor(2, hangmanScreen.screenHeight - ScreenLayout.textHeight);

      optionsLabel.invalidate(true);
      this.screen.add(optionsLabel);

      exitLabel.invalidate(true);
      exitLabel.setAnchor(Page.getWidth() - ScreenLayout.itemHeight, hangmanScreen.screenHeight - ScreenLayout.textHeight);

      this.screen.add(exitLabel);
    }

    // The "exit" name given here is the string onCommand acts on.
    this.forward(this.display, "exit", 2000, 1, false);
  }

  /**
   * Both paths return 15278; only "exit" switches to the options menu, built with mode 0 from the
   * result screen's canvas.
   */
  public final int onCommand(String paramString) {
    if (paramString.equals("exit")) {
      MainMenuScreen localMainMenuScreen = this.context.getOptionsScreen();
      localMainMenuScreen.buildMenu(this.context.getResultScreen().canvas, 0);
      this.display.setTarget(localMainMenuScreen);
      return 15278;
    }

    return 15278;
  }

  public final void reset() {
    this.display.setPages(this.menuData);
  }

  public final int onKey(int paramInt) {
    // The limit uses < on width while showResult uses <=, so at width exactly 240 keys are still
    // handled here.
    if ((Page.getWidth() < this.context.width) && (Page.getHeight() < this.context.height))
      return 15278;
    // Key 101 opens the options menu and key 102 calls persist; any other key returns -23891
    // instead of 15278.
    if (paramInt == 101) {
      MainMenuScreen localMainMenuScreen = this.context.getOptionsScreen();
      localMainMenuScreen.buildMenu(this.context.getResultScreen().canvas, 0);
      this.display.setTarget(localMainMenuScreen);
      return 15278;
    }if (paramInt == 102) {
      this.display.persist();
      return 15278;
    }

    return -23891;
  }

  public final void onStatus(String paramString, int paramInt1, Widget paramItem, int paramInt2) { this.display.logDetail("Item State Changed has been called...");

    // Only status 8 is acted on; here the options menu is built with this page and mode 1, unlike
    // the mode 0 used by onCommand and onKey.
    if (paramInt1 == 8) {
      if (paramString.equals("OPTIONFIRE")) {
        MainMenuScreen localMainMenuScreen = this.context.getOptionsScreen();
        localMainMenuScreen.buildMenu(this.screen, 1);
        this.display.setTarget(localMainMenuScreen);
      } else if (paramString.equals("EXIT_FIRE"))
      {
        this.display.persist();
      }
    }
  }

  public final int onResume()
  {
    this.display.logDetail("--------------------> Screen change Event has been called...........................");
    // The prompt gets this handler as owner and mode 0, so once the height matches channelId again
    // ExitPrompt sets this screen back as the target.
    if (Page.getHeight() != this.context.channelId) {
      ExitPrompt localExitPrompt = new ExitPrompt(this.context);
      ScreenOwner localContainerRef = new ScreenOwner();
      localContainerRef.owner = this;
      localExitPrompt.showMessage(localContainerRef, 0);
      this.display.setTarget(localExitPrompt);
    }
    return 1;
  }

  /**
   * The strings match the labels of the text menu built in showResult.
   */
  public final void onError(String paramString)
  {
    if (paramString.equals("Exit")) {
      this.display.persist();
    } else if (paramString.equals("New Game")) {
      HangmanGame localHangmanGame = this.context.getGameScreen();
      localHangmanGame.buildGameScreen();
      this.display.setTarget(localHangmanGame);
    } else if (paramString.equals("Help")) {
      // A new HelpScreen each time, because showHelp adds to its page on every call; owner is set
      // to this so "Back" returns here.
      HelpScreen localHelpScreen = new HelpScreen(this.context);
      ScreenOwner localContainerRef = new ScreenOwner();
      localContainerRef.owner = this;
      localHelpScreen.showHelp(localContainerRef);
      this.display.setTarget(localHelpScreen);
    }
  }
}
