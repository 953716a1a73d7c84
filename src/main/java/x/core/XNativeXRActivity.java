/*
 * Hosts a native-rendered XNativeXRView as the whole content of a title-less activity and ties the
 * view's lifecycle to the activity's. onCreate builds the view, onResume resumes it and then
 * registers a broadcast receiver for two command actions, and onPause and onDestroy unregister
 * that receiver. While a view exists, every key event goes to it and the framework's own key
 * handling is skipped.
 */
package x.core;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import x.core.util.XCmdReceiver;
import x.core.util.XLog;

public class XNativeXRActivity extends Activity {
	public XNativeXRView mView;
	public XCmdReceiver mCmdReceiver=null;
	/**
	 * The null check means repeated resumes register only one receiver, which is built around the
	 * current view.
	 */
	private void registerCmdReceiver() {
		if(mCmdReceiver==null) {
			mCmdReceiver=new XCmdReceiver(mView);
			Log.d(XLog.TAG, "register cmd receiver");
			IntentFilter iF = new IntentFilter();  
	        iF.addAction("com.brisato.studio.cmd");  
	        iF.addAction("com.brisato.vr.sdk.action.reset");  
	         
	        registerReceiver(mCmdReceiver, iF);//注册监听函数  
		}
	}
	/**
	 * Clearing the field after unregistering lets the next onResume register a fresh receiver, and
	 * a second call does nothing.
	 */
	private void unregisterCmdReceiver() {
		if(mCmdReceiver!=null) {
			Log.d(XLog.TAG, "unregister cmd receiver");
			unregisterReceiver(mCmdReceiver);//卸载监听函数
			mCmdReceiver=null;
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true consumes every key, back included, so the default dispatch never runs
		// while a view exists.
		if(mView!=null) {
			mView.onKeyEvent(event);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	/**
	 * get the current {@link XNativeXRView}
	 */
	public XNativeXRView getXRView(){
		return mView;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // Window features must be requested before content is set, so this comes before
	    // setContentView.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    super.onCreate(savedInstanceState);
	    
	    mView=new XNativeXRView(this, this);

		setContentView(mView);
	}
	@Override
	public void onDestroy() {
		if(mView!=null) {
			mView.onDestroy();
			unregisterCmdReceiver();
		}
		super.onDestroy();
	}
	@Override
	public void onPause() {
		if(mView!=null) {
			unregisterCmdReceiver();
			mView.onPause();
		}
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		if(mView!=null) {
			mView.onResume();
			registerCmdReceiver();
		}
	}
}
