/*
 * Queues int[] frames in a ring buffer and hands them out from a background thread as "e_sbr"
 * events carrying data, width and height. push adds frames and run drains them, dispatching at
 * most one per 16 ms. The thread starts paused; setPaused and onDestroy control it.
 */
package com.brisato.lib.vr;

import android.util.Log;

import com.brisato.event.BrisatoEvent;
import com.brisato.event.BrisatoEventManager;

public final class SyncBufferThread extends Thread {

	public volatile boolean paused = false;
	public volatile boolean destroyed = false;
	public Object lock = new Object();
	public long lastDispatchTime = 0;
	
	public volatile int readIndex;
	public volatile int writeIndex;
	
	public int bufferSize = 20;
	/**
	 * One slot always stays empty to tell full from empty, so at most 19 frames are queued.
	 */
	public int[][] buffers = new int[bufferSize][];
	
	public int mWidth;
	public int mHeight;
	
	public SyncBufferThread(){
		
		readIndex = writeIndex = 0;
		
		setName("sync-buffer");
		
		paused = true;
		
	}
	
	public final void push( int width, int height, int[] buffer ){
		
		// The size is shared by the whole queue, so each event carries the latest pushed size.
		mWidth = width;
		mHeight = height;
		// With readIndex 3 and writeIndex 2, the next slot is 3, so the queue is full and the
		// buffer is dropped.
		final boolean isFull = ( writeIndex + 1 ) % bufferSize == readIndex;
		if( !isFull ){
			buffers[writeIndex] = buffer;
			writeIndex = (writeIndex + 1) % bufferSize;
		}
		
	}
	
	public final void setPaused( boolean paused ){
		
		// 避免多次调用唤醒线程
		if( paused && this.paused || !paused && !this.paused ) return;
		
		// 暂停线程的唤醒
		if( paused && !this.paused ){
			synchronized(lock){
				lock.notifyAll();
			}
		}
		
		this.paused = paused;
		
	}
	
	public final void onDestroy(){
		destroyed = true;
		// 回收线程的唤醒
		if( !paused ){
			synchronized(lock){
				lock.notifyAll();
			}
		}
	}
	
	@Override
	public final void run() {
		
		while( !destroyed ){
			
			// Only while not paused does each pass block until setPaused(true) or onDestroy
			// notifies; while paused, the loop drains without blocking.
			if( !paused ){
				
				try{
					synchronized(lock){
						try {
							lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}catch( Exception e ){
					Log.e("ccc", e.getLocalizedMessage() );
				}
			}
			
			if(destroyed ) break;
			
			final boolean isEmpty = readIndex == writeIndex;
			
			final int[] buffer;
			if( isEmpty ) buffer = null;
			else {
				buffer = buffers[readIndex];
				readIndex = (readIndex + 1) % bufferSize;
			}
			
			if( buffer != null ){
				
				final long current = System.nanoTime();
				if( lastDispatchTime == 0 )
					lastDispatchTime = current;
				
				// 一帧执行的时间
				if( current - lastDispatchTime > 16000000 ){
				
					BrisatoEvent e = BrisatoEvent.newInstance( "e_sbr" );
					
					e.setObjData( "data", buffer );
					e.setObjData( "width", mWidth );
					e.setObjData( "height", mHeight );
					
					BrisatoEventManager.getInstance().dispatchEvent( e );
					
					lastDispatchTime = current;
				}
				
			}
			
		}
		
		Log.d("ccc","BrisatoSyncBufferThread.exit.success!");
		
	}

}
