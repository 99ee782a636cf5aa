/*
 * Builds and drives the about page: it shows a title image, up to three lines of credits and
 * version text, and a back label between two tiled bars. onResume() builds the page through
 * reset() only when the page height equals the parsed "ch" option; otherwise it installs a
 * FlipNotSupportedScreen page instead. onKey() hands control to a new MainMenuScreen when command
 * 102 arrives. The context field is shared by all three methods: it installs pages, reads options
 * and switches the active handler.
 */
package eldenex;

import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.SoftKeyLabels;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;
import com.weltalin.mitr.platform.graphics.Fonts2;

import java.util.Vector;

/**
 * Controller for the about page. The screen is built in onResume() only when the display height
 * matches the "ch" property.
 */
public final class AboutScreen extends BaseHandler
{
  /**
   * Host screen used to install pages, read the "MIDlet-Version" and "ch" options, and switch the
   * active handler.
   */
  private AppScreen context;

  /**
   * Page built by the latest reset(); it stays null until reset() has run, and onResume() clears
   * it when the height does not match.
   */
  private Page screen;

  public AboutScreen(AppScreen context)
  {
    this.context = context;
  }

  /**
   * Creates a fresh Page and installs it before adding items, so each call discards the previous
   * page. Items are added in this order: top bar, title header, text block, bottom bar, back
   * label.
   */
  public final void reset()
  {
    this.screen = new Page();
    this.context.setPage(this.screen);
    AttributeSet topBarStyle = new AttributeSet();
    topBarStyle.set(19, "top-tile.png");
    topBarStyle.set(2, 6243328);
    topBarStyle.set(21, 1);
    ItemGroup topBar = new ItemGroup();
    topBar.setMinSize(Page.getWidth(), LayoutMetrics.barHeight);
    topBar.setAlignment(2);
    topBar.setStyle(topBarStyle.build());
    this.screen.add(topBar);
    AttributeSet headerStyle = new AttributeSet();
    // Left offset centres the title image: a page 240 wide with a title 200 wide gives (240 - 200)
    // / 2 = 20.
    headerStyle.set(6, (Page.getWidth() - LayoutMetrics.titleWidth) / 2);
    ItemGroup header = new ItemGroup(Page.getWidth(), 1, 2, headerStyle.build(), null, "headercontainer");
    header.setTransparent(true);
    ImageWidget title = new ImageWidget("about-txt.png");
    title.setFocusable(false);
    title.reloadImage(-1);
    title.invalidate(true);
    header.addChild(title);
    this.screen.add(header);
    AttributeSet textStyle = new AttributeSet();
    textStyle.set(12, Fonts2.mediumSize);
    textStyle.set(1, 0);
    textStyle.set(15, 1);
    // One style per text line: white, highlighted, white.
    AttributeSet lineStyle = new AttributeSet();
    lineStyle.set(1, 16777215);
    // Styles are listed in the same order as the lines vector below, so the third style belongs to
    // the version line.
    Vector lineStyles = new Vector();
    lineStyles.addElement(lineStyle.build());
    lineStyle.set(1, 16695065);
    lineStyles.addElement(lineStyle.build());
    lineStyle.set(1, 16777215);
    lineStyles.addElement(lineStyle.build());
    Vector lines = new Vector();
    lines.addElement(new StringBuffer().append("Example Games (c)2010").append(SoftKeyLabels.newline).toString());
    lines.addElement(new StringBuffer().append("www.games.example").append(SoftKeyLabels.newline).toString());
    // The version line is added only when the option exists, so the text may have two lines while
    // three styles stay in the list.
    String version = this.context.getOption("MIDlet-Version");
    if (version != null) {
      lines.addElement(new StringBuffer().append("Blocked Traffic v").append(version).toString());
    }
    TextComponent aboutText = new TextComponent(lines, Page.getWidth(), TextComponent.lineHeight(textStyle.build()), 0, textStyle.build(), null, "abouttextlabel", true, true, lineStyles);
    // The text block starts a quarter of the way down the page, for example at y 80 on a page 320
    // high.
    aboutText.setAnchor(0, Page.getHeight() / 4);
    aboutText.setTransparent(true);
    this.screen.add(aboutText);
    ItemGroup bottomBar = new ItemGroup();
    AttributeSet bottomBarStyle = new AttributeSet();
    bottomBarStyle.set(19, "top-tile.png");
    bottomBarStyle.set(2, 6243328);
    bottomBarStyle.set(21, 1);
    bottomBar.setMinSize(Page.getWidth(), LayoutMetrics.barHeight);
    // Anchors the bar so that it ends at the page bottom: height 320 with a bar 30 high gives y
    // 290.
    bottomBar.setAnchor(0, Page.getHeight() - LayoutMetrics.barHeight);
    bottomBar.setStyle(bottomBarStyle.build());
    this.screen.add(bottomBar);
    AttributeSet backgroundStyle = new AttributeSet();
    backgroundStyle.set(19, "bg-tile.png");
    backgroundStyle.set(2, 6243328);
    backgroundStyle.set(21, 1);
    this.screen.setStyle(backgroundStyle.build());
    AttributeSet backStyle = new AttributeSet();
    backStyle.set(1, 16777215);
    String backText = "Back";
    TextComponent back = new TextComponent(backText, TextComponent.getTextWidth(backText, backStyle.build()), TextComponent.lineHeight(backStyle.build()), 0, backStyle.build(), null, "backLabel", false);
    // Right-aligns the label 5 pixels from the edge, just above the bottom bar: width 240 and text
    // width 40 give x 195; height 320, line height 15 and bar 30 give y 275.
    back.setAnchor(Page.getWidth() - TextComponent.getTextWidth(backText, backStyle.build()) - 5, Page.getHeight() - TextComponent.lineHeight(backStyle.build()) - LayoutMetrics.barHeight);
    back.setTransparent(true);
    this.screen.add(back);
  }

  /**
   * Returns 15278 on both branches, the same value onKey() returns for a handled command.
   */
  public final int onResume()
  {
    // The layout only fits the screen height given by the "ch" property.
    if (Page.getHeight() == IntValue.parse(this.context.getOption("ch"))) {
      reset();
    } else {
      // On any other height the current screen, if any, is cleared and replaced by the flip
      // notice, and reset() is not run.
      if (this.screen != null) {
        this.screen.clearItems();
      }
      // A new notice page is built on every resume that has a mismatched height.
      FlipNotSupportedScreen flipScreen = new FlipNotSupportedScreen();
      this.context.setPage(flipScreen.screen);
    }
    return 15278;
  }

  /**
   * Only command 102 is acted on, and it returns 15278; every other command returns -23891 and
   * changes nothing.
   */
  public final int onKey(int command)
  {
    // StringValue 102 returns to the main menu.
    if (command == 102) {
      MainMenuScreen mainMenu = new MainMenuScreen(this.context, 4);
      this.context.setTarget(mainMenu);
      return 15278;
    }
    return -23891;
  }
}
