package torrelor;

import com.weltalin.mitr.j2me.framework.AppHost;
import com.weltalin.mitr.j2me.framework.View;
import com.weltalin.mitr.j2me.framework.data.DataMap;
import com.weltalin.mitr.j2me.framework.data.IntData;
import com.weltalin.mitr.j2me.framework.data.StringData;
import com.weltalin.mitr.j2me.framework.ui.RootPane;
import com.weltalin.mitr.j2me.framework.ui.layout.CommandButton;
import com.weltalin.mitr.j2me.framework.ui.layout.Container;
import com.weltalin.mitr.j2me.framework.ui.widget.ImageItem;
import com.weltalin.mitr.j2me.framework.ui.widget.Label;

/**
 * Screen listing the best moves and time for each level of the current board, with a back command
 * and a reset that erases the stored records.
 */
public final class MenuScreen extends View {

  private PuzzleGame listener;

  private AppHost host;
  private RootPane root;
  private Container content;
  private int level;
  private int highlightY = -100;

  private Container titleGroup;

  public MenuScreen(AppHost host, PuzzleGame listener) {
    this.host = host;
    this.listener = listener;
    root = new RootPane();
    content = new Container();
  }

  public void build(int level) {

    this.level = level;
    // deleting all the existing
    root.removeAll();
    // Old children are cleared so a rebuild after a reset does not stack duplicate items.
    content.clear();

    // Provisional full size; the width is set again after the side column is known.
    content.setSize(-100, -100);
    content.setStyle(ScreenTheme.boardStyle);
    host.setRoot(root);

    if (ScreenTheme.margin > 0) {
      // The title header is built once and reused on every rebuild.
      if (titleGroup == null) {
        titleGroup = new Container();
        titleGroup.setSize(-100, ScreenTheme.itemHeight);
        titleGroup.setStyle(ScreenTheme.backgroundStyle);

        ImageItem imageComp1 = new ImageItem("15puzzle-title.png");
        imageComp1.setSize(-100, -100);
        imageComp1.setStyle(ScreenTheme.markerStyle);
        imageComp1.setSkipFocus(true);
        titleGroup.add(imageComp1);
      }

      root.setHeader(titleGroup);
    } else {
      // adding the side puzzle image to the canvas
      Container group = new Container();
      group.setSize(ScreenTheme.offsetY, -100);
      group.setStyle(ScreenTheme.backgroundStyle);

      ImageItem imageComp = new ImageItem("sidepuzzle.png");
      imageComp.setSize(-100, -100);
      imageComp.setSkipFocus(true);
      imageComp.setStyle(ScreenTheme.emptyStyle);
      imageComp.setAlignment(-1);
      group.add(imageComp);

      // now adding the sidePuzzleTile to the root
      root.add(group);

      // Board width takes the space left beside the side image; the extra 1 leaves a one-pixel
      // gap.
      highlightY = -100 - (ScreenTheme.offsetY + 1);

    }

    // adding the board to the root
    root.add(content);
    // Before any side image is added highlightY is still -100, so the board fills the full width.
    content.setSize(highlightY, -100);
    // creating the title container

    if (RootPane.screenHeight() >= 400) {
      Container titleContainer = new Container();
      titleContainer.setSize(-100, 20);
      titleContainer.setLayout(2);
      titleContainer.setSkipFocus(true);
      content.add(titleContainer);
    }

    // creating the best moves group
    Container group = new Container();
    group.setSize(-100, ScreenTheme.lineHeight);
    group.setLayout(2);
    group.setSkipFocus(true);

    Label titleLabel = new Label("Best Moves", ScreenTheme.thumbSize, -100, 0, ScreenTheme.settingsHeaderStyle, null,
      null, false);
    titleLabel.setSkipFocus(true);
    group.add(titleLabel);
    content.add(group);

    // divider, which also holds the level items
    Container group2 = new Container();
    group2.setSize(-100, 2);
    group2.setStyle(ScreenTheme.tickStyle);
    content.add(group2);

    // reading the level info from the rms
    DataMap records1 = (DataMap) host.load("MOVES"
      + level);
    DataMap records2 = (DataMap) host.load("TIME"
      + level);

    String movesDel = " moves";

    // 999 is the placeholder shown while no record has been stored for a difficulty.
    int beginnerMoves = 999;
    String beginnerTime = " in 999 min";

    int mediumMoves = 999;
    String mediumTime = " in 999 min";

    int hardMoves = 999;
    String hardTime = " in 999 min";

    // fetching the moves records from rms
    if (records1 != null) {
      // Keys "1", "2" and "3" hold the beginner, medium and hard records of this level.
      IntData data = (IntData) records1.get("1");

      if (data != null) {
        beginnerMoves = data.intValue();
      }

      data = (IntData) records1.get("2");

      if (data != null) {
        mediumMoves = data.intValue();
      }

      data = (IntData) records1.get("3");

      if (data != null) {
        hardMoves = data.intValue();
      }
    }
    // record times are only shown on larger screens
    if (RootPane.screenWidth() <= 176 || RootPane.screenHeight() <= 208) {
      beginnerTime = "";
      mediumTime = "";
      hardTime = "";
    } else {
      // fetching the time records from rms
      if (records2 != null) {
        StringData data = (StringData) records2.get("1");

        if (data != null) {
          beginnerTime = new StringBuffer().append(" in ").append(data.toString()).append(" min").toString();
        }

        data = (StringData) records2.get("2");

        if (data != null) {
          mediumTime = new StringBuffer().append(" in ").append(data.toString()).append(" min").toString();
        }

        data = (StringData) records2.get("3");

        if (data != null) {
          hardTime = new StringBuffer().append(" in ").append(data.toString()).append(" min").toString();
        }

      }
    }

    String beginnerRecord = new StringBuffer().append(beginnerMoves).append(movesDel).append(beginnerTime).toString();
    String mediumRecord = new StringBuffer().append(mediumMoves).append(movesDel).append(mediumTime).toString();
    String hardRecord = new StringBuffer().append(hardMoves).append(movesDel).append(hardTime).toString();

    // creating the level items
    group2.add(createLevelItem("Beginner", beginnerRecord));
    group2.add(createLevelItem("Medium", mediumRecord));
    group2.add(createLevelItem("Hard", hardRecord));

    StringData resetCmd = new StringData("Reset");
    CommandButton bRest = new CommandButton(resetCmd, UiStrings.backLabel);
    bRest.setStyle(ScreenTheme.bottomStyle);
    bRest.setFocusStyle(ScreenTheme.whiteStyle);

    // button height from the application descriptor, at least 40
    int height = 0;

    // A missing property leaves height at 0, and one that does not parse gives 40; both end at the
    // 40 minimum.
    try {
      String val = host.getProperty("tsih");
      if (val != null && val.length() > 0) {
        height = IntData.parseInt(val);
      }

    } catch (Exception ignored) {
      height = 40;
    }

    if (height < 40) {
      height = 40;
    }

    bRest.setHeight(height);
    root.addCommand(bRest);
    // The root is set again so the commands added after the first setRoot take effect.
    host.setRoot(root);
  }

  /**
   * Builds one row of the level name and its record. With no margin both labels take their text
   * width plus padding; otherwise they stretch.
   */
  private static Container createLevelItem(String type, String record) {

    Container group1 = new Container();
    group1.setSize(-100, ScreenTheme.barWidth);
    group1.setStyle(ScreenTheme.tileStyle);
    group1.setLayout(2);
    group1.setName(type);

    int width = -100;
    boolean noTouch = false;

    if (ScreenTheme.margin == 0) {
      width = Label.textWidth(type, ScreenTheme.boxStyle) + 5;
      noTouch = true;
    }

    Label label1 = new Label(type, width, noTouch ? -100 : 1, ScreenTheme.margin, ScreenTheme.boxStyle, null, null,
      false);
    label1.setAlignment(1);
    label1.setSkipFocus(true);
    group1.add(label1);

    noTouch = false;
    // A positive width means the name label was sized to its text, so the record label is sized
    // the same way.
    if (width > 0) {
      width = Label.textWidth(record, ScreenTheme.noteStyle) + 10;
      noTouch = true;
    } else {
      width = -100;
      noTouch = false;
    }

    Label record1 = new Label(record, width, noTouch ? -100 : 1, 0, ScreenTheme.noteStyle, null, null, false);
    record1.setSkipFocus(true);
    record1.setAlignment(1);

    group1.add(record1);

    return group1;
  }

  public void onCommand(String cmdName) {

    if (cmdName.equals(UiStrings.backLabel)) {
      host.setView(listener);
      // Returning to the game restarts its timer.
      listener.startTimer();
    } else if (cmdName.equals("Reset")) {
      // Keys must match those used by build, "MOVES" or "TIME" plus the level, for example
      // "MOVES3".
      host.deleteRecord(new StringBuffer().append("MOVES").append(level).toString());
      host.deleteRecord(new StringBuffer().append("TIME").append(level).toString());
      build(level);
    }
  }
}
