/*
 * Holds one marked rectangle's grid cell, pixel size, color and drawing offsets.
 */
package tallafen;

import com.weltalin.mitr.j2me.cache.model.Page;

public final class Block  extends Page 
{
	int x;
	int y;
	int width;
	int height;
	int color;
	int offsetX;
	int offsetY;
}
