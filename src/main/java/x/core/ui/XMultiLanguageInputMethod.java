/*
 * Runs an on-screen keyboard actor that toggles between two named keyboards kept in mKeyboardMap,
 * and it loads their plist layouts before it appears. The show methods queue realShow on the event
 * thread. realShow checks that the plist exists, loads fonts and hands an InputMethodShowRunnable
 * to the plist loader. That runnable later places, enables and registers the actor. Key codes
 * handled by newInputAndKey edit the committed text, the dictionary composition, the candidate bar
 * and the cursor, then report the combined text to the input listener and the phone controller.
 * isInitKeyboard blocks overlapping loads or switches, and mLock guards the pending show runnable
 * against dismissal.
 */
package x.core.ui;

import android.text.TextUtils;

import app.text.StringUtil;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import x.core.GlobalApplication;
import x.core.ime.GlobalIME;
import x.core.ime.IMEKeyboard;
import x.core.ime.NDictionaryString;
import x.core.listener.IXActorEventListener;
import x.core.listener.IXInputKeyListener;
import x.core.listener.IXMultiIMEInputListener;
import x.core.listener.IXMultiIMEStateListener;
import x.core.listener.IXMultiLanguageInputMethodPreProcess;
import x.core.manager.FontManager;
import x.core.manager.PlistManager;
import x.core.util.FileUtils;
import x.core.util.XLog;
import x.core.util.XUtils;
import x.core.util.XVec3;

/**
 * 多语言输入法，支持在两个键盘之间切换，键盘资源从plist加载
 * @see XActor
 * @see XUI
 * @see IXMultiIMEInputListener
 * @see IXInputKeyListener
 */
public class XMultiLanguageInputMethod extends XActor implements IXActorEventListener {

    public XMultiLanguageInputMethod() {
        // MR mode gets a far smaller actor, and adjustPosition later uses the same flag to shrink
        // its offsets to match.
        if (GlobalApplication.isMR) {
            setSize(0.3f, 0.15f);
        } else {
            setSize(2.0f, 1.0f);
        }
        setCenterPosition(0.0f, 0.0f, -1.5f);
        // Registering itself as its own event listener routes gaze enter, trigger and exit back
        // into this class.
        setEventListener(this);
        setName("_MultiLanguageXInputMethod_" + System.currentTimeMillis());
        // The actor starts disabled. It becomes enabled only when InputMethodShowRunnable runs, or
        // through setEnabled.
        enabled = false;
        setRenderOrder(mIMERenderOrder);
        mSDPriority = XUI.SD_Priority.P0;
    }

    public enum XInputPageType {
        // 隐藏
        PageType_Hide,
        // 大写
        PageType_UpperCase,
        // 小写
        PageType_LowerCase,
        // 符号
        PageType_Symbol,
    }

    /**
     * Incoming key types are plain ints mapped with XInputKeyCode.values()[type], so the order of
     * these constants is the protocol. Inserting or reordering one changes the meaning of every
     * code after it, and an int outside the range throws ArrayIndexOutOfBoundsException.
     */
    public enum XInputKeyCode {
        KeyType_Null,
        // 按键
        KeyType_Input,
        // 删除
        KeyType_Delete,
        // 隐藏
        KeyType_Hide,
        // 回车键
        KeyType_Enter,
        // 切换大小写
        KeyType_SwitchChar,
        // 切换符号
        KeyType_SwitchSymbol,
        // 切换语言
        KeyType_SwitchLanguage,
        // 切换输入法
        KeyType_SwitchCharInput,
        // 中间栏中间项
        KeyType_MiddleChair,
        // 中间栏左项
        KeyType_MiddleLeft,
        // 中间栏右项
        KeyType_MiddleRight,
        // 整个输入框全删
        KeyType_DeleteAll,
        // 数字切换
        KeyType_InputNumber,
    }

    /**
     * 输入完成回调接口，通过此接口可以获取文字结果
     */
    public IXMultiIMEInputListener mOnInputListener;

    /**
     * 按键回调接口
     */
    public IXInputKeyListener m_IXInputKeyListener;


    /**
     * Cursor index saved by setIMECurrentStringWithoutEditText when the keyboard is neither
     * loading nor enabled. refreshDictionaryString applies it on the next refresh.
     */
    public int setIMECurrentStringIndexTemp;
    /**
     * setIMECurrentStringWithoutEditText设置的值
     */
    public String setIMECurrentStringTemp;
    /**
     * 显示状态监听接口，当显示或者隐藏后调用，
     * 显示走XActor的onShow
     * 隐藏走XActor的onDismiss
     */
    public IXMultiIMEStateListener mStateListener;

    /**
     * 主语言，通过setMainLanguage设置
     */
    public GlobalIME.LANGUAGE mLanguage;

    /**
     * 已添加的键盘，以键盘名称为key
     */
    public Map<String, IMEKeyboard> mKeyboardMap = new ConcurrentHashMap<String, IMEKeyboard>();

    /**
     * 可切换的两个键盘名称
     */
    public String[] mAvailableKeyboard = new String[2];

    /**
     * 是否系统输入法
     */
    public boolean isSystemIME = false;

    /**
     * 当前的浮窗Actor
     */
    public XActor mAttachActor = null;

    /**
     * 位置偏移量，由setOffset设置
     */
    public XVec3 offset = new XVec3(0, 0, 0);

    /**
     * 浮窗指定位置
     */
    public XVec3 mPostion;

    /**
     * 中间栏一次显示的中文字符数目
     */
    public final int CharShowNum = 12;

    /**
     * 键盘是否正在加载，加载完plist后为false
     */
    public boolean isInitKeyboard = false;
    /**
     * 当前键盘在mAvailableKeyboard中的下标
     */
    public int mCurrentKeyboardIndex = 0;

    /**
     * 中文输入的开始位置
     */
    public int CharBegin = 0;

    /**
     * 中文输入的结束位置
     */
    public int CharEnd = CharShowNum;

    /**
     * 最后一次键盘输入的类型
     */
    public XInputKeyCode inputKeyType = XInputKeyCode.KeyType_Null;

    public final static String IME_SYS_PATH = "/system/etc/ime/";

    /**
     * 最近一次输入后的完整文字
     */
    public String mTempStringAfterHide = "";

    /**
     * 当前输入的文字
     */
    public String mLastInputString = "";

    /**
     * 本地输入状态引用
     */
    public NDictionaryString mDictionaryString = null;

    /**
     * 默认配置文件
     */
    public final static String sDefaultConfig = "Input.xml";

    /**
     * -1 means no limit. Any other value is compared against the full text length in isOverLength.
     */
    public int mMaxInputLength = -1;

    /**
     * 默认渲染顺序
     */
    public int mIMERenderOrder = 40;

    /**
     * Static, so one lock is shared by every instance. It orders the show runnable's isRun check
     * against dismissInternal and realShow clearing that flag.
     */
    public static final Object mLock = new Object();
    /**
     * Holds the pending load callback. It is null when no load is pending, because the runnable
     * clears it at the end of every run.
     */
    public InputMethodShowRunnable mShowRunnable = null;

    /**
     * Time in milliseconds of the last gaze trigger that was forwarded. 0 means none yet.
     */
    public long mLastTriggerTime = 0L;

    public void setMaxInputLength(int length) {
        mMaxInputLength = length;
    }

    public void setSystemIME(boolean system) {
        isSystemIME = system;
    }

    /**
     * 设置输入法显示的位置偏移量
     *
     * @param offset 需要设置的偏移量
     */
    public void setOffset(XVec3 offset) {
        // The vector is stored by reference. A caller that later changes its fields moves the
        // keyboard on the next adjustPosition.
        this.offset = offset;
    }

    /**
     * 返回显示偏移量，默认值为 0 0 0
     *
     * @return 偏移量
     */
    public XVec3 getOffset() {
        return offset;
    }

    /**
     * 重置输入法位置， 重置为 0 0 0
     */
    public void resetOffset() {
        // Zeroing in place keeps any reference handed out by getOffset in step with the reset.
        if (offset == null) {
            offset = new XVec3(0, 0, 0);
        } else {
            offset.m_X = 0;
            offset.m_Y = 0;
            offset.m_Z = 0;
        }
    }

    /**
     * 设置主语言，系统输入法设置英文键盘时作为第二个键盘的语言
     *
     * @param lang 主语言
     * @see GlobalIME.LANGUAGE
     */
    public void setMainLanguage(GlobalIME.LANGUAGE lang) {
        mLanguage = lang;
    }

    /**
     * 查询执行设置的键盘是否存在
     *
     * @param keyBoardName
     * @return
     */
    public boolean containsKeyboard(String keyBoardName) {
        return mKeyboardMap.containsKey(keyBoardName);
    }

    /**
     * 按语言设置第一个键盘
     *
     * @param type
     */
    public void setFirstIMEKeyboard(GlobalIME.LANGUAGE type) {
        // Both enum overloads only turn the language into its keyboard name, so the slot rules of
        // the String overload apply to them.
        setFirstKeyboard(GlobalIME.getIMELanguage(type));
    }

    /**
     * 按语言设置第一个键盘
     *
     * @param type
     */
    public void setFirstKeyboard(GlobalIME.LANGUAGE type) {
        setFirstKeyboard(GlobalIME.getIMELanguage(type));
    }

    /**
     * 设置输入法键盘，系统输入法时同时设置第二个键盘
     *
     * @param keyboardName
     */
    public void setFirstKeyboard(String keyboardName) {
        // For the system IME, slot 1 is always filled. With the English name, slot 1 becomes the
        // main language, or English again when none is set, which makes both slots equal and
        // disables toggling. Any other name gets English as slot 1. Without the system IME, only
        // slot 0 changes and slot 1 keeps whatever it held.
        if (isSystemIME) {
            //如果设置的是英文，那么第二个键盘使用主语言
            if (TextUtils.equals(GlobalIME.getIMELanguage(GlobalIME.LANGUAGE.ENGLISH), keyboardName)) {
                mAvailableKeyboard[0] = keyboardName;
                //如果主语言被设置
                if (mLanguage != null) {
                    mAvailableKeyboard[1] = GlobalIME.getIMELanguage(mLanguage);
                } else {
                    mLanguage = GlobalIME.LANGUAGE.ENGLISH;
                    mAvailableKeyboard[1] = GlobalIME.getIMELanguage(mLanguage);
                }
            } else {
                mAvailableKeyboard[0] = keyboardName;
                mAvailableKeyboard[1] = GlobalIME.getIMELanguage(GlobalIME.LANGUAGE.ENGLISH);
            }
        } else {
            mAvailableKeyboard[0] = keyboardName;
        }
    }

    /**
     * 设置两个可切换的键盘
     *
     * @param keyBoard
     */
    public void setCurrentKeyboard(IMEKeyboard keyBoard, IMEKeyboard secondarKeyBoard) {
        // A null second keyboard reuses the first, so both slots hold one name and switchInternal
        // will refuse to toggle.
        if (keyBoard == null) {
            XLog.logErrorInfo("setCurrentKeyboard is NULL?");
            return;
        }
        if (secondarKeyBoard == null) {
            secondarKeyBoard = keyBoard;
        }
        mAvailableKeyboard[0] = keyBoard.mName;
        mAvailableKeyboard[1] = secondarKeyBoard.mName;
        addKeyboard(keyBoard);
        addKeyboard(secondarKeyBoard);
    }

    public void addKeyboard(IMEKeyboard keyboard) {
        // Nameless keyboards are dropped without notice. A keyboard whose name is already present
        // replaces the earlier entry.
        if (keyboard == null || keyboard.mName == null) {
            return;
        }
        mKeyboardMap.put(keyboard.mName, keyboard);
    }

    public IMEKeyboard getKeyboard(String name) {
        return mKeyboardMap.get(name);
    }

    /*
     * 显示状态监听接口，当显示或者隐藏后调用，
     * 显示走XActor的onShow
     * 隐藏走XActor的onDismiss
     */
    public void setIMEStateListener(IXMultiIMEStateListener listener) {
        mStateListener = listener;
    }

    public IXMultiIMEStateListener getIMEStateListener() {
        return mStateListener;
    }

    @Override
    public int getUIType() {
        return 23;
    }

    @Override
    public void onAnimation(XActor actor, boolean isFinish) {

    }

    /**
     * As a side effect this stores the decoded key in inputKeyType. It returns false for keys that
     * add text or page candidates, and true for control keys such as delete, hide or switch.
     */
    private boolean isShouldResponseKey(int type) {
        inputKeyType = XInputKeyCode.values()[type];
        if (inputKeyType == XInputKeyCode.KeyType_Input
                || inputKeyType == XInputKeyCode.KeyType_InputNumber
                || inputKeyType == XInputKeyCode.KeyType_MiddleRight
                || inputKeyType == XInputKeyCode.KeyType_MiddleChair
                || inputKeyType == XInputKeyCode.KeyType_MiddleLeft) {
            return false;
        }
        return true;
    }

    /**
     * The full text (mTempStringAfterHide) is measured when present, and otherwise only the
     * committed part. For example, a limit of 10 with a full text of "abcdefghij" gives true,
     * while a limit of -1 never does.
     */
    private boolean isOverLength() {
        if (mTempStringAfterHide.length() == 0) {
            return mLastInputString.length() >= mMaxInputLength && mMaxInputLength != -1;
        } else {
            return mTempStringAfterHide.length() >= mMaxInputLength && mMaxInputLength != -1;
        }
    }

    /**
     * 没有编辑框时的光标位置
     */
    public int cursorIndexWithoutEditText = -1;
    /**
     * 上次或者显示结束未凋用newInputAndKey，但是凋用过setIMECurrentStringWithoutEditText，
     * 当下次输入时更新对应的值
     */
    public boolean isNeedUpdateCurrentStringWithoutEditText = false;

    /**
     * 当隐藏ime太靠近attach,让ime不隐藏,这个参数就是检测是否隐藏ime,有些场景需要从3C显示与隐藏ime
     */
    public boolean isHideIMEOutside = false;

    /**
     * mAvailableKeyboard下标为0，或者1的语言对应的IMEKeyboard为空时候，由IMEManager构建
     * IMEKeyboard类型数据，若仍没有，就用默认的IMEKeyboard，并添加进来
     *
     * @param language
     * @return
     */
    private IMEKeyboard getIMEKeyboard(String language) {
        // The lookup order is the map, then a system keyboard built for the name's language, which
        // is returned without being stored. As a last resort the default keyboard is stored and
        // written into both slots, so after that fallback toggling stops.
        IMEKeyboard res = mKeyboardMap.get(language);
        if (res == null) {
            GlobalIME.LANGUAGE lang = GlobalIME.getIMELanguageType(language);
            res = XUI.getInstance().getInternalRender()
                    .getIMEManager().buildSystemIMEKeyboard(lang);
            if (res == null) {
                res = IMEKeyboard.getDefaultKeyboard();
                addKeyboard(res);
                setCurrentKeyboard(res, res);
            }
        }
        return res;
    }

    private void loadPreprocessListener() {
        // Only the system IME gets a preprocessor, and only when the current keyboard lacks one.
        // An existing listener is never overwritten here.
        IMEKeyboard currKeyboard = mKeyboardMap.get(mAvailableKeyboard[mCurrentKeyboardIndex]);
        if (currKeyboard != null && isSystemIME && currKeyboard.mPreProcessListener == null) {
            IXMultiLanguageInputMethodPreProcess preProcess = XUI.getInstance().getInternalRender().getIMEManager()
                    .getIMEProcess(GlobalIME.getIMELanguageType(currKeyboard.mName));
            if (preProcess != null) {
                currKeyboard.mPreProcessListener = preProcess;
            }
        }
    }

    /**
     * 处理按键
     *
     * @param languageString 中间栏显示的英文字符
     * @param inputString    输入的字符
     * @param type           Key type
     */
    private void newInputAndKey(String languageString, final String inputString, final int type) {
        // At the length limit, text and candidate keys are ignored outright. Control keys still
        // run, but only after the current XUI string is cleared and the composing letters are
        // discarded.
        if (isOverLength()) {
            if (!isShouldResponseKey(type)) {
                return;
            }
            XUI.getInstance().ClearCurrentString(this);
            languageString = "";
        }
        // The cursor comes from the attached label or edit text. Without an attached actor, it
        // comes from the stored index. It stays -1 for an attached actor of any other type.
        int cursorIndex = -1;
        //跟据目前的状态做相应的变换
        if (mAttachActor != null) {
            XLabel lb = null;
            if (mAttachActor instanceof XLabel) {
                lb = (XLabel) mAttachActor;
            } else if (mAttachActor instanceof XEditText) {
                lb = ((XEditText) mAttachActor).getLabel();
            }
            if (lb != null) {
                cursorIndex = lb.XUIGetCursorIndex();
            }
        } else {
            cursorIndex = cursorIndexWithoutEditText;
        }
        inputKeyType = XInputKeyCode.values()[type];
        XLog.logInfo("newInputAndKey: " + inputKeyType.toString());
        if (inputKeyType == XInputKeyCode.KeyType_Input) {
            //判断当前是否有中文输入框
            if (inputString != null && inputString.charAt(0) == 160 && XUI.getInstance().hasMiddlePanel(this) && !XUI.getInstance().hasMiddlePanelAndShow(this)) {
                mLastInputString = StringUtil.appendStrings(new StringBuilder(), mLastInputString, inputString);
                cursorIndex = cursorIndex + 1;
                XUI.getInstance().ClearCurrentString(this);
            } else {
                // Otherwise the character joins the dictionary composition. The cursor moves only
                // when the dictionary is in append mode, because only then is the composition
                // written inline by afterInputKeyDown.
                if (mDictionaryString != null) {
                    mDictionaryString.addChar(inputString);
                    if (mDictionaryString.isShouldAppend()) {
                        cursorIndex += inputString.length();
                    }
                }
                //如果有中间栏，显示输入的英文和对应的中文候选
                if (XUI.getInstance().hasMiddlePanel(this)) {
                    XUI.getInstance().setMiddleLeftActive(this, true);
                    XUI.getInstance().setMiddleRightActive(this, true);
                    boolean isActiveLeftArrow = false;
                    boolean isActiveRightArrow = true;
                    XUI.getInstance().setMiddleEnglishChar(this, languageString);
                    String chineseStr = mDictionaryString.getOutPut();
                    if (chineseStr == null || chineseStr.length() == 0) {
                        isActiveRightArrow = false;
                    } else {
                        String showStr = "";
                        int begin = 0;
                        // Candidate paging example: with 30 candidates the first page is [0,12)
                        // and the right arrow is lit because 12 characters are shown. With 8
                        // candidates all 8 show and the right arrow is off. The left arrow is lit
                        // whenever a page is shown.
                        int end = CharShowNum < chineseStr.length() ? CharShowNum : chineseStr.length();
                        if (checkBeginEnd(begin, end, chineseStr)) {
                            CharBegin = begin;
                            showStr = chineseStr.substring(CharBegin, end);
                            isActiveLeftArrow = true;
                            if (showStr.length() == CharShowNum) {
                                isActiveRightArrow = true;
                            } else {
                                isActiveRightArrow = false;
                            }
                        } else {
                            isActiveRightArrow = false;
                        }
                        XUI.getInstance().setMiddlePanleChianeseChar(this, showStr);
                    }
                    XUI.getInstance().setMiddleLeftActive(this, isActiveLeftArrow);
                    XUI.getInstance().setMiddleRightActive(this, isActiveRightArrow);
                    // The window returns to the first page, so later MiddleLeft or MiddleRight
                    // keys page from [0,12).
                    resetBeginEnd();
                }
            }
        } else if (inputKeyType == XInputKeyCode.KeyType_Delete) {
            // The dictionary gets the first chance to delete a composing letter. Only when it
            // deletes nothing is the committed text trimmed. After updateCursorIndex has split the
            // text, mLastInputString ends at the cursor, so trimming its end removes the character
            // left of the cursor. For example, "abc" with the cursor at 3 becomes "ab" with the
            // cursor at 2.
            boolean isChineseDelete = false;
            if (mDictionaryString != null) {
                isChineseDelete = mDictionaryString.deleteLastString();
                if (mDictionaryString.isShouldAppend() && isChineseDelete) {
                    cursorIndex--;
                }
            }
            if (!isChineseDelete) {
                if (mLastInputString.length() > 0) {
                    mLastInputString = mLastInputString.substring(0, mLastInputString.length() - 1);
                    cursorIndex--;
                }
            }
            if (languageString != null && languageString.length() > 0) {
                XUI.getInstance().setMiddleLeftActive(this, true);
                XUI.getInstance().setMiddleRightActive(this, true);
                resetBeginEnd();
                // The composing letters lose their last character. An empty result becomes a
                // single space placeholder, and the check below uses that space to skip the
                // candidate refresh.
                String newLanguageString = languageString.substring(0, languageString.length() - 1);
                if (newLanguageString.length() == 0) {
                    newLanguageString = " ";
                }

                XUI.getInstance().setMiddleEnglishChar(this, newLanguageString);
                XUI.getInstance().MLDeleteLastChar(this, false);

                if (!newLanguageString.equals(" ")) {
                    String chineseStr = mDictionaryString.getOutPut();
                    if (chineseStr != null && chineseStr.length() != 0) {
                        //活动右箭头
                        boolean isActiveLeftArrow = true;
                        boolean isActiveRightArrow = false;
                        int begin = 0;
                        int end = CharShowNum < chineseStr.length() ? CharShowNum : chineseStr.length();
                        if (checkBeginEnd(begin, end, chineseStr)) {
                            CharBegin = begin;
                            CharEnd = end;
                            chineseStr = chineseStr.substring(CharBegin, CharEnd);
                            XUI.getInstance().setMiddlePanleChianeseChar(this, chineseStr);
                            isActiveRightArrow = chineseStr.length() == CharShowNum;
                        } else {
                            isActiveLeftArrow = false;
                        }
                        XUI.getInstance().setMiddleLeftActive(this, isActiveLeftArrow);
                        XUI.getInstance().setMiddleRightActive(this, isActiveRightArrow);
                    }
                }
                // Once the English panel is empty, the candidate bar is turned off and paging
                // starts over.
                if (XUI.getInstance().getMLEngPanelSize(this) == 0) {
                    XUI.getInstance().SetMLMiddleEnable(this, false);
                    resetBeginEnd();
                }
            }
        } else if (inputKeyType == XInputKeyCode.KeyType_Hide) {
            // Hide returns here, so the listener and phone notification at the end are skipped.
            // dismissInternal sends its own.
            dismissInternal(true, cursorIndex);
            return;
        } else if (inputKeyType == XInputKeyCode.KeyType_Enter) {
            //回车键，什么都不干
        } else if (inputKeyType == XInputKeyCode.KeyType_SwitchChar) {
            //切换大小写
            if (!XUI.getInstance().hasMiddlePanel(this)) {
                // Without a candidate bar, pending composition output is committed into the text
                // before the dictionary is replaced. Otherwise refreshing would lose it.
                mLastInputString = mLastInputString + mDictionaryString.getOutPut();
                cursorIndex += mDictionaryString.getOutPut().length();
            }
            //刷新词典
            refreshDictionaryString();
        } else if (inputKeyType == XInputKeyCode.KeyType_SwitchSymbol) {
            //切换符号
            if (!XUI.getInstance().hasMiddlePanel(this)) {
                mLastInputString = mLastInputString + mDictionaryString.getOutPut();
                cursorIndex += mDictionaryString.getOutPut().length();
            }
            //刷新词典
            refreshDictionaryString();
        } else if (inputKeyType == XInputKeyCode.KeyType_SwitchLanguage) {
            boolean hasMiddlePanel = XUI.getInstance().hasMiddlePanel(this);
            //切换语言，字典什么的都需要清除
            if (switchInternal()) {
                if (!hasMiddlePanel) {
                    mLastInputString = mLastInputString + mDictionaryString.getOutPut();
                    cursorIndex += mDictionaryString.getOutPut().length();
                }
                //刷新词典
                refreshDictionaryString();
            }
        } else if (inputKeyType == XInputKeyCode.KeyType_SwitchCharInput) {
            //切换中文 日文等输入法
            mLastInputString = mLastInputString + mDictionaryString.getOutPut();
            cursorIndex += mDictionaryString.getOutPut().length();
            //刷新词典
            refreshDictionaryString();
        } else if (inputKeyType == XInputKeyCode.KeyType_MiddleChair) {
            //获取XUI中最后一次选中的中文
            String selectChinesString = XUI.getInstance().getMiddleSelectChineseChar(this);
            // The " " placeholder is never appended, but the dictionary is still refreshed, which
            // ends the composition.
            if (selectChinesString.length() != 0) {
                if (!selectChinesString.equals(" ")) {
                    mLastInputString = StringUtil.appendStrings(new StringBuilder(), mLastInputString, selectChinesString);
                    cursorIndex += selectChinesString.length();
                }

                //刷新
                refreshDictionaryString();
                resetBeginEnd();

            }
            if (XUI.getInstance().hasMiddlePanelAndShow(this)) {
                XUI.getInstance().hideAttach(this);
                XUI.getInstance().MLDeleteLastChar(this, true);
            }
        } else if (inputKeyType == XInputKeyCode.KeyType_MiddleLeft) {
            //获取显示中文的String
            String chineseString = mDictionaryString.getOutPut();
            if (chineseString != null && chineseString.length() != 0) {
                // This pages back by 12. For example, CharBegin 12 gives [0,12). At CharBegin 0,
                // begin becomes -12, checkBeginEnd rejects it and the page stays put.
                int begin = CharBegin - CharShowNum;
                int end = CharBegin;
                if (checkBeginEnd(begin, end, chineseString)) {
                    CharBegin = begin;
                    CharEnd = end;

                    chineseString = chineseString.substring(CharBegin, CharEnd);
                    XUI.getInstance().setMiddlePanleChianeseChar(this, chineseString);
                }
            }
        } else if (inputKeyType == XInputKeyCode.KeyType_MiddleRight) {
            //获取显示中文的String
            String chineseString = mDictionaryString.getOutPut();
            if (chineseString != null && chineseString.length() != 0) {
                // This pages forward from CharEnd, clamped to the length. With 30 candidates and
                // CharEnd 12 it shows [12,24), then [24,30). The next press gives begin 30, which
                // equals the length and is rejected.
                int begin = CharEnd;
                int end = CharEnd + CharShowNum;
                end = end < chineseString.length() ? end : chineseString.length();
                if (checkBeginEnd(begin, end, chineseString)) {
                    CharBegin = begin;
                    CharEnd = end;

                    chineseString = chineseString.substring(CharBegin, CharEnd);
                    XUI.getInstance().setMiddlePanleChianeseChar(this, chineseString);
                }
            }
        } else if (inputKeyType == XInputKeyCode.KeyType_DeleteAll) {
            //清空所有字符
            mLastInputString = "";
            // -1 marks no cursor. With an attached actor this also becomes the stored
            // cursorIndexWithoutEditText below.
            cursorIndex = -1;
            //清空字典
            mDictionaryString.clearDictionary();
            //隐藏输入框
            if (XUI.getInstance().hasMiddlePanelAndShow(this)) {
                XUI.getInstance().hideAttach(this);
            }
            XUI.getInstance().MLDeleteLastChar(this, true);
        } else if (inputKeyType == XInputKeyCode.KeyType_InputNumber) {
            //清空联想
            if (XUI.getInstance().getMLEngPanelSize(this) != 0) {
                XUI.getInstance().SetMLMiddleEnable(this, false);
                resetBeginEnd();
                //清空字典
                mDictionaryString.clearDictionary();
            }
            //之前可能输入了联想中文字符
            mLastInputString = mLastInputString + mDictionaryString.getOutPut();
            //修改 mLastInputString
            mLastInputString = StringUtil.appendStrings(new StringBuilder(), mLastInputString, inputString);
            //匹配光标
            cursorIndex += mDictionaryString.getOutPut().length();
            cursorIndex += inputString.length();
            XUI.getInstance().ClearCurrentString(this);
            //清空字典
            refreshDictionaryString();
        }
        // With an attached actor, its live cursor is copied, so a later detached use continues
        // from the same position.
        if (mAttachActor != null) {
            cursorIndexWithoutEditText = cursorIndex;
        }
        // Combined text is the committed part, plus the composition when the dictionary is in
        // append mode, plus the text after the cursor. It is kept in mTempStringAfterHide, which
        // isOverLength and dismissInternal read.
        mTempStringAfterHide = afterInputKeyDown(cursorIndex);
        if (mOnInputListener != null) mOnInputListener.onIMEInput(inputKeyType, mTempStringAfterHide, cursorIndex);
        XUI.getInstance().getGlobalApplication().getControllerManager().sendToPhoneText(mTempStringAfterHide, cursorIndex);
    }

    /**
     * 中英文切换
     *
     * @return
     */
    private boolean switchInternal() {
        // Identical slot names mean there is nothing to toggle, and the index is left unchanged.
        if (TextUtils.equals(mAvailableKeyboard[0], mAvailableKeyboard[1])) {
            return false;
        }
        // The index alternates between 0 and 1, so 0 becomes 1 and 1 becomes 0.
        mCurrentKeyboardIndex = (mCurrentKeyboardIndex + 1) % 2;
        IMEKeyboard keyboard = getIMEKeyboard(mAvailableKeyboard[mCurrentKeyboardIndex]);
        if (keyboard != null) {
            if (switchKeyboard(keyboard)) {
                return true;
            }
            // The switch was refused, so the index goes back to the displayed keyboard.
            mCurrentKeyboardIndex = (mCurrentKeyboardIndex + 1) % 2;
            return false;
        } else {
            XLog.logErrorInfo("why keyboard still null?");
            return false;
        }
    }

    /*
     * switch keyboard
     * @return true switch OK; false switch failed
     */
    public boolean switchKeyboard(IMEKeyboard keyboard) {
        // A switch is refused while a load or earlier switch is pending, or while getJniPointer()
        // returns 0. isInitKeyboard stays true until resetMLInput's callback clears it.
        if (isInitKeyboard || keyboard == null
                || getJniPointer() == 0) {
            return false;
        }
        isInitKeyboard = true;
        if (!containsKeyboard(keyboard.mName)) {
            addKeyboard(keyboard);
        }
        // The name is written into the current slot, so a keyboard that was not listed before
        // becomes the one the getters report.
        mAvailableKeyboard[mCurrentKeyboardIndex] = keyboard.mName;
        // 清空数据
        XUI.getInstance().resetMLInput(this, new Runnable() {
            @Override
            public void run() {
                isInitKeyboard = false;
                loadPreprocessListener();
            }
        });
        return true;
    }

    /**
     * 检查截取范围是否有效
     *
     * @param begin
     * @param end
     * @param string
     * @return
     */
    private boolean checkBeginEnd(int begin, int end, String string) {
        // A range is valid when 0 <= begin < length, end <= length and begin <= end. For "abc",
        // (0,3) passes, but (3,3) fails because begin equals the length.
        return !(string == null || string.length() == 0 || begin <= -1
                || begin >= string.length() || end > string.length() || begin > end);
    }

    private void resetBeginEnd() {
        CharBegin = 0;
        CharEnd = CharShowNum;
    }

    public void setInputListener(IXMultiIMEInputListener onInputListener) {
        mOnInputListener = onInputListener;
    }

    public void setKeyInputListener(IXInputKeyListener inputListener) {
        m_IXInputKeyListener = inputListener;
    }

    /**
     * 刷新动态字典
     */
    public void refreshDictionaryString() {
        // A fresh dictionary replaces the old one. Text deferred by
        // setIMECurrentStringWithoutEditText is applied only here, and clearing the flag makes it
        // apply once.
        mDictionaryString = NDictionaryString.create(this);
        mDictionaryString.clearDictionary();
        if (isNeedUpdateCurrentStringWithoutEditText) {
            if (mLastInputString != null) {
                mLastInputString = "";
            }
            if (mCursorSplitString != null) {
                mCursorSplitString = "";
            }
            XUI.getInstance().ClearCurrentString(this);
            cursorIndexWithoutEditText = setIMECurrentStringIndexTemp;
            resetmTempStringAfterHide(setIMECurrentStringTemp, cursorIndexWithoutEditText);
            isNeedUpdateCurrentStringWithoutEditText = false;
        }
    }

    /**
     * Reports isInitKeyboard, which is true only while a load or switch is pending, not for the
     * whole time the keyboard is visible.
     */
    public boolean isShowing() {
        return isInitKeyboard;
    }

    /**
     * Returns a copy of s with every occurrence of x dropped. For example, remove("a-b-c", '-')
     * gives "abc", and an empty s gives an empty result.
     */
    public String remove(String s, char x) {
        StringBuffer buf = new StringBuffer();
        for (int start = 0; start < s.length(); start++) {
            char c = s.charAt(start);
            if (c != x) {
                buf.append(c);
            }
        }
        return buf.toString();
    }

    public void destory() {
        XUI.getInstance().removeActor(this);
    }

    private void realShow() {
        // A second show while loading is ignored. A null slot 0 becomes "" so getIMEKeyboard can
        // fall back instead of failing on the lookup.
        if (isInitKeyboard) {
            return;
        }
        isInitKeyboard = true;
        mCurrentKeyboardIndex = 0;
        if (mAvailableKeyboard[mCurrentKeyboardIndex] == null) {
            mAvailableKeyboard[mCurrentKeyboardIndex] = "";
        }
        IMEKeyboard keyboard = getIMEKeyboard(
                mAvailableKeyboard[mCurrentKeyboardIndex]);

        String plistString = keyboard.mPlist;
        boolean hasInputPlist = false;
        // The plist is searched on storage first (only for sdcard keyboards), then in bundled
        // assets, then in the external settings assets, which also flags the keyboard.
        if (keyboard.isSdcard && XUtils.isStorageFileResource(plistString)) { //sd卡查找该plist
            hasInputPlist = true;
        } else if (plistString != null && XUI.getInstance().getInternalRender().getFileUtils().isExistAssetsFile(plistString)) { // assets查找
            hasInputPlist = true;
        } else if (plistString != null && FileUtils.isExistAssetsFile(
                XUI.getInstance().getInternalRender().getSettingsAssets(), plistString)) { // 外部assets查找
            keyboard.isExternalAssets = true;
            hasInputPlist = true;
        }
        if (!hasInputPlist) {
            // The load flag is cleared before throwing, so a later show is not blocked forever by
            // the guard above.
            isInitKeyboard = false;
            throw new IllegalAccessError(StringUtil.concatThree("No found input method plist file!"
                    + " Please make sure assets/", plistString, " and corresponding png file in the right place."));
        }
        PlistManager plistUtils = XUI.getInstance().getInternalRender().getPlistUtils();
        // Disarming the previous runnable means only the newest load acts when several finish.
        if (mShowRunnable != null) {
            mShowRunnable.isRun = false;
        }
        //为初始化做出相应的处理
        mShowRunnable = new InputMethodShowRunnable();

        StringUtil.logInfoAppend(StringUtil.newStringBuilder("init IME Keyboard name: k0->")
                .append(mAvailableKeyboard[0]).append(" k1->"), mAvailableKeyboard[1]);
        IMEKeyboard keyboard0 = getIMEKeyboard(mAvailableKeyboard[0]);
        IMEKeyboard keyboard1 = getIMEKeyboard(mAvailableKeyboard[1]);
        if (keyboard0 != null && keyboard1 != null) {
            StringUtil.logInfoAppend(StringUtil.newStringBuilder("init IME Keyboard: k0->")
                    .append(keyboard0.mName).append(" k1->"), keyboard1.mName);
        }
        String[] plistFiles;
        // When both keyboards share one plist it is loaded only once.
        if (TextUtils.equals(keyboard0.mPlist, keyboard1.mPlist)) {
            plistFiles = new String[1];
            plistFiles[0] = keyboard0.mPlist;
        } else {
            plistFiles = new String[2];
            plistFiles[0] = keyboard0.mPlist;
            plistFiles[1] = keyboard1.mPlist;
        }
        FontManager fontManager = XUI.getInstance().getInternalRender().getFontManager();
        boolean ret = fontManager.loadFont(keyboard0.mLanguage);
        if (!ret) {
            XLog.logInfo("not need load font for keyboard 0: " + keyboard0.mLanguage);
        }
        ret = fontManager.loadFont(keyboard1.mLanguage);
        if (!ret) {
            XLog.logInfo("not need load font for keyboard 1: " + keyboard1.mLanguage);
        }
        // The runnable is handed to the loader and runs after loading. It also clears
        // isInitKeyboard.
        plistUtils.startLoading(plistFiles, keyboard.getAssetsExt(), mShowRunnable, true);
    }

    /**
     * Returns 0 when the current slot names no stored keyboard.
     */
    public int getAssetsExt() {
        String currentLanguage = mAvailableKeyboard[mCurrentKeyboardIndex];
        if (currentLanguage == null) {
            currentLanguage = "";
        }
        IMEKeyboard keyboard = mKeyboardMap.get(currentLanguage);
        if (keyboard != null) {
            return keyboard.getAssetsExt();
        }
        return 0;
    }

    /**
     * When the current slot names no stored keyboard, the default plist name is used, as
     * getConfigFile does with sDefaultConfig.
     */
    public String getPlistFile() {
        String currentLanguage = mAvailableKeyboard[mCurrentKeyboardIndex];
        if (currentLanguage == null) {
            currentLanguage = "";
        }
        XLog.logErrorInfo("get plist file: " + currentLanguage + " all: " + Arrays.toString(mAvailableKeyboard));
        IMEKeyboard keyboard = mKeyboardMap.get(currentLanguage);
        if (keyboard != null) {
            return keyboard.mPlist;
        } else {
            XLog.logErrorInfo("IME use default plist due to NO FOUND Keyboard");
            return "MLInput.plist";
        }
    }

    public String getConfigFile() {
        String currentLanguage = mAvailableKeyboard[mCurrentKeyboardIndex];
        if (currentLanguage == null) {
            currentLanguage = "";
        }
        IMEKeyboard keyboard = mKeyboardMap.get(currentLanguage);
        if (keyboard != null) {
            return keyboard.mConfig;
        } else {
            XLog.logErrorInfo("IME use default config due to NO FOUND Keyboard");
            return sDefaultConfig;
        }
    }

    /**
     * Armed at creation and disarmed under mLock by a newer realShow or by dismissInternal. A
     * disarmed run skips all showing work but still clears mShowRunnable and isInitKeyboard.
     */
    public class InputMethodShowRunnable implements Runnable {
        public boolean isRun = false;

        public InputMethodShowRunnable() {
            isRun = true;
        }

        @Override
        public void run() {
            synchronized (mLock) {
                if (isRun) {
                    // With getJniPointer() at 0, the actor is added to XUI's render list.
                    // Otherwise the existing input is reset before being shown again.
                    if (getJniPointer() == 0) {
                        // 设置gl线程中的位置
                        if (mAttachActor != null) {
                            XLog.logInfo("set input method position by attached actor: 0, 0, 0");
                            setCenterPosition(mAttachActor.getCenterX(),
                                    mAttachActor.getCenterY(), mAttachActor.getCenterZ());
                        } else if (mPostion != null) {
                            XLog.logInfo("set input method position: " + mPostion.m_X + ", " + mPostion.m_Y + ", "
                                    + mPostion.m_Z);
                            // The center is parked at the origin here, and adjustPosition below
                            // moves it to mPostion.
                            setCenterPosition(0, 0, 0);
                        }
                        enabled = true;
                        XUI.getInstance().showInputML(XMultiLanguageInputMethod.this);
                        // 添加到渲染列表
                        XUI.getInstance().addActor(XMultiLanguageInputMethod.this);
                        // 调整位置
                        adjustPosition();
                    } else {
                        enabled = true;
                        XUI.getInstance().resetMLInput(XMultiLanguageInputMethod.this, new Runnable() {
                            @Override
                            public void run() {
                                loadPreprocessListener();
                            }
                        });
                        XUI.getInstance().showInputML(XMultiLanguageInputMethod.this);
                        // 调整位置
                        adjustPosition();
                    }
                    // check pending scale
                    if (hasPendingScale) {
                        XLog.logInfo("invalidate pending scale update");
                        invalidate(5);
                        hasPendingScale = false;
                    }
                    if (hasPendingRotation) {
                        XLog.logInfo("invalidate pending rotation update");
                        invalidate(3);
                        hasPendingRotation = false;
                    }
                    loadPreprocessListener();
                }
                // This runs whether or not the runnable was disarmed, so the next realShow or
                // switchKeyboard is never blocked.
                mShowRunnable = null;
                isInitKeyboard = false;
            }
        }
    }

    @Override
    public void onShow() {
        // The listener call and the reset run on the GL thread. Recreating the dictionary gives
        // each showing an empty composition and applies any deferred text.
        super.onShow();
        if (XUI.hasInstance()) {
            XUI.getInstance().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    if (mStateListener != null) {
                        mStateListener.onIMEShow();
                    }
                    mTempStringAfterHide = "";
                    refreshDictionaryString();
                }
            });
        }
    }

    @Override
    public void onDismiss() {
        // The hide notification is posted to the GL thread, like the show notification.
        if (XUI.hasInstance()) {
            XUI.getInstance().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    if (mStateListener != null) {
                        mStateListener.onIMEHide();
                    }
                }
            });
        }
    }

    @Override
    public void onGazeEnter(XActor actor) {

    }

    /**
     * 计算输入法的位置:
     * 1.如果输入法处于attach状态，那么需要调整和attachActor的相对位置
     * 2.如果输入法没有attach，那么使用指定的位置
     */
    private void adjustPosition() {
        // The loop replaces the position with each ancestor's center plus the child's layout
        // offset up the chain. For example, an actor offset by (0.1,0,0) inside a root parent
        // centered at (1,0,-2) yields (1.1,0,-2).
        if (mAttachActor != null) {
            //attachActor的位置
            XActor parent = mAttachActor.getParent();
            float posX = mAttachActor.getCenterX();
            float posY = mAttachActor.getCenterY();
            float posZ = mAttachActor.getCenterZ();
            XActorGroup.LayoutParam param = mAttachActor.getLayoutParam();
            while (parent != null && param != null) {
                posX = parent.getCenterX() + param.getX();
                posY = parent.getCenterY() + param.getY();
                posZ = parent.getCenterZ() + param.getZ();
                param = parent.getLayoutParam();
                parent = parent.getParent();
            }

            // 默认情况下都从左向右对齐
            float newPositionX = posX - 0.74f * getWidth();
            float newPositionY;
            float newPositionZ;
            float yOffset = 0f;
            // Keyboards named "zh", "tw" or "ja" in either slot drop lower. Example outside MR:
            // attached height 0.2, IME height 1.0, so y = posY - 0.2 - 0.667 - 0.5.
            if (TextUtils.equals(mAvailableKeyboard[0], "zh") || TextUtils.equals(mAvailableKeyboard[0], "tw") || TextUtils.equals(mAvailableKeyboard[0], "ja")
                    || TextUtils.equals(mAvailableKeyboard[1], "zh") || TextUtils.equals(mAvailableKeyboard[1], "tw") || TextUtils.equals(mAvailableKeyboard[1], "ja")) {
                if (GlobalApplication.isMR) {
                    yOffset = -0.05f;
                } else {
                    yOffset = -0.5f;
                }
            }
            newPositionY = posY - mAttachActor.getHeight() - getHeight() / 1.5f + yOffset;
            // 0.5 is added to z, or 0.05 in MR. The stored offset is added to all three axes
            // afterwards.
            newPositionZ = posZ + (GlobalApplication.isMR ? 0.05f : 0.5f);

            XVec3 offset = getOffset();
            XLog.logInfo(StringUtil.newStringBuilder("adjust input method position by attached actor: ")
                    .append(newPositionX + offset.m_X).append(",").append(newPositionY + offset.m_Y)
                    .append(",").append(newPositionZ + offset.m_Z).toString());
            setCenterPosition(newPositionX + offset.m_X, newPositionY + offset.m_Y, newPositionZ + offset.m_Z);
        } else {
            if (mPostion != null) {
                XLog.logInfo(StringUtil.newStringBuilder("adjust input method position: ")
                        .append(mPostion.m_X).append(", ").append(mPostion.m_Y).append(", ").append(mPostion.m_Z).toString());
                setCenterPosition(mPostion.m_X, mPostion.m_Y, mPostion.m_Z);
            }
        }
    }

    @Override
    public boolean onGazeTrigger(XActor actor) {
        // 16毫秒内的重复触发直接忽略
        if (mLastTriggerTime == 0) {
            mLastTriggerTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - mLastTriggerTime < 16) {
            return true;
        } else {
            mLastTriggerTime = System.currentTimeMillis();
        }
        XUI.getInstance().doInputMutiLanguage(this);
        return true;
    }

    @Override
    public void onGazeExit(XActor actor) {

    }

    /**
     * 重新设置输入框中的文字，最好和setIMECurrentStringWithoutEditText方法同时使用
     *
     * @param mLastInputString 当前字符串
     */
    public void setIMECurrentString(String mLastInputString) {
        // Replaces the committed text and discards any composition, but leaves mCursorSplitString
        // and the cursor untouched.
        this.mLastInputString = mLastInputString;
        if (mDictionaryString != null) {
            mDictionaryString.clearDictionary();
            mDictionaryString.deleteLastString();
        }
        XUI.getInstance().ClearCurrentString(this);
    }

    /**
     * 设置当前文字和光标位置，输入法未显示时保存下来，在下次刷新字典时更新
     *
     * @param mLastInputString
     * @param cursorIndex
     */
    public void setIMECurrentStringWithoutEditText(String mLastInputString, int cursorIndex) {
        // While the keyboard is loading or enabled, the text and cursor are applied now through
        // resetmTempStringAfterHide. Otherwise they are stored and applied by the next
        // refreshDictionaryString, which onShow runs.
        if ((isShowing() || isEnabled()) && mDictionaryString != null) {
            mDictionaryString.clearDictionary();
            mDictionaryString.deleteLastString();
            if (this.mLastInputString != null) {
                this.mLastInputString = "";
            }
            if (mCursorSplitString != null) {
                mCursorSplitString = "";
            }
            XUI.getInstance().ClearCurrentString(this);
            cursorIndexWithoutEditText = cursorIndex;
            resetmTempStringAfterHide(mLastInputString, cursorIndexWithoutEditText);
        } else {
            isNeedUpdateCurrentStringWithoutEditText = true;
            setIMECurrentStringTemp = mLastInputString;
            setIMECurrentStringIndexTemp = cursorIndex;
        }
    }

    /**
     * The dictionary is dropped here. It is recreated by refreshDictionaryString on the next
     * onShow.
     */
    public void afterDismissMLInput() {
        resetBeginEnd();
        mDictionaryString = null;
        mTempStringAfterHide = "";
    }

    public void dismiss() {
        dismissInternal(false, -1);
    }

    public void dismissInternal(final boolean isReturnText, final int tempIndex) {
        // All teardown is queued on the event thread, the same thread as the show requests, so a
        // dismissal ordered after a show runs after it.
        XUI.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock) {
                    if (mShowRunnable != null) {
                        mShowRunnable.isRun = false;
                    }
                }
                enabled = false;
                isHideIMEOutside = false;
                // The combined text is preferred when reporting. The committed text is the
                // fallback when the combined text is empty, for both the listener and the phone
                // controller.
                if (isReturnText) {
                    afterInputKeyDown(tempIndex);
                    if (mOnInputListener != null) {
                        if (!TextUtils.isEmpty(mTempStringAfterHide)) {
                            mOnInputListener.onIMEInput(inputKeyType, mTempStringAfterHide, tempIndex);
                        } else {
                            mOnInputListener.onIMEInput(inputKeyType, mLastInputString, tempIndex);
                        }
                    }
                    if (!TextUtils.isEmpty(mTempStringAfterHide)) {
                        XUI.getInstance().getGlobalApplication().getControllerManager().sendToPhoneText(mTempStringAfterHide, tempIndex);
                    } else {
                        XUI.getInstance().getGlobalApplication().getControllerManager().sendToPhoneText(mLastInputString, tempIndex);
                    }
                }
                XUI.getInstance().dismissMLInput(XMultiLanguageInputMethod.this);
                //清空字典
                if (mDictionaryString != null && mDictionaryString.isShouldAppend()) {
                    mDictionaryString.clearDictionary();
                }
                clearCursorSplitString();
                // The full text is kept as the committed text, so a later setEnabled(true) reshows
                // with everything typed so far.
                if (!mTempStringAfterHide.equals("")) {
                    mLastInputString = mTempStringAfterHide;
                }
                afterDismissMLInput();
                // The attachment is forgotten. setEnabled(false) copies it into mLastAttachActor
                // first so it can be restored.
                mAttachActor = null;
            }
        });
    }

    /**
     * 获取当前键盘的语言
     */
    public GlobalIME.LANGUAGE getCurrentLanguage() {
        // Looking up the current keyboard can build a system keyboard, or fall back to the default
        // one and rewrite both slots.
        IMEKeyboard keyboard = getIMEKeyboard(mAvailableKeyboard[mCurrentKeyboardIndex]);
        return keyboard.mLanguage;
    }

    /**
     * @param attachActor
     */
    public void show(final XActor attachActor, final String currentStr) {
        // Attaching clears any fixed position, so adjustPosition follows the actor. showAtActor
        // behaves identically.
        XUI.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                mAttachActor = attachActor;
                mPostion = null;
                mLastInputString = currentStr;
                realShow();
            }
        });
    }

    /**
     * @param actor      actor
     * @param currentStr currentStr
     */
    public void showAtActor(final XActor actor, final String currentStr) {
        XUI.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                mAttachActor = actor;
                mPostion = null;
                mLastInputString = currentStr;
                realShow();
            }
        });
    }

    /**
     * @param position   position
     * @param currentStr currentStr
     */
    public void showAtPosition(final XVec3 position, final String currentStr) {
        // With no attached actor the keyboard goes to this position. A null position leaves the
        // center wherever the runnable parked it.
        XUI.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                mAttachActor = null;
                mPostion = position;
                mLastInputString = currentStr;
                realShow();
            }
        });
    }

    @Override
    public void setEnabled(boolean enable) {
        // Enabling reshows at the last attached actor with the current text. Disabling remembers
        // the actor and dismisses without reporting text.
        enabled = enable;
        if (enabled) {
            show(mLastAttachActor, mLastInputString);
        } else {
            mLastAttachActor = mAttachActor;
            dismissInternal(false, -1);
        }
    }

    public XActor mLastAttachActor;

    public XActor getLastAttachActor() {
        return mLastAttachActor;
    }

    public XActor getAttachActor() {
        return mAttachActor;
    }

    /**
     * 获取主语言
     *
     * @return 语言种类
     */
    public GlobalIME.LANGUAGE getLanguage() {
        return mLanguage;
    }

    /**
     * 获取输入类型
     */
    public XInputKeyCode getInputKeyType() {
        return inputKeyType;
    }

    /**
     * 获取分割的中文预处理监听器，用于系统中文输入法实现
     *
     * @param keyboardName
     * @return
     */
    public IXMultiLanguageInputMethodPreProcess getPreProcessListener(String keyboardName) {
        IMEKeyboard keyboard = mKeyboardMap.get(keyboardName);
        if (keyboard != null) {
            return keyboard.mPreProcessListener;
        }
        return null;
    }

    /**
     * 给该键盘设置预处理监听器，用于系统中文输入法实现
     *
     * @param keyboardName
     * @param preProcess
     */
    public void setPreProcessListener(String keyboardName,
                                      IXMultiLanguageInputMethodPreProcess preProcess) {
        IMEKeyboard keyboard = mKeyboardMap.get(keyboardName);
        if (keyboard != null) {
            keyboard.mPreProcessListener = preProcess;
        }
    }
    /**
     * Text after the cursor, split off by updateCursorIndex and appended back by
     * afterInputKeyDown.
     */
    public String mCursorSplitString = "";

    /**
     * 使用API会强制更新
     *
     * @param currentString
     * @param cursorIndex
     */
    public void resetmTempStringAfterHide(String currentString, int cursorIndex) {
        // Null and empty both become "", so updateCursorIndex then splits the committed text
        // instead.
        if (TextUtils.isEmpty(currentString)) {
            mTempStringAfterHide = "";
        } else {
            mTempStringAfterHide = currentString;
        }
        updateCursorIndex(cursorIndex);
    }

    public void updateCursorIndex(int cursorIndex) {
        // Example: full text "hello" with cursor 2 gives "he" before the cursor and "llo" after
        // it. A cursor of -1 or 5 puts the whole text before the cursor. When the full text is
        // empty, the committed text is split only if the cursor lies inside it.
        if (mTempStringAfterHide.length() == 0) {
            if (cursorIndex > -1 && cursorIndex < mLastInputString.length()) {
                String currentString = mLastInputString.substring(0, cursorIndex);
                String cursorSplitString = mLastInputString.substring(cursorIndex);
                this.mLastInputString = currentString;
                this.mCursorSplitString = cursorSplitString;
                if (mDictionaryString != null) {
                    mDictionaryString.clearDictionary();
                }
            }
        } else if (cursorIndex > -1 && cursorIndex < mTempStringAfterHide.length()) {
            String currentString = mTempStringAfterHide.substring(0, cursorIndex);
            String cursorSplitString = mTempStringAfterHide.substring(cursorIndex);

            this.mLastInputString = currentString;
            this.mCursorSplitString = cursorSplitString;
            if (mDictionaryString != null) {
                mDictionaryString.clearDictionary();
            }
        } else {
            this.mLastInputString = mTempStringAfterHide;
            this.mCursorSplitString = "";
            if (mDictionaryString != null) {
                mDictionaryString.clearDictionary();
            }
        }
    }

    public void clearCursorSplitString() {
        mCursorSplitString = "";
    }

    private String afterInputKeyDown(int cursorIndex) {
        // Example: committed "ab", composition "xy" flagged for reverse, split "cd" gives
        // "abyxcd". Without append mode the composition is left out.
        String inputReturnString = new String(mLastInputString);
        if (mDictionaryString != null && mDictionaryString.isShouldAppend()) {
            String output = mDictionaryString.getOutPut();
            if (mDictionaryString.isNeedReverse()) {
                output = new StringBuffer(output).reverse().toString();
            }
            //只有输出模式是未定的时候，才将词典中的数据附加在最后
            inputReturnString = StringUtil.joinStrings(inputReturnString, output);
        }
        if (mCursorSplitString != null) {
            inputReturnString = StringUtil.newStringBuilder(inputReturnString).append(this.mCursorSplitString).toString();
        }
        return inputReturnString;
    }

    /**
     * 当隐藏ime太靠近attach,让ime不隐藏,这个参数就是检测是否隐藏ime,有些场景需要从3C显示与隐藏ime
     *
     * @return true:不隐藏;false:隐藏
     */
    public boolean isHideIMEOutside() {
        // dismissInternal resets this flag to false on every dismissal.
        return isHideIMEOutside;
    }

    /**
     * 设置隐藏ime开关
     *
     * @param hideIMEOutside true:不隐藏;false:隐藏
     */
    public void setEnableHideIMEOutside(boolean hideIMEOutside) {
        isHideIMEOutside = hideIMEOutside;
    }
}
