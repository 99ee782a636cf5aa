/*
 * Entry point that sets up shared styles and the GameContext, then chooses the first screen by
 * comparing the page size and channelId with the context's width and height limits. If the page
 * height differs from channelId, an ExitPrompt in mode 2 replaces that choice as the target. The
 * remaining methods map between TypedNode objects and their type id and ItemList form for
 * serialization.
 */
package telmetra;

import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.Node;
import com.weltalin.mitr.j2me.resource.serial.TypedNode;
import com.weltalin.mitr.j2me.ui.Page;

public final class GameCanvas extends AppScreen
{
  public final void initialize(Node paramNode, AppScreen paramMobilet)
  {
    // Has to come first, because it fills the static StyleRegistry fields that the screens built
    // below read.
    new StyleRegistry();

    GameContext localGameContext = new GameContext(paramMobilet);

    paramMobilet.setPage(new Page());
    // Constructed with the page size; the instance itself is not kept.
    new ScreenLayout(Page.getWidth(), Page.getHeight());

    // Example: on a 240 x 320 page with channelId 320, 240 <= 240 holds but 320 < 290 fails, so
    // the result screen is chosen.
    if ((Page.getWidth() <= localGameContext.width) && (localGameContext.channelId < localGameContext.height)) {
      HangmanGame gameScreen = localGameContext.getGameScreen();
      gameScreen.buildGameScreen();
      paramMobilet.setTarget(gameScreen);
    }
    else
    {
      HangmanScreen resultScreen = localGameContext.getResultScreen();
      resultScreen.startNewGame();
      paramMobilet.setTarget(resultScreen);
    }
  
    // The screen chosen above is set as target first and then replaced by the prompt, so the
    // prompt is what shows while the height does not match.
    if (Page.getHeight() != localGameContext.channelId)
    {
      ExitPrompt exitPrompt = new ExitPrompt(localGameContext);
      exitPrompt.showMessage(new ScreenOwner(), 2);
      paramMobilet.setTarget(exitPrompt);
    }
  }

  /**
   * Type ids 0 and 1 match the typeId values of ChoiceItem and ListItem; any other id gives null.
   */
  public final TypedNode makeStruct2(int i, ItemList datalist){
        switch(i){
            case 0   : return new ChoiceItem(datalist);
            case 1  : return new ListItem(datalist);
        }
        return null;
    }

  /** The request body (ChoiceItem) is written with its own type id and fields. */
  public final int typeOf(TypedNode node) {
    return node.getTypeId();
  }

  public final ItemList structOf(TypedNode node) {
    return node.getStruct();
  }
}
