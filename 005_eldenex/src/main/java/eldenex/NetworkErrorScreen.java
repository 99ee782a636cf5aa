package eldenex;

import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.SoftKeyLabels;

/**
 * Overlay telling that the games could not be fetched; the next key (GameScreen.onKey) closes it
 * and reloads the current level.
 */
public final class NetworkErrorScreen
{
    public Page screen = new Page();

    public NetworkErrorScreen()
    {
        // Modal, so the key that closes it goes through this overlay.
        screen.setModal(true);
        AttributeSet style = new AttributeSet();
        style.set(1, 0);
        style.set(2, 14984705);
        style.set(15, 1);
        // The text box is three lines tall for two lines of text.
        TextComponent message = new TextComponent("Network error!" + SoftKeyLabels.newline + "No games loaded", LayoutMetrics.dialogWidth, 3 * TextComponent.lineHeight(style.build()), 2, style.build(), null, "networkerror", true);
        // Centred the same way as FetchMoreScreen, with the top at a third of the height.
        message.setAnchor((Page.getWidth() - LayoutMetrics.dialogWidth) / 2, Page.getHeight() / 3);
        screen.add(message);
    }
}
