/*
 * Holds a text label to animate with its speed, size, color and position; position reads and
 * writes are synchronized on the instance, so setXandY sets x and y under one lock.
 */
package belvivik.candy.craze;

public class TextAnim {

	public String text;
	private int x;
	private int y;
	public int speed;
	public int size;
	public int color;
	
	public TextAnim (){
		x = 0;
		y = 0;
		speed = 10;
		size = 20;
		text = "";
	}
	
	public TextAnim (String inText, int inX, int inY, int inSpeed,
			int textSize, int textColor) {
		text = inText;
		x = inX;
		y = inY;
		speed = inSpeed;
		size = textSize;
		color = textColor;
	}
	
	synchronized public void setXandY(int inX, int inY){
		x = inX;
		y = inY;
	}
	
	synchronized public int getX(){
		return x;
	}
	
	synchronized public int getY(){
		return y;
	}
}
