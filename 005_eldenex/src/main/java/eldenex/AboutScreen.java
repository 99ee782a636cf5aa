package eldenex;

import com.weltalin.mitr.j2me.app.AppContext;
import com.weltalin.mitr.j2me.app.ScreenController;
import com.weltalin.mitr.j2me.app.ui.Screen;
import com.weltalin.mitr.j2me.app.ui.StyleBuilder;
import com.weltalin.mitr.j2me.app.ui.TextUtil;
import com.weltalin.mitr.j2me.app.ui.container.Container;
import com.weltalin.mitr.j2me.app.ui.widget.ImageLabel;
import com.weltalin.mitr.j2me.app.ui.widget.Label;
import com.weltalin.mitr.j2me.app.util.ItemList;
import com.weltalin.mitr.j2me.app.util.NumberUtil;
import com.weltalin.mitr.j2me.app.util.TextItem;
import com.weltalin.mitr.res.font.Fonts;

/**
 * Controller for the about page. The screen is built in show() only when the display height
 * matches the "ch" property.
 */
public final class AboutScreen extends ScreenController
{
  private AppContext context;

  private Screen screen;

  public AboutScreen(AppContext context)
  {
    this.context = context;
  }

  public final void build()
  {
    this.screen = new Screen();
    // The new screen is handed to the context before any widgets are added, so every later add
    // lands on the screen being shown.
    this.context.setScreen(this.screen);
    StyleBuilder topBarStyle = new StyleBuilder();
    topBarStyle.set(19, "top-tile.png");
    topBarStyle.set(2, 6243328);
    topBarStyle.set(21, 1);
    Container topBar = new Container();
    topBar.setSize(Screen.getWidth(), LayoutMetrics.barHeight);
    topBar.setAnchor(2);
    topBar.setStyle(topBarStyle.build());
    this.screen.add(topBar);
    StyleBuilder headerStyle = new StyleBuilder();
    // This left offset centres the title image. For example, a 240-wide screen with a 120-wide
    // title gives (240 - 120) / 2 = 60.
    headerStyle.set(6, (Screen.getWidth() - LayoutMetrics.titleWidth) / 2);
    Container header = new Container(Screen.getWidth(), 1, 2, headerStyle.build(), null, "headercontainer");
    header.setVisible(true);
    ImageLabel title = new ImageLabel("about-txt.png");
    title.setCentered(true);
    title.setBackgroundColor(-1);
    title.setVisible(true);
    header.add(title);
    this.screen.add(header);
    StyleBuilder textStyle = new StyleBuilder();
    textStyle.set(12, Fonts.BODY);
    textStyle.set(1, 0);
    textStyle.set(15, 1);
    // One style per text line: white, highlighted, white.
    StyleBuilder lineStyle = new StyleBuilder();
    lineStyle.set(1, 16777215);
    // Styles are added in the same order as the text lines below: white, highlighted, white.
    ItemList lineStyles = new ItemList();
    lineStyles.add(lineStyle.build());
    lineStyle.set(1, 16695065);
    lineStyles.add(lineStyle.build());
    lineStyle.set(1, 16777215);
    lineStyles.add(lineStyle.build());
    ItemList lines = new ItemList();
    lines.add(new TextItem(new StringBuffer().append("Example Games (c)2010").append(TextUtil.newline()).toString()));
    lines.add(new TextItem(new StringBuffer().append("www.games.example").append(TextUtil.newline()).toString()));
    // The version line is added only when the descriptor supplies MIDlet-Version. Without it the
    // list holds just two lines.
    String version = this.context.getAppProperty("MIDlet-Version");
    if (version != null) {
      lines.add(new TextItem(new StringBuffer().append("Blocked Traffic v").append(version).toString()));
    }
    Label aboutText = new Label(lines, Screen.getWidth(), Label.lineHeight(textStyle.build()), 0, textStyle.build(), null, "abouttextlabel", true, true, lineStyles);
    // The text block starts a quarter of the way down the screen. For example, a height of 320
    // gives y = 80.
    aboutText.setPosition(0, Screen.getHeight() / 4);
    aboutText.setVisible(true);
    this.screen.add(aboutText);
    Container bottomBar = new Container();
    StyleBuilder bottomBarStyle = new StyleBuilder();
    bottomBarStyle.set(19, "top-tile.png");
    bottomBarStyle.set(2, 6243328);
    bottomBarStyle.set(21, 1);
    bottomBar.setSize(Screen.getWidth(), LayoutMetrics.barHeight);
    // The bottom bar sits flush with the bottom edge, at y = screen height - barHeight.
    bottomBar.setPosition(0, Screen.getHeight() - LayoutMetrics.barHeight);
    bottomBar.setStyle(bottomBarStyle.build());
    this.screen.add(bottomBar);
    StyleBuilder backgroundStyle = new StyleBuilder();
    backgroundStyle.set(19, "bg-tile.png");
    backgroundStyle.set(2, 6243328);
    backgroundStyle.set(21, 1);
    this.screen.setStyle(backgroundStyle.build());
    StyleBuilder backStyle = new StyleBuilder();
    backStyle.set(1, 16777215);
    String backText = "Back";
    Label back = new Label(backText, Label.textWidth(backText, backStyle.build()), Label.lineHeight(backStyle.build()), 0, backStyle.build(), null, "backLabel", false);
    // "Back" is right-aligned with a 5 px margin. It sits directly above the bottom bar: y =
    // height - line height - barHeight.
    back.setPosition(Screen.getWidth() - Label.textWidth(backText, backStyle.build()) - 5, Screen.getHeight() - Label.lineHeight(backStyle.build()) - LayoutMetrics.barHeight);
    back.setVisible(true);
    this.screen.add(back);
  }

  public final int show()
  {
    // The layout only fits the screen height given by the "ch" property.
    if (Screen.getHeight() == NumberUtil.parseInt(this.context.getAppProperty("ch"))) {
      build();
    } else {
      // On any other height the current screen is cleared and replaced by the flip notice, and
      // build() is not run.
      this.screen.clear();
      FlipNotSupportedScreen flipScreen = new FlipNotSupportedScreen();
      this.context.setScreen(flipScreen.screen);
    }
    // The same code is returned whichever branch ran.
    return 15278;
  }

  public final int handleCommand(int command)
  {
    // Command 102 returns to the main menu.
    if (command == 102) {
      MainMenuScreen mainMenu = new MainMenuScreen(this.context, 4);
      this.context.setController(mainMenu);
      return 15278;
    }
    // Every command other than 102 returns -23891 and leaves the controller unchanged.
    return -23891;
  }
}
