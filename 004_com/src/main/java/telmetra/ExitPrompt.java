/*
 * Full-screen notice shown when the page height does not match the context's channelId. The
 * constructor installs an empty page, showMessage fills it with a vertically centred text block
 * and an "Exit" menu, and the later callbacks either leave or return control. onResume decides
 * between the two by the mode and the ScreenOwner that showMessage stored, so showMessage must run
 * before onResume is reached.
 */
package telmetra;

import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.ui.menu.ContextMenu;

public final class ExitPrompt extends com.weltalin.mitr.j2me.core.BaseHandler
{
  private Page screen;
  private AppScreen display;
  private GameContext context;
  private int mode = 0;
  private ScreenOwner returnTarget;

  public ExitPrompt(GameContext paramGameContext) {
    this.context = paramGameContext;
    this.display = this.context.display;
    this.screen = new Page();
    this.display.setPage(this.screen);
  }

  /**
   * Builds the whole page, so it is meant to be called once per prompt; mode 2 comes from
   * GameCanvas and mode 0 from ResultScreen.
   */
  public final void showMessage(ScreenOwner paramScreenOwner, int paramInt) {
    this.returnTarget = paramScreenOwner;
    this.mode = paramInt;
    AttributeSet textAttributes = new AttributeSet();
    textAttributes.set(19, "bg_tile.png");
    textAttributes.set(2, 16769431);
    textAttributes.set(21, 1);
    textAttributes.set(1, 0);
    textAttributes.set(15, 1);
    int lineCount = TextComponent.countLines("The screen mode is not supported by the application to continue with game please flip back to the supported mode or Exit the application", textAttributes.build(), Page.getWidth());
    int lineHeight = TextComponent.lineHeight(textAttributes.build());
    // The 4 extra units per line are included both in the centring and in the height given to the
    // text component.
    lineHeight += 4;
    // center the message vertically
    int top = (Page.getHeight() - lineHeight * lineCount) / 2;
    if (top < 0)
      top = 1;
    AttributeSet pageAttributes = new AttributeSet();
    pageAttributes.set(8, top);

    pageAttributes.set(2, 16769431);
    TextComponent localTextComponent = new TextComponent("The screen mode is not supported by the application to continue with game please flip back to the supported mode or Exit the application", -100, lineHeight * lineCount, 0, textAttributes.build(), null, null, true);

    this.screen.setStyle(pageAttributes.build());
    this.screen.add(localTextComponent);

    ContextMenu localContextMenu = new ContextMenu(null, "Exit");
    localContextMenu.setStyle(StyleRegistry.textStyle.build());
    this.screen.setMenu(localContextMenu);
  }

  public final void onError(String paramString) {
    // The string is compared with the "Exit" label that showMessage gives the context menu.
    if (paramString.equals("Exit"))
      this.display.persist();
  }

  public final int onResume() {
    // Leaves the prompt only once the page height equals channelId again; until then it stays on
    // screen and still returns 1.
    if (Page.getHeight() == this.context.channelId) {
      // Mode 2 is what GameCanvas passes along with a ScreenOwner whose owner is never set, so
      // this branch keeps that null owner from being handed to setTarget.
      if (this.mode == 2)
        this.display.persist();
      else
        this.display.setTarget(this.returnTarget.owner);
    }
    return 1;
  }

  public final void reset()
  {
    // Puts this prompt's page back on the display without rebuilding it.
    this.display.setPage(this.screen);
  }
}
