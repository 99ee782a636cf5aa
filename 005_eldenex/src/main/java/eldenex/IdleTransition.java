/*
 * Holds two MapTile references, secondary and primary, as a TypedNode whose typeId is 0 and whose
 * buildStruct returns null instead of an ItemList.
 */
package eldenex;

import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.TypedNode;

final class IdleTransition extends TypedNode
{
    MapTile secondary;
    MapTile primary;

    IdleTransition(MapTile secondary, MapTile primary)
    {
        this.primary = primary;
        this.secondary = secondary;
    }

    protected final int typeId()
    {
        return 0;
    }

    protected final ItemList buildStruct()
    {
        return null;
    }
}
