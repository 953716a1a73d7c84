/*
 * Builds a login panel in 3D space and sends gaze selections to password visibility, the
 * auto-login toggle and the login request. initActors places panel children by layout params; the
 * two edit texts are added as separate actors at CENTER_Z + 0.02 and lined up over the panel's
 * input backgrounds. Edit listeners copy the typed text into the username and password fields, and
 * login reads those fields. login validates the input, sets logging, and calls
 * retrofitHelper.login with a success consumer and an error consumer that each clear logging.
 * Stored credentials, the user id and the auto-login flag are read and saved through MainActivity.
 */
package com.brisato.creator.scene;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;

import com.brisato.creator.MainActivity;
import com.brisato.creator.R;
import com.brisato.creator.data.LoginResultData;
import com.brisato.creator.data.UserData;
import com.brisato.creator.utils.BlurUtil;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.Logger;
import com.brisato.creator.utils.Utils;

import io.reactivex.functions.Consumer;

import x.core.ime.GlobalIME;
import x.core.listener.IXActorEventListener;
import x.core.listener.IXEditTextListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XEditText;
import x.core.ui.XImage;
import x.core.ui.XImageText;
import x.core.ui.XLabel;
import x.core.ui.XMultiLanguageInputMethod;
import x.core.ui.XPanel;
import x.core.util.PicturesUtil;

public class CreatorLoginScene extends CreatorBaseScene implements IXActorEventListener {

    /**
     * Depth of the edit texts. The panel uses the same -8.0F literal, so the fields sit 0.02 off
     * the panel plane.
     */
    public static final float CENTER_Z = -8.0F;

    public XEditText usernameEt;
    public XEditText passwordEt;
    public XImage pwdInvisible;
    public XImage pwdVisible;
    /**
     * Starts from the stored flag and is flipped by gaze on "autoLogin". It is persisted only
     * after a successful login.
     */
    public boolean autoLogin;
    public XImage autoLoginChecked;
    public XLabel tipLabel;
    public XImageText loginBtn;
    /**
     * Guards against overlapping requests. It is set before the request and cleared at the end of
     * both consumers.
     */
    public boolean logging;
    public Handler handler;
    /**
     * Kept current by the edit listeners, or seeded from stored values on auto-login.
     */
    public String username;
    public String password;

    private void initActors() {
        /**
         * 创建背景面板
         */
        Bitmap bgBitmap = Utils.generateRoundBitmap(224, 260, Color.parseColor("#4CFFFFFF"), 4);
        if (bgBitmap != null) {
            bgBitmap = BlurUtil.doBlur(bgBitmap, 20, false);
            PicturesUtil.createBitmapTexture(bgBitmap, "loginBg");
        }
        Bitmap inputBgBitmap = Utils.generateRoundBitmap(184, 16, Color.parseColor("#660C1017"), 4);
        if (inputBgBitmap != null) {
            PicturesUtil.createBitmapTexture(inputBgBitmap, "inputBg");
        }

        XPanel loginPanel = new XPanel();
        // Looks the texture up by the name registered above, so the two strings must match.
        loginPanel.setBackGround("loginBg");
        loginPanel.setSize(4.48F, 5.2F);
        loginPanel.setCenterPosition(0.0F, 0.0F, -8.0F);
        addActor(loginPanel);

        /**
         * 添加标题布局
         */
        XImage logo = new XImage("login_logo.png");
        logo.setSize(2.52F, 2.52F);
        loginPanel.addChild(logo, new XActorGroup.LayoutParam(0.0F, 2.48F, 0.0F, 10));

        XLabel appName = new XLabel("Creator");
        appName.setSize(0.6F, 0.2F);
        appName.setAlignment(XLabel.XAlign.Center);
        appName.setTextColor(-1);
        appName.setArrangementMode(XLabel.XArrangementMode.SingleRowNotMove);
        loginPanel.addChild(appName, new XActorGroup.LayoutParam(0.0F, 1.52F, 0.01F, 10));

        Bitmap divideBitmap = Utils.generateBitmap(160, 8, -1);
        XImage divide = new XImage(divideBitmap);
        divide.setSize(1.6F, 0.01F);
        loginPanel.addChild(divide, new XActorGroup.LayoutParam(0.0F, 1.24F, 0.01F, 20));

        XLabel loginLabel = new XLabel(R.string.login);
        loginLabel.setSize(0.6F, 0.2F);
        loginLabel.setAlignment(XLabel.XAlign.Center);
        loginLabel.setTextColor(-1);
        loginLabel.setArrangementMode(XLabel.XArrangementMode.SingleRowNotMove);
        loginPanel.addChild(loginLabel, new XActorGroup.LayoutParam(0.0F, 0.94F, 0.0F, 10));

        /**
         * 添加登录layout
         */
        XImageText accountImageText = new XImageText("inputBg", "inputBg");
        accountImageText.setSize(3.68F, 0.32F);
        accountImageText.setSizeOfImage(3.68F, 0.32F);
        accountImageText.setTitle(R.string.account, R.string.account);
        accountImageText.setTitleColor(-1, -1);
        accountImageText.setTitleArrangementMode(XLabel.XArrangementMode.SingleRowNotMove, XLabel.XArrangementMode.SingleRowNotMove);
        accountImageText.setSizeOfTitle(0.42F, 0.14F);
        accountImageText.setTitlePosition(-1.48F, 0.0F);
        // Its y of 0.04 matches usernameEt's centre y, so the edit text draws over this
        // background. The password row at -0.44 pairs with passwordEt the same way.
        loginPanel.addChild(accountImageText, new XActorGroup.LayoutParam(0.0F, 0.04F, 0.0F));

        XImageText passwordImageText = new XImageText("inputBg", "inputBg");
        passwordImageText.setSize(3.68F, 0.32F);
        passwordImageText.setSizeOfImage(3.68F, 0.32F);
        passwordImageText.setTitle(R.string.password, R.string.password);
        passwordImageText.setTitleColor(-1, -1);
        passwordImageText.setTitleArrangementMode(XLabel.XArrangementMode.SingleRowNotMove, XLabel.XArrangementMode.SingleRowNotMove);
        passwordImageText.setSizeOfTitle(0.42F, 0.14F);
        passwordImageText.setTitlePosition(-1.48F, 0.0F);
        loginPanel.addChild(passwordImageText, new XActorGroup.LayoutParam(0.0F, -0.44F, 0.0F));

        // Both eye icons share one position, and only one is enabled at a time. pwdVisible starts
        // disabled to match passwordEt's initial PASSWORD type.
        pwdInvisible = new XImage("pwd_invisible.png");
        pwdInvisible.setName("pwdInvisible");
        pwdInvisible.setSize(0.18F, 0.08F);
        pwdInvisible.setEventListener(this);
        passwordImageText.addLayer(pwdInvisible, 1.58F, 0.0F);

        pwdVisible = new XImage("pwd_visible.png");
        pwdVisible.setName("pwdVisible");
        pwdVisible.setSize(0.18F, 0.13F);
        pwdVisible.setEventListener(this);
        passwordImageText.addLayer(pwdVisible, 1.58F, 0.0F);
        pwdVisible.setEnabled(false);

        // One style instance serves both edit texts, so a change here affects both.
        XEditText.XEditStyle editStyle = new XEditText.XEditStyle();
        editStyle.textColor = -1;
        editStyle.cursorColor = Color.parseColor("#005AFF");
        editStyle.gazeColor = -1;
        editStyle.cursorWidth = 2.5F;
        editStyle.xHintArrangementMode = XLabel.XArrangementMode.SingleRowClip;
        editStyle.xArrangementMode = XLabel.XArrangementMode.SingleRowMove;
        usernameEt = new XEditText(R.string.hint_account, editStyle);
        usernameEt.setName("usernameEt");
        usernameEt.setSize(2.6F, 0.28F);
        usernameEt.setCenterPosition(0.0F, 0.04F, CENTER_Z + 0.02F);
        usernameEt.setEnableHideIMEOutside(true);
        usernameEt.setIMELanguage(GlobalIME.LANGUAGE.ENGLISH);
        usernameEt.setRenderOrder(20);
        // Every change overwrites username. Enter dismisses the IME, which matters because login
        // refuses to run while an IME is showing.
        usernameEt.setEditTextListener(new IXEditTextListener() {
            @Override
            public void afterTextChanged(XEditText editText, XMultiLanguageInputMethod.XInputKeyCode inputType, String text) {
                username = text;
                if (inputType == XMultiLanguageInputMethod.XInputKeyCode.KeyType_Enter) {
                    editText.getIME().dismiss();
                }
            }
        });
        usernameEt.setTextSize(0.52F);
        usernameEt.setMaxLength(40);
        // Only the username field's IME is resized, by 1.4 times its current width and height.
        usernameEt.getIME().setSize(usernameEt.getIME().getWidth() * 1.4F, usernameEt.getIME().getHeight() * 1.4F);
        addActor(usernameEt);

        passwordEt = new XEditText(R.string.hint_password, editStyle);
        passwordEt.setName("passwordEt");
        passwordEt.setSize(2.6F, 0.28F);
        passwordEt.setCenterPosition(0.0F, -0.44F, CENTER_Z + 0.02F);
        passwordEt.setEnableHideIMEOutside(true);
        passwordEt.setTextType(XEditText.TextType.PASSWORD);
        passwordEt.setIMELanguage(GlobalIME.LANGUAGE.ENGLISH);
        passwordEt.setRenderOrder(20);
        // Same pattern as the username listener, filling the password field.
        passwordEt.setEditTextListener(new IXEditTextListener() {
            @Override
            public void afterTextChanged(XEditText editText, XMultiLanguageInputMethod.XInputKeyCode inputType, String text) {
                password = text;
                if (inputType == XMultiLanguageInputMethod.XInputKeyCode.KeyType_Enter) {
                    editText.getIME().dismiss();
                }
            }
        });
        passwordEt.setTextSize(0.52F);
        passwordEt.setMaxLength(40);
        addActor(passwordEt);

        XImageText autoLoginImageText = new XImageText("auto_login_unchecked.png", "auto_login_unchecked.png");
        autoLoginImageText.setName("autoLogin");
        autoLoginImageText.setSize(0.16F, 0.16F);
        autoLoginImageText.setSizeOfImage(0.16F, 0.16F);
        autoLoginImageText.setTitle(R.string.auto_login, R.string.auto_login);
        autoLoginImageText.setSizeOfTitle(0.72F, 0.12F);
        autoLoginImageText.setTitlePosition(0.52F, 0.0F);
        autoLoginImageText.setTitleColor(-1, -1);
        autoLoginImageText.setTitleArrangementMode(XLabel.XArrangementMode.SingleRowNotMove,
                XLabel.XArrangementMode.SingleRowNotMove);
        autoLoginImageText.setEventListener(this);
        loginPanel.addChild(autoLoginImageText, new XActorGroup.LayoutParam(-1.71F, -0.84F, 0.0F));

        // Starts empty and hidden. It shares the y of -0.84 with the auto-login row, and showTip1
        // is what makes it visible.
        tipLabel = new XLabel("");
        tipLabel.setSize(3.68F, 0.14F);
        tipLabel.setTextColor(0xFFFF0000);
        tipLabel.setAlignment(XLabel.XAlign.Right);
        tipLabel.setArrangementMode(XLabel.XArrangementMode.SingleRowNotMove);
        loginPanel.addChild(tipLabel, new XActorGroup.LayoutParam(0.0F, -0.84F, 0.0F, 20));
        tipLabel.setEnabled(false);

        // The check overlay is hidden until auto-login is turned on, here or in onCreate.
        autoLoginChecked = new XImage("auto_login_checked.png");
        autoLoginChecked.setName("autoLoginChecked");
        autoLoginChecked.setSize(0.08F, 0.08F);
        autoLoginImageText.addLayer(autoLoginChecked);
        autoLoginChecked.setEnabled(false);

        loginBtn = new XImageText("login_btn.png", "login_btn.png");
        // The actor names set in this method are the keys onGazeTrigger compares against. Renaming
        // one silently disables its action.
        loginBtn.setName("loginBtn");
        loginBtn.setSize(1.68F, 0.56F);
        loginBtn.setSizeOfImage(1.68F, 0.56F);
        loginBtn.setTitle(R.string.login, R.string.login);
        loginBtn.setSizeOfTitle(1.68F, 0.16F);
        loginBtn.setTitlePosition(0.0F, 0.03F);
        loginBtn.setTitleColor(-1, -1);
        loginBtn.setTitleArrangementMode(XLabel.XArrangementMode.SingleRowNotMove,
                XLabel.XArrangementMode.SingleRowNotMove);
        loginBtn.setEventListener(this);
        loginPanel.addChild(loginBtn, new XActorGroup.LayoutParam(0.0F, -1.56F, 0.0F));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The flag and handler are read before initActors. The handler must be set before any
        // showTip1 call.
        autoLogin = isAutoLogin();
        handler = getMainHandler();

        // Must run before the auto-login block, which writes into usernameEt, passwordEt and
        // autoLoginChecked.
        initActors();

        /**
         * 自动登录
         */
        if (autoLogin) {
            // The fields are assigned directly, so login sees the stored values even before any
            // edit listener fires.
            username = getUsername();
            password = getPassword();
            usernameEt.setTextContent(username);
            passwordEt.setTextContent(password);
            autoLoginChecked.setEnabled(true);

            // The stored id is restored without contacting the server.
            CreatorHelper.userId = getUserId();
        }
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }

    @Override
    public void onAnimation(XActor actor, boolean isAnimStart) {

    }

    @Override
    public boolean onGazeTrigger(XActor actor) {
        // Actions are chosen by the actor's name. Returning false leaves the trigger unhandled for
        // any other actor.
        String name = actor.getName();
        if ("pwdInvisible".equals(name)) {
            pwdInvisible.setEnabled(false);
            pwdVisible.setEnabled(true);
            passwordEt.setTextType(XEditText.TextType.NORMALTEXT);
            return true;
        } else if ("pwdVisible".equals(name)) {
            pwdVisible.setEnabled(false);
            pwdInvisible.setEnabled(true);
            passwordEt.setTextType(XEditText.TextType.PASSWORD);
            return true;
        } else if ("autoLogin".equals(name)) {
            // Toggles only the flag and its check image; nothing is saved until a login succeeds.
            if (autoLogin) {
                autoLogin = false;
                autoLoginChecked.setEnabled(false);
            } else {
                autoLogin = true;
                autoLoginChecked.setEnabled(true);
            }
            return true;
        } else if ("loginBtn".equals(name)) {
            login();
            return true;
        }
        return false;
    }

    @Override
    public void onGazeEnter(XActor actor) {

    }

    @Override
    public void onGazeExit(XActor actor) {

    }

    @Override
    public boolean onKeyDown(int keyCode) {
        // 4 is the back key
        if (keyCode == 4 || keyCode == 255) {
            // Both key codes close every scene instead of going back one.
            finishAll();
            return true;
        }
        return super.onKeyDown(keyCode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 登录
     */
    private void login() {
        Logger.d(isIMEShow() + ", logging: " + logging);
        Logger.d("username: " + username);
        /**
         * 登录中不让登录
         */
        if (logging) {
            return;
        }

        /**
         * 输入法打开的情况下不让登录
         */
        if (isIMEShow()) {
            return;
        }

        /**
         * 如果输入框为空，不让登录
         */
        if (TextUtils.isEmpty(username)) {
            showTip1(getString(R.string.hint_account));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showTip1(getString(R.string.hint_password));
            return;
        }

        if (!isNetworkConnected()) {
            showTip1(getString(R.string.check_network_state));
            return;
        }

        // Set before the asynchronous call, so a second gaze on the button returns early until a
        // consumer clears it.
        logging = true;
        loginBtn.setTitle(R.string.logging, R.string.logging);
        /**
         * 登录操作
         */
        retrofitHelper.login(username, password, new Consumer<LoginResultData>() {
            @Override
            public void accept(LoginResultData loginResultData) {
                Logger.e(loginResultData + "");
                // Code 1 is treated as success and code 2 as wrong credentials. Any other code
                // only clears logging.
                int resCode = loginResultData.getResCode();
                if (resCode == 1) {
                    loginBtn.setTitle(R.string.login, R.string.login);
                    // The auto-login choice is saved only on success, so toggling without logging
                    // in leaves the stored flag unchanged.
                    if (autoLogin) {
                        saveAutoLogin(true);
                    } else {
                        saveAutoLogin(false);
                    }
                    // Stays 0 when resData or its user is missing, and that 0 is then stored as
                    // the user id.
                    int id = 0;
                    LoginResultData.ResData resData = loginResultData.getResData();
                    if (resData != null) {
                        UserData userData = resData.getUser();
                        if (userData != null) {
                            id = userData.getId();
                        }
                    }
                    CreatorHelper.userId = id;
                    // The credentials from the fields are saved together with the id just
                    // resolved.
                    saveAccountInfo(username, password, id);

                    intentToScene(CreatorListScene.class);
                } else if (resCode == 2) {
                    showTip1(getString(R.string.login_account_password_incorrect));
                    loginBtn.setTitle(R.string.login, R.string.login);
                }
                logging = false;
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // Runs for errors delivered to the error consumer rather than a result code. It
                // restores the button title and clears logging.
                showTip1(getString(R.string.login_failed));
                loginBtn.setTitle(R.string.login, R.string.login);
                logging = false;
            }
        });
    }

    /**
     * 判断输入法是否正在显示
     */
    private boolean isIMEShow() {
        // Either field with its IME open blocks login. The null checks cover calls made before
        // initActors.
        if (usernameEt != null && usernameEt.isIMECurrentShow()) {
            return true;
        }
        if (passwordEt != null && passwordEt.isIMECurrentShow()) {
            return true;
        }
        return false;
    }

    private void showTip1(String tip) {
        if (!tipLabel.isEnabled()) {
            tipLabel.setEnabled(true);
        }
        tipLabel.setTextContent(tip);

        // Removing the pending callback restarts the timer. A second tip shown 1 s after the first
        // stays a full 3 s instead of vanishing 2 s later.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 3000);
    }

    /**
     * Created with the scene instance and posted only by showTip1, which uses the same instance so
     * removeCallbacks can find it.
     */
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            tipLabel.setEnabled(false);
        }
    };
    
    /**
     * This getter and the ones below cast getActivity() to MainActivity, so the scene works only
     * when hosted by that activity.
     */
    public boolean isAutoLogin() {
    	return ((MainActivity) getActivity()).isAutoLogin();
    }
    
    public String getUsername() {
    	return ((MainActivity) getActivity()).getUsername();
    }
    
    public String getPassword() {
    	return ((MainActivity) getActivity()).getPassword();
    }

    /**
     * Overrides the base scene's getUserId and reads the id stored through saveAccountInfo.
     */
    @Override
    public int getUserId() {
        return ((MainActivity) getActivity()).getUserId();
    }

    public void saveAccountInfo(String username, String password, int userId) {
    	((MainActivity) getActivity()).saveAccountInfo(username, password, userId);
    }
    
    /**
     * Called with the current toggle value after each successful login.
     */
    public void saveAutoLogin(boolean autoLogin) {
    	((MainActivity) getActivity()).saveAutoLogin(autoLogin);
    }
}
