/*
 * Runs a worker thread that turns a captured pixel buffer into a saved image each time wake() is
 * called. The int-array path takes priority over the byte-array path. Both paths swap the red and
 * blue bytes and flip the rows vertically, and only the byte path can crop to the set region. The
 * bitmap is written with NVRUtils.saveBitmap, and the result goes to the own listener and, during
 * a video-capture screenshot, to the capture's listener. Callers set pixels, size, path and region
 * before waking. Because a whole shot runs inside lock, wake() and shutdown() block until a shot
 * in progress finishes.
 */
package com.brisato.lib.vr;

import android.graphics.Bitmap;

import com.brisato.lib.vr.listener.NVRScreenShotListener;
import com.brisato.lib.vr.video.BrisatoVideoCapture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ScreenShotThread extends Thread {

	public boolean running = true;
	
	public int width, height;
	public byte[] pixelData;
	public int[] pixelArray;
	public String filePath;

	/**
	 * True from "[ss-start]" to "[ss-finish]"; isScreenShotInProgress reads it without the lock.
	 */
	public boolean screenShotInProgress = false;
	public Object lock = new Object();
	private boolean wakePending = false;
	
	public NVRScreenShotListener screenShotListener;
	/**
	 * A zero width or height means the full frame; the region is applied only to byte-array input.
	 */
	public int screenShotXStart = 0;
	public int screenShotYStart = 0;
	public int screenShotWidth = 0;
	public int screenShotHeight = 0;
	
	public ScreenShotThread( String filePath, byte[] pixelData, int width, int height ){
		
		this.pixelData = pixelData;
		this.width = width;
		this.height = height;
		this.filePath = filePath;
		
		this.setName( "NIB_SS" );
		
	}
	
	public ScreenShotThread( String filePath, int[] pixelArray, int width, int height ){
		
		this.pixelArray = pixelArray;
		this.width = width;
		this.height = height;
		this.filePath = filePath;
		
		this.setName( "NIB_SS" );
		
	}
	
	/**
	 * Leaves both pixel arrays null, so a wake before setPixelData saves nothing and reports
	 * failure.
	 */
	public ScreenShotThread(){}
	
	public final void setScreenShotRegion( int xStart, int yStart, int width, int height ){
		screenShotXStart = xStart;
		screenShotYStart = yStart;
		screenShotWidth = width;
		screenShotHeight = height;
	}
	
	public final void setScreenShotListener( NVRScreenShotListener listener ){
		screenShotListener = listener;
	}
	
	/**
	 * pixelArray is not cleared, so an int array given to a constructor still takes priority over
	 * these bytes.
	 */
	public final void setPixelData( String filePath, byte[] pixelData, int width, int height ){
		this.pixelData = pixelData;
		this.width = width;
		this.height = height;
		this.filePath = filePath;
	}
	
	@Override
	public final void run() {
		
		while( running ){
			
			synchronized( lock ){
				
				try{
					// Waits until a wake is pending or shutdown is requested; a wake that arrives
					// before the thread reaches here is kept in wakePending.
					while( !wakePending && running ){
						lock.wait();
					}
				}catch( Exception e ){
					e.printStackTrace();
				}
				// Cleared so one shot runs per wake; several wakes before the thread gets here
				// collapse into a single shot.
				wakePending = false;
				
				if( !running ){
					break;
				}
				
				screenShotInProgress = true;
				
				BrisatoVR.logDebug("[ss-start]");
				
				Bitmap finalBitmap = null;
				// 交换红蓝通道，并将图像上下翻转
				if( pixelArray != null ){
					
					// For each pixel, bytes 0 and 2 are swapped and bytes 1 and 3 are kept, so
					// 0xAABBCCDD becomes 0xAADDCCBB.
					int[] colorMap = new int[width*height];
					
					// offset2 starts at the last row and moves up, so source row i lands in row
					// height-1-i.
					int offset1 = 0, offset2 = (height - 1) * width;  
					for (int i = 0; i < height; i++) {
					   for (int j = 0; j < width; j++) {
					       int pixel  = pixelArray[offset1+j];
					       int temp   = ((pixel<<16)&0x00ff0000)|((pixel>>16)&0x000000ff);
					       colorMap[offset2+j]  = (pixel&0xff00ff00)|temp;
					    }
					    offset1+=width;
					    offset2-=width;
					}
					
					finalBitmap = Bitmap.createBitmap( colorMap, width, height, Bitmap.Config.ARGB_8888 );
					
				}else if( pixelData != null ){
				
					// put throws if pixelData is longer than width*height*4 bytes.
					final ByteBuffer bb = ByteBuffer.allocateDirect(width*height*4);
					bb.order(ByteOrder.nativeOrder());
					bb.put(pixelData);
					bb.position(0);
					bb.rewind();
					
					final Bitmap blackBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					
					int[] pixelsBuffer = new int[width * height];
					int[] colorBuffer  = new int[width * height];
					
		            // Each group of four bytes is read as one int in the device's native byte
		            // order before the same swap and flip.
		            bb.asIntBuffer().get(pixelsBuffer);
		            
					int offset1 = 0, offset2 = (height - 1) * width;  
					for (int i = 0; i < height; i++) {
					   for (int j = 0; j < width; j++) {
					       int pixel  = pixelsBuffer[offset1+j];
					       int temp   = ((pixel<<16)&0x00ff0000)|((pixel>>16)&0x000000ff);
					       colorBuffer[offset2+j]  = (pixel&0xff00ff00)|temp;
					    }
					    offset1+=width;
					    offset2-=width;
					}
					
					blackBitmap.setPixels( colorBuffer, 0, width, 0, 0, width, height );
					
					bb.clear();
					
					// 截取屏幕的一部分
					if(screenShotWidth > 0 && screenShotHeight > 0
							&& (screenShotWidth+screenShotXStart) <= width
							&& (screenShotHeight+screenShotYStart) <= height ){
						
						// For example, with width 1920, xStart 1000 and region width 1000, the sum
						// 2000 exceeds 1920, so the full frame is kept instead.
						finalBitmap = Bitmap.createBitmap(blackBitmap
															, screenShotXStart
															, screenShotYStart
															, screenShotWidth
															, screenShotHeight );
						
						BrisatoVR.logDebug( "1.ScreenShot Size [" + screenShotWidth + "X" + screenShotHeight + "]");
						
					}else{
						
						finalBitmap = blackBitmap;
						
						BrisatoVR.logDebug( "0.ScreenShot Size [" + width + "X" + height + "]");
						
					}
					
					// When no crop took place, finalBitmap is blackBitmap and is kept; after a
					// crop, the full-size source is recycled.
					if( !blackBitmap.sameAs( finalBitmap ) ){
						blackBitmap.recycle();
						BrisatoVR.logDebug("ScreenShot recycle old bitmap...");
					}
				
				}
				
				
				final boolean success;
				
				// 如果是一个无效的bitmap
				if( finalBitmap == null ){
					
					// Reached when both pixel arrays are null.
					success = false;
					
				}else{
					
					success = NVRUtils.saveBitmap( filePath , finalBitmap );
					
				}
					
				
				
				//记录本次截屏结果
				if (screenShotListener != null) {
					if (success) {
						screenShotListener.onSuccess();
					} else {
						screenShotListener.onFailed();
					}
				}
				
				// 如果是录屏状态中截屏的
				if( BrisatoVideoCapture.getInstance().isScreenShot() ){
					
					if( BrisatoVideoCapture.getInstance().getScreenShotListener() != null ){
					
						if (success) {
							BrisatoVideoCapture.getInstance().getScreenShotListener().onSuccess();
						} else {
							BrisatoVideoCapture.getInstance().getScreenShotListener().onFailed();
						}
						
					}
					
					// A screenshot taken during recording also ends the capture, after its
					// listener has the same result.
					BrisatoVideoCapture.getInstance().stopCapture();
					
				}
				
				screenShotInProgress = false;
				
				BrisatoVR.logDebug("[ss-finish]");
				
			}
			
		}
		
		BrisatoVR.logDebug("[ss-exit]");
	}
	
	public final void wake(){
		synchronized( lock ){
			wakePending = true;
			lock.notifyAll();
		}
	}
	
	public final void shutdown(){
		
		// Set before notifying so the waiting loop sees false and breaks.
		running = false;
		
		synchronized( lock ){
		
			lock.notifyAll();
			
		}
		
	}
	
	public final boolean isScreenShotInProgress(){
		return screenShotInProgress;
	}
	

}
