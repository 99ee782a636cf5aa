/*
 * A grid item built on ItemBase whose layout, paint, measure, key, hit-test and resize methods are
 * empty or return 0, so it draws nothing and reports zero size. Its fields hold selection, focus,
 * scroll position and a 60 by 60 default cell size.
 */
package unnamed;

import com.weltalin.mitr.j2me.textfield.ItemBase;
import com.weltalin.mitr.platform.graphics.GraphicsContext;

public class GridCell extends ItemBase
{

	public int selectedIndex = -1;
	public int focusIndex = -1;
	public int scrollPos = 0;
	public int flags = 0;
	public int cellWidth = 60;
	public int cellHeight = 60;

	protected void onLayout()
	{

	}

	public int measure(int width, int maxHeight)
	{
		return 0;

	}

	protected void onPaint(GraphicsContext g)
	{

	}

	public int handleKey(int keyCode, int type)
	{
		return 0;

	}

	public int hitTest(int x, int y)
	{
		return 0;
	}

	public void onResize(int width, int height)
	{

	}

}
