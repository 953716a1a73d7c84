/*
 * Collects per-second frame statistics for VR rendering: render callbacks bump counters and flags
 * on this object, and a background StatThread wakes about once a second to turn the FBO and DTR
 * frame counters into rates. It sends the FBO rate to the service, logs both rates, then zeroes
 * the per-second counters. The counters are shared between the callers and the stat thread, and
 * only the draw and timestamp callbacks take lock. Call startCollection before sampling matters,
 * and stopCollection to end it.
 */
package com.brisato.lib.vr;

/**
 * FPS监控
 *
 */
public final class FpsMonitor {
	
	public StatThread statThread;
	
	public long lastSampleTime = 0;
	public long lastEventTime = 0;
	
	public float averageInterval = 0;	// 平均间隔
	public float maxInterval = 0;		// 最大间隔
	public float minInterval = 0;		// 最小间隔
	public float bestInterval = 999;
	
	// 左右眼是否正在渲染
	public boolean[] eyeActive = new boolean[] { false, false };
	// slow frame 指左右眼到提交耗时到帧数（如果左眼绘制慢，大于指定毫秒数，则代表这帧更新慢）
	public int[] slowFrameCount = new int[2];
	// frame count 指左右眼帧数总帧（例如1秒中，提交到次数代表FPS)
	public int[] frameCount = new int[2];
	
	// FBO帧率统计
	public long startTime = 0;
	public int fboFrames = 0;
	
	// DTR帧率统计
	public long lastDtrTime = 0;
	public int dtrFrames = 0;
	
	public long lastCallbackTime = 0;
	public long lastSyncTime = 0;
	
	public int callbackCount = 0;
	public int submitCount = 0;
	public int dtrCalls = 0;
	public int dtrEyeCount = 0;
	public int eyeCallbackCount = 0;
	public int drawStartCount = 0;
	public int drawEndCount = 0;
	
	public Object lock = new Object();
	
	public BrisatoVRService brisatoVRService;
	
	public FpsMonitor( BrisatoVRService brisatoVRService ) {
		
		this.brisatoVRService = brisatoVRService;
		
	}
	
	// 开始采集数据
	public final void startCollection(){
		
		// A second call while a thread is still running does nothing; a new thread is created only
		// when none exists or the old one has stopped.
		if( statThread != null && statThread.running ) return;
		
		statThread = new StatThread();
		statThread.start();
		
		NVRLog.d( "FPS: VR SDK start collection" );
		
	}
	
	// 结束采集数据
	public final void stopCollection(){
		
		if( statThread != null ){
			
			// The thread is not interrupted, so it sees the cleared flag only after its current
			// one-second sleep.
			statThread.running = false;
			statThread = null;
			
			NVRLog.d( "FPS: VR SDK stop collection" );
			
		}
		
	}
	
	public final boolean isCollecting(){
		
		return statThread != null && statThread.running;
		
	}
	
	/**
	 * dtrCalls counts every call, while dtrEyeCount counts only calls made while eye 0 is between
	 * onEyeBegin and onEyeSubmitted.
	 */
	public final void onEyeFrame(){
		
		dtrCalls++;
		
		if( eyeActive[0] ){
			dtrEyeCount++;
		}
		
	}
	
	public final void onDrawStart(){
		
		synchronized( lock ){
			drawStartCount++;
		}
		
	}
	
	public final void onDrawEnd(){
		
		synchronized( lock ){
			drawEndCount++;
		}
		
	}
	
	/**
	 * Only the newest timestamp is kept; eyeCallbackCount counts callbacks that arrive while eye 1
	 * is active.
	 */
	public final void onFrameTimestamp( long timestamp ){
	
		synchronized( lock ){
			
			lastCallbackTime = timestamp;
			
			callbackCount++;
			
			if( eyeActive[1] ){
				eyeCallbackCount++;
			}
		
		}
		
	}
	
	// 开始渲染某帧某只眼睛
	public final void onEyeBegin( int eye ){
		
		eyeActive[eye] = true;
		
	}
	
	/**
	 * eye must be 0 or 1 to index the two-slot arrays; a usedtime of 9 counts as a slow frame, and
	 * 8 does not.
	 */
	public final void onEyeSubmitted( int eye, int usedtime ){
	
		eyeActive[eye] = false;
		
		frameCount[eye]++;
		// 是否记录为绘制慢帧
		if( usedtime > 8 ){
			slowFrameCount[eye]++;
		}
		
	}
	
	public final void onFboFrame(){
		
		fboFrames++;
		
	}
	
	
	
	public final class StatThread extends Thread{
		
		public FpsMonitor owner;
		public boolean running = true;
		
		public StatThread() {
			
			super( "StatThread" );
			
			owner = FpsMonitor.this;
			
		}
		
		@Override
		public final void run() {
			
			while( running ){
				
				try {
					// An interruption is only printed, and the loop goes on to sample.
					Thread.sleep( 1000 );
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// Stopping during the sleep exits without taking a last sample.
				if( !running ) return;
				
				// 当前时间
				final long current = System.currentTimeMillis();
				
				{
					// FBO的fps
					final int fboCount = fboFrames;
					final long d = current - startTime;
					startTime = current;
					fboFrames = 0;
					
					// The division runs in integers before widening to float, so 59 frames over
					// 1003 ms gives 58.0; on the first tick startTime is 0, so d is the whole
					// epoch time and the rate comes out as 0.
					final float fboFps = fboCount * 1000 / d;
					
					// DTR的FPS
					final int dtrCount = dtrFrames;
					final long dd = current - lastDtrTime;
					lastDtrTime = current;
					dtrFrames = 0;
					

					final float dtrFps = dtrCount * 1000 / dd;
					if( brisatoVRService != null ){
						// Only the FBO rate reaches the service, passed as the second argument;
						// the DTR rate is only logged.
						brisatoVRService.submitFPS( -1.0f, fboFps );
					}
					NVRLog.w( "NVR FBO FPS: " + fboFps + " "
							  + ">> DTR FPS: " + dtrFps );
				}
				
				minInterval = 0;
				bestInterval = 999;
				averageInterval = 0;
				
				// Zeroed each tick so every count covers one sampling window.
				callbackCount = 0;
				submitCount = 0;
				dtrCalls = 0;
				dtrEyeCount = 0;
				eyeCallbackCount = 0;
				drawStartCount = 0;
				drawEndCount = 0;
				slowFrameCount[0] = slowFrameCount[1] = 0;
				frameCount[0] = frameCount[1] = 0;
				
				
			}
			
		}
		
	}

}
