/*
 * Holds one sprite on a map: a bitmap, its position and per-step movement, animation id and frame,
 * and a bounding rectangle, all public for callers to read and change directly.
 */
package belvivik.candy.craze;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class MapEntity {
	
	public Bitmap bitmap;
	public int x,y,deltaX, deltaY, id, frame, animId;
	public Rect bounds;
	public boolean animating;
	
	/**
	 * bitmap and bounds stay null until a caller assigns them.
	 */
	public MapEntity()
	{
		bitmap = null;
		x = 0;
		y = 0;
		deltaX = 0;
		deltaY = 0;
		id =0;
		frame = 0;
		animId = 0;
		bounds = null;
		animating = false;
	}
	
	/**
	 * Bounds are sized from the bitmap once, here, and nothing in this class moves them when x or
	 * y change. A 32 by 48 bitmap at (10, 20) gives bounds from 10,20 to 42,68. bitmap must be
	 * non-null.
	 */
	public MapEntity(Bitmap _bitmap, int _x, int _y, int _animId)
	{
		bitmap = _bitmap;
		x = _x;
		y = _y;
		deltaX = 0;
		deltaY = 0;
		animId = _animId;
		frame = 0;
		bounds = new Rect(x,y,x+bitmap.getWidth(), y+bitmap.getHeight());
		animating = false;
	}
	
	/**
	 * Same as the other bitmap constructor, but it also sets id, which otherwise stays 0.
	 */
	public MapEntity(int _id, Bitmap _bitmap, int _x, int _y, int _animId)
	{
		id = _id;
		bitmap = _bitmap;
		x = _x;
		y = _y;
		deltaX = 0;
		deltaY = 0;
		animId = _animId;
		frame = 0;
		bounds = new Rect(x,y,x+bitmap.getWidth(), y+bitmap.getHeight());
		animating = false;
	}
	
	
}
