/*
 * Holds the handler that ExitPrompt or HelpScreen sets as target when they return.
 */
package telmetra;

import com.weltalin.mitr.j2me.core.BaseHandler;

public final class ScreenOwner
{
  BaseHandler owner;
}
