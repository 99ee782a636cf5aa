/*
 * Runs one Hangman round on a single reusable Page. The constructor loads the piece images and
 * sounds and measures letter sizes from the button style. buildGameScreen then picks a word
 * through pickWord and lays out the letter slots, guess field, garbage bin and empty piece
 * containers, which the build* methods create at step 0. onKey evaluates each submitted letter:
 * hits are revealed in labels found by key, and misses go into the bin and fill the next container
 * with step 1. A win, or the ninth distinct miss, sets finished and hands the display to a
 * ResultScreen. Containers are looked up again by their string keys, so onKey and build* steps 1
 * to 3 rely on buildGameScreen having added them first; the stored word list under CURRENT_WORD is
 * shared with onMessage, which tops it up.
 */
package telmetra;

import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.core.Request;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.ui.menu.ContextMenu;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.textfield.SoundPlayer;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.textfield.TextInputField;

/**
 * Main gameplay handler for the Hangman game screen. Builds the page
 * (word slots, guess input, garbage bin, gallows and hangman figure
 * containers, options menu), drives random word selection, processes
 * guesses, adds the gallows parts after wrong guesses, and triggers the
 * end-of-game effects (result screens and their sounds).
 */
public final class HangmanGame extends BaseHandler {
    /**
     * Garbage-bin label currently flashed for a repeated miss; the next miss and the cleanStyle
     * command both put it back to highlightStyle.
     */
    private Widget selectedLabel;
    /**
     * Recreated on every buildGameScreen; onKey reads only its first character.
     */
    private TextInputField wordInput;
    private GameContext midlet;
    /**
     * Resting style of garbage-bin letters, and the style a flashed letter returns to.
     */
    private AttributeSet highlightStyle;
    /**
     * Flash style given to a bin letter when the player repeats a wrong guess.
     */
    private AttributeSet normalStyle;
    private AppScreen display;
    /**
     * The container keys below are handed to canvas.find later, so each must match the key its
     * container was created with.
     */
    private String boardContainerKey;
    private String cutBoardContainerKey;
    /**
     * Hidden letter labels are keyed labelPrefix + letter + "_" + position, e.g. "LABELWORD_A_3";
     * startPlaying reads the letter back out of this key.
     */
    private String labelPrefix;
    /**
     * Replaced by pickWord in buildGameScreen; guesses are matched against it with indexOf.
     */
    private String word;
    private String garbageContainerKey;
    private String ropeContainerKey;
    /**
     * Bin labels are keyed garbageLabelPrefix + letter, so at most one exists per wrong letter and
     * a lookup tells whether a miss is a repeat.
     */
    private String garbageLabelPrefix;
    private String pillarContainerKey;
    private String faceContainerKey;

    /**
     * Both players are checked for null before activate is called.
     */
    private SoundPlayer winMusic;
    private SoundPlayer gameOverMusic;

    /**
     * Keys of every non-space letter slot of the current word; cleared each round and walked by
     * allLettersRevealed and startPlaying.
     */
    private ItemList guessLabels;
    private Page canvas;

    /**
     * Screen height minus the title bar; every piece is anchored by measuring upward from this
     * value.
     */
    private int playHeight;
    /**
     * Distinct wrong letters this round: 1 to 8 choose the next piece, 9 ends the game.
     */
    private int wrongGuesses;
    private int titleHeight;
    /**
     * Width of "W" in the button style plus 4 pixels, used as the width of each letter slot and
     * bin label.
     */
    private int letterWidth;
    private int lineHeight;
    /**
     * Y given to the letter row; recomputed in the constructor as lineHeight + 9.
     */
    private int guessRowY;

    /**
     * Outer group holding all of a round's content; replaced on every buildGameScreen.
     */
    private ItemGroup boardGroup;

    // Images of the gallows and the hangman figure pieces.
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

    /** Id of the most recent network word request. */
    private int pendingWordId;
    /**
     * While true onKey ignores submissions; pickWord clears it at the start of a round.
     */
    private boolean finished;

    /**
     * Initialises the game state and loads all hangman piece images.
     *
     * @param context the running MIDlet context
     */
    public HangmanGame(GameContext context) {
        this.happyFaceImage = new ImageWidget("happy-face.png");
        this.boardContainerKey = "BoardImgCont";
        this.cutBoardContainerKey = "CUT_BOARD_CONT";
        this.titleHeight = 0;
        this.boardImage = new ImageWidget("board.png");
        // lineHeight, guessRowY and letterWidth get placeholder values here and are recomputed
        // from the button style's font further down.
        this.lineHeight = 10;
        this.guessRowY = 17;
        this.highlightStyle = new AttributeSet();
        this.labelPrefix = "LABELWORD_";
        this.word = "UIWUUIIAAA";
        this.garbageContainerKey = "GARBAGE_IN_CONT";
        this.ropeContainerKey = "ROPE_CONTAINER";
        this.garbageLabelPrefix = "GARBAGE_IN_LB_";
        this.pillarContainerKey = "piller_cnt";
        this.faceContainerKey = "FACE_CONTAINER";
        this.wrongGuesses = 0;
        this.pendingWordId = 0;
        this.finished = false;
        this.letterWidth = 10;
        this.standImage = new ImageWidget("stand.png");
        this.ropeImage = new ImageWidget("rope.png");
        this.faceImage = new ImageWidget("face.png");
        this.bodyImage = new ImageWidget("body.png");
        this.leftHandImage = new ImageWidget("left-hand.png");
        this.rightHandImage = new ImageWidget("right-hand.png");
        this.leftLegImage = new ImageWidget("left-leg.png");
        this.rightLegImage = new ImageWidget("right-leg.png");
        this.cutBoardImage = new ImageWidget("cut-board.png");
        this.guessLabels = new ItemList();
        this.midlet = context;
        this.display = context.display;
        // One Page is created here and reused for every round; buildGameScreen clears its items
        // rather than making a new page, so reset can show the same instance again.
        this.canvas = new Page();
        this.display.setPage(this.canvas);
        (this.normalStyle = new AttributeSet()).set(1, 16777215);
        this.normalStyle.set(2, 16711680);
        this.normalStyle.set(15, 1);
        // A line of button-style text plus 4 pixels; e.g. a font line height of 14 gives
        // lineHeight 18 and guessRowY 27.
        this.lineHeight = TextComponent.lineHeight(StyleRegistry.buttonStyle.build()) + 4;
        this.guessRowY = this.lineHeight + 9;
        // Measured on "W" as a wide glyph, so the slot width fits any letter.
        this.letterWidth = TextComponent.getTextWidth("W", StyleRegistry.buttonStyle.build()) + 4;
        this.highlightStyle.set(1, 16711680);
        if (!ImageWidget.hasResource("stand.png")) {
            ImageWidget.releaseResource("stand.png");
        }
        if (!ImageWidget.hasResource("sorry-txt.png")) {
            ImageWidget.releaseResource("sorry-txt.png");
        }
        if (!ImageWidget.hasResource("congratz.png")) {
            ImageWidget.releaseResource("congratz.png");
        }
        // The board and happy-face images are made transparent here; the other pieces get
        // transparency when a build* method places them.
        this.boardImage.setTransparent(true);
        this.boardImage.reloadImage(-1);
        this.boardImage.invalidate(true);
        this.happyFaceImage.setTransparent(true);
        this.happyFaceImage.reloadImage(-1);
        this.happyFaceImage.invalidate(true);
        // Each piece image is reloaded and invalidated up front, so it is ready before the first
        // round shows it.
        this.standImage.reloadImage(-1);
        this.standImage.invalidate(true);
        this.ropeImage.reloadImage(-1);
        this.ropeImage.invalidate(true);
        this.faceImage.reloadImage(-1);
        this.faceImage.invalidate(true);
        this.bodyImage.reloadImage(-1);
        this.bodyImage.invalidate(true);
        this.leftHandImage.reloadImage(-1);
        this.leftHandImage.invalidate(true);
        this.rightHandImage.reloadImage(-1);
        this.rightHandImage.invalidate(true);
        this.leftLegImage.reloadImage(-1);
        this.leftLegImage.invalidate(true);
        this.rightLegImage.reloadImage(-1);
        this.rightLegImage.invalidate(true);
        this.cutBoardImage.reloadImage(-1);
        this.cutBoardImage.invalidate(true);
        // Loaded from the display store; onKey and startPlaying both tolerate a null player.
        this.winMusic = display.getStore("linecompleation.mid", "audio/midi");
        this.gameOverMusic = display.getStore("gameover.mid", "audio/midi");
    }

    /**
     * Chooses the next word to guess. Pulls from the word list stored
     * under {@code CURRENT_WORD} when available, otherwise from
     * {@code word.txt}; when fewer than 45 stored words remain, a request
     * for more words is sent in the background. Words longer than ten
     * characters are rejected on small screens.
     *
     * @return the next word to guess
     */
    private String pickWord() {
        // Cleared here so the new round accepts guesses again.
        this.finished = false;
        ItemList wordSource;
        // The stored list is preferred; when it is missing or empty the bundled word.txt list is
        // used instead.
        if ((wordSource = (ItemList) display.loadString("CURRENT_WORD")) == null || wordSource.size() == 0) {
            wordSource = (ItemList) display.loadString("word.txt");
        } else if (wordSource.size() < 45) {
            this.pendingWordId = this.midlet.nextId();
            final ChoiceItem wordRequest = new ChoiceItem();
            wordRequest.code = this.pendingWordId;
            final ItemGroup group = new ItemGroup(-100, -100, 0, null, null, null);
            group.setTransparent(true);
            this.display.logDetail("Gprs Call has been made");
            this.dispatch(this.display, "hangman", "getWord", wordRequest, false, group);
        } else {
            this.pendingWordId = this.midlet.nextId();
        }
        // The index is drawn from nextRandom with the list size as its bound.
        final int randomIndex = display.nextRandom(wordSource.size());
        String result = ((StringValue) wordSource.get(randomIndex)).toString();
        // The chosen word is removed and the shorter list saved, so words do not repeat until the
        // list is refilled; after a pick from word.txt the remainder becomes the stored list.
        wordSource.remove(randomIndex);
        display.saveData("CURRENT_WORD", wordSource);
        // On screens 176 pixels wide or narrower, a word longer than 10 characters after trimming
        // is dropped and another is drawn recursively, e.g. a 13-letter word is skipped; each
        // retry removes one more word from the stored list.
        if (Page.getWidth() <= 176 && result.trim().length() > 10) {
            result = this.pickWord();
        }
        // Trimmed so leading or trailing spaces do not become slots.
        return result.trim();
    }

    /**
     * Rebuilds the whole game screen for a fresh round: picks a new word,
     * clears all existing page content, and adds the options menu, word
     * slots row, guess input, garbage bin, gallows board, and all
     * body-part containers ready to be filled in by the piece-building
     * methods.
     */
    final void buildGameScreen() {
        // Cleared because the bin labels it could point to are removed below.
        this.selectedLabel = null;
        this.word = this.pickWord();
        this.wrongGuesses = 0;
        // The page and the key list are emptied first, so find sees only the containers and labels
        // of the new round.
        this.canvas.clearItems();
        this.guessLabels.clear();
        // These entries and "Exit" are the strings onError compares, so renaming one here needs
        // the same change there.
        final ItemList ops = new ItemList();
        ops.add(new StringValue("Options"));
        ops.add(new StringValue("Select"));
        ops.add(new StringValue("New Game"));
        ops.add(new StringValue("Help"));
        final ContextMenu menu = new ContextMenu(ops, "Exit");
        // Only screens at least 240 pixels wide get the taller minimum menu height of lineHeight +
        // 4.
        if (Page.getWidth() >= 240) {
            menu.setMinSize(-100, this.lineHeight + 4);
        }
        menu.setStyle(StyleRegistry.textStyle.build());
        menu.setCallback(StyleRegistry.bodyStyle.build());
        this.canvas.setMenu(menu);

        final String letters = this.word;
        final AttributeSet style = new AttributeSet();

        style.set(11, 2);
        int screenWidth = Page.getWidth();

        int cellW = 0;

        cellW = this.letterWidth;
        // Slot widths plus 2-pixel gaps between them, e.g. 5 letters with cellW 14 give 5*14 + 4*2
        // = 78.
        int totalWidth = ((cellW * (letters.length()) + (letters.length() - 1) * 2) );

        // left padding that centres the letter slots; fixed on 320-pixel-wide screens
        int justLeftPaddingToCenterText = (screenWidth - totalWidth) / 2;
        if(Page.getWidth() == 320) {
        	justLeftPaddingToCenterText = 4;
        }
        // Continuing the example, a 240-pixel screen gives (240 - 78) / 2 = 81 as attribute 6 of
        // the row style; a row wider than the screen gives a negative value.
        style.set(6,justLeftPaddingToCenterText);
        
        
        final ItemGroup wordRow = new ItemGroup(-100, this.guessRowY, 2, style.build(), null, null);
        wordRow.setTransparent(true);
        final int wordLength = letters.length();
        // Each character gets a slot; a space becomes a small 3x5 spacer with no label, so spaces
        // never enter guessLabels and never need guessing.
        for (int position = 0; position < wordLength; ++position) {
            final char letter = letters.charAt(position);
            final String posKey = new StringBuffer().append("").append(position).toString();
            final ItemGroup letterSlot = new ItemGroup(this.letterWidth, this.guessRowY, 0, null, null, null);
            letterSlot.setTransparent(true);
            ItemGroup innerGroup;
            if (letter != ' ') {
                // The same key is stored in guessLabels and given to the label, so onKey can reach
                // the label by letter and position.
                this.guessLabels.add(new StringValue(new StringBuffer().append(this.labelPrefix).append(letter).append("_").append(posKey).toString()));
                // The label starts with empty text; allLettersRevealed treats empty text as a
                // letter not yet guessed.
                final TextComponent hiddenLabel = new TextComponent("", this.letterWidth, this.lineHeight, 2, StyleRegistry.buttonStyle.build(), null, new StringBuffer().append(this.labelPrefix).append(letter).append("_").append(posKey).toString(), false);
                hiddenLabel.setTransparent(true);
                // A 3-pixel-high bar in the header style sits under each hidden letter and marks
                // the slot.
                final ItemGroup bottomBar = new ItemGroup(this.letterWidth, 3, 0, StyleRegistry.headerStyle.build(), null, null);
                letterSlot.addChild(hiddenLabel);
                letterSlot.addChild((Widget) bottomBar);
                innerGroup = letterSlot;
            }
            else {
                final ItemGroup largerSlot = new ItemGroup(3, 5, 0, null, null, null);
                largerSlot.setTransparent(true);
                innerGroup = largerSlot;
            }
            wordRow.addChild((Widget) innerGroup);
        }

        final AttributeSet punchStyle = new AttributeSet();
        punchStyle.set(2, 16769431);
        punchStyle.set(19, "bg_tile.png");
        punchStyle.set(21, 1);
        // Attribute 19 carries the bg_tile.png resource name for the board group's style.
        this.boardGroup = new ItemGroup(-100, -100, 0, punchStyle.build(), null, null);
        final AttributeSet paddingStyle = new AttributeSet();
        paddingStyle.set(6, 4);
        final ItemGroup guessRow = new ItemGroup(-100, this.lineHeight, 2, paddingStyle.build(), null, null);
        guessRow.setTransparent(true);
        final int promptWidth = TextComponent.getTextWidth("Your Guess: ", StyleRegistry.textStyle.build()) + 6;
        final TextComponent promptLabel = new TextComponent("Your Guess: ", promptWidth, this.lineHeight, 0, null, null, null, false);
        promptLabel.setTransparent(true);
        guessRow.addChild(promptLabel);
        final AttributeSet inputStyle = new AttributeSet();
        inputStyle.set(17, 1);
        inputStyle.set(6, 2);
        inputStyle.set(2, 16769431);
        inputStyle.set(5, 16769431);
        inputStyle.set(15, 1);
        // The field is letterWidth + 18 wide and accepts up to 64 characters, although onKey uses
        // only the first.
        this.wordInput = new TextInputField("", this.letterWidth + 18, this.lineHeight + 4, 1, inputStyle.build(), null, null, false, 0, false, 1);
        this.wordInput.setTransparent(true);
        this.wordInput.setMaxLength(64);
        guessRow.addChild(this.wordInput);
        final AttributeSet gbPadStyle = new AttributeSet();
        gbPadStyle.set(6, 4);
        final ItemGroup garbageBin = new ItemGroup(-100, this.lineHeight, 0, gbPadStyle.build(), null, null);
        garbageBin.setTransparent(true);
        final int binLabelWidth = TextComponent.getTextWidth("Garbage Bin: ", StyleRegistry.textStyle.build()) + 6;
        final TextComponent binLabel = new TextComponent("Garbage Bin: ", binLabelWidth, this.lineHeight, ScreenLayout.columns, null, null, null, false);
        binLabel.setTransparent(true);
        garbageBin.addChild(binLabel);
        final int binSlotWidth = TextComponent.getTextWidth("W", StyleRegistry.textStyle.build()) + 4;
        // Nine bin slots wide, matching the nine misses a round allows; the key lets onKey find
        // the bin and add labels to it.
        final ItemGroup binContainer = new ItemGroup(binSlotWidth * 9, this.lineHeight, 0, null, null, this.garbageContainerKey);
        binContainer.setTransparent(true);
        garbageBin.addChild((Widget) binContainer);
        this.boardGroup.addChild((Widget) wordRow);
        this.boardGroup.addChild((Widget) guessRow);
        this.boardGroup.addChild((Widget) garbageBin);
        // The title height is remeasured only when a title bar exists; otherwise the previous
        // value, 0 at first, stays in use.
        if (this.canvas.getTitleBar() != null) {
            this.titleHeight = this.canvas.getTitleBar().measureHeight(Page.getWidth());
        }
        this.playHeight = Page.getHeight() - this.titleHeight;
        final ItemGroup boardHolder = new ItemGroup(ScreenLayout.boxWidth, ScreenLayout.boxHeight, 0, null, null, this.boardContainerKey);
        // Anchored at the bottom right of the play area, e.g. a 240-pixel width with boxWidth 100
        // puts its x at 140.
        boardHolder.setAnchor(Page.getWidth() - ScreenLayout.boxWidth, this.playHeight - ScreenLayout.boxHeight - 1);
        boardHolder.setTransparent(true);
        final ImageWidget boardLabel = new ImageWidget(this.boardImage);
        boardLabel.setTransparent(true);
        boardHolder.addChild(boardLabel);
        // Every piece container is added empty at step 0, the cut board with its image, so later
        // steps can find each one by key.
        this.boardGroup.addChild((Widget) this.buildRope(0));
        this.boardGroup.addChild((Widget) this.buildPillar(0));
        this.boardGroup.addChild((Widget) boardHolder);
        this.boardGroup.addChild((Widget) this.buildCutBoard(0));
        this.boardGroup.addChild((Widget) this.buildFace(0));
        this.boardGroup.addChild((Widget) this.buildBody(0));
        this.boardGroup.addChild((Widget) this.buildLeftHand(0));
        this.boardGroup.addChild((Widget) this.buildRightHand(0));
        this.boardGroup.addChild((Widget) this.buildLeftLeg(0));
        this.boardGroup.addChild((Widget) this.buildRightLeg(0));
        // A 1-pixel-high group is anchored on the last row of the play area, at playHeight - 1.
        final ItemGroup spacer = new ItemGroup(-100, 1, 0, null, null, null);
        spacer.setAnchor(0, this.playHeight - 1);
        this.boardGroup.addChild((Widget) spacer);
        this.canvas.add(this.boardGroup);
    }

    /**
     * Creates/updates the hangman body for the given build step. Step 0
     * creates an empty container, step 1 fills it with the body image,
     * and step 2 empties it again.
     */
    private ItemGroup buildBody(final int what) {
        // Steps 1 and 2 cast the result of find without a check, so they rely on step 0 having
        // added this container in buildGameScreen.
        final String key = "BODY_CONT";
        ItemGroup cont = null;
        if (what == 0) {
            cont = new ItemGroup(10, 10, 0, null, null, key);
            cont.setAnchor(ScreenLayout.wordWidth, this.playHeight - ScreenLayout.wordHeight);
            cont.setTransparent(true);
        }
        else if (what == 1) {
            cont = (ItemGroup)this.canvas.find(key);
            // Clearing before adding means repeated step-1 calls, as on a win, leave one body
            // image and not two.
            cont.clearItems();
            cont.setAnchor(ScreenLayout.wordWidth, this.playHeight - ScreenLayout.wordHeight);
            cont.addChild(this.bodyImage);
            this.bodyImage.setTransparent(true);
        }
        else if (what == 2) {
            cont = (ItemGroup)this.canvas.find(key);
            cont.clearItems();
        }
        // Values other than 0, 1 and 2 return null.
        return cont;
    }

    /** Creates/updates the left hand piece; {@code what} matches {@link #buildBody}. */
    private ItemGroup buildLeftHand(final int what) {
        // Both hands share this base key; the "L" or "R" suffix keeps their containers apart as
        // "Hand_CONTL" and "Hand_CONTR".
        final String key = "Hand_CONT";
        ItemGroup cont = null;
        if (what == 0) {
            cont = new ItemGroup(10, 10, 0, null, null, new StringBuffer().append(key).append("L").toString());
            cont.setTransparent(true);
            cont.setAnchor(ScreenLayout.letterWidth, this.playHeight - ScreenLayout.letterHeight);
        }
        else if (what == 1) {
            cont = (ItemGroup)this.canvas.find(new StringBuffer().append(key).append("L").toString());
            // Cleared first, so the win path calling step 1 again does not add a second image.
            cont.clearItems();
            cont.setAnchor(ScreenLayout.letterWidth, this.playHeight - ScreenLayout.letterHeight);
            cont.addChild(this.leftHandImage);
            this.leftHandImage.setTransparent(true);
        }
        else if (what == 2) {
            cont = (ItemGroup)this.canvas.find(new StringBuffer().append(key).append("L").toString());
            cont.clearItems();
        }
        return cont;
    }

    /** Creates/updates the right hand piece; {@code what} matches {@link #buildBody}. */
    private ItemGroup buildRightHand(final int what) {
        final String key = "Hand_CONT";
        ItemGroup cont = null;
        if (what == 0) {
            cont = new ItemGroup(10, 10, 0, null, null, new StringBuffer().append(key).append("R").toString());
            cont.setTransparent(true);
            cont.setAnchor(ScreenLayout.hintWidth, this.playHeight - ScreenLayout.hintHeight);
        }
        else if (what == 1) {
            cont = (ItemGroup)this.canvas.find(new StringBuffer().append(key).append("R").toString());
            // As with the left hand, clearing keeps a second step-1 call from duplicating the
            // image.
            cont.clearItems();
            cont.setAnchor(ScreenLayout.hintWidth, this.playHeight - ScreenLayout.hintHeight);
            this.rightHandImage.setTransparent(true);
            cont.addChild(this.rightHandImage);
        }
        else if (what == 2) {
            cont = (ItemGroup)this.canvas.find(new StringBuffer().append(key).append("R").toString());
            cont.clearItems();
        }
        return cont;
    }

    /** Creates/updates the left leg piece; {@code what} matches {@link #buildBody}. */
    private ItemGroup buildLeftLeg(final int what) {
        // Both legs share this base key and are told apart by the "L" and "R" suffix.
        final String key = "LEG_CONT";
        ItemGroup cont = null;
        if (what == 0) {
            cont = new ItemGroup(10, 10, 0, null, null, new StringBuffer().append(key).append("L").toString());
            cont.setTransparent(true);
            cont.setAnchor(ScreenLayout.figureWidth, this.playHeight - ScreenLayout.figureHeight);
        }
        else if (what == 1) {
            cont = (ItemGroup)this.canvas.find(new StringBuffer().append(key).append("L").toString());
            cont.clearItems();
            cont.setAnchor(ScreenLayout.figureWidth, this.playHeight - ScreenLayout.figureHeight);
            cont.addChild(this.leftLegImage);
            this.leftLegImage.setTransparent(true);
        }
        else if (what == 2) {
            cont = (ItemGroup)this.canvas.find(new StringBuffer().append(key).append("L").toString());
            cont.clearItems();
        }
        return cont;
    }

    /** Creates/updates the right leg piece; {@code what} matches {@link #buildBody}. */
    private ItemGroup buildRightLeg(final int what) {
        final String key = "LEG_CONT";
        ItemGroup cont = null;
        if (what == 0) {
            // Key "LEG_CONTR"; step 1 clears before adding, like the other limbs.
            cont = new ItemGroup(10, 10, 0, null, null, new StringBuffer().append(key).append("R").toString());
            cont.setTransparent(true);
            cont.setAnchor(ScreenLayout.statusWidth, this.playHeight - ScreenLayout.statusHeight);
        }
        else if (what == 1) {
            cont = (ItemGroup)this.canvas.find(new StringBuffer().append(key).append("R").toString());
            cont.clearItems();
            cont.setAnchor(ScreenLayout.statusWidth, this.playHeight - ScreenLayout.statusHeight);
            cont.addChild(this.rightLegImage);
            this.rightLegImage.setTransparent(true);
        }
        else if (what == 2) {
            cont = (ItemGroup)this.canvas.find(new StringBuffer().append(key).append("R").toString());
            cont.clearItems();
        }
        return cont;
    }

    /**
     * Creates/updates the face. Steps 0-2 mirror the other body parts
     * (empty / face image / emptied); step 3 switches to the happy face
     * shown when the player wins.
     */
    private ItemGroup buildFace(final int what) {
        ItemGroup cont = null;
        if (what == 0) {
            cont = new ItemGroup(10, 10, 0, null, null, this.faceContainerKey);
            cont.setTransparent(true);
            cont.setAnchor(ScreenLayout.keyboardWidth, this.playHeight - ScreenLayout.keyboardHeight);
        }
        else if (what == 1) {
            // Step 1 adds without clearing, so it relies on the container still being empty from
            // step 0.
            cont = (ItemGroup)this.canvas.find(this.faceContainerKey);
            cont.addChild(this.faceImage);
            this.faceImage.setTransparent(true);
        }
        else if (what == 2) {
            cont = (ItemGroup)this.canvas.find(this.faceContainerKey);
            cont.clearItems();
        }
        else if (what == 3) {
            // Step 3 clears whatever face is shown before adding the happy face, so the win can
            // follow any miss count.
            cont = (ItemGroup)this.canvas.find(this.faceContainerKey);
            cont.clearItems();
            cont.setAnchor(ScreenLayout.keyboardWidth, this.playHeight - ScreenLayout.keyboardHeight);
            cont.addChild(this.happyFaceImage);
            this.faceImage.setTransparent(true);
        }
        return cont;
    }

    /** Creates/updates the gallows stand; {@code what} matches {@link #buildBody}. */
    private ItemGroup buildPillar(final int what) {
        ItemGroup cont = null;
        if (what == 0) {
            cont = new ItemGroup(10, 10, 0, null, null, this.pillarContainerKey);
            cont.setTransparent(true);
            cont.setAnchor(ScreenLayout.scoreWidth, this.playHeight - ScreenLayout.scoreHeight);
        }
        else if (what == 1) {
            // Adds without clearing; onKey reaches this only once per round, on the first miss.
            cont = (ItemGroup)this.canvas.find(this.pillarContainerKey);
            cont.addChild(this.standImage);
            this.standImage.setTransparent(true);
        }
        else if (what == 2) {
            cont = (ItemGroup)this.canvas.find(this.pillarContainerKey);
            cont.clearItems();
        }
        return cont;
    }

    /** Creates/updates the rope; {@code what} matches {@link #buildBody}. */
    private ItemGroup buildRope(final int what) {
        ItemGroup cont = null;
        if (what == 0) {
            // Unlike most pieces, the container's size comes from ScreenLayout and not a fixed
            // 10x10.
            cont = new ItemGroup(ScreenLayout.lineHeight, ScreenLayout.pad, 0, null, null, this.ropeContainerKey);
            cont.setTransparent(true);
            cont.setAnchor(ScreenLayout.highlightWidth, this.playHeight - ScreenLayout.highlightHeight);
        }
        else if (what == 1) {
            // Adds without clearing; onKey calls this once per round, on the second miss.
            cont = (ItemGroup)this.canvas.find(this.ropeContainerKey);
            cont.addChild(this.ropeImage);
            this.ropeImage.setTransparent(true);
        }
        else if (what == 2) {
            cont = (ItemGroup)this.canvas.find(this.ropeContainerKey);
            cont.clearItems();
        }
        return cont;
    }

    /** Creates the cut board container with its image (step 0) or empties it (step 2). */
    private ItemGroup buildCutBoard(final int what) {
        ItemGroup cont = null;
        // The cut board is shown from the start; only step 2, in startPlaying, removes it, and any
        // other step returns null.
        if (what == 0) {
            cont = new ItemGroup(ScreenLayout.gridHeight, ScreenLayout.cellPad, 0, null, null, this.cutBoardContainerKey);
            cont.setAnchor(ScreenLayout.innerWidth, this.playHeight - ScreenLayout.innerHeight);
            cont.setTransparent(true);
            final ImageWidget imageCopy = new ImageWidget(this.cutBoardImage);
            imageCopy.setTransparent(true);
            cont.addChild(imageCopy);
        }
        else if (what == 2) {
            cont = (ItemGroup)this.canvas.find(this.cutBoardContainerKey);
            cont.clearItems();
        }
        return cont;
    }

    /**
     * Handles a guess from the input field (code 205).
     * On a correct letter the matching word positions are revealed; on a
     * wrong letter already in the garbage bin that letter is highlighted
     * briefly, otherwise it is added to the bin and the next gallows part
     * is built. Revealing every letter or using up all nine wrong guesses
     * ends the game.
     *
     * @param subCode the key or command code
     * @return always -23891
     */
    public final int onKey(final int subCode) {
        // Only code 205, the submit code also used by the Select menu entry, is handled, and only
        // while the round is not finished; anything else just returns.
        if (subCode == 205 && !this.finished) {
            // Upper-casing lets lower-case input match; only the first character counts, so typing
            // "ab" guesses 'A'.
            final String value = this.wordInput.getText().toUpperCase();
            if (value.length() > 0) {
                final char input = value.charAt(0);
                // Characters outside A to Z are ignored, but the field is still cleared below.
                if (input >= 'A' && input <= 'Z') {
                    final char guessed = input;
                    // A one-character string is searched, so any occurrence in the word counts as
                    // a hit.
                    final int foundPosition = this.word.indexOf(new StringBuffer().append(guessed).append("").toString());
                    boolean answer = true;
                    if (foundPosition > -1) {
                        int pos = 0;
                        // Every position is probed under letter + position; only positions holding
                        // that letter have such a label, and the null check skips the rest.
                        for (int wordLen = this.word.length(); pos < wordLen; ++pos) {
                            final TextComponent label = (TextComponent)this.canvas.find(new StringBuffer().append(this.labelPrefix).append(guessed).append("_").append(pos).toString());
                            if (label != null) {
                                label.setText(new StringBuffer().append(guessed).append("").toString());
                            }
                        }
                        answer = true;
                    }
                    else {
                        // The previously flashed bin letter returns to its resting style before a
                        // new one can be chosen.
                        if (this.selectedLabel != null) {
                            this.selectedLabel.setStyle(this.highlightStyle.build());
                            this.selectedLabel.setTransparent(true);
                        }
                        // A label found here means this letter was already missed.
                        this.selectedLabel = this.canvas.find(new StringBuffer().append(this.garbageLabelPrefix).append(guessed).toString());
                        answer = false;
                        // A repeated miss only flashes the existing bin letter and schedules
                        // cleanStyle with the delay argument 500; wrongGuesses does not change.
                        if (this.selectedLabel != null) {
                            this.selectedLabel.setStyle(this.normalStyle.build());
                            this.selectedLabel.setTransparent(false);
                            this.forward(this.display, "cleanStyle", 500, 1, false);
                        }
                        else {
                            // A new wrong letter raises the count, gets a bin label and adds the
                            // next piece.
                            ++this.wrongGuesses;
                            final TextComponent label2 = new TextComponent(new StringBuffer().append(guessed).append("").toString(), this.letterWidth, this.lineHeight, 0, this.highlightStyle.build(), null, new StringBuffer().append(this.garbageLabelPrefix).append(guessed).toString(), false);
                            // On the 3rd and 6th misses the new label gets alignment 2; the 9th is
                            // excluded although 9 % 3 == 0.
                            if (this.wrongGuesses != 9 && this.wrongGuesses % 3 == 0) {
                                label2.setAlignment(2);
                            }
                            label2.setTransparent(true);
                            final ItemGroup bin = (ItemGroup)this.canvas.find(this.garbageContainerKey);
                            if (bin != null) {
                                bin.addChild(label2);
                            }
                            // Miss count to piece: 1 stand, 2 rope, 3 face, 4 body, 5 left hand, 6
                            // right hand, 7 left leg, 8 right leg, 9 game over.
                            switch (this.wrongGuesses) {
                                case 1: {
                                    this.buildPillar(1);
                                    break;
                                }
                                case 2: {
                                    this.buildRope(1);
                                    break;
                                }
                                case 3: {
                                    this.buildFace(1);
                                    break;
                                }
                                case 4: {
                                    this.buildBody(1);
                                    break;
                                }
                                case 5: {
                                    this.buildLeftHand(1);
                                    break;
                                }
                                case 6: {
                                    this.buildRightHand(1);
                                    break;
                                }
                                case 7: {
                                    this.buildLeftLeg(1);
                                    break;
                                }
                                case 8: {
                                    this.buildRightLeg(1);
                                    break;
                                }
                                case 9: {
                                    this.finished = true;
                                    this.startPlaying();
                                    break;
                                }
                            }
                        }
                    }
                    // answer stays true only on the hit branch, so a win is checked only after a
                    // correct letter.
                    if (answer && this.allLettersRevealed() == 1) {
                        this.finished = true;
                        if (winMusic != null) {
                            winMusic.activate();
                        }
                        // On a win the stand and rope are removed, the happy face is shown and
                        // every limb is filled in whatever the miss count was.
                        this.buildPillar(2);
                        this.buildRope(2);
                        this.buildFace(3);
                        this.buildBody(1);
                        this.buildLeftHand(1);
                        this.buildRightHand(1);
                        this.buildLeftLeg(1);
                        this.buildRightLeg(1);
                        // The result screen gets the game page and true for a win, and becomes the
                        // display target.
                        final ResultScreen scr = new ResultScreen(this.midlet);
                        scr.showResult(this.canvas, true);
                        this.display.setTarget(scr);
                    }
                    this.canvas.setFocus(this.wordInput);
                }
                // The field is emptied after every handled submission, valid or not.
                this.wordInput.setText("");
            }
            else {
                this.wordInput.setText("");
            }
        }
        return -23891;
    }

    /**
     * Checks whether every letter of the current word has been filled
     * in. Positions whose hidden label remains empty mean the word is
     * still incomplete.
     *
     * @return 1 when every position reveals its letter, otherwise -1
     */
    private int allLettersRevealed() {
        // Keys whose label cannot be found are skipped, so only a label found with empty text
        // blocks a win; with no keys at all the result is 1.
        for (int total = this.guessLabels.size(), i = 0; i < total; ++i) {
            final String key = ((StringValue)this.guessLabels.get(i)).toString();
            final TextComponent label = (TextComponent)this.canvas.find(key);
            // E.g. word "CAT" with only 'A' guessed: the C label is still empty, so -1 is
            // returned.
            if (label != null && label.getText().equals("")) {
                return -1;
            }
        }
        return 1;
    }

    /**
     * Callback for delayed commands. On {@code cleanStyle} the highlighted
     * garbage-bin letter gets its normal style back.
     *
     * @param s the command the handler fired
     * @return always -23891
     */
    public final int onCommand(final String s) {
        // Other commands are ignored; selectedLabel stays set, so the next miss restores it again
        // harmlessly.
        if (s.equals("cleanStyle") && this.selectedLabel != null) {
            this.selectedLabel.setStyle(this.highlightStyle.build());
            this.selectedLabel.setTransparent(true);
        }
        return -23891;
    }

    /**
     * Starts the game-over effects: plays the game-over tune, removes the
     * figure, adds a box to the page, reveals the missing letters of the
     * word in red and opens the result screen.
     */
    private void startPlaying() {
        // The log line and the tune run only when the player exists.
        if (gameOverMusic != null) {
            this.display.logDetail("-------------> startPlaying...");
            gameOverMusic.activate();
        }
        // The cut board and each figure piece are emptied with step 2.
        this.buildCutBoard(2);
        this.buildRope(2);
        this.buildFace(2);
        this.buildBody(2);
        this.buildLeftHand(2);
        this.buildRightHand(2);
        this.buildLeftLeg(2);
        this.buildRightLeg(2);
        // messageStyle is built once for the outer group, then attribute 2 is changed and built
        // again for the inner group.
        final AttributeSet messageStyle = new AttributeSet();
        messageStyle.set(2, 16769431);
        messageStyle.set(6, 1);
        messageStyle.set(7, 1);
        final ItemGroup msgGroup = new ItemGroup(4, ScreenLayout.auxSlot3, 0, messageStyle.build(), null, null);
        msgGroup.setAnchor(ScreenLayout.auxSlot4, this.playHeight - ScreenLayout.auxSlot5);
        messageStyle.set(2, 0);
        final ItemGroup underlineGroup = new ItemGroup(2, -100, 0, messageStyle.build(), null, null);
        msgGroup.addChild((Widget) underlineGroup);
        this.canvas.add(msgGroup);
        final AttributeSet underlineStyle = new AttributeSet();
        underlineStyle.set(1, 16711680);
        underlineStyle.set(15, 1);
        // Each letter left empty is filled from its own key and given underlineStyle, so revealed
        // and missed letters look different.
        for (int i = 0; i < this.guessLabels.size(); ++i) {
            final String key = ((StringValue)this.guessLabels.get(i)).toString();
            final TextComponent label = (TextComponent)this.canvas.find(key);
            if (label.getText().equals("")) {
                // the letter follows the first '_' of the label key
                final int sepPos = key.indexOf("_");
                // E.g. key "LABELWORD_Q_4": the first '_' is the one inside the prefix at index 9,
                // so substring(10, 11) gives "Q".
                if (sepPos > -1) {
                    label.setText(key.substring(sepPos + 1, sepPos + 2));
                    label.setStyle(underlineStyle.build());
                }
            }
        }
        // false tells the result screen this round was lost.
        final ResultScreen scr = new ResultScreen(this.midlet);
        scr.showResult(this.canvas, false);
        this.display.setTarget(scr);
    }

    /**
     * Handles the selections of the options menu.
     *
     * @param cmd the selected entry
     */
    public final void onError(final String cmd) {
        if (cmd.equals("Exit")) {
            // Exit only calls persist on the display.
            this.display.persist();
        }
        else if (cmd.equals("New Game")) {
            // Any exception while rebuilding is logged and swallowed, leaving the page as far as
            // the rebuild got.
            try {
                this.buildGameScreen();
            }
            catch (Exception ex) {
                this.display.logDetail("New Game failed");
            }
        }
        else if (cmd.equals("Help")) {
            final HelpScreen helpScreen = new HelpScreen(this.midlet);
            // The help screen receives a ScreenOwner pointing back at this handler.
            final ScreenOwner screenOwner = new ScreenOwner();
            screenOwner.owner = this;
            helpScreen.showHelp(screenOwner);
            this.display.setTarget(helpScreen);
        }
        else if (cmd.equals("Select")) {
            // Select takes the same path as pressing submit.
            this.onKey(205);
        }
    }

    /**
     * Shows the game page again.
     */
    public final void reset() {
        // The same canvas instance is shown again, so the round in progress is kept.
        this.display.setPage(this.canvas);
    }

    /**
     * Handles responses to the background word-fetch request: adds the
     * new words to the stored {@code CURRENT_WORD} list so later word
     * picks succeed without waiting on the network.
     *
     * @param request the finished request
     * @return always 1
     */
    public final int onMessage(final Request request) {
        this.display.logDetail("--------------------------------------> Connection Interrupt");
        // A negative request code counts as a failure and is only logged.
        if (request.getCode() < 0) {
            this.display.logDetail("--------------------------------------> Connection Interrupt Failled");
        }
        else if (request.getPayload() != null && request.getTag().equals("getWord")) {
            this.display.logDetail("--------------------------------------> Connection Interrupt Success");
            // The payload is cast to ListItem and its data list holds the new words.
            final ItemList list = ((ListItem) request.getPayload()).data;
            ItemList oldWords = (ItemList)this.display.loadString("CURRENT_WORD");
            // A missing stored list is replaced by an empty one before appending.
            oldWords = ((oldWords == null) ? new ItemList() : oldWords);
            // New words are appended at the end without filtering duplicates.
            for (int total = list.size(), i = 0; i < total; ++i) {
                oldWords.add(list.get(i));
            }
            // Saved so the next pickWord draws from the enlarged list.
            this.display.saveData("CURRENT_WORD", oldWords);
        }
        return 1;
    }

    /**
     * Called on a screen change. When the screen height no longer matches
     * the value stored in the context, an {@link ExitPrompt} is shown.
     *
     * @return always 1
     */
    public final int onResume() {
        this.display.logDetail("--------------------> Screen change Event has been called...........................");
        // Page.getHeight is compared against midlet.channelId; on a mismatch an ExitPrompt with
        // mode 0 and a ScreenOwner for this handler takes over the display.
        if (Page.getHeight() != this.midlet.channelId) {
            final ExitPrompt popup = new ExitPrompt(this.midlet);
            final ScreenOwner screenOwner = new ScreenOwner();
            screenOwner.owner = this;
            popup.showMessage(screenOwner, 0);
            this.display.setTarget(popup);
        }
        return 1;
    }
}
