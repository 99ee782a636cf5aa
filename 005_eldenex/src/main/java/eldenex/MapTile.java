package eldenex;

import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.resource.serial.TypedNode;

/**
 * One vehicle of a level: tileX is its id (from 1), tileY its column, tileWidth its row, direction
 * 0 vertical or 1 horizontal, kind 1 the car that must leave, length in cells, heading the prefix
 * of its images; speed and phase hold the cursor's cell offset inside it. Levels are kept in
 * "GameMaps", so a tile is stored as a struct of type 1 (read back by TrafficApp.makeStruct2).
 */
public final class MapTile extends TypedNode
{
    public int tileX;
    public int tileY;
    public int tileWidth;
    public int direction;
    public int kind;
    public int length;
    public String heading;
    public int speed;
    public int phase;

    public MapTile(int tileX, int tileY, int tileWidth, int direction, int kind, int length, String heading, int speed, int phase)
    {
        this.tileX = tileX;
        this.tileY = tileY;
        this.tileWidth = tileWidth;
        this.direction = direction;
        this.kind = kind;
        this.length = length;
        this.heading = heading;
        this.speed = speed;
        this.phase = phase;
    }

    /**
     * The field order must match makeStruct2, which reads indices 0 to 8 in this order. All nine
     * are always written, so a stored tile keeps the cursor offset.
     */
    protected final ItemList buildStruct()
    {
        ItemList fields = new ItemList();
        fields.add(new IntValue(tileX));
        fields.add(new IntValue(tileY));
        fields.add(new IntValue(tileWidth));
        fields.add(new IntValue(direction));
        fields.add(new IntValue(kind));
        fields.add(new IntValue(length));
        // Read back through toString.
        fields.add(new StringValue(heading));
        fields.add(new IntValue(speed));
        fields.add(new IntValue(phase));
        return fields;
    }

    /**
     * This is the type under which tiles are stored in "GameMaps". Changing it breaks reading back
     * levels already saved.
     */
    protected final int typeId()
    {
        return 1;
    }
}
