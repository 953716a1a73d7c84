/*
 * Describes one keyboard layout: its config and texture plist file names, where they load from,
 * its language and an optional preprocessor. buildKeyboard creates a keyboard only after checking
 * that both files exist, in storage or in the app assets, and throws otherwise. getDefaultKeyboard
 * hands out one shared English keyboard that points at the base resource names.
 */
package x.core.ime;

import x.core.ime.GlobalIME.LANGUAGE;
import x.core.listener.IXMultiLanguageInputMethodPreProcess;
import x.core.ui.XUI;
import x.core.util.XUtils;

public class IMEKeyboard {

    public boolean isExternalAssets;

    //多语言配置文件名
    public String mConfig;
    //texture plist 文件名
    public String mPlist;
    //执行多语言键盘的名称
    public String mName;
    //是否从sdcard加载文件
    public boolean isSdcard;
    //键盘语言
    public GlobalIME.LANGUAGE mLanguage;

    /**
     * Encodes the source as 1 for external assets, 2 for storage and 0 when neither flag is set.
     * External assets win when both flags are true.
     */
    public int getAssetsExt(){
        int index = 0;
        if(isExternalAssets){
            index = 1;
        }else if(isSdcard){
            index = 2;
        }
        return index;
    }
    /**
     * Defaults point at the base Input.xml and MLInput.plist names, with no preprocessor and no
     * storage loading.
     */
    public IMEKeyboard(){
        this.mPlist="MLInput.plist";
        this.mConfig="Input.xml";
        this.mName = "default_en";
        isSdcard = false;
        mLanguage = LANGUAGE.ENGLISH;
        isExternalAssets = false;
        mPreProcessListener = null;
    }

    //预处理处理
    public IXMultiLanguageInputMethodPreProcess mPreProcessListener;


    /**
     * isExternalAssets is not assigned here, so keyboards from buildKeyboard keep its field
     * default of false.
     */
    private IMEKeyboard(String mName,String mConfig,String mPlist,IXMultiLanguageInputMethodPreProcess preProcess,boolean isSdcard,LANGUAGE language){
        this.mName = mName;
        this.mConfig = mConfig;
        this.mPlist = mPlist;
        this.mPreProcessListener = preProcess;
        this.isSdcard = isSdcard;
        mLanguage = language;
    }

    public static IMEKeyboard getDefaultKeyboard(){
        // Created on the first call and returned on every later call, so all callers share and can
        // change the same instance.
        if(mDefaultKeyboard == null){
            mDefaultKeyboard = new IMEKeyboard();
        }
        return mDefaultKeyboard;
    }
    public static IMEKeyboard mDefaultKeyboard = null;

    /**
     * Uses OTHERS as the keyboard language.
     */
    public static IMEKeyboard buildKeyboard(String mName,String mConfig,String mPlist,IXMultiLanguageInputMethodPreProcess preProcess,boolean isSdcard){
        return buildKeyboard(mName, mConfig, mPlist,  preProcess, isSdcard,LANGUAGE.OTHERS);
    }

    public static IMEKeyboard buildKeyboard(String mName,String mConfig,String mPlist,IXMultiLanguageInputMethodPreProcess preProcess,boolean isSdcard,LANGUAGE la){
        IMEKeyboard kb =  new IMEKeyboard(mName, mConfig, mPlist,  preProcess, isSdcard, la);
        //检查对应的名字是否存在
        if(isSdcard){
            if(XUtils.isStorageFileResource(mConfig) && XUtils.isStorageFileResource(mPlist)){

            }else{
                throw new IllegalStateException("Brisato Studio IME Keyboard can't found resource files in storage: " + mConfig + " or " + mPlist);
            }
        }else{
            if(XUI.getInstance().getInternalRender().getFileUtils().isExistAssetsFile(mConfig) && XUI.getInstance().getInternalRender().getFileUtils().isExistAssetsFile(mPlist)){

            }else{
                throw  new IllegalStateException("Brisato Studio IME Keyboard can't found resource files in assets: " + mConfig + " or " + mPlist);
            }
        }
        return kb;
    }
}
