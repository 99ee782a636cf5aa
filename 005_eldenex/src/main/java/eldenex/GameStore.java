package eldenex;

import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.ItemList;

/**
 * Keeps game maps and their stats in the application store as two parallel lists.
 */
public final class GameStore {

    public static int currentIndex = 0;

    /**
     * Each call adds one stats entry of -1 (not completed), keeping "GameStats" the same length as
     * "GameMaps" when one map is added.
     */
    static void storeGameMaps(AppScreen store, ItemList gameMaps) {
        ItemList gameList= (ItemList) store.loadString("GameMaps");
        if (gameList == null) {
            // register game maps to the store: a list holding this first map
            gameList = new ItemList();
            gameList.add(gameMaps);
            store.saveData("GameMaps", gameList);
            // create default stats for the store
            ItemList stats = new ItemList();
            stats.add(new IntValue(-1));
            store.saveData("GameStats", stats);
        } else {
            // Appends the given list as one element of the existing map list.
            gameList.add(gameMaps);
            // register game maps to the store
            store.saveData("GameMaps", gameList);
            // add default stats to the store
            ItemList stats = (ItemList) store.loadString("GameStats");
            stats.add(new IntValue(-1));
            store.saveData("GameStats", stats);
        }
    }

    /**
     * Wraps to the first level when currentIndex equals the list size, i.e. just past the last
     * game.
     */
    public static ItemList getCurrentLevel(AppScreen store) {
        ItemList l = (ItemList) store.loadString("GameMaps");
        if (l.size() == currentIndex) {
            currentIndex = 0;
        }
        return (ItemList) l.get(currentIndex);
    }
}
