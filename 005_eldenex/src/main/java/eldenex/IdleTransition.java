package eldenex;

import com.weltalin.mitr.j2me.framework.util.ObjectList;
import com.weltalin.mitr.j2me.framework.util.Transition;

/**
 * A transition that holds two tiles but never moves on: it has priority 0 and a null next screen.
 */
final class IdleTransition extends Transition
{
    MapTile secondary;
    MapTile primary;

    IdleTransition(MapTile secondary, MapTile primary)
    {
        this.primary = primary;
        this.secondary = secondary;
    }

    public final int getPriority()
    {
        return 0;
    }

    public final ObjectList getNextScreen()
    {
        return null;
    }
}
