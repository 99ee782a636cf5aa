package misavel;

import com.weltalin.mitr.j2me.cache.grid.AttributeSet;
import com.weltalin.mitr.j2me.grid.Attributes;

/**
 * Creates Title resources
 */
public final class TitleResources {

    /** Holds the attributes of the title tile */
    public static AttributeSet titleTile;

    /** For creating sprite resources */
    private Attributes resourceBuilder;

    public TitleResources() {
        // create a resource builder
        this.resourceBuilder = new Attributes();

        // create the title Tile
        this.resourceBuilder.set(2, 0xCCDCE2);
        this.resourceBuilder.set(19, "title-tile.png");
        this.resourceBuilder.set(21, 1);
        // Writes a static field, so each new instance replaces the tile that other classes read.
        titleTile = this.resourceBuilder.build();                
    }
}
