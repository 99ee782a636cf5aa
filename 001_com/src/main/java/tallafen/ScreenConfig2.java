/*
 * Keeps screen-dependent settings in static fields shared by the game; each construction records
 * the screen size and picks blockScale and gridSize from the width, with two exact resolutions
 * overriding that choice.
 */
package tallafen;

public final class ScreenConfig2 
{
	public static int gridSize;
	public static int moveDelay = 1;
	/**
	 * BoardMarker uses this to index ScreenLayout.cellSizes.
	 */
	public static int startIndex = 1;
	public static int startLength = 1;
	public static int speed  = 6;
	public static int blockScale;
	public static int screenWidth = 0;
	public static int screenHeight = 6;
	public static int headerTextY = 2;

	public ScreenConfig2(final int width, final int height) 
	{
		ScreenConfig2.screenHeight = height;
		ScreenConfig2.screenWidth = width;
		// Bands are checked in ascending order; width 240 fails the first three tests, giving
		// blockScale 2 and gridSize 42.
		if (width < 176) 
		{			
			ScreenConfig2.blockScale = 0;
			ScreenConfig2.gridSize = 23;
		}
		else if (width < 208) 
		{
			ScreenConfig2.blockScale = 0;
			ScreenConfig2.gridSize = 34;
		}
		else if (width < 240) 
		{
			ScreenConfig2.blockScale = 0;
			ScreenConfig2.gridSize = 33;
		}
		else if (width < 320) 
		{
			ScreenConfig2.blockScale = 2;
			ScreenConfig2.gridSize = 42;
		}
		else if (width < 352) 
		{
			ScreenConfig2.blockScale = 0;
			ScreenConfig2.gridSize = 40;
		}
		else if (width < 360)
		{
			ScreenConfig2.blockScale = 11;
			ScreenConfig2.gridSize = 64;
		}
		else if (width < 480) 
		{
			ScreenConfig2.blockScale = 7;
			ScreenConfig2.gridSize = 64;
		}
		else 
		{
			ScreenConfig2.blockScale = 20;
			ScreenConfig2.gridSize = 80;
		}
		// Exact 480x320 and 480x360 screens replace the 20 and 80 that width 480 got above.
		if (width == 480 && height == 320) 
		{
			ScreenConfig2.gridSize = 48;
			ScreenConfig2.blockScale = 3;
		}
		else if (width == 480 && height == 360) 
		{
			ScreenConfig2.gridSize = 52;
			ScreenConfig2.blockScale = 7;
		}
	}
}
