/*
 * Shows an eye-driven keyboard actor next to a target actor once its plist assets have loaded.
 * show() finds where the plist lives, cancels any earlier pending show and passes a new
 * InputMethodShowRunnable to the plist loader. When that runnable runs, it enables the actor,
 * registers it with XUI and places it under the attached actor. dismiss() clears the pending
 * runnable's isRun flag under mLock, so a show that runs after dismissal does nothing, and then
 * disables and removes the actor. A gaze trigger on the keyboard is forwarded to XUI.doInput.
 */
package x.core.ui;

import x.core.listener.IXActorEventListener;
import x.core.manager.PlistManager;
import x.core.util.FileUtils;

/**
 * @Description: eye input method
 */
@Deprecated
public class XInputMethod extends XActor implements IXActorEventListener {

    /**
     * Static lock shared by every instance; it guards the isRun flag and mShowRunnable between
     * dismiss() and the runnable's run().
     */
    public static final Object mLock = new Object();

    public static enum XInputKeyType{
        InputKeyType_Null,
        InputKeyType_NormalKey,
        InputKeyType_Delete,
        InputKeyType_ChangeCharSymbol,
        InputKeyType_Space,
        InputKeyType_Hide,
        InputKeyType_ChangePage
    };

    public XInputKeyType inputKeyType = XInputKeyType.InputKeyType_Null;
    public String plistFile = "keyboard.plist";
    /**
     * One pending show request: isRun starts true and is cleared by dismiss() or by a newer
     * show(), so a stale request skips all show steps.
     */
    public class InputMethodShowRunnable implements Runnable{
        public boolean isRun = false;

        public InputMethodShowRunnable(){
            this.isRun = true;
        }

        @Override
        public void run() {
            synchronized (mLock){
                if(this.isRun){
                    // A zero JNI pointer means no native actor exists yet, so the keyboard is
                    // centred at the origin and added to XUI first; otherwise showing it and
                    // repositioning are enough.
                    if(getJniPointer() == 0){
                        setCenterPosition(0,0,0);
                        enabled = true;
                        XUI.getInstance().showInput(XInputMethod.this);
                        XUI.getInstance().addActor(XInputMethod.this);
                        adjustPosition();
                    }else{
                        enabled = true;
                        XUI.getInstance().showInput(XInputMethod.this);
                        adjustPosition();
                    }
                }

                // Cleared whether or not the show steps ran, so the field holds no finished
                // request.
                mShowRunnable = null;
            }
        }
    }
    public XActor mAttachActor = null;
    public InputMethodShowRunnable mShowRunnable = null;

    public XEditText parentEditText;
    public XInputMethod(){
        super();
        setSize(2.71f,1.5f);
        setRotationX(-20);

        setEventListener(this);

        setName("_XInputMethod");

        // Starts disabled; because setEnabled only forwards while the enabled field is already
        // true, only the show runnable turns the keyboard on.
        enabled = false;
    }

    // remove input from show
    public void dismiss(){
        synchronized (mLock) {
            if (mShowRunnable != null) {
                mShowRunnable.isRun = false;
            }
        }

        enabled = false;
        XUI.getInstance().dismissInput(this);
        XUI.getInstance().removeActor(this);
    }

    public XActor getAttachActor() {
        return mAttachActor;
    }

    @Override
    public int getUIType() {
        return 10;
    }


    @Override
    public void onGazeEnter(XActor targetEntityActor) {

    }

    @Override
    public void onGazeExit(XActor targetEntityActor) {

    }

    @Override
    public boolean onGazeTrigger(XActor targetEntityActor) {
        XUI.getInstance().doInput(this);
        return true;
    }

    @Override
    public void onAnimation(XActor targetEntityActor, boolean nowGaze) {

    }



    public void setInputText(String text){
        // delete
        if(parentEditText != null && text != null)
        {
            if( inputKeyType == XInputKeyType.InputKeyType_Delete){

            }else{

            }
        }
        else if(parentEditText != null && text == null){
            if( inputKeyType == XInputKeyType.InputKeyType_Delete){

            }
        }
    }

    public void setInputKeyType(int keyType){
        // keyType is an ordinal of XInputKeyType, for example 5 maps to InputKeyType_Hide and
        // disables the keyboard; a value outside 0..6 throws ArrayIndexOutOfBoundsException.
        inputKeyType = XInputKeyType.values()[keyType];
        if(inputKeyType == XInputKeyType.InputKeyType_Hide){
            enabled = false;
        }
    }

    public void setEditText(XEditText editText){
        this.parentEditText = editText;
    }

    public XEditText getEditText(){
        return parentEditText;
    }

    @Override
    public void setEnabled(boolean enable) {
        // While disabled, setEnabled calls are ignored entirely, including setEnabled(true).
        if (!enabled) {
            return;
        }

        super.setEnabled(enable);
    }

    @Override
    public void notifyPositionChanged() {

        super.notifyPositionChanged();
    }

    private void adjustPosition(){
        if(mAttachActor != null){
            // Puts the keyboard just below the target and one unit further along z: a target
            // centred at (0, 1, -3) with height 0.4 and this height 1.5 gives y = 1 - 0.4 - 0.75 =
            // -0.15 and z = -2.
            setCenterPosition(mAttachActor.getCenterX(), mAttachActor.getCenterY() - mAttachActor.getHeight() - getHeight()/2, mAttachActor.getCenterZ() + 1);
        }
    }

    public void show(XActor target){
        mAttachActor = target;

        // 1 when the plist is found in the settings assets, else 0
        int loadType = 0;
        // The render's own assets are checked first, then the settings assets; a null plistFile or
        // a file found in neither place throws IllegalAccessError.
        if (plistFile != null
                && XUI.getInstance().getInternalRender().getFileUtils().isExistAssetsFile(plistFile)) {
            loadType = 0;
        } else if (plistFile != null
                && FileUtils.isExistAssetsFile(XUI.getInstance().getInternalRender().getSettingsAssets(), plistFile)) {
            loadType = 1;
        } else {
            throw new IllegalAccessError("No found input method plist file! Please make sure assets/"
                    + plistFile + " and corresponding png file in the right place.");
        }

        PlistManager plistUtils = XUI.getInstance().getInternalRender().getPlistUtils();
        // Cancels the earlier request so only the newest show acts when loading ends.
        if (mShowRunnable != null)
            mShowRunnable.isRun = false;
        mShowRunnable = new InputMethodShowRunnable();

        // The plist name, its source type and the new runnable go to the loader, which is how the
        // show steps in run() are reached.
        plistUtils.startLoading(new String[] { plistFile },
                loadType, mShowRunnable, true); // loadPlist
    }


}
