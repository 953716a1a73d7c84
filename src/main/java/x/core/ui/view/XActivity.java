/*
 * Provides an Activity-shaped holder for an XAndroidView, which XAndroidUI creates through
 * reflection and drives with the onActivity hooks; the hooks are empty here for subclasses to
 * override. Layout inflation goes through realActivity, so setRealActivity must be called before
 * setContentView(int). findViewById searches only the held view and returns null while none is
 * set.
 */
package x.core.ui.view;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

public class XActivity extends Activity {
    public Activity realActivity;
    public XAndroidView mAndroidView;

    public void setRealActivity(Activity activity) {
        realActivity = activity;
    }

    public Activity getRealActivity() {
        return realActivity;
    }

    public void setContentView(XAndroidView xAndroidView) {
        mAndroidView = xAndroidView;
    }

    @Override
    public void setContentView(int layoutId) {
        mAndroidView = (XAndroidView) realActivity.getLayoutInflater().inflate(layoutId,null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Activity's default handling needs an attached context, which this never has, so keys
        // are left to the panel unless a subclass handles them.
        return false;
    }

    @Override
    public View findViewById(int id) {
        if (mAndroidView != null) {
            return mAndroidView.findViewById(id);
        }
        return null;
    }

    public XAndroidView getXAndroidView() {
        return mAndroidView;
    }

    public void onActivityCreate() {

    }
    public void onActivityResume() {

    }
    public void onActivityPause() {

    }
    public void onActivityDestroy() {

    }
}
