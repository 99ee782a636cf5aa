/*
 * Builds a modal page with a centred two-line question and a Yes/No soft-key menu, exposed through
 * the public screen field.
 */
package eldenex;

import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.SoftKeyLabels;
import com.weltalin.mitr.j2me.ui.menu.ContextMenu;

/**
 * Overlay asking whether to fetch more games from the server. Its Yes and No soft keys reach the
 * current listener as menu commands (GameScreen.onError, MainMenuScreen.onError).
 */
public final class FetchMoreScreen
{
    public Page screen = new Page();

    public FetchMoreScreen()
    {
        screen.setModal(true);
        AttributeSet style = new AttributeSet();
        style.set(1, 0);
        style.set(2, 14984705);
        style.set(15, 1);
        // The box is three line heights of this style tall, which leaves room for the two lines
        // the newline splits the question into.
        TextComponent question = new TextComponent("Download more" + SoftKeyLabels.newline + "games now?", LayoutMetrics.dialogWidth, 3 * TextComponent.lineHeight(style.build()), 2, style.build(), null, "", true);
        // Centred across the width: with 176 pixels and dialogWidth 150, the left edge is (176 -
        // 150) / 2 = 13.
        question.setAnchor((Page.getWidth() - LayoutMetrics.dialogWidth) / 2, Page.getHeight() / 3);
        screen.add(question);
        // A fresh AttributeSet, so the menu does not inherit the attributes set for the question.
        style = new AttributeSet();
        style.set(1, 0xFFFFFF);
        style.set(4, 0xFFFFFF);
        style.set(19, "black-tile.png");
        style.set(21, 1);
        screen.setMenu(new ContextMenu(new StringValue("Yes"), "No", style.build(), LayoutMetrics.buttonInset));
    }
}
