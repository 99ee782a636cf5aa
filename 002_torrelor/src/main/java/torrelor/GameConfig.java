package torrelor;

import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.StringValue;

/**
 * Static settings read once from application properties and the size list; the constructor fills
 * the static fields.
 */
public final class GameConfig {

  public static String typeKey = "type";
  public static String diffKey = "diff";
  public static String gridKey = "grid";
  public static String gameTimeKey = "gametime";
  public static String settingsKey = "settings";
  public static String imageListFile = "ListImages.txt";
  // server folder of the picture tile sets
  public static String imageRoot = "images";
  public static String imageFolder = "puzzle";

  // cell height
  public static int cellHeight;
  // minimum size of square shaped grid
  public static int minSize;
  // maximum size of square shaped grid
  public static int maxSize;

  public GameConfig(AppScreen host) {

    // fetching the cell width and cell height

    try {
      // The cw value is only parsed, so a missing cw still reaches the error path.
      IntValue.parse(host.getOption("cw"));
      cellHeight = IntValue.parse(host.getOption("ch"));
    } catch (Exception e) {
      // On failure cellHeight keeps its previous value, 0 if never set.
      host.showError("JAD properties cw and ch not found");
    }

    // The fourth entry of the loaded list holds the minimum and maximum grid size, in that order.
    ItemList sizes = (ItemList) ((ItemList) host.loadString("puzzleSizes.txt"))
      .get(3);
    StringValue data;

    // minimum Size

    data = (StringValue) sizes.get(0);
    minSize = IntValue.parse(data.toString());

    // maximum Size

    data = (StringValue) sizes.get(1);
    maxSize = IntValue.parse(data.toString());
  }
}
