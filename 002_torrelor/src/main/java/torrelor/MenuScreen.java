/*
 * Builds the best-moves screen for one level and handles its two commands. build empties the page.
 * It then adds either a cached title header or a side image, depending on the theme margin. Last
 * it lists Beginner, Medium and Hard rows whose text comes from the stored MOVES and TIME records
 * of that level. onError receives command names: the back label hands control back to the puzzle
 * game and restarts its timer, while Reset calls saveString with only the MOVES and TIME keys for
 * the level and then runs build again.
 */
package torrelor;

import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.MapNode;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.menu.ContextMenu;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;

public final class MenuScreen extends BaseHandler {

  private PuzzleGame listener;

  private AppScreen host;
  private Page root;
  private ItemGroup content;
  /**
   * Level whose records are shown; kept so Reset in onError addresses the same store keys and
   * rebuilds the same level.
   */
  private int level;
  /**
   * Starts at -100 and changes only in the side-image branch of build; nothing sets it back, so
   * once that branch runs the board keeps the reduced width on every later build.
   */
  private int highlightY = -100;

  /**
   * Created on the first build with a positive margin and reused by later builds instead of being
   * made again.
   */
  private ItemGroup titleGroup;

  public MenuScreen(AppScreen host, PuzzleGame listener) {
    this.host = host;
    this.listener = listener;
    root = new Page();
    content = new ItemGroup();
  }

  public void build(int level) {

    this.level = level;
    // deleting all the existing
    root.clearItems();
    // Both containers are emptied because build also runs after Reset, and the rows from the
    // previous build would otherwise be added a second time.
    content.clearItems();

    content.setMinSize(-100, -100);
    content.setStyle(ScreenTheme.boardStyle);
    host.setPage(root);

    if (ScreenTheme.margin > 0) {
      if (titleGroup == null) {
        titleGroup = new ItemGroup();
        titleGroup.setMinSize(-100, ScreenTheme.itemHeight);
        titleGroup.setStyle(ScreenTheme.backgroundStyle);

        ImageWidget imageComp1 = new ImageWidget("15puzzle-title.png");
        imageComp1.setMinSize(-100, -100);
        imageComp1.setStyle(ScreenTheme.markerStyle);
        imageComp1.setFocusable(false);
        titleGroup.addChild(imageComp1);
      }

      root.setHeader(titleGroup);
    } else {
      // adding the side puzzle image to the canvas
      ItemGroup group = new ItemGroup();
      group.setMinSize(ScreenTheme.offsetY, -100);
      group.setStyle(ScreenTheme.backgroundStyle);

      ImageWidget imageComp = new ImageWidget("sidepuzzle.png");
      imageComp.setMinSize(-100, -100);
      imageComp.setFocusable(false);
      imageComp.setStyle(ScreenTheme.emptyStyle);
      imageComp.reloadImage(-1);
      group.addChild(imageComp);

      // now adding the sidePuzzleTile to the root
      root.add(group);

      // The board width is reduced by the side image's width plus one, e.g. offsetY 40 gives -100
      // - 41 = -141.
      highlightY = -100 - (ScreenTheme.offsetY + 1);

    }

    // adding the board to the root
    root.add(content);
    content.setMinSize(highlightY, -100);
    // creating the title container

    if (Page.getHeight() >= 400) {
      // Built only when the page is at least 400 high, adding a 20-high spacer above the heading.
      ItemGroup titleContainer = new ItemGroup();
      titleContainer.setMinSize(-100, 20);
      titleContainer.setAlignment(2);
      titleContainer.setFocusable(false);
      content.addChild(titleContainer);
    }

    // creating the best moves group
    ItemGroup group = new ItemGroup();
    group.setMinSize(-100, ScreenTheme.lineHeight);
    group.setAlignment(2);
    group.setFocusable(false);

    TextComponent titleLabel = new TextComponent("Best Moves", ScreenTheme.thumbSize, -100, 0, ScreenTheme.settingsHeaderStyle, null,
      null, false);
    titleLabel.setFocusable(false);
    group.addChild(titleLabel);
    content.addChild(group);

    // divider, which also holds the level items
    ItemGroup group2 = new ItemGroup();
    group2.setMinSize(-100, 2);
    group2.setStyle(ScreenTheme.tickStyle);
    content.addChild(group2);

    // reading the level info from the rms
    MapNode records1 = (MapNode) host.loadString("MOVES"
      + level);
    // Either lookup may return null when nothing has been saved for this level, so each is checked
    // before use.
    MapNode records2 = (MapNode) host.loadString("TIME"
      + level);

    String movesDel = " moves";

    // 999 is shown for any difficulty with no stored value. Keys "1", "2" and "3" select Beginner,
    // Medium and Hard in both maps; moves are read as IntValue and times as StringValue.
    int beginnerMoves = 999;
    String beginnerTime = " in 999 min";

    int mediumMoves = 999;
    String mediumTime = " in 999 min";

    int hardMoves = 999;
    String hardTime = " in 999 min";

    // fetching the moves records from rms
    if (records1 != null) {
      IntValue data = (IntValue) records1.get("1");

      if (data != null) {
        beginnerMoves = data.value();
      }

      data = (IntValue) records1.get("2");

      if (data != null) {
        mediumMoves = data.value();
      }

      data = (IntValue) records1.get("3");

      if (data != null) {
        hardMoves = data.value();
      }
    }
    // record times are only shown on larger screens
    if (Page.getWidth() <= 176 || Page.getHeight() <= 208) {
      // Applies when the width is at most 176 or the height at most 208, so a 176x220 screen also
      // drops the times.
      beginnerTime = "";
      mediumTime = "";
      hardTime = "";
    } else {
      // fetching the time records from rms
      if (records2 != null) {
        StringValue data = (StringValue) records2.get("1");

        if (data != null) {
          beginnerTime = new StringBuffer().append(" in ").append(data.toString()).append(" min").toString();
        }

        data = (StringValue) records2.get("2");

        if (data != null) {
          mediumTime = new StringBuffer().append(" in ").append(data.toString()).append(" min").toString();
        }

        data = (StringValue) records2.get("3");

        if (data != null) {
          hardTime = new StringBuffer().append(" in ").append(data.toString()).append(" min").toString();
        }

      }
    }

    // E.g. 45 stored moves and a stored time of "3" give "45 moves in 3 min"; on a small screen
    // the same row reads "45 moves".
    String beginnerRecord = new StringBuffer().append(beginnerMoves).append(movesDel).append(beginnerTime).toString();
    String mediumRecord = new StringBuffer().append(mediumMoves).append(movesDel).append(mediumTime).toString();
    String hardRecord = new StringBuffer().append(hardMoves).append(movesDel).append(hardTime).toString();

    // creating the level items
    group2.addChild(createLevelItem("Beginner", beginnerRecord));
    group2.addChild(createLevelItem("Medium", mediumRecord));
    group2.addChild(createLevelItem("Hard", hardRecord));

    // The command text "Reset" must match the string compared in onError, or the command does
    // nothing.
    StringValue resetCmd = new StringValue("Reset");
    ContextMenu bRest = new ContextMenu(resetCmd, UiStrings.backLabel);
    bRest.setStyle(ScreenTheme.bottomStyle);
    bRest.setCallback(ScreenTheme.whiteStyle);

    // button height from the application descriptor, at least 40
    int height = 0;

    // A missing or empty tsih leaves height at 0, and a value that fails to parse sets 40. Either
    // way the floor below lifts small values, e.g. "32" becomes 40 while "48" stays 48.
    try {
      String val = host.getOption("tsih");
      if (val != null && val.length() > 0) {
        height = IntValue.parse(val);
      }

    } catch (Exception ignored) {
      height = 40;
    }

    if (height < 40) {
      height = 40;
    }

    bRest.setMinSize(-100, height);
    root.setMenu(bRest);
    // setPage runs again here after the rows and the menu are attached; the call at the start of
    // build only shows the emptied page.
    host.setPage(root);
  }

  /**
   * Builds one row named after the difficulty, holding a label and the record text. With a zero
   * margin both texts get fixed widths from their measured text plus padding (5 and 10) and -100
   * as their third argument; otherwise both take width -100 and 1 for that argument.
   */
  private static ItemGroup createLevelItem(String type, String record) {

    ItemGroup group1 = new ItemGroup();
    group1.setMinSize(-100, ScreenTheme.barWidth);
    group1.setStyle(ScreenTheme.tileStyle);
    group1.setAlignment(2);
    group1.setName(type);

    int width = -100;
    boolean noTouch = false;

    if (ScreenTheme.margin == 0) {
      width = TextComponent.getTextWidth(type, ScreenTheme.boxStyle) + 5;
      noTouch = true;
    }

    TextComponent label1 = new TextComponent(type, width, noTouch ? -100 : 1, ScreenTheme.margin, ScreenTheme.boxStyle, null, null,
      false);
    label1.setFocusable(false);
    group1.addChild(label1);

    noTouch = false;
    // width is positive here only after the zero-margin branch measured the label, so the record
    // uses the same sizing mode as the label.
    if (width > 0) {
      width = TextComponent.getTextWidth(record, ScreenTheme.noteStyle) + 10;
      noTouch = true;
    } else {
      width = -100;
      noTouch = false;
    }

    TextComponent record1 = new TextComponent(record, width, noTouch ? -100 : 1, 0, ScreenTheme.noteStyle, null, null, false);
    record1.setFocusable(false);

    group1.addChild(record1);

    return group1;
  }

  /**
   * Command dispatcher; names other than the back label and "Reset" are ignored.
   */
  public void onError(String cmdName) {

    if (cmdName.equals(UiStrings.backLabel)) {
      host.setTarget(listener);
      listener.startTimer();
    } else if (cmdName.equals("Reset")) {
      // Keys are built the same way as in build, e.g. level 2 gives MOVES2 and TIME2.
      host.saveString(new StringBuffer().append("MOVES").append(level).toString());
      host.saveString(new StringBuffer().append("TIME").append(level).toString());
      // Rebuilding reads both keys again, so the rows reflect the reset.
      build(level);
    }
  }
}
