/*
 * Runs one hangman round on a page-based phone UI. startNewGame picks a word from a stored word
 * list and asks the server for more when the list runs low, then builds the letter cells, a 26-key
 * on-screen keyboard and empty containers for each gallows and body part. Key presses arrive
 * through onKey (moving focus between free keys) and onStatus (a chosen letter). A correct letter
 * fills its cells and can win the round; a wrong one advances wrongGuesses, which selects the next
 * part to draw. All of these share cellStates, letterLabels, screenHeight and the named containers
 * on canvas, and the 9th miss starts a timed game-over sequence that onCommand finishes.
 */
package telmetra;

import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.core.Request;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.ui.Attributes;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.textfield.SoundPlayer;

public final class HangmanScreen extends BaseHandler
{

  /**
   * Placeholder until startNewGame replaces it with a trimmed word from the stored list; its
   * letters are matched with indexOf, so the word is assumed to be upper case like alphabet.
   */
  private String answerWord;
  private String labelPrefix;
  private String garbagePrefix;
  private String pillerContainerName;
  private String ropeContainerName;
  private String faceContainerName;
  private AppScreen manager;
  /**
   * Counts misses in the current round, from 0 (reset by startNewGame) up to 9, where showGameOver
   * is called; each value from 1 to 8 picks one part to draw.
   */
  private int wrongGuesses;
  private String boardContainerName;
  private String cutBoardContainerName;
  private ImageWidget happyFaceImage;
  private ImageWidget boardImage;
  private ImageWidget standImage;
  private ImageWidget ropeImage;
  private ImageWidget faceImage;
  private ImageWidget bodyImage;
  private ImageWidget leftHandImage;
  private ImageWidget rightHandImage;
  private ImageWidget leftLegImage;
  private ImageWidget rightLegImage;
  private ImageWidget cutBoardImage;
  /**
   * Set only in startNewGame. Every build method anchors its group at screenHeight minus a layout
   * offset, so it must be set before any of them run.
   */
  int screenHeight;
  private ItemGroup boardGroup;
  private AttributeSet normalStyle;
  /**
   * The widget found under garbagePrefix for the last missed letter; on the next miss it is
   * restyled with wrongStyle before being replaced.
   */
  private Widget hoveredImage;
  /**
   * Names of the cells that hold a letter of the answer, one per non-space character, in the form
   * labelPrefix + letter + "_" + position, for example "LABELWORD_D_0".
   */
  private ItemList letterLabels;
  private String inputContainerPrefix;
  private AttributeSet wrongStyle;
  /**
   * One state per keyboard key, indexed like alphabet: 1 is a free key, 3 a free key that starts a
   * row, 0 a used key and 2 a used row-starting key. Focus moves only to keys in state 1 or 3.
   */
  private ItemList cellStates;
  private char[] alphabet;
  private int currentLevel;
  private GameContext gameHost;
  /**
   * Each entry holds the key indices of one keyboard row, appended by buildKeyboard; onKey uses
   * its size to bound the downward search.
   */
  private ItemList rowLists;
  private SoundPlayer music;
  /**
   * Set when the round ends by either a win or the 9th miss; once true, onStatus ignores further
   * letter presses.
   */
  private boolean gameWon;
  Page canvas;
  
  /**
   * Takes the display from the game context, attaches a fresh page to it and loads every part
   * image once, so each round only moves these shared widgets in and out of containers.
   */
  public HangmanScreen(GameContext gameCallback)
  {
	answerWord = "DISTRIBUTION";
	labelPrefix = "LABELWORD_";
	ropeContainerName = "ROPE_CONTAINER";
	garbagePrefix = "GARBAGE_IN_LB_";
	pillerContainerName = "piller_cnt";
	faceContainerName = "FACE_CONTAINER";
	wrongGuesses = 0;
	boardContainerName = "BoardImgCont";
    cutBoardContainerName = "CUT_BOARD_CONT";
    happyFaceImage = new ImageWidget("happy-face.png");
    boardImage = new ImageWidget("board.png");
    standImage = new ImageWidget("stand.png");
    ropeImage = new ImageWidget("rope.png");
    faceImage = new ImageWidget("face.png");
    bodyImage = new ImageWidget("body.png");
    leftHandImage = new ImageWidget("left-hand.png");
    rightHandImage = new ImageWidget("right-hand.png");
    leftLegImage = new ImageWidget("left-leg.png");
    rightLegImage = new ImageWidget("right-leg.png");
    cutBoardImage = new ImageWidget("cut-board.png");
    letterLabels = new ItemList();
    inputContainerPrefix = "INPUTCONT_";
    wrongStyle = new AttributeSet();
    cellStates = new ItemList();
    alphabet = (new char[] {
      'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 
      'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 
      'U', 'V', 'W', 'X', 'Y', 'Z'
    });
    rowLists = new ItemList();
    gameWon = false;
    gameHost = gameCallback;
    manager = gameCallback.display;
    canvas = new Page();
    manager.setPage(canvas);
    normalStyle = new AttributeSet();
    // normalStyle is filled here but never read again by the code shown; wrongStyle, set just
    // below, is applied to the previous miss widget in onStatus.
    normalStyle.set(1, 0xffffff);
    normalStyle.set(2, 0xff0000);
    normalStyle.set(15, 1);
    Widget.setFocusStyle(StyleRegistry.buttonStyle.build());
    wrongStyle.set(1, 0xff0000);
    if(!ImageWidget.hasResource("face.png"))
      ImageWidget.releaseResource("face.png");
    if(!ImageWidget.hasResource("left-hand.png"))
      ImageWidget.releaseResource("left-hand.png");
    if(!ImageWidget.hasResource("right-hand.png"))
      ImageWidget.releaseResource("right-hand.png");
    if(!ImageWidget.hasResource("left-leg.png"))
      ImageWidget.releaseResource("left-leg.png");
    if(!ImageWidget.hasResource("right-leg.png"))
      ImageWidget.releaseResource("right-leg.png");
    if(!ImageWidget.hasResource("sorry-txt.png"))
      ImageWidget.releaseResource("sorry-txt.png");
    if(!ImageWidget.hasResource("congratz.png"))
      ImageWidget.releaseResource("congratz.png");
    // Only the board and happy-face images are marked transparent before loading; the other parts
    // get setTransparent when a build method adds them to a container.
    boardImage.setTransparent(true);
    boardImage.reloadImage(-1);
    boardImage.invalidate(true);
    happyFaceImage.setTransparent(true);
    happyFaceImage.reloadImage(-1);
    happyFaceImage.invalidate(true);
    standImage.reloadImage(-1);
    standImage.invalidate(true);
    ropeImage.reloadImage(-1);
    ropeImage.invalidate(true);
    faceImage.reloadImage(-1);
    faceImage.invalidate(true);
    bodyImage.reloadImage(-1);
    bodyImage.invalidate(true);
    leftHandImage.reloadImage(-1);
    leftHandImage.invalidate(true);
    rightHandImage.reloadImage(-1);
    rightHandImage.invalidate(true);
    leftLegImage.reloadImage(-1);
    leftLegImage.invalidate(true);
    rightLegImage.reloadImage(-1);
    rightLegImage.invalidate(true);
    cutBoardImage.reloadImage(-1);
    cutBoardImage.invalidate(true);
  }

  /**
   * Rebuilds the whole page for a new round. It draws a word from the stored list, removes it and
   * saves the list back, so the same word is not drawn again until the list is refilled. Called
   * from onError on "New Game"; any exception there is caught.
   */
  final void startNewGame()
  {
    hoveredImage = null;
    gameWon = false;
    String word = null;
    // An empty or missing stored list falls back to the bundled "word.txt", and in that branch no
    // server request is made and currentLevel keeps its old value.
    ItemList words = (ItemList)manager.loadString("CURRENT_WORD");
    if(words == null || words.size() == 0)
    {
      words = (ItemList)manager.loadString("word.txt");
    } else
    if(words.size() < 45)
    {
      // Running low on stored words: request more from the server
      currentLevel = gameHost.nextId();
      ChoiceItem choice = new ChoiceItem();
      choice.code = currentLevel;
      ItemGroup callGroup = new ItemGroup(-100, -100, 0, null, null, null);
      callGroup.setTransparent(true);
      manager.logDetail("Gprs Call has been made");
      // The request only queues more words; this round still uses the current list, and onMessage
      // appends the reply to the saved list later.
      dispatch(manager, "hangman", "getWord", choice, false, callGroup);
    } else
    {
      currentLevel = gameHost.nextId();
    }
    // Picks a random position below words.size(); if the list is empty even after the fallback, no
    // word can be drawn.
    int index = manager.nextRandom(words.size());
    word = ((StringValue)words.get(index)).toString();
    words.remove(index);
    manager.saveData("CURRENT_WORD", words);
    answerWord = word.trim();
    wrongGuesses = 0;
    // Clearing the page and letterLabels drops every widget and label name from the previous round
    // before the new ones are built.
    canvas.clearItems();
    letterLabels.clear();
    screenHeight = Page.getHeight();
    String key = answerWord;
    int keyLen = key.length();
    AttributeSet langAttrs = new AttributeSet();
    langAttrs.set(11, 2);
    // Each cell is letterSize plus 2 wide, with a gap of 2 between cells. For a 12-letter word and
    // letterSize 16 that is 12 * 18 + 11 * 2 = 238, so on a 240-pixel page the row is offset by
    // (240 - 238) / 2 = 1.
    int totalWidth = keyLen * (2 + ScreenLayout.letterSize) + (keyLen - 1) * 2;
    langAttrs.set(6, (Page.getWidth() - totalWidth) / 2);
    ItemGroup langRow = new ItemGroup(-100, ScreenLayout.letterSize, 2, langAttrs.build(), null, null);
    langRow.setTransparent(true);
    int len = key.length();
    for(int i = 0; i < len; i++)
    {
      char labelText = key.charAt(i);
      // The position is turned into a string so it can be used in the cell name; repeated letters
      // such as the two I's in a word get distinct names, one per position.
      String value = (new StringBuffer()).append("").append(i).toString();
      char ch = labelText;
      ItemGroup cell = new ItemGroup(2 + ScreenLayout.letterSize, 2 + ScreenLayout.letterSize, 0, null, null, null);
      cell.setTransparent(true);
      // Only letter cells get a named child whose user data starts as an empty string;
      // isWordComplete and showGameOver treat that empty value as not yet guessed.
      if(ch != ' ')
      {
        letterLabels.add(new StringValue((new StringBuffer()).append(labelPrefix).append(ch).append("_").append(value).toString()));
        cell.addChild(new ItemGroup(2 + ScreenLayout.letterSize, 2 + ScreenLayout.letterSize, 0, StyleRegistry.headerStyle.build(), new StringValue(""), (new StringBuffer()).append(labelPrefix).append(ch).append("_").append(value).toString()));
      } else
      {
        // A space becomes a small unnamed cell, so it never enters letterLabels and never has to
        // be guessed.
        cell = new ItemGroup(3, 5, 0, null, null, null);
        cell.setTransparent(true);
      }
      langRow.addChild(cell);
    }

    langRow.setAnchor(0, screenHeight - ScreenLayout.wordRowBottom);
    ItemGroup wordRow = langRow;
    AttributeSet bgAttrs = new AttributeSet();
    bgAttrs.set(2, 0xffe197);
    bgAttrs.set(19, "bg_tile.png");
    bgAttrs.set(21, 1);
    bgAttrs.set(8, 5);
    // boardGroup must exist before buildRope(0) runs, because that method adds its container to
    // boardGroup directly.
    boardGroup = new ItemGroup(-100, -100, 0, bgAttrs.build(), null, null);
    ItemGroup keyGroup = buildKeyboard();
    boardGroup.addChild(wordRow);
    if(canvas.getRoot() != null)
      canvas.getRoot().setMinSize(Page.getWidth(), 0);
    ItemGroup boardContainer = new ItemGroup(ScreenLayout.boardWidth, ScreenLayout.boardHeight, 0, null, null, boardContainerName);
    boardContainer.setAnchor(Page.getWidth() - ScreenLayout.boardWidth, screenHeight - ScreenLayout.boardBottom - 1);
    boardContainer.setTransparent(true);
    ImageWidget boardLabel = new ImageWidget(boardImage);
    boardLabel.setTransparent(true);
    boardContainer.addChild(boardLabel);
    // Each part builder is called with mode 0 here, creating its empty named container; later
    // calls in other modes find these containers by name, so they must be on the page first.
    boardGroup.addChild(buildRope(0));
    boardGroup.addChild(buildStand(0));
    boardGroup.addChild(buildCutBoard(0));
    boardGroup.addChild(boardContainer);
    boardGroup.addChild(buildFace(0));
    boardGroup.addChild(buildBody(0));
    boardGroup.addChild(buildLeftHand(0));
    boardGroup.addChild(buildRightHand(0));
    boardGroup.addChild(buildLeftLeg(0));
    boardGroup.addChild(buildRightLeg(0));
    ItemGroup separator = new ItemGroup(-100, 1, 0, null, null, null);
    // A 1-pixel-high full-width group placed just above the board area, using the same boardBottom
    // and boardHeight values as the board container.
    separator.setAnchor(0, screenHeight - (ScreenLayout.boardBottom - ScreenLayout.boardHeight) - 1);
    this.boardGroup.addChild(separator);
    this.boardGroup.addChild(keyGroup);
    ImageWidget options = new ImageWidget("options.png");
    options.invalidate(true);
    options.setTransparent(true);
    options.setEventFlags(8);
    options.setName("OPTIONFIRE");
    ImageWidget exit = new ImageWidget("exit-1.png");
    exit.setTransparent(true);
    exit.invalidate(true);
    exit.setEventFlags(8);
    exit.setName("EXIT_FIRE");
    // In landscape the options and exit buttons sit on a coloured bar at the bottom; in portrait
    // they are placed on their own at the same height. Both are named so onStatus can tell them
    // apart.
    if(Page.getWidth() > Page.getHeight())
    {
      AttributeSet menuBgAttrs = new AttributeSet();
      menuBgAttrs.set(2, 0x34c90);
      ItemGroup menuBar = new ItemGroup(-100, ScreenLayout.textHeight, 0, menuBgAttrs.build(), null, null);
      menuBar.setAnchor(0, screenHeight - ScreenLayout.textHeight);
      options.setAnchor(2, 4);
      menuBar.addChild(options);
      exit.setAnchor(Page.getWidth() - ScreenLayout.itemHeight, 4);
      menuBar.addChild(exit);
      this.boardGroup.addChild(menuBar);
    } else
    {
      options.setAnchor(2, screenHeight - ScreenLayout.textHeight);
      options.setTransparent(true);
      this.boardGroup.addChild(options);
      exit.setTransparent(true);
      exit.setAnchor(Page.getWidth() - ScreenLayout.itemHeight, screenHeight - ScreenLayout.textHeight);
      this.boardGroup.addChild(exit);
    }
    canvas.add(this.boardGroup);
  }

  /**
   * Builds the 26 letter keys, named inputContainerPrefix plus the key index, and fills cellStates
   * and rowLists to match. Keys from the short last row go into their own centred group.
   */
  private ItemGroup buildKeyboard()
  {
    cellStates.clear();
    AttributeSet keyboardAttrs = new AttributeSet();
    keyboardAttrs.set(10, 1);
    keyboardAttrs.set(11, 1);
    keyboardAttrs.set(8, 5);
    keyboardAttrs.set(9, 5);
    keyboardAttrs.set(2, 0x34c90);
    keyboardAttrs.set(15, 1);
    // Centres a row of 11 keys with 1-pixel gaps, which is 11 * letterSize + 10 wide; in landscape
    // the keyboard is pinned 5 pixels from the left edge instead.
    int xOffset = (Page.getWidth() - (ScreenLayout.letterSize * 11 + 10)) / 2;
    if(Page.getWidth() > Page.getHeight())
      xOffset = 5;
    keyboardAttrs.set(6, xOffset);
    ItemGroup keyboardGroup = new ItemGroup(ScreenLayout.keyPadWidth, ScreenLayout.keyPadHeight, 0, keyboardAttrs.build(), null, null);
    AttributeSet keyButtonAttrs = new AttributeSet();
    keyButtonAttrs.set(15, 1);
    // rowEnd is the index of the next key that starts a row: first firstRowBreak, then
    // firstRowBreak plus multiples of keysPerRow.
    int rowEnd = ScreenLayout.firstRowBreak;
    ItemList currentRow = new ItemList();
    rowLists.add(currentRow);
    ItemGroup lastRowGroup = null;
    int alphaCount = 26;
    // With keysPerRow 11: fullRows is 2, remainder 4 and emptySlots 11 - 4 = 7, which is already
    // odd, so it stays 7.
    int fullRows = alphaCount / ScreenLayout.keysPerRow;
    int remainder = alphaCount % ScreenLayout.keysPerRow;
    int emptySlots = ScreenLayout.keysPerRow - remainder;
    if(emptySlots % 2 == 0)
      emptySlots++;
    for(int idx = 0; idx < alphabet.length; idx++)
    {
      String iconPath = (new StringBuffer()).append(alphabet[idx]).append(".png").toString();
      ImageWidget buttonLabel = new ImageWidget(iconPath, ScreenLayout.letterSize, ScreenLayout.letterSize, 0, keyButtonAttrs.build(), null, null);
      buttonLabel.invalidate(true);
      buttonLabel.setTransparent(true);
      ItemGroup buttonGroup = new ItemGroup(ScreenLayout.letterSize, ScreenLayout.letterSize, 1, StyleRegistry.hintStyle.build(), null, (new StringBuffer()).append(inputContainerPrefix).append(idx).toString());
      buttonGroup.addChild(buttonLabel);
      buttonGroup.setEventFlags(8);
      boolean breakRow = false;
      // idx never passes rowEnd without matching it, so this fires exactly when idx equals rowEnd;
      // that key gets state 3 and alignment 3, and rowEnd moves on by keysPerRow.
      if(idx != 0 && idx % rowEnd == 0)
      {
        cellStates.add(new IntValue(3));
        rowEnd += ScreenLayout.keysPerRow;
        buttonGroup.setAlignment(3);
        breakRow = true;
      } else
      {
        cellStates.add(new IntValue(1));
      }
      currentRow.add(new IntValue(idx));
      if(breakRow)
      {
        currentRow = new ItemList();
        rowLists.add(currentRow);
      }
      // Keys whose row index equals fullRows are the leftover keys after the full rows; every
      // other key is added to the main keyboard group.
      int rowIndex = idx / ScreenLayout.keysPerRow;
      if(rowIndex == fullRows)
      {
        // The incomplete last row is centred in its own group
        if(lastRowGroup == null)
        {
          // With keysPerRow 11 and letterSize 16 the full row is 186 wide and 4 leftover keys are
          // 4 * 16 - 4 + 1 = 61, giving a gap of 62; the offset becomes 62 - 7 / 2 = 59.
          int lastRowTotalWidth = ScreenLayout.letterSize * ScreenLayout.keysPerRow + ScreenLayout.keysPerRow - 1;
          int lastRowItemsWidth = remainder * ScreenLayout.letterSize - remainder + 1;
          int centeringGap = (lastRowTotalWidth - lastRowItemsWidth) / 2;
          emptySlots = centeringGap - emptySlots / 2;
          AttributeSet lastRowAttrs = new AttributeSet();
          lastRowAttrs.set(6, emptySlots);
          lastRowAttrs.set(11, 1);
          lastRowGroup = new ItemGroup(ScreenLayout.keyboardWidth, ScreenLayout.letterSize, 0, lastRowAttrs.build(), null, null);
          lastRowGroup.setTransparent(true);
          keyboardGroup.addChild(lastRowGroup);
        }
        lastRowGroup.addChild(buttonGroup);
      } else
      {
        keyboardGroup.addChild(buttonGroup);
      }
    }

    keyboardGroup.setAnchor(ScreenLayout.keyboardLeft, screenHeight - ScreenLayout.keyboardBottom);
    return keyboardGroup;
  }

  /**
   * Handles the body container by mode: 0 creates it empty at its base anchor, 1 shows the body
   * image, 2 empties it and 4 moves it down by dropOffset. Any other mode returns null without
   * changing anything.
   */
  private ItemGroup buildBody(int bodyState)
  {
    String bodyPartValue = "BODY_CONT";
    ItemGroup bodyGroup = null;
    if(bodyState == 0)
    {
      bodyGroup = new ItemGroup(ScreenLayout.bodyWidth, ScreenLayout.bodyHeight, 0, null, null, bodyPartValue);
      bodyGroup.setAnchor(ScreenLayout.bodyLeft, screenHeight - ScreenLayout.bodyBottom);
      bodyGroup.setTransparent(true);
    } else
    if(bodyState == 1)
    {
      // Modes other than 0 find the container created in startNewGame by its fixed name, so they
      // rely on that round's page still being shown.
      bodyGroup = (ItemGroup)canvas.find(bodyPartValue);
      bodyGroup.clearItems();
      bodyGroup.setAnchor(ScreenLayout.bodyLeft, screenHeight - ScreenLayout.bodyBottom);
      bodyGroup.addChild(bodyImage);
      bodyImage.setTransparent(true);
      canvas.invalidate();
    } else
    if(bodyState == 2)
    {
      bodyGroup = (ItemGroup)canvas.find(bodyPartValue);
      bodyGroup.clearItems();
    } else
    if(bodyState == 4)
    {
      bodyGroup = (ItemGroup)canvas.find(bodyPartValue);
      bodyGroup.setAnchor(ScreenLayout.bodyLeft, screenHeight - (ScreenLayout.bodyBottom - ScreenLayout.dropOffset));
    }
    return bodyGroup;
  }

  /**
   * Same modes as buildBody for the left hand container, named "Hand_CONTL": create, show image,
   * empty, or drop by dropOffset.
   */
  private ItemGroup buildLeftHand(int mode)
  {
    String tag = "Hand_CONT";
    ItemGroup handGroup = null;
    if(mode == 0)
    {
      handGroup = new ItemGroup(ScreenLayout.leftHandWidth, ScreenLayout.leftHandHeight, 0, null, null, (new StringBuffer()).append(tag).append("L").toString());
      handGroup.setTransparent(true);
      handGroup.setAnchor(ScreenLayout.leftHandLeft, screenHeight - ScreenLayout.leftHandBottom);
    } else
    if(mode == 1)
    {
      handGroup = (ItemGroup)canvas.find((new StringBuffer()).append(tag).append("L").toString());
      handGroup.clearItems();
      handGroup.setAnchor(ScreenLayout.leftHandLeft, screenHeight - ScreenLayout.leftHandBottom);
      handGroup.addChild(leftHandImage);
      leftHandImage.setTransparent(true);
      canvas.invalidate();
    } else
    if(mode == 2)
    {
      handGroup = (ItemGroup)canvas.find((new StringBuffer()).append(tag).append("L").toString());
      handGroup.clearItems();
    } else
    if(mode == 4)
    {
      handGroup = (ItemGroup)canvas.find((new StringBuffer()).append(tag).append("L").toString());
      handGroup.setAnchor(ScreenLayout.leftHandLeft, screenHeight - (ScreenLayout.leftHandBottom - ScreenLayout.dropOffset));
    }
    return handGroup;
  }

  /**
   * Right-hand version of buildLeftHand, using the container "Hand_CONTR" and the right-hand
   * layout values.
   */
  private ItemGroup buildRightHand(int flag)
  {
    String tagPrefix = "Hand_CONT";
    ItemGroup handGroup = null;
    if(flag == 0)
    {
      handGroup = new ItemGroup(ScreenLayout.rightHandWidth, ScreenLayout.rightHandHeight, 0, null, null, (new StringBuffer()).append(tagPrefix).append("R").toString());
      handGroup.setTransparent(true);
      handGroup.setAnchor(ScreenLayout.rightHandLeft, screenHeight - ScreenLayout.rightHandBottom);
    } else
    if(flag == 1)
    {
      handGroup = (ItemGroup)canvas.find((new StringBuffer()).append(tagPrefix).append("R").toString());
      handGroup.clearItems();
      handGroup.setAnchor(ScreenLayout.rightHandLeft, screenHeight - ScreenLayout.rightHandBottom);
      rightHandImage.setTransparent(true);
      handGroup.addChild(rightHandImage);
      canvas.invalidate();
    } else
    if(flag == 2)
    {
      handGroup = (ItemGroup)canvas.find((new StringBuffer()).append(tagPrefix).append("R").toString());
      handGroup.clearItems();
    } else
    if(flag == 4)
    {
      handGroup = (ItemGroup)canvas.find((new StringBuffer()).append(tagPrefix).append("R").toString());
      handGroup.setAnchor(ScreenLayout.rightHandLeft, screenHeight - (ScreenLayout.rightHandBottom - ScreenLayout.dropOffset));
    }
    return handGroup;
  }

  /**
   * Left leg container "LEG_CONTL"; only modes 0, 1 and 2 are handled, so on game over the legs
   * are removed rather than dropped.
   */
  private ItemGroup buildLeftLeg(int flag)
  {
    String tagPrefix = "LEG_CONT";
    ItemGroup legGroup = null;
    if(flag == 0)
    {
      legGroup = new ItemGroup(ScreenLayout.leftLegWidth, ScreenLayout.leftLegHeight, 0, null, null, (new StringBuffer()).append(tagPrefix).append("L").toString());
      legGroup.setTransparent(true);
      legGroup.setAnchor(ScreenLayout.leftLegLeft, screenHeight - ScreenLayout.leftLegBottom);
    } else
    if(flag == 1)
    {
      legGroup = (ItemGroup)canvas.find((new StringBuffer()).append(tagPrefix).append("L").toString());
      legGroup.clearItems();
      legGroup.setAnchor(ScreenLayout.leftLegLeft, screenHeight - ScreenLayout.leftLegBottom);
      legGroup.addChild(leftLegImage);
      leftLegImage.setTransparent(true);
      canvas.invalidate();
    } else
    if(flag == 2)
    {
      legGroup = (ItemGroup)canvas.find((new StringBuffer()).append(tagPrefix).append("L").toString());
      legGroup.clearItems();
    }
    return legGroup;
  }

  /**
   * Right leg container "LEG_CONTR", with the same three modes as buildLeftLeg.
   */
  private ItemGroup buildRightLeg(int flag)
  {
    String tagPrefix = "LEG_CONT";
    ItemGroup legGroup = null;
    if(flag == 0)
    {
      legGroup = new ItemGroup(ScreenLayout.rightLegWidth, ScreenLayout.rightLegHeight, 0, null, null, (new StringBuffer()).append(tagPrefix).append("R").toString());
      legGroup.setTransparent(true);
      legGroup.setAnchor(ScreenLayout.rightLegLeft, screenHeight - ScreenLayout.rightLegBottom);
    } else
    if(flag == 1)
    {
      legGroup = (ItemGroup)canvas.find((new StringBuffer()).append(tagPrefix).append("R").toString());
      legGroup.clearItems();
      legGroup.setAnchor(ScreenLayout.rightLegLeft, screenHeight - ScreenLayout.rightLegBottom);
      legGroup.addChild(rightLegImage);
      rightLegImage.setTransparent(true);
      canvas.invalidate();
    } else
    if(flag == 2)
    {
      legGroup = (ItemGroup)canvas.find((new StringBuffer()).append(tagPrefix).append("R").toString());
      legGroup.clearItems();
    }
    return legGroup;
  }

  /**
   * Face container modes: 0 create, 1 add the plain face, 2 empty, 3 replace it with the happy
   * face on a win, 4 drop by dropOffset on game over, and 5 drop by faceDropOffset in the first
   * timed stage.
   */
  private ItemGroup buildFace(int faceState)
  {
    ItemGroup faceGroup = null;
    if(faceState == 0)
    {
      faceGroup = new ItemGroup(ScreenLayout.faceWidth, ScreenLayout.faceHeight, 0, null, null, faceContainerName);
      faceGroup.setTransparent(true);
      faceGroup.setAnchor(ScreenLayout.faceLeft, screenHeight - ScreenLayout.faceBottom);
    } else
    if(faceState == 1)
    {
      // Mode 1 adds the face without clearing the container first.
      faceGroup = (ItemGroup)canvas.find(faceContainerName);
      faceGroup.addChild(faceImage);
      faceImage.setTransparent(true);
      canvas.invalidate();
    } else
    if(faceState == 2)
    {
      faceGroup = (ItemGroup)canvas.find(faceContainerName);
      faceGroup.clearItems();
      canvas.invalidate();
    } else
    if(faceState == 3)
    {
      faceGroup = (ItemGroup)canvas.find(faceContainerName);
      faceGroup.clearItems();
      faceGroup.setAnchor(ScreenLayout.faceLeft, screenHeight - ScreenLayout.faceBottom);
      faceGroup.addChild(happyFaceImage);
      faceImage.setTransparent(true);
      canvas.invalidate();
    } else
    if(faceState == 4)
    {
      faceGroup = (ItemGroup)canvas.find(faceContainerName);
      faceGroup.setAnchor(ScreenLayout.faceLeft, screenHeight - (ScreenLayout.faceBottom - ScreenLayout.dropOffset));
    } else
    if(faceState == 5)
    {
      faceGroup = (ItemGroup)canvas.find(faceContainerName);
      faceGroup.setAnchor(ScreenLayout.faceLeft, screenHeight - (ScreenLayout.faceBottom - ScreenLayout.faceDropOffset));
    }
    return faceGroup;
  }

  /**
   * Stand container modes: 0 create, 1 show the stand image (first wrong guess), 2 empty it (used
   * on a win).
   */
  private ItemGroup buildStand(int standState)
  {
    ItemGroup standGroup = null;
    if(standState == 0)
    {
      standGroup = new ItemGroup(ScreenLayout.standWidth, ScreenLayout.standHeight, 0, null, null, pillerContainerName);
      standGroup.setTransparent(true);
      standGroup.setAnchor(ScreenLayout.standLeft, screenHeight - ScreenLayout.standBottom);
    } else
    if(standState == 1)
    {
      standGroup = (ItemGroup)canvas.find(pillerContainerName);
      standGroup.addChild(standImage);
      standImage.setTransparent(true);
      ItemGroup boardContainerGroup = (ItemGroup)canvas.find(boardContainerName);
      // Focus goes to the stand group and then to the board container, so the board container
      // holds focus when this returns.
      canvas.setFocus(standGroup);
      canvas.setFocus(boardContainerGroup);
    } else
    if(standState == 2)
    {
      standGroup = (ItemGroup)canvas.find(pillerContainerName);
      standGroup.clearItems();
      canvas.invalidate();
    }
    return standGroup;
  }

  /**
   * Rope container modes: 0 create, 1 show the rope (second wrong guess), 2 empty it on a win or
   * game over.
   */
  private ItemGroup buildRope(int flag)
  {
    ItemGroup ropeGroup = null;
    if(flag == 0)
    {
      ropeGroup = new ItemGroup(ScreenLayout.ropeWidth, ScreenLayout.ropeHeight, 0, null, null, ropeContainerName);
      ropeGroup.setTransparent(true);
      ropeGroup.setAnchor(ScreenLayout.ropeLeft, screenHeight - ScreenLayout.ropeBottom);
      // Mode 0 adds the new group to boardGroup here, and startNewGame also adds the returned
      // group.
      boardGroup.addChild(ropeGroup);
    } else
    if(flag == 1)
    {
      ropeGroup = (ItemGroup)canvas.find(ropeContainerName);
      ropeGroup.addChild(ropeImage);
      ropeImage.setTransparent(true);
      canvas.invalidate();
    } else
    if(flag == 2)
    {
      ropeGroup = (ItemGroup)canvas.find(ropeContainerName);
      ropeGroup.clearItems();
    }
    return ropeGroup;
  }

  /**
   * The cut-board picture is added as soon as mode 0 creates the container; mode 2 removes it, and
   * there is no mode 1.
   */
  private ItemGroup buildCutBoard(int flag)
  {
    ItemGroup cutBoardGroup = null;
    if(flag == 0)
    {
      cutBoardGroup = new ItemGroup(ScreenLayout.cutBoardWidth, ScreenLayout.cutBoardHeight, 0, null, null, cutBoardContainerName);
      cutBoardGroup.setAnchor(ScreenLayout.cutBoardLeft, screenHeight - ScreenLayout.cutBoardBottom);
      cutBoardGroup.setTransparent(true);
      ImageWidget cutBoardLabel = new ImageWidget(cutBoardImage);
      cutBoardLabel.setTransparent(true);
      cutBoardGroup.addChild(cutBoardLabel);
      canvas.invalidate();
    } else
    if(flag == 2)
    {
      cutBoardGroup = (ItemGroup)canvas.find(cutBoardContainerName);
      cutBoardGroup.clearItems();
    }
    return cutBoardGroup;
  }

  /**
   * Maps key codes to actions: 102 saves and leaves, 101 opens the options menu, 204 and 203 move
   * focus down and up a row, and 202 and 201 move to the next or previous free key. The two moves
   * to a neighbouring key fall through to the second return value; every other handled code
   * returns early with the first.
   */
  public final int onKey(int code)
  {
    if(code == 102)
    {
      manager.persist();
      return 0x3bae;
    }
    if(code == 101)
    {
      MainMenuScreen options = gameHost.getOptionsScreen();
      options.buildMenu(canvas, 1);
      manager.setTarget(options);
      canvas.invalidate();
      return 0x3bae;
    }
    if(code == 204)
    {
      // Move to the key in the row below
      Widget focused = canvas.getFocus();
      String value;
      // Focus movement only applies when a keyboard key has focus; its index is parsed from the
      // text after the "_" in its name, so "INPUTCONT_15" gives 15.
      if(focused != null && (value = focused.getName()).indexOf(inputContainerPrefix) > -1)
      {
        int idx = IntValue.parse(value.substring(value.indexOf("_") + 1));
        int backRow = idx / ScreenLayout.keysPerRow + 1;
        int colPos = idx % ScreenLayout.keysPerRow;
        boolean rollback = false;
        // Searches the full rows below for a free key in the same column. The loop stops before
        // the short last row; if the loop body runs at all, rollback is set even when no free key
        // was found.
        for(; backRow < rowLists.size() && 26 / ScreenLayout.keysPerRow != backRow; backRow++)
        {
          rollback = true;
          int targetCell = backRow * ScreenLayout.keysPerRow + colPos;
          if(targetCell < cellStates.size())
          {
            int cellState = ((IntValue)cellStates.get(targetCell)).value();
            if(cellState == 1 || cellState == 3)
            {
              Widget cellLabel = canvas.find((new StringBuffer()).append(inputContainerPrefix).append(targetCell).toString());
              if(cellLabel != null)
                canvas.setFocus(cellLabel);
              break;
            }
          }
        }

        // When no full row lies below, the loop never ran, backRow is still the current row plus
        // one, and cellPos and checkPos equal the focused index; fixed targets then choose a key
        // in the short last row.
        if(!rollback)
        {
          if(Page.getWidth() > Page.getHeight())
          {
            int cellPos = (backRow - 1) * ScreenLayout.keysPerRow + colPos;
            if(cellPos == 20 || cellPos == 21)
            {
              moveCursorForward(24);
            } else
            if(cellPos == 22 || cellPos == 23)
            {
              int checkPos = 25;
              int cellState = ((IntValue)cellStates.get(checkPos)).value();
              Widget cellLabel;
              if(cellState == 1 || cellState == 3)
              {
                cellLabel = canvas.find((new StringBuffer()).append(inputContainerPrefix).append(25).toString());
                if(cellLabel != null)
                  canvas.setFocus(cellLabel);
              }
            }
          } else
          {
            // In portrait the targets 22 to 25 are the short last row when keysPerRow is 11. For
            // example, from key 15 focus goes to the first free key from 23 onward; from the last
            // row, keys 22 to 25 jump to column 3 to 6 of the top row, or the row after it.
            int checkPos = (backRow - 1) * ScreenLayout.keysPerRow + colPos;
            if(checkPos > 10 && checkPos < 15)
              moveCursorForward(22);
            else
            if(checkPos > 16 && checkPos <= 21)
              moveCursorForward(25);
            else
            if(checkPos == 15)
              moveCursorForward(23);
            else
            if(checkPos == 16)
              moveCursorForward(24);
            else
            if(checkPos == 22)
            {
              if(checkCell(3) == -1)
                checkCell(14);
            } else
            if(checkPos == 23)
            {
              if(checkCell(4) == -1)
                checkCell(15);
            } else
            if(checkPos == 24)
            {
              if(checkCell(5) == -1)
                checkCell(16);
            } else
            if(checkPos == 25 && checkCell(6) == -1)
              checkCell(17);
          }
        }
      }
      canvas.invalidate();
      return 0x3bae;
    }
    if(code == 203)
    {
      rollBackCell();
      canvas.invalidate();
      return 0x3bae;
    }
    if(code == 202)
    {
      Widget focused = canvas.getFocus();
      String value;
      if(focused != null && (value = focused.getName()).indexOf(inputContainerPrefix) > -1)
      {
        int curIdx = IntValue.parse(value.substring(value.indexOf("_") + 1));
        // Moves to the next free key to the right, wrapping to the start of the keyboard when none
        // is left.
        moveCursorForward(curIdx + 1);
      }
    } else
    if(code == 201)
    {
      Widget focused = canvas.getFocus();
      String value;
      if(focused != null && (value = focused.getName()).indexOf(inputContainerPrefix) > -1)
      {
        int curIdx = IntValue.parse(value.substring(value.indexOf("_") + 1));
        moveCursorBack(curIdx - 1);
      }
    }
    // Reached only for codes 202, 201 and unhandled codes; codes 202 and 201 still return this
    // value after moving focus.
    canvas.invalidate();
    return 0xffffa2ad;
  }

  // Move to the key in the row above
  private void rollBackCell()
  {
    // Mirror of the downward search: looks in full rows above for a free key in the same column.
    // The loop does not run from the top row or from the short last row; only the last row then
    // uses fixed targets.
    Widget focused = canvas.getFocus();
    String value;
    if(focused != null && (value = focused.getName()).indexOf(inputContainerPrefix) > -1)
    {
      int idx = IntValue.parse(value.substring(value.indexOf("_") + 1));
      int backRow = idx / ScreenLayout.keysPerRow - 1;
      int colPos = idx % ScreenLayout.keysPerRow;
      boolean rollback = false;
      for(; backRow >= 0 && 26 / ScreenLayout.keysPerRow != backRow + 1; backRow--)
      {
        rollback = true;
        int targetCell = backRow * ScreenLayout.keysPerRow + colPos;
        if(targetCell < cellStates.size())
        {
          int cellState = ((IntValue)cellStates.get(targetCell)).value();
          if(cellState == 1 || cellState == 3)
          {
            Widget cellLabel = canvas.find((new StringBuffer()).append(inputContainerPrefix).append(targetCell).toString());
            if(cellLabel != null)
              canvas.setFocus(cellLabel);
            break;
          }
        }
      }

      if(!rollback)
        if(Page.getWidth() > Page.getHeight())
        {
          // With the loop skipped, cursorPos equals the focused index. In landscape, 24 and 25 try
          // the keys above them column by column (21, 17, 13, 9, 5, 1 and 22, 18, 14, 10, 6, 2)
          // until one is free.
          int cursorPos = (backRow + 1) * ScreenLayout.keysPerRow + colPos;
          if(cursorPos == 24)
          {
            if(checkCell(21) == -1 && checkCell(17) == -1 && checkCell(13) == -1 && checkCell(9) == -1 && checkCell(5) == -1)
              checkCell(1);
          } else
          if(cursorPos == 25)
            if(checkCell(22) == -1 && checkCell(18) == -1 && checkCell(14) == -1 && checkCell(10) == -1 && checkCell(6) == -1)
              checkCell(2);
        } else
        {
          // In portrait, from last-row key 22 focus tries 14 and then 3; keys 23 to 25 follow the
          // same pattern one column further along.
          int cursorPos = (backRow + 1) * ScreenLayout.keysPerRow + colPos;
          if(cursorPos == 22)
          {
            if(checkCell(14) == -1)
              checkCell(3);
          } else
          if(cursorPos == 23)
          {
            if(checkCell(15) == -1)
              checkCell(4);
          } else
          if(cursorPos == 24)
          {
            if(checkCell(16) == -1)
              checkCell(5);
          } else
          if(cursorPos == 25 && checkCell(17) == -1)
            checkCell(6);
        }
    }
  }

  /**
   * Returns 1 when every letter cell has non-empty user data and -1 as soon as one is still empty;
   * a label whose cell is not found counts as filled.
   */
  private int isWordComplete()
  {
    int count = letterLabels.size();

    for(int count_i = 0; count_i < count; count_i++)
    {
      String value = ((StringValue)letterLabels.get(count_i)).toString();
      ItemGroup node = (ItemGroup)canvas.find(value);
      if(node != null && ((StringValue)node.getUserData()).toString().equals(""))
        return -1;
      canvas.invalidate();
    }

    return 1;
  }

  /**
   * Walks down from cellIndex to 0 and focuses the first key in state 1 or 3. Starting at -1, from
   * key 0, skips the loop, and when nothing is free it continues from 25 through
   * moveCursorForward, which wraps.
   */
  private void moveCursorBack(int cellIndex)
  {
    for(; cellIndex != -1; cellIndex--)
    {
      IntValue stateVal = (IntValue)cellStates.get(cellIndex);
      if(stateVal.value() == 1)
      {
        ItemGroup cell = (ItemGroup)canvas.find((new StringBuffer()).append(inputContainerPrefix).append(cellIndex).toString());
        canvas.setFocus(cell);
        return;
      }
      if(stateVal.value() == 3)
      {
        ItemGroup cell = (ItemGroup)canvas.find((new StringBuffer()).append(inputContainerPrefix).append(cellIndex).toString());
        canvas.setFocus(cell);
        return;
      }
    }

    moveCursorForward(25);
  }

  /**
   * Walks up from cellIndex and focuses the first free key; when the end is reached it starts
   * again from 0 through a recursive call.
   */
  private void moveCursorForward(int cellIndex)
  {
    for(; cellIndex < cellStates.size(); cellIndex++)
    {
      IntValue stateVal = (IntValue)cellStates.get(cellIndex);
      if(stateVal.value() == 1)
      {
        ItemGroup cell = (ItemGroup)canvas.find((new StringBuffer()).append(inputContainerPrefix).append(cellIndex).toString());
        canvas.setFocus(cell);
        canvas.invalidate();
        return;
      }
      if(stateVal.value() == 3)
      {
        ItemGroup cell = (ItemGroup)canvas.find((new StringBuffer()).append(inputContainerPrefix).append(cellIndex).toString());
        canvas.setFocus(cell);
        canvas.invalidate();
        return;
      }
    }

    moveCursorForward(0);
  }

  /**
   * Focuses the key at cellIndex and returns 1 if it is free (state 1 or 3), otherwise returns -1
   * without moving focus; the up and down handlers chain these calls until one succeeds.
   */
  private int checkCell(int cellIndex)
  {
    IntValue stateVal = (IntValue)cellStates.get(cellIndex);
    if(stateVal.value() == 1)
    {
      ItemGroup cell = (ItemGroup)canvas.find((new StringBuffer()).append(inputContainerPrefix).append(cellIndex).toString());
      canvas.setFocus(cell);
      return 1;
    }
    if(stateVal.value() == 3)
    {
      ItemGroup cell = (ItemGroup)canvas.find((new StringBuffer()).append(inputContainerPrefix).append(cellIndex).toString());
      canvas.setFocus(cell);
      return 1;
    } else
    {
      return -1;
    }
  }

  // Marks a used key: state 2 for keys starting a row, 0 otherwise
  private void markCell(Widget gbuf, int louts)
  {
    // Keys that start a row are exactly firstRowBreak plus multiples of keysPerRow, the same ones
    // buildKeyboard gave state 3; they become 2 and all other used keys become 0.
    boolean foundRemainder = false;

    for(int rows = ScreenLayout.firstRowBreak; rows < 26; rows += ScreenLayout.keysPerRow)
    {
      if(louts != rows)
        continue;
      cellStates.set(new IntValue(2), louts);
      gbuf.setAlignment(2);
      canvas.invalidate();
      foundRemainder = true;
      break;
    }

    if(!foundRemainder)
    {
      cellStates.set(new IntValue(0), louts);
      gbuf.setAlignment(0);
      canvas.invalidate();
    }
    // Event flags were set to 8 when the key was built; setting them to 0 leaves the key no longer
    // raising that event.
    gbuf.setEventFlags(0);
    canvas.invalidate();
  }

  /**
   * Runs the two timed game-over stages. Both act only while gameHost.soundOn is true, which
   * showGameOver sets after scheduling "stage1"; otherwise both timers are cancelled and the flag
   * is cleared.
   */
  public final int onCommand(String message)
  {
    if(gameHost.soundOn)
    {
      if(message.equals("stage1"))
      {
        buildCutBoard(2);
        buildRope(2);
        buildFace(5);
        buildBody(2);
        buildLeftHand(2);
        buildRightHand(2);
        // Stage one drops the face further, removes the other parts and shortens the rope line,
        // then schedules stage two after 400 and cancels its own timer.
        buildRopeContainer(1);
        forward(manager, "stage2", 400, -1, false);
        manager.cancelTimer("stage1");
      } else
      if(message.equals("stage2"))
      {
        buildCutBoard(2);
        buildRope(2);
        buildFace(2);
        buildBody(2);
        buildLeftHand(2);
        buildRightHand(2);
        buildRopeContainer(2);
        // Stage two removes the remaining parts and shows the result screen with false, the same
        // call that a win makes with true.
        ResultScreen playResult = new ResultScreen(gameHost);
        playResult.showResult(canvas, false);
        manager.setTarget(playResult);
        manager.cancelTimer("stage2");
      }
    } else
    {
      manager.cancelTimer("stage1");
      manager.cancelTimer("stage2");
      gameHost.soundOn = false;
    }
    return 0x3bae;
  }

  /**
   * Starts the loss sequence after the 9th miss: parts drop by dropOffset, legs and rope are
   * removed, the rope line is drawn, the game-over tune plays if it loads, and the unguessed
   * letters are shown in red.
   */
  private void showGameOver()
  {
    ItemGroup langRow = new ItemGroup(1, 1, 0, null, null, null);
    langRow.setTransparent(true);
    canvas.add(langRow);
    buildCutBoard(2);
    buildRope(2);
    // Modes 4 move the face, body and hands down by dropOffset; the legs have no mode 4, so they
    // are emptied instead.
    buildFace(4);
    buildBody(4);
    buildLeftHand(4);
    buildRightHand(4);
    buildLeftLeg(2);
    buildRightLeg(2);
    buildRopeContainer(0);
    music = manager.getStore("gameover.mid", "audio/midi");
    if(music != null)
      music.activate();
    // Reveal the letters that were not guessed
    for(int idx = 0; idx < letterLabels.size(); idx++)
    {
      String cellKey = ((StringValue)letterLabels.get(idx)).toString();
      ItemGroup cellGroup = (ItemGroup)canvas.find(cellKey);
      if(cellGroup != null)
      {
        String text = ((StringValue)cellGroup.getUserData()).toString();
        if(text.equals(""))
        {
          // The letter is the single character after the first "_" in the label name: for
          // "LABELWORD_D_0" the first "_" is at 9, so substring(10, 11) gives "D" and the image
          // "D.png".
          int pos = cellKey.indexOf("_");
          if(pos > -1)
          {
            String labelVal = cellKey.substring(pos + 1, pos + 2);
            ImageWidget cellImg = new ImageWidget((new StringBuffer()).append(labelVal).append(".png").toString(), ScreenLayout.letterSize, ScreenLayout.letterSize, 0, StyleRegistry.titleStyle.build(), null, null);
            cellImg.setTransparent(true);
            cellGroup.addChild(cellImg);
            // A copy of the cell's current style is taken, given new values for keys 1 and 2, and
            // set back, so other style values are kept.
            Attributes style = cellGroup.getStyle();
            AttributeSet userAttrs = new AttributeSet(style);
            userAttrs.set(1, 0xffffff);
            userAttrs.set(2, 0xfb4848);
            cellGroup.setStyle(userAttrs.build());
          }
        }
      }
    }

    // The "stage1" step that onCommand handles continues the sequence after a delay of 400;
    // soundOn is set only after scheduling it.
    forward(manager, "stage1", 400, -1, false);
    gameHost.soundOn = true;
  }

  /**
   * Draws the vertical rope line in a group named "RopeCon": selector 0 creates and adds it, while
   * 1 and 2 rebuild it in place with the stage-one and stage-two heights, doing nothing if the
   * group is missing.
   */
  private void buildRopeContainer(int selector)
  {
    AttributeSet ropeAttrs = new AttributeSet();
    ropeAttrs.set(2, 0xffe197);
    ropeAttrs.set(6, 1);
    ropeAttrs.set(7, 1);
    if(selector == 0)
    {
      ItemGroup ropeRoot = new ItemGroup(6, ScreenLayout.ropeLineHeight, 0, null, null, "RopeCon");
      ItemGroup ropeContainer = new ItemGroup(6, ScreenLayout.ropeLineHeight, 0, ropeAttrs.build(), null, null);
      ropeRoot.setAnchor(ScreenLayout.ropeLineLeft, screenHeight - ScreenLayout.ropeLineBottom);
      // The outer box is built with background 0xffe197; the same attribute set is then changed to
      // 0 before building the inner 4-pixel line, so the two groups get different backgrounds.
      ropeAttrs.set(2, 0);
      ItemGroup ropeLine = new ItemGroup(4, -100, 0, ropeAttrs.build(), null, null);
      ropeContainer.addChild(ropeLine);
      ropeRoot.addChild(ropeContainer);
      canvas.add(ropeRoot);
    } else
    if(selector == 1)
    {
      ItemGroup ropeRoot = (ItemGroup)canvas.find("RopeCon");
      if(ropeRoot != null)
      {
        ropeRoot.clearItems();
        ItemGroup ropeContainer = new ItemGroup(6, ScreenLayout.ropeLineStage1Height, 0, ropeAttrs.build(), null, null);
        ropeRoot.setAnchor(ScreenLayout.ropeLineLeft, screenHeight - ScreenLayout.ropeLineBottom);
        ropeAttrs.set(2, 0);
        ItemGroup ropeLine = new ItemGroup(4, -100, 0, ropeAttrs.build(), null, null);
        ropeContainer.addChild(ropeLine);
        ropeRoot.addChild(ropeContainer);
      }
    } else
    if(selector == 2)
    {
      ItemGroup ropeRoot = (ItemGroup)canvas.find("RopeCon");
      if(ropeRoot != null)
      {
        ropeRoot.clearItems();
        ItemGroup ropeContainer = new ItemGroup(6, ScreenLayout.ropeLineStage2Height, 0, ropeAttrs.build(), null, null);
        ropeRoot.setAnchor(ScreenLayout.ropeLineLeft, screenHeight - ScreenLayout.ropeLineBottom);
        ropeAttrs.set(2, 0);
        ItemGroup ropeLine = new ItemGroup(4, -100, 0, ropeAttrs.build(), null, null);
        ropeContainer.addChild(ropeLine);
        ropeRoot.addChild(ropeContainer);
      }
    }
  }

  /**
   * Handles menu choices by their text: "Exit" saves and leaves, "New Game" rebuilds the round,
   * and "Help" shows the help screen with this handler as its owner; any other text is ignored.
   */
  public final void onError(String message)
  {
    if(message.equals("Exit"))
    {
      manager.persist();
      return;
    }
    if(message.equals("New Game"))
    {
      // Any exception while building a new game is caught and logged.
      try
      {
        startNewGame();
      }
      catch(Exception e)
      {
        manager.logDetail("New Game failed: " + e.toString());
      }
      return;
    }
    if(message.equals("Help"))
    {
      HelpScreen helpScreen = new HelpScreen(gameHost);
      ScreenOwner owner = new ScreenOwner();
      owner.owner = this;
      helpScreen.showHelp(owner);
      manager.setTarget(helpScreen);
      return;
    } else
    {
      return;
    }
  }

  /**
   * Puts this handler's page back on the display, for example when another screen hands control
   * back.
   */
  public final void reset()
  {
    manager.setPage(canvas);
  }

  /**
   * Handles server replies. Only a reply with a non-negative code, a payload and the tag "getWord"
   * is used; its words are appended to the saved "CURRENT_WORD" list, or to a new list if none was
   * saved. It returns 1 in every case.
   */
  public final int onMessage(Request message)
  {
    ItemList responseList = null;
    manager.logDetail("--------------------------------------> Connection Interrupt");
    if(message.getCode() < 0)
      manager.logDetail("--------------------------------------> Connection Interrupt Failled");
    else
    if(message.getPayload() != null && message.getTag().equals("getWord"))
    {
      manager.logDetail("--------------------------------------> Connection Interrupt Success");
      responseList = ((ListItem)message.getPayload()).data;
      ItemList storedWords = (ItemList)manager.loadString("CURRENT_WORD");
      if(storedWords == null)
      {
        storedWords = new ItemList();
      }
      int count = responseList.size();
      for(int idx = 0; idx < count; idx++)
      {
        storedWords.add(responseList.get(idx));
      }

      manager.saveData("CURRENT_WORD", storedWords);
    }
    return 1;
  }

    /**
     * Reacts to widget events with code 8: the options and exit buttons by name, otherwise a
     * keyboard key whose index follows the "_" in its name. A letter in the word fills its cells
     * and may win the round; a missing letter may count as a miss and draw the next part.
     */
    public final void onStatus(String message, int code, Widget ibuf, int bstate)
    {
        ItemGroup cellGroup = null;
        manager.logDetail("Item State Changed has been called...");
        if(code == 8)
        {
          if(message.equals("OPTIONFIRE"))
          {
                MainMenuScreen options = gameHost.getOptionsScreen();
                options.buildMenu(canvas, 1);
                manager.setTarget(options);
                return;
          }
          if(message.equals("EXIT_FIRE"))
          {
                manager.persist();
                return;
          }
          if(!gameWon)
            {
              // For "INPUTCONT_2" the text after "_" is "2", which selects alphabet[2], 'C'.
              String labelValue = message.substring(message.indexOf("_") + 1);
              char selectedChar = alphabet[IntValue.parse(labelValue)];
              boolean isFound = false;
              if(answerWord.indexOf((new StringBuffer()).append(selectedChar).append("").toString()) > -1)
              {
                isFound = true;
                // Checks every position of the word by building the cell name with that index;
                // repeated letters are filled together, and cells that already hold a letter are
                // skipped, so pressing the same letter again adds nothing.
                for(int count = 0; count < answerWord.length(); count++)
                {
                  cellGroup = (ItemGroup)canvas.find((new StringBuffer()).append(labelPrefix).append(selectedChar).append("_").append(count).toString());
                  if(cellGroup != null)
                  {
                      String text = ((StringValue)cellGroup.getUserData()).toString();
                      if(text.equals(""))
                      {
                        ImageWidget item = new ImageWidget((new StringBuffer()).append(selectedChar).append(".png").toString(), ScreenLayout.letterSize, ScreenLayout.letterSize, 0, StyleRegistry.titleStyle.build(), null, null);
                        item.setTransparent(true);
                        item.invalidate(true);
                        cellGroup.addChild(item);
                        cellGroup.setUserData(new StringValue((new StringBuffer()).append(selectedChar).append("").toString()));
                        canvas.invalidate();
                      }
                  }
                }

                // Since alphabet runs from 'A' at 0, this equals selectedChar - 65, the key's own
                // index: 'C' is 67, alphabet[2] is 'C', and 67 - 65 gives 2.
                int keysIndex = alphabet[selectedChar - 65] - 65;
                ItemGroup gbuf = (ItemGroup)canvas.find((new StringBuffer()).append(inputContainerPrefix).append(keysIndex).toString());
                gbuf.setStyle(StyleRegistry.errorStyle.build());
                canvas.invalidate();
                // Marking the key before moving the cursor means the search starting at that index
                // skips it, since it is no longer in state 1 or 3.
                markCell(gbuf, keysIndex);
                moveCursorForward(keysIndex);
                canvas.invalidate();
              } else
              {
                if(hoveredImage != null)
                {
                  hoveredImage.setStyle(wrongStyle.build());
                  hoveredImage.setTransparent(true);
                  canvas.invalidate();
                }
                // A miss is counted only when no widget named garbagePrefix plus the letter is
                // found; when one exists it just becomes hoveredImage and wrongGuesses does not
                // change.
                hoveredImage = canvas.find((new StringBuffer()).append(garbagePrefix).append(selectedChar).toString());
                if(hoveredImage == null)
                {
                  // Goes from 1 to 9; each value picks one part below, from stand to right leg,
                  // and the 9th miss ends the round through showGameOver.
                  wrongGuesses++;
                  int gbuf = alphabet[selectedChar - 65] - 65;
                  cellGroup = (ItemGroup)canvas.find((new StringBuffer()).append(inputContainerPrefix).append(gbuf).toString());
                  cellGroup.setStyle(StyleRegistry.borderStyle.build());
                  canvas.invalidate();
                  markCell(cellGroup, gbuf);
                  moveCursorForward(gbuf);
                  // Each wrong guess draws the next part of the hangman
                  if(wrongGuesses == 1)
                    buildStand(1);
                  else
                  if(wrongGuesses == 2)
                    buildRope(1);
                  else
                  if(wrongGuesses == 3)
                    buildFace(1);
                  else
                  if(wrongGuesses == 4)
                    buildBody(1);
                  else
                  if(wrongGuesses == 5)
                    buildLeftHand(1);
                  else
                  if(wrongGuesses == 6)
                    buildRightHand(1);
                  else
                  if(wrongGuesses == 7)
                    buildLeftLeg(1);
                  else
                  if(wrongGuesses == 8)
                    buildRightLeg(1);
                  else
                  if(wrongGuesses == 9)
                  {
                    gameWon = true;
                    showGameOver();
                  }
                }
              }
              // Only a correct letter can complete the word; isWordComplete returning 1 means no
              // letter cell is still empty.
              if(isFound)
                if(isWordComplete() == 1)
                {
                  gameWon = true;
                  music = manager.getStore("linecompleation.mid", "audio/midi");
                  if(music != null)
                    music.activate();
                  // On a win the stand and rope are removed, the happy face replaces the plain one
                  // and every body part is shown, before the result screen takes over with true.
                  buildStand(2);
                  buildRope(2);
                  buildFace(3);
                  buildBody(1);
                  buildLeftHand(1);
                  buildRightHand(1);
                  buildLeftLeg(1);
                  buildRightLeg(1);
                  ResultScreen result = new ResultScreen(gameHost);
                  result.showResult(canvas, true);
                  manager.setTarget(result);
                }
            }
        }
    }

    /**
     * Called when the screen changes; when Page.getHeight() no longer equals gameHost.channelId,
     * an ExitPrompt is shown with this handler as its owner. It always returns 1.
     */
    public final int onResume()
    {
        manager.logDetail("--------------------> Screen change Event has been called...........................");
        if(Page.getHeight() != gameHost.channelId)
        {
          ExitPrompt prompt = new ExitPrompt(gameHost);
          ScreenOwner owner = new ScreenOwner();
          owner.owner = this;
          prompt.showMessage(owner, 0);
          manager.setTarget(prompt);
        }
      return 1;
    }
}
