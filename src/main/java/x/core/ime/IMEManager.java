/*
 * Builds, caches and switches the keyboards of a single system input method, and tracks other
 * input methods registered by name. A language code leads to two resource files, looked up first
 * under a storage directory and otherwise under bare asset names. Built keyboards are cached per
 * code, and the shared default keyboard stands in when a build fails. The system input method is
 * created lazily by initIME, reached through getSystemIME, checkSystemLanguage or switchIME, and
 * the methods that set its keyboard need it to exist first. Gaze events and the edit text lookup
 * go to whichever registered input method is currently enabled.
 */
package x.core.ime;

import android.os.Environment;
import android.text.TextUtils;

import com.brisato.lib.vr.BrisatoVR;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import x.core.gaze.SelectedInfo;
import x.core.listener.IXMultiLanguageInputMethodPreProcess;
import x.core.ui.XActor;
import x.core.ui.XEditText;
import x.core.ui.XMultiLanguageInputMethod;
import x.core.ui.XUI;
import x.core.util.FileUtils;
import x.core.util.XLog;
import x.core.util.XUtils;

public class IMEManager {

    /**
     * In the Oculus environment the base is the "ime" folder under external storage; otherwise it
     * is the system directory. Example: for "fr" the system case leads to
     * /system/etc/ime/fr/Input_fr.xml.
     */
    public static String getImeSrcPath(){
        String path = "";
        if(BrisatoVR.isOculusEnv()){
            path = Environment.getExternalStorageDirectory().getPath()+"/ime/";
        }else{
            path = SystemIMEDir;
        }
        return path;
    }


    public static final String SystemIMEDir ="/system/etc/ime/";

    //sys ime
    public XMultiLanguageInputMethod mSystemIME;

    //sys ime preprocess
    public Map<GlobalIME.LANGUAGE,IXMultiLanguageInputMethodPreProcess> mIMEPreProcessListener = new ConcurrentHashMap<>();
    /**
     * Holds keyboards keyed by language code. Only successful builds are stored here.
     */
    public Map<String,IMEKeyboard> mKeyboardMap = new ConcurrentHashMap<>();
    //add ime
    public Map<String,XMultiLanguageInputMethod> mIMEActorMap = new ConcurrentHashMap<>();
    public IMEManager(){

    }
    /**
     * When true, buildSystemIMEKeyboard skips the storage lookup and always uses bare asset names.
     */
    public boolean isCustomIME = false;
    public void setCustomIME(boolean isCustom){
        isCustomIME = isCustom;
    }
    public boolean isCustomIME(){
        return isCustomIME;
    }

    public IMEKeyboard getIMEKeyboardByLanguage(GlobalIME.LANGUAGE la){
        return getIMEKeyboardByLanguage(GlobalIME.getIMELanguage(la));
    }
    public IMEKeyboard buildSystemIMEKeyboard(GlobalIME.LANGUAGE la){
        return buildSystemIMEKeyboard(GlobalIME.getIMELanguage(la));
    }

    /**
     * The code is turned into a language value, and the .xml path is passed as the keyboard's
     * config while the .plist path is passed as its plist. Any exception thrown by the existence
     * check gives null instead of propagating.
     */
    public IMEKeyboard buildSystemIMEKeyboard(String language){
        GlobalIME.LANGUAGE la =  GlobalIME.getIMELanguageType(language);
        String plistPath = getImeSrcPath() + language + "/Input_"+language + ".xml";
        String configPath = getImeSrcPath() + language + "/MLInput_"+language + ".plist";
        IMEKeyboard kb = null;
        boolean isSdcardFile = false;
        if(isCustomIME()){
            //custom value
            plistPath = "Input_"+language + ".xml";
            configPath = "MLInput_"+language + ".plist";
            try{
                kb = IMEKeyboard.buildKeyboard(language,plistPath,configPath,null,isSdcardFile,la);
            }catch (Exception e){
                //失败
                kb = null;
            }
        }else{
            // Storage is used only when both files are there. Otherwise both fall back to asset
            // names together, so one keyboard never mixes storage and asset files.
            if(FileUtils.isExistSdCardFile(plistPath) && FileUtils.isExistSdCardFile(configPath)){
                isSdcardFile = true;
            }else{
                plistPath = "Input_"+language + ".xml";
                configPath = "MLInput_"+language + ".plist";
                isSdcardFile = false;
            }
            try{
                kb = IMEKeyboard.buildKeyboard(language,plistPath,configPath,null,isSdcardFile,la);
            }catch (Exception e){
                //失败
                kb = null;
            }
        }
        return kb;
    }
    /**
     * Failed builds are not cached, so a missing language is rebuilt on every call while the
     * default keyboard is returned.
     */
    public IMEKeyboard getIMEKeyboardByLanguage(String language){
        IMEKeyboard kb = mKeyboardMap.get(language);
        if(kb  == null){
            kb = buildSystemIMEKeyboard(language);
            if(kb != null){
                mKeyboardMap.put(language, kb);
            }
        }
        return kb == null? IMEKeyboard.getDefaultKeyboard():kb;
    }

    /**
     * Checks only the storage directory, not the assets. A language shipped only as assets is
     * therefore reported as unsupported here.
     */
    public boolean isSupportIME(GlobalIME.LANGUAGE la){
        boolean isSupport = true;
        String language = GlobalIME.getIMELanguage(la);
        String plistPath = getImeSrcPath() + language + "/Input_"+language + ".xml";
        String configPath = getImeSrcPath() + language + "/MLInput_"+language + ".plist";
        if(XUtils.isStorageFileResource(plistPath) && XUtils.isStorageFileResource(configPath)){
        }else{
            isSupport = false;
        }
        return isSupport;
    }
    /**
     * Requires mSystemIME to exist already, for example after initIME. The main language is set
     * before the keyboards are loaded.
     */
    public void setCurrentIMELanguage(GlobalIME.LANGUAGE la){
        mSystemIME.setMainLanguage(la);
        setCurrentIMELanguage(GlobalIME.getIMELanguage(la));
    }
    public void setCurrentNumberKeyboard(){
        // The number keyboard fills both keyboard slots.
        mSystemIME.setCurrentKeyboard(getIMEKeyboardByLanguage(GlobalIME.LANGUAGE.NUMBER), getIMEKeyboardByLanguage(GlobalIME.LANGUAGE.NUMBER));
    }
    public void setCurrentIMELanguage(String language){

        // The requested language fills the first slot and English the second.
        mSystemIME.setCurrentKeyboard(getIMEKeyboardByLanguage(language), getIMEKeyboardByLanguage(GlobalIME.LANGUAGE.ENGLISH));
    }

    /**
     * A repeated name is logged and then replaces the earlier entry.
     */
    public void addIME(XMultiLanguageInputMethod ime){
        if(mIMEActorMap.containsKey(ime.getName())){
            XLog.logErrorInfo("WHY ADD IME REPEAT?" + ime);
        }
        XLog.logInfo("add ime to map: " + ime.getName());
        mIMEActorMap.put(ime.getName(), ime);
    }

    public void removeIME(XMultiLanguageInputMethod ime){
        if(ime != null){
            mIMEActorMap.remove(ime.getName());
        }
    }

    public XMultiLanguageInputMethod getInputMethodByName(String name){
        return mIMEActorMap.get(name);
    }

    /**
     * 处理焦点转移到和离开一些控件事件
     */
    public boolean handleGazeMoving(Map<Long,SelectedInfo> holder) {
        boolean handle = false;
        // With no registered input methods, nothing is handled. Otherwise the current method's
        // selection is looked up by its native pointer. If found, it updates the gaze state, and
        // the event counts as handled while gaze is inside. If absent, a leftover inside flag is
        // cleared.
        if(mIMEActorMap.size() == 0) return handle;
        XActor actor = this.getCurrentIME();
        if(actor != null){
            Long ptr = actor.getJniPointer();
            SelectedInfo info = holder.get(ptr);
            if(info != null){
                actor.handleGazeEventState(info);
                if(actor.isGazeInner()) handle = true;
            }else{
                if(actor.isGazeInner()) actor.setGazeInner(false);
            }
        }
        return  handle;
    }

    /**
     * Fires only while gaze is inside the current input method. The handled result comes from that
     * method.
     */
    public boolean handleGazeTrigger(){
        boolean handle = false;
        XMultiLanguageInputMethod ime = getCurrentIME();
        if(ime != null && ime.isGazeInner()){
            handle = ime.onGazeTrigger(ime);
        }
        return handle;
    }

    /**
     * Returns the attached actor only when the input method and the actor are both enabled and the
     * actor is an edit text; otherwise it returns null.
     */
    public XEditText getCurrentIMEditText(){
        XEditText et = null;
        XMultiLanguageInputMethod ime = getCurrentIME();
        if(ime != null && ime.isEnabled()){
            XActor actor = ime.getAttachActor();
            if(actor instanceof XEditText && actor.isEnabled()){
                et = (XEditText)actor;
            }
        }
        return et;
    }

    /**
     * Returns the first enabled registered method, or null if none is enabled. With several
     * enabled, which one wins depends on ConcurrentHashMap iteration order, which is not defined.
     */
    public XMultiLanguageInputMethod getCurrentIME(){
        XMultiLanguageInputMethod ime = null;
        for(Map.Entry<String,XMultiLanguageInputMethod> en : mIMEActorMap.entrySet()){
            XMultiLanguageInputMethod method = en.getValue();
            if(method.isEnabled()){
                ime = method;
                break;
            }
        }
        return ime;
    }

    /**
     * Dismisses every enabled method, not just the first. Returns true if at least one was
     * dismissed.
     */
    public boolean dismissIMEAll(){
        boolean isDismiss = false;
        for(Map.Entry<String,XMultiLanguageInputMethod> en : mIMEActorMap.entrySet()){
            XMultiLanguageInputMethod method = en.getValue();
            if(method.isEnabled()) {
                method.dismiss();
                isDismiss = true;
            }
        }
        return isDismiss;
    }

    /**
     * Destroys every valid registered method and the system input method, then empties the
     * keyboard and preprocessor caches. The name registry itself is not cleared.
     */
    public void destoryIMEAll(){
        for(XMultiLanguageInputMethod method : mIMEActorMap.values()){
            if(method != null && method.isValid()){
                method.destory();
            }
        }
        if(mSystemIME != null){
            mSystemIME.destory();
            mSystemIME = null;
        }
        mKeyboardMap.clear();
        mIMEPreProcessListener.clear();
    }

    /**
     * Creates a preprocessor per language on first request and caches it. Only Arabic, simplified
     * and traditional Chinese, Japanese and Korean get one; any other language returns null, which
     * is not cached.
     */
    public IXMultiLanguageInputMethodPreProcess getIMEProcess(GlobalIME.LANGUAGE lan){
        IXMultiLanguageInputMethodPreProcess process = mIMEPreProcessListener.get(lan);
        if(process != null) return process;
        if(lan == GlobalIME.LANGUAGE.ARABIC){
            process = new IMEPreProcessAR(XUI.getInstance().getContext());
        }else if(lan == GlobalIME.LANGUAGE.CHINESE_SIMPLE){
            process = new IMEPreProcessZH(XUI.getInstance().getContext());
        }else if(lan == GlobalIME.LANGUAGE.JAPANESE){
            process = new IMEPreProcessJA(XUI.getInstance().getContext());
        }else if(lan == GlobalIME.LANGUAGE.KOREAN){
            process = new IMEPreProcessKO(XUI.getInstance().getContext());
        }else if(lan == GlobalIME.LANGUAGE.CHINESE_TRADITION){
            process = new IMEPreProcessTW(XUI.getInstance().getContext());
        }
        if(process != null) mIMEPreProcessListener.put(lan, process);
        return process;
    }
    /**
     * Uses the device locale's code, and any code without a keyboard entry becomes OTHERS.
     */
    public void checkSystemLanguage(){
        String language = getLanguageCode();
        GlobalIME.LANGUAGE la = GlobalIME.getIMELanguageType(language);
        initIME(la);
    }
    /**
     * Creates the system input method on first use. An unsupported language gets the default
     * keyboard in both slots, while its main language is still recorded as la. A supported
     * language reloads keyboards only when la differs from the current language.
     */
    private void initIME(GlobalIME.LANGUAGE la){
        if(mSystemIME == null){
            mSystemIME = new XMultiLanguageInputMethod();
            mSystemIME.setSystemIME(true);
        }
        boolean isSupport = isSupportIME(la);
        if(!isSupport){
            //异常
            XLog.logErrorInfo("cannot support language: " + la);
            //设置为英文
            IMEKeyboard kb = IMEKeyboard.getDefaultKeyboard();
            mSystemIME.setMainLanguage(la);
            mSystemIME.setCurrentKeyboard(kb, kb);
        }else{
            if(mSystemIME == null || la != mSystemIME.getLanguage()){
                XLog.logInfo("prepare to change ime language: " + la);
                setCurrentIMELanguage(la);
            }
        }

    }
    /**
     * Does nothing until the system input method exists. Switching to the current language is only
     * logged.
     */
    public void switchIME(GlobalIME.LANGUAGE la){
        if(mSystemIME == null){
            return;
        }
        if(mSystemIME.getLanguage() != la){
            initIME(la);
        }else{
            XLog.logErrorInfo("switch to the same IME: " + GlobalIME.getIMELanguage(la));
        }
    }
    public XMultiLanguageInputMethod getSystemIMEDirect(){
        return mSystemIME;
    }
    /**
     * With no system input method yet, it is built for la, or for the locale when la is null.
     * After that it is reinitialized whenever its language differs from la, or from the locale's
     * language when la is null.
     */
    public XMultiLanguageInputMethod getSystemIME(GlobalIME.LANGUAGE la){
        if(mSystemIME == null){
            if(la !=  null){
                initIME(la);
            }else{
                checkSystemLanguage();
            }
            return mSystemIME;
        }
        if(la == null){
            if(mSystemIME.getLanguage() != GlobalIME.getIMELanguageType(getLanguageCode())){
                initIME(GlobalIME.getIMELanguageType(getLanguageCode()));
            }
        }else {
            if(mSystemIME.getLanguage() != la){
                initIME(la);
            }
        }
        return mSystemIME;
    }
    /**
     * Example: zh_TW and zh_HK both give "tw", en_HK gives "en" and zh_CN gives "zh". Any other
     * locale returns its plain language code.
     */
    public String getLanguageCode(){
        String language = "en";
        Locale l = Locale.getDefault();
        if(Locale.TRADITIONAL_CHINESE.getCountry().equals(l.getCountry()) || TextUtils.equals("HK", l.getCountry())){
            if(Locale.TRADITIONAL_CHINESE.getLanguage().equals(l.getLanguage())){
                language = Locale.TRADITIONAL_CHINESE.getCountry();
                language = language.toLowerCase();
            }else{
                language = l.getLanguage();
            }
        }else{
            language = l.getLanguage();
        }
        return language;
    }
}
