package eldenex;

import com.weltalin.mitr.j2me.app.Application;
import com.weltalin.mitr.j2me.app.data.IntValue;
import com.weltalin.mitr.j2me.app.data.ItemList;

/**
 * Keeps game maps and their stats in the application store as two parallel lists.
 */
public final class GameStore {

    public static int currentIndex = 0;

    /**
     * Each call adds one stats entry of -1 (not completed), keeping "GameStats" the same length as
     * "GameMaps" when one map is added.
     */
    static void storeGameMaps(Application store, ItemList gameMaps) {
        ItemList gameList= (ItemList) store.load("GameMaps");
        if (gameList == null) {
            // register game maps to the store
            store.save("GameMaps", gameMaps);
            // create default stats for the store
            ItemList stats = new ItemList();
            stats.add(new IntValue(-1));
            store.save("GameStats", stats);
        } else {
            // Appends the given list as one element of the existing map list.
            gameList.add(gameMaps);
            // register game maps to the store
            store.save("GameMaps", gameList);
            // add default stats to the store
            ItemList stats = (ItemList) store.load("GameStats");
            stats.add(new IntValue(-1));
            store.save("GameStats", stats);
        }
    }

    /**
     * Wraps to the first level when currentIndex equals the list size, i.e. just past the last
     * game.
     */
    public static ItemList getCurrentLevel(Application store) {
        ItemList l = (ItemList) store.load("GameMaps");
        if (l.size() == currentIndex) {
            currentIndex = 0;
        }
        return (ItemList) l.get(currentIndex);
    }
}
