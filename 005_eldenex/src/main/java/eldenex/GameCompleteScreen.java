/*
 * Reads the stored best for the level just played, saves the new count when it wins, advances the
 * level index, and builds a text page that reset shows.
 */
package eldenex;

import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.SoftKeyLabels;

/**
 * Shown when the target car has left: records the level's best moves in "GameStats" (-1 means not
 * completed yet), moves GameStore on to the next level, and starts it on the next key.
 */
public final class GameCompleteScreen extends BaseHandler
{
    private AppScreen host;
    private Page screen = new Page();

    public GameCompleteScreen(AppScreen host, int moves)
    {
        this.host = host;
        ItemList stats = (ItemList) host.loadString("GameStats");
        // Reads the entry at currentIndex, which is still the finished level because the increment
        // below comes after this.
        int best = ((IntValue) stats.get(GameStore.currentIndex)).value();
        // For example, with a stored 14 and moves 12, 12 is saved and shown; with a stored 10,
        // that 10 stays and is shown as Best Moves.
        if (best == -1 || moves < best)
        {
            best = moves;
            stats.set(new IntValue(moves), GameStore.currentIndex);
            host.saveData("GameStats", stats);
        }
        GameStore.currentIndex++;
        AttributeSet style = new AttributeSet();
        style.set(2, 6243584);
        // The page style is built before the text attributes are added, so the page gets only
        // attribute 2.
        screen.setStyle(style.build());
        style.set(1, 0xFFFFFF);
        style.set(15, 1);
        // The height is five line heights, one for each line after splitting on newline, counting
        // the empty line before "Press any key".
        TextComponent text = new TextComponent("Game complete!" + SoftKeyLabels.newline + "Moves: " + moves + SoftKeyLabels.newline + "Best Moves: " + best + SoftKeyLabels.newline + SoftKeyLabels.newline + "Press any key", -100, 5 * TextComponent.lineHeight(style.build()), 2, style.build(), null, "gamecomplete", true);
        text.setAnchor(0, Page.getHeight() / 3);
        screen.add(text);
    }

    public final void reset()
    {
        host.setPage(screen);
    }

    public final int onKey(int keyCode)
    {
        // Every key code, whatever its value, replaces the target with a new GameScreen.
        host.setTarget(new GameScreen(host, 1));
        return 15278;
    }
}
