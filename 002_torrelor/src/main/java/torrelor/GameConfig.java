package torrelor;

import com.weltalin.mitr.j2me.framework.AppHost;
import com.weltalin.mitr.j2me.framework.data.DataList;
import com.weltalin.mitr.j2me.framework.data.IntData;
import com.weltalin.mitr.j2me.framework.data.StringData;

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

  // cell height
  public static int cellHeight;
  // minimum size of square shaped grid
  public static int minSize;
  // maximum size of square shaped grid
  public static int maxSize;

  public GameConfig(AppHost host) {

    // fetching the cell width and cell height

    try {
      // The cw value is only parsed, so a missing cw still reaches the error path.
      IntData.parseInt(host.getProperty("cw"));
      cellHeight = IntData.parseInt(host.getProperty("ch"));
    } catch (Exception e) {
      // On failure cellHeight keeps its previous value, 0 if never set.
      host.showError("JAD properties cw and ch not found");
    }

    // The fourth entry of the loaded list holds the minimum and maximum grid size, in that order.
    DataList sizes = (DataList) ((DataList) host.load("puzzleSizes.txt"))
      .elementAt(3);
    StringData data;

    // minimum Size

    data = (StringData) sizes.elementAt(0);
    minSize = IntData.parseInt(data.toString());

    // maximum Size

    data = (StringData) sizes.elementAt(1);
    maxSize = IntData.parseInt(data.toString());
  }
}
