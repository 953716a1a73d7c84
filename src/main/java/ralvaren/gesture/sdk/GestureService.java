/*
 * Declares a gesture client driven by start, resume, pause and stop hooks; results come back
 * through OnGestureListener, and setMainHandler supplies a Handler for the implementation.
 */
package ralvaren.gesture.sdk;

import android.os.Handler;

/**
 * Obtained from Gesture.getGestureService. onStart binds the gesture service; events then reach
 * the OnGestureListener.
 */
public interface GestureService {

	void enableGesture(boolean isEnable);

	int getVersion();

	boolean isCameraGesture();

	boolean isServiceEnable();

	void onPause();

	void onResume();

	void onStart();

	void onStop();

	void setGestureListener(OnGestureListener listener);

	void setMainHandler(Handler handler);

	public static interface OnGestureListener {
		void onGestureEvent(GestureEvent2 event);

		void onHoverEvent(HoverEvent event);

		/**
		 * succ tells whether the gesture service became usable; gesture and hover callbacks follow
		 * only after that.
		 */
		void onServiceReady(boolean succ);
	}
}
