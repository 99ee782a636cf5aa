/*
 * A widget whose scroll offsets start at 0, selected row and column start at -1, and size starts
 * at 60 by 60, all held in public fields that callers read and set directly.
 */
package unnamed;

import com.weltalin.mitr.j2me.screen.ui.widget.Widget;
import com.weltalin.mitr.display.GraphicsWrapper;

public class ScrollView extends Widget {
  public int selectedRow=-1;
  public int selectedCol=-1;


  public int scrollX=0;
  public int scrollY=0;

  public ScrollView () {
  }


  public void scrollTo(int x, int y) {

  }

  public int width=60;
  public int height=60;


  protected void paintContent(GraphicsWrapper g) {

  }


  protected void layoutContent() {
  }




  public int containsPoint(int x, int y) {
    return 0;
  }


  public int pointerPressed(int x, int y) {
    return 0;
  }


  public int pointerReleased(int x, int y) {
    return 0;
  }

}
