package misavel;

import com.weltalin.mitr.j2me.ui.Attributes;
import com.weltalin.mitr.j2me.core.ui.AttributeSet;

/**
 * Creates Title resources
 */
public final class TitleResources {

    /** Holds the attributes of the title tile */
    public static Attributes titleTile;

    /** For creating sprite resources */
    private AttributeSet resourceBuilder;

    public TitleResources() {
        // create a resource builder
        this.resourceBuilder = new AttributeSet();

        // create the title Tile
        this.resourceBuilder.set(2, 0xCCDCE2);
        this.resourceBuilder.set(19, "title-tile.png");
        this.resourceBuilder.set(21, 1);
        // Writes a static field, so each new instance replaces the tile that other classes read.
        titleTile = this.resourceBuilder.build();                
    }
}
