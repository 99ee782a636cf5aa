package eldenex;

import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.Node;
import com.weltalin.mitr.j2me.resource.serial.TypedNode;

/**
 * Blocked Traffic, the mobilet: seeds the store its screens read, restores the level played last
 * and shows the splash screen. The screens it sets as the target get the keys, timers, size
 * changes and the SendLevels reply. Levels ([number, record + 1, car...]) hold MapTiles, kept
 * as structs of type 1.
 */
public final class TrafficApp extends AppScreen
{
    public final void initialize(Node data, AppScreen host)
    {
        // A missing "GameMaps" means first start. The bundled levels are copied in only then and
        // never overwrite stored ones.
        if (host.loadString("GameMaps") == null)
        {
            // First start: the bundled levels, cars given as [id, col, row, direction, kind, length, heading].
            ItemList bundled = (ItemList) host.loadString("preBundledMap.txt");
            for (int i = 0; i < bundled.size(); i++)
            {
                ItemList level = (ItemList) bundled.get(i);
                ItemList map = new ItemList();
                // The level number and the record entry are copied as they stand. Only entries
                // from index 2 on are cars.
                map.add(level.get(0));
                map.add(level.get(1));
                for (int j = 2; j < level.size(); j++)
                {
                    map.add(makeStruct2(1, (ItemList) level.get(j)));
                }
                // Levels are stored one at a time through GameStore, in bundled order.
                GameStore.storeGameMaps(host, map);
            }
        }
        if (host.loadString("CallServerOn") == null)
        {
            // Starts at the level count minus 5. For example, 20 bundled levels give 15.
            host.saveData("CallServerOn", new IntValue(((ItemList) host.loadString("GameMaps")).size() - 5));
        }
        if (host.loadString("AllPlayedInerval") == null)
        {
            host.saveData("AllPlayedInerval", new IntValue(0));
        }
        // Without a saved "GameNumber", currentIndex keeps its default.
        IntValue number = (IntValue) host.loadString("GameNumber");
        if (number != null)
        {
            GameStore.currentIndex = number.value();
        }
        host.setTarget(new SplashScreen(host));
    }

    public final TypedNode makeStruct2(int type, ItemList f)
    {
        // A stored tile has the cursor offset too; a bundled car has not.
        return new MapTile(num(f, 0), num(f, 1), num(f, 2), num(f, 3), num(f, 4), num(f, 5), f.get(6).toString(),
                f.size() > 8 ? num(f, 7) : 0, f.size() > 8 ? num(f, 8) : 0);
    }

    private static int num(ItemList f, int i)
    {
        return ((IntValue) f.get(i)).value();
    }

    public final int typeOf(TypedNode node)
    {
        return node.getTypeId();
    }

    public final ItemList structOf(TypedNode node)
    {
        return node.getStruct();
    }
}
