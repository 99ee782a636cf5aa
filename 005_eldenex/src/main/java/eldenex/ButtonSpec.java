/*
 * Holds one button's description in public fields: two MapTile commands, a label, an icon flag,
 * width, style and border ItemLists, focusability, position, padding and anchor. The constructor
 * copies each argument into the field of the same name without checking it, and every field stays
 * writable afterwards.
 */
package eldenex;

import com.weltalin.mitr.j2me.resource.serial.ItemList;

public final class ButtonSpec {
    public MapTile command;
    public MapTile secondaryCommand;
    public String label;
    public boolean hasIcon;
    public int width;
    public ItemList style;
    public boolean focusable;
    public int x;
    public int y;
    public ItemList border;
    public int padX;
    public int padY;
    public int anchor;
    /**
     * Static, so one value is shared by every instance; the constructor does not set it.
     */
    public static boolean pending;

    public ButtonSpec(MapTile command, MapTile secondaryCommand, String label, boolean hasIcon, int width,
            ItemList style, boolean focusable, int x, int y, ItemList border, int padX, int padY, int anchor) {
        this.command = command;
        this.secondaryCommand = secondaryCommand;
        this.label = label;
        this.hasIcon = hasIcon;
        this.width = width;
        this.style = style;
        this.focusable = focusable;
        this.x = x;
        this.y = y;
        this.border = border;
        this.padX = padX;
        this.padY = padY;
        this.anchor = anchor;
    }
}
