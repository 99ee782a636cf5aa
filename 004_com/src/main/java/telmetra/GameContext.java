/*
 * Shared state for one run: the display, the width and height limits that screens compare the page
 * size against, the channelId read from the "ch" option, and lazily created screens. Each getter
 * creates its screen on first call and returns the same instance afterwards, so all callers share
 * one game, result and options screen per context.
 */
package telmetra;

import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.resource.serial.IntValue;

public final class GameContext
{
  AppScreen display;
  private HangmanGame gameScreen;
  int width = 240;
  int height = 290;
  private HangmanScreen resultScreen;
  private MainMenuScreen optionsScreen;
  int channelId;
  boolean soundOn = true;

  public GameContext(AppScreen paramMobilet)
  {
    this.display = paramMobilet;
    // Parsed once here; screens compare it with Page.getHeight() to decide whether to show
    // ExitPrompt.
    this.channelId = IntValue.parse(this.display.getOption("ch"));
  }

  final HangmanGame getGameScreen()
  {
    // The screen receives this context, so it is created only after the display and channelId are
    // set.
    if (this.gameScreen == null)
      this.gameScreen = new HangmanGame(this);
    return this.gameScreen;
  }

  final HangmanScreen getResultScreen()
  {
    if (this.resultScreen == null)
      this.resultScreen = new HangmanScreen(this);
    return this.resultScreen;
  }

  final MainMenuScreen getOptionsScreen()
  {
    if (this.optionsScreen == null)
      this.optionsScreen = new MainMenuScreen(this);
    return this.optionsScreen;
  }

  /**
   * Reads the stored counter, treats a missing value as 0, increments it and saves it before
   * returning, so the first call returns 1 and each later call returns one more than the last.
   */
  final int nextId()
  {
    IntValue localIntValue = (IntValue)this.display.loadString("Current_id");
    if (localIntValue == null) {
      localIntValue = new IntValue(0);
    }
    int i = localIntValue.value();
    i++;
    localIntValue = new IntValue(i);
    this.display.saveData("Current_id", localIntValue);
    return i;
  }
}
