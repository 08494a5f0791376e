/*
 * Animates a menu backdrop on a SurfaceView from its own drawing thread: a background, a conveyor
 * strip that scrolls in an endless loop, and a machine that flips between two frames. onLayout
 * scales the bitmaps to the view and computes the draw positions, so it must run before run()
 * draws. resume starts a new drawing thread and pause stops and joins it, using the volatile
 * bRunning flag to end the loop.
 */
package belvivik.candy.craze;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MenuSurface extends SurfaceView implements Runnable, SurfaceHolder.Callback {

	//Surface variables
	Thread menuThread = null;
	SurfaceHolder menuHolder;
	Context menuContext;		
	Canvas canvas;
	/**
	 * Volatile so the drawing thread sees the false written by pause and leaves its loop.
	 */
	volatile boolean bRunning = true;	
	
	//Moving Animation Variables
	final static int SPEED = 3;
	int iFirstX;
	int iSecondX;
	int iDrawY;
	Bitmap bmConveyor;
	Bitmap bmBackground;
	
	//Machine variables
	int iMachineY;
	Bitmap bmMachine1;
	Bitmap bmMachine2;
	int iMachineCount;
	final static int MACHINE_SPEED = 8;
	boolean bFirstImage = true;
	
	//Control Variables
	final static long FPS = 30;
	Paint clearPaint;
	int iHeight;
	int iWidth;
	int iHeightDiff;
		
	public MenuSurface(Context theContext, AttributeSet attrs){
		
		super(theContext, attrs);			
		menuContext = theContext;		
		
		menuHolder = getHolder();
		menuHolder.addCallback(this);
		clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// A transparent surface format lets whatever lies behind this view show through where
		// nothing is drawn.
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));     	     
        
        iWidth = this.getWidth();		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {}
	
	@Override
	protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
		
		iWidth = this.getWidth();
		iHeight = this.getHeight();
		
        // Two conveyor copies sit one view width apart, the first fully off screen to the left, so
        // together they cover the screen as they slide right.
        iFirstX = this.getWidth() * -1;		
		iSecondX = 0;		
		iMachineCount = 0;
        
        Resources res = this.getResources();		
        bmConveyor = BitmapFactory.decodeResource(res, R.drawable.menuconveyor);        
        bmConveyor = Bitmap.createScaledBitmap(bmConveyor, iWidth, (int)(iWidth * 0.57), true);
       
        bmMachine1 = BitmapFactory.decodeResource(res, R.drawable.menumachine1);
        bmMachine1 = Bitmap.createScaledBitmap(bmMachine1, (int)(iWidth * 0.1339), (int)(bmConveyor.getHeight() * 1.1285), true);
        bmMachine2 = BitmapFactory.decodeResource(res, R.drawable.menumachine2);
        // For a 720-wide view the conveyor is 720x410 and each machine frame 96x462, slightly
        // taller than the strip.
        bmMachine2 = Bitmap.createScaledBitmap(bmMachine2, (int)(iWidth * 0.1339), (int)(bmConveyor.getHeight() * 1.1285), true);
        
        bmBackground = BitmapFactory.decodeResource(res, R.drawable.menuback2);
        bmBackground = Bitmap.createScaledBitmap(bmBackground, iWidth, iHeight, true);        
        
        iHeightDiff = bmMachine1.getHeight() - bmConveyor.getHeight();
        // Raises the strip 7% of the height above the bottom: with height 1280 that is 1280 - 410
        // - 89 = 781.
        iDrawY = iHeight - bmConveyor.getHeight() - (int)(iHeight * 0.07);
        // Centres the taller machine on the strip; with a height difference of 52 it sits at 781 -
        // 26 = 755.
        iMachineY = iDrawY - (int)(iHeightDiff / 2f);
	}	
	
	public void updateX(){
		
		// At 720 wide the first copy goes from -720 to -3 in 239 frames, passes the -4 test and
		// both copies snap back; since they are identical the reset shows as a jump of a few
		// pixels.
		iFirstX += SPEED;
		iSecondX += SPEED;		
		
		if(iFirstX >= -4){
			iFirstX = iWidth * -1;
			iSecondX = 0;
		}		
	}

	@Override
	public void run(){		

		// Integer division gives 33 ms per frame at 30 FPS.
		final long ticksPS = 1000 / FPS;
		long startTime;
		long sleepTime;
		
		while(bRunning){
			
			startTime = System.currentTimeMillis();
			
			if(menuHolder.getSurface().isValid()){
				
				canvas = menuHolder.lockCanvas();      										
				canvas.drawBitmap(bmBackground, 0, 0, null);
				canvas.drawBitmap(bmConveyor, iFirstX, iDrawY, null);
				canvas.drawBitmap(bmConveyor, iSecondX, iDrawY, null);
				if(bFirstImage)
					canvas.drawBitmap(bmMachine1, 0, iMachineY, null);
				else
					canvas.drawBitmap(bmMachine2, 0, iMachineY, null);
				iMachineCount++;
				// The machine frame swaps every 8 drawn frames, about every 267 ms at the target
				// rate.
				if(iMachineCount >= MACHINE_SPEED){
					iMachineCount = 0;
					bFirstImage = !bFirstImage;
				}
				updateX();
				menuHolder.unlockCanvasAndPost(canvas);	
				
				// Sleeps whatever is left of the 33 ms budget; a frame that overran still sleeps
				// 10 ms.
				sleepTime = ticksPS - (System.currentTimeMillis() - startTime);
			
				try{   
				   if (sleepTime > 0)   
					   Thread.sleep(sleepTime);   
				   else   
					   Thread.sleep(10);   
				}catch (Exception e) {}				
			}
		}			
	}
	
	public void pause(){
		
		bRunning = false;
		
		boolean bRetry = true;   
	    // join is retried until it returns, so pause returns only after the old thread has stopped
	    // drawing.
	    while(bRetry){   
	        try {   
	        	menuThread.join();   
	            bRetry = false;   
	       } catch (Exception e){   
	    	   Log.e("Candy DEBUG", e.toString());   	    	   
	       }   
	    }   
		
	    menuThread = null;
	}	   
	
	public void resume(){
		bRunning = true;
		// A new Thread each time, because a Java Thread can be started only once.
		menuThread = new Thread(this);
		menuThread.start();		
	}	
}
