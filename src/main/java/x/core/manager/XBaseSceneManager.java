/*
 * Runs the scene lifecycle of an XR app: starting, pausing, resuming and finishing scenes, and
 * finishing the activity or view once no scene is left. A start request passes through three
 * chained runnables. StartSceneRunnable pauses the current scene and loads plists,
 * GotoTargetSceneRunnable waits for the text service and any running effect, and
 * ShowTargetSceneRunnable creates, registers and resumes the target. A finish passes through
 * FinSceneRunnable and then PauseResumeSceneRunnable, which destroys the scene and resumes the
 * scene it came from. The flags isStartSwitchScene, isSceneFinishing and isPrepareResumeScene mark
 * a transition in progress. While any of them is set, new start intents wait in a single slot and
 * finish requests wait in a per-scene map; both are replayed when the transition ends.
 */
package x.core.manager;

import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import x.core.GlobalApplication;
import x.core.XBaseStereoRenderer;
import x.core.XBaseXRView;
import x.core.constant.Constant;
import x.core.interfaces.ISceneManager;
import x.core.ui.XBaseScene;
import x.core.ui.XUI;
import x.core.util.XEngineSceneUtil;
import x.core.util.XLog;
import x.core.util.XScenesMapUtil;
import x.core.util.XStatUtil;

/**
 * 负责场景的生命周期管理（包括展示、暂停、切换、销毁等）
 * 同时负责App的退出
 */

public class XBaseSceneManager implements ISceneManager {

    public static final String TAG = "XBaseSceneManager";
    /**
     * Start task that is currently queued or running. startScene compares its intent with new
     * requests so that a repeated start of the same scene is dropped. clearSwitchState,
     * destroyScene, destroyCurrentScene and destroyAllScenes reset it to null.
     */
    public StartSceneRunnable mSwitchRunnable;

    /**
     * First stage of a switch, queued on the XUI event queue by startScene. It resolves and
     * prepares the target scene, pauses the scene being left, and loads the plists before handing
     * over to GotoTargetSceneRunnable.
     */
    public class StartSceneRunnable implements Runnable {
        public Intent intent = null;

        public StartSceneRunnable(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void run() {
            // clearSwitchState(true) ends the switch and also re-dispatches any start intent that
            // was parked while this switch was in progress.
            if (intent == null) {
                XLog.logErrorInfo("start scene runnable error: intent is null");
                clearSwitchState(true);
                return;
            }
            // Returns without clearing the switch flag. Until something else clears it, later
            // startScene calls are parked as pending instead of being queued.
            if (renderer != null && renderer.hasPaused) {
                return;
            }
            try {
                String sceneName = XScenesMapUtil.getInstance().getTargetSceneName(intent);
                XLog.logInfo("[Performance] start target scene: " + sceneName);
                final XBaseScene targetScene = XScenesMapUtil.getInstance().getTargetScene(intent);
                // The scene is cleared and an exception is thrown. The catch block below logs it
                // and clears the switch state again.
                if (targetScene == null) {
                    clearSwitchState(true);
                    throw (new Exception("the scene you started is not exits."));
                }
                // A scene that is not yet attached is attached with the app's base context, the
                // activity, the view, the renderer and the intent before any other state is set on
                // it. This step is skipped when the renderer is null.
                if (!targetScene.isAttached() && renderer != null) {
                    //启动场景时发现场景未关联，默认调用绑定&初始化方法
                    targetScene.attach(XEngineSceneUtil.getInstance().getApp().getBaseContext(), renderer.getBrisatoVRActivity(), brisatoVRView, renderer, intent);
                }
                // This extra decides whether ShowTargetSceneRunnable later replaces the scene's
                // intent with the activity's intent. Launcher scenes get that replacement
                // regardless of the extra.
                targetScene.setNeedAppIntent(intent.getBooleanExtra("brisato_studio_param_set_app_intent", false));
                if (intent != null) {
                    targetScene.setIntent(intent);
                }
                // The resolved scene name becomes the default id. ShowTargetSceneRunnable later
                // derives the final map key from this id.
                if (targetScene.getSceneId() == null) {
                    targetScene.setSceneId(sceneName);
                }
                // A SINGLE-mode scene that is already running is only re-registered under its
                // name. The switch then ends and SD is restarted if it was stopped. No scene is
                // paused and nothing is reloaded.
                if (targetScene.isRunning() && targetScene.getLaunchMode() == XBaseScene.LAUNCH_MODE.SINGLE) {//SINGLE类型，已经启动过
                    XScenesMapUtil.getInstance().putScene(sceneName, targetScene);
                    XLog.logErrorInfo("target scene is running!!! no need start again");
                    clearSwitchState(true);
                    if (!renderer.isSDRunning()) {
                        renderer.startSD();
                    }
                    return;
                }

                XLog.logInfo("isStartSwitchScene in start scene 149: " + isStartSwitchScene);
                // The scene to leave is found in this order: the running scene, then the last
                // paused scene (mLastRunningScene), then the scene named by the paused-scene extra
                // that startSceneOnResume writes into the intent.
                XBaseScene currentScene = XScenesMapUtil.getInstance().getRunningScene();
                if (currentScene == null) {
                    if (mLastRunningScene != null) {
                        currentScene = mLastRunningScene;
                    } else { //从intent中记录的暂停场景查找
                        String pausedScene = intent.getStringExtra("brisato_studio_param_paused_scene");
                        if (pausedScene != null) {
                            currentScene = XScenesMapUtil.getInstance().getScene(pausedScene);
                        }
                    }
                }

                if (currentScene != null) {
                    // The leaving scene plays its exit effect only if it declares one. Its id
                    // becomes the target's from-scene name. PauseResumeSceneRunnable later uses
                    // that name to find the scene to resume when the target finishes, and a null
                    // name marks the target as a launcher scene.
                    onScenePause(currentScene, currentScene.getSceneExitEffect() != Constant.Effect.NONE, false);
                    targetScene.setFromSceneName(currentScene.getSceneId());
                    targetScene.setRequestFromCode();
                    currentScene.pause();
                } else {
                    XLog.logInfo("Not has previous scene: " + targetScene);
                }
                // When this flag is set, ShowTargetSceneRunnable plays an enter effect even if the
                // scene declares none.
                targetScene.setStartFromResume(intent.getBooleanExtra("brisato_studio_param_resumed_scene", false));

                if (renderer != null) {
                    renderer.dismissInputMethod();

                    // If the start loader has stopped, the switch ends without dispatching the
                    // pending intent. The previous scene stays paused and the target is never
                    // shown.
                    if (renderer.getStartLoader().hasStoped()) {
                        clearSwitchState(false);
                        return;
                    }
                }

                // Loading is chained. The external plist list is loaded first, in mode 2. Its
                // callback then loads the scene's own plist in mode 0, and that load finishes by
                // running GotoTargetSceneRunnable. When there is no external list, the callback
                // runs at once.
                final Runnable runLoadedCallback = new GotoTargetSceneRunnable(targetScene);
                Runnable callback = new Runnable() {

                    @Override
                    public void run() {
                        if (renderer != null) {
                            renderer.getPlistUtils().startLoading(targetScene.getScenePlist(), 0,
                                    runLoadedCallback, false);
                        }
                    }

                };

                String[] externalSceneList = targetScene.getScenePlistExternal();
                if (externalSceneList != null && externalSceneList.length > 0) {
                    renderer.getPlistUtils().startLoading(targetScene.getScenePlistExternal(), 2,
                            callback, false);
                } else {
                    callback.run();
                }
            } catch (Exception e) {
                // Any failure while preparing the target ends the switch and lets a parked start
                // intent proceed.
                e.printStackTrace();
                clearSwitchState(true);
            }
        }
    }

    /**
     * Second stage of a switch. It delays showing the target until the text service is ready
     * (launcher only, while the start loader is loading) and until any running effect, such as the
     * fade-out started by onScenePause, has finished.
     */
    public class GotoTargetSceneRunnable implements Runnable {
        public XBaseScene mCurrentScene = XScenesMapUtil.getInstance().getRunningScene();
        public XBaseScene mTargetScene;

        public GotoTargetSceneRunnable(XBaseScene scene) {
            mTargetScene = scene;
        }

        @Override
        public void run() {
            XLog.logInfo("run goto scene Runnable: " + mTargetScene);
            if (mTargetScene == null) {
                clearSwitchState(true);
                return;
            }
            final Runnable showRunnable = new ShowTargetSceneRunnable(mTargetScene);
            // If an effect is still running, showing the scene is deferred to the effect-finish
            // listener. Otherwise it happens immediately.
            Runnable checkTextServiceRunnable = new Runnable() {
                @Override
                public void run() {
                    if (getRenderer().getEffectManager().isEffectRunning()) {
                        getRenderer().getEffectManager().registerEffectFinishListener(showRunnable);
                    } else {
                        showRunnable.run();
                    }
                }
            };

            // Here a launcher scene is one whose from-scene name is null, meaning
            // StartSceneRunnable found no scene to leave. During the start load, it waits for the
            // text-service listener before continuing.
            boolean isLauncherScene = mTargetScene.getFromSceneName() == null;
            //Launcher场景在加载时需要等待文本服务加载完成
            if (isLauncherScene && getRenderer().getStartLoader().isLoading() && !getRenderer().getStartLoader().isTextServiceLoaded()) {
                getRenderer().getStartLoader().setTextServiceLoadListener(new StartLoader.OnTextServiceLoadListener() {
                    @Override
                    public void onTextServiceLoaded() {
                        checkTextServiceRunnable.run();
                    }
                });
            } else {
                if (isLauncherScene && getRenderer().getStartLoader().isLoading() && getRenderer().getStartLoader().isTextServiceLoaded()) {
                    XLog.logInfo("[Performance] text service has already ready!");
                }
                checkTextServiceRunnable.run();
            }
        }

    }

    /**
     * 展示目标场景
     */
    public class ShowTargetSceneRunnable implements Runnable {

        /**
         * Snapshot of the running scene taken when this runnable is constructed. run() compares it
         * with the scene running at that moment and only logs if they differ.
         */
        public XBaseScene mCurrentScene = XScenesMapUtil.getInstance().getRunningScene();
        public XBaseScene mTargetScene;

        public ShowTargetSceneRunnable(XBaseScene scene) {
            mTargetScene = scene;
        }

        @Override
        public void run() {
            if (mTargetScene == null) {
                XLog.logErrorInfo("Target is null!!");
                clearSwitchState(true);
                return;
            }

            if (mCurrentScene != null && XScenesMapUtil.getInstance().getRunningScene() != null && mCurrentScene != XScenesMapUtil.getInstance().getRunningScene()) {
                XLog.logErrorInfo("why running scene is not same?: " + mCurrentScene.getSceneId() + ":" + XScenesMapUtil.getInstance().getRunningScene().getSceneId());
            }

            // Shows gaze with argument 1 unless the target's gaze state is GAZE_USER_HIDE, then
            // hides gaze with argument 0.
            if (renderer != null) {
                //隐藏原来场景的Gaze的同时，打开新启动场景的Gaze
                if (mTargetScene.getGazeState() != XBaseScene.GAZE_USER_HIDE) {
                    renderer.showGaze(1);
                }
                renderer.hideGaze(0);
            }

            // This check uses TextUtils.isEmpty, so an empty from-scene name also counts as a
            // launcher scene here, while GotoTargetSceneRunnable checks only for null.
            boolean isLauncherScene = TextUtils.isEmpty(mTargetScene.getFromSceneName());
            if (isLauncherScene) {//是Launcher场景
                //Launcher场景需要带上AppIntent
                mTargetScene.setNeedAppIntent(true);
                XLog.logInfo("Launcher scene prepare to show");

                getRenderer().getStartLoader().removePreLoadIcon();
                getRenderer().getEffectManager().setEffectBlack();

                // The loader-stopped check appears here, again after create/resume, and again
                // inside the deferred runnable. Each time it destroys the target and ends the
                // switch without dispatching the pending intent.
                if (getRenderer().getStartLoader().isLoading() && getRenderer().getStartLoader().hasStoped()) {
                    XLog.logErrorInfo("Launcher Scene Init Stopped3");
                    clearSwitchState(false);
                    destroyScene(mTargetScene);
                    return;
                }
            }

            // Scenes that need the app intent, which includes every launcher scene, get the
            // activity's current intent in place of the start intent.
            if (renderer != null && renderer.getBrisatoVRActivity() != null && mTargetScene.isNeedAppIntent()) {
                XLog.logInfo("Start Scene: " + mTargetScene.getSceneCustomName() + " with APP Intent: " + renderer.getBrisatoVRActivity().getIntent());
                mTargetScene.setIntent(renderer.getBrisatoVRActivity().getIntent());
            }
            if (!isLauncherScene) {
                //非启动场景，动态给定skybox
                mTargetScene.checkSceneSkybox();
            }


            // The order is create, then compute the map key, register, and resume. A STANDARD
            // scene is stored under its id plus a unique suffix. The plain id is recorded through
            // addStandardScene whenever the key differs from it.
            mTargetScene.create();
            String sceneId = mTargetScene.getSceneId();//原始sceneId
            String sceneName = getSceneName(sceneId, mTargetScene);
            mTargetScene.setSceneId(sceneName);//重新赋予新的sceneName
            XScenesMapUtil.getInstance().putScene(sceneName, mTargetScene);
            if (sceneId != null && !sceneId.equals(sceneName)) {
                XScenesMapUtil.getInstance().addStandardScene(sceneId);
            }

            mTargetScene.resume();
            // Remembered as the most recently shown scene. getAvailableScene and
            // isSameResumedScene fall back to it when nothing is running.
            mLastAvaiableScene = mTargetScene;

            if (isLauncherScene && getRenderer() != null) {
                if (getRenderer().getStartLoader().isLoading() && getRenderer().getStartLoader().hasStoped()) {
                    clearSwitchState(false);
                    destroyScene(mTargetScene);
                    XLog.logErrorInfo("start launcher scene failed due to loading is stopped");
                    return;
                }

                if (renderer != null) {
                    renderer.hideGaze(0);
                }
            }


            final boolean launcherFlag = isLauncherScene;
            final Runnable launcherSceneRunnable = new Runnable() {
                @Override
                public void run() {
                    if (launcherFlag && getRenderer() != null && getRenderer().getStartLoader().isLoading() && getRenderer().getStartLoader().hasStoped()) {
                        clearSwitchState(false);
                        destroyScene(mTargetScene);
                        XLog.logErrorInfo("start launcher scene failed due to loading is stopped");
                        return;
                    }
                    if (getRenderer() != null) {
                        if (launcherFlag) {
                            mTargetScene.checkSceneSkybox();//判断第一个场景Skybox状态
                            getRenderer().onSceneLoadFinished();
                        }

                    }
                    // A start request arrived during this switch. The new scene is run without an
                    // enter effect. The parked intent is marked to play an effect only for a
                    // launcher scene with effects enabled, and clearSwitchState(true) then
                    // dispatches it.
                    if (mPendingStartIntent != null) {//有挂起的操作等待启动，只跑Runnable，不执行
                        XLog.logInfo("Found pending start intent, cancel current switch task!");
                        mTargetScene.run();
                        if (launcherFlag && renderer != null && renderer.getmInternalGlobalApp() != null && renderer.getmInternalGlobalApp().isEnableEffect()) {
                            mPendingStartIntent.putExtra("start_effect", true);
                        } else {
                            mPendingStartIntent.putExtra("start_effect", false);
                        }
                        clearSwitchState(true);
                        return;
                    }

                    boolean effect = false;
                    // start_effect is reset to false once read, so the flag triggers only one
                    // effect.
                    if (mTargetScene.getIntent() != null
                            && mTargetScene.getIntent().getBooleanExtra("start_effect", false)) {
                        effect = true;
                        mTargetScene.getIntent().putExtra("start_effect", false);
                        XLog.logInfo("ShowTarget: intent contains flag and set Effect flag: false intent: " + mTargetScene.getIntent());
                    }
                    // Example: for a non-launcher scene with no start_effect flag, not started
                    // from resume, and an enter effect of NONE, playEffect is false. onSceneResume
                    // then cancels effects and returns false, so run() is called right here. A
                    // scene already queued for finishing never plays an effect.
                    boolean playEffect = !isSceneWillbeFinished(mTargetScene) && (effect || launcherFlag || mTargetScene.isStartFromResume() || mTargetScene.getSceneEnterEffect() != Constant.Effect.NONE);

                    XLog.logInfo("prepare resume Scene: " + mTargetScene + " Effect: " + playEffect);
                    if (!onSceneResume(mTargetScene, playEffect)) {
                        mTargetScene.run();
                    }

                    // Ends the switch, which may dispatch a parked start intent. It then flushes
                    // any finish requests that were queued while the switch was running.
                    synchronized (this) {
                        clearSwitchState(true);
                        if (mPendingFinishRunnable.size() > 0) {
                            XLog.logInfo("check pending finish scene on ShowTarget");
                            checkPendingFinishRunnable();
                        }
                    }
                    XLog.logInfo("switch scene has completed");
                }
            };

            final long startTime = System.currentTimeMillis();
            // At startup, a launcher scene waits for the default skybox. The listener clears
            // itself before running so the deferred step runs once per registration.
            if (isLauncherScene && getRenderer() != null) {//初始化时，需要判断skybox是否加载完毕
                if (getRenderer().getSkyboxManager().isDefaultSkyBoxLoaded()) {
                    XLog.logInfo("[Performance] Start Launcher Scene WITHOUT wait Skybox");
                    launcherSceneRunnable.run();
                } else {
                    XLog.logInfo("[Performance] Start Launcher Scene NEED wait Skybox");
                    getRenderer().getStartLoader().setDefaultSkyboxLoadListener(new StartLoader.OnDefaultSkyboxLoadListener() {
                        @Override
                        public void onDefaultSkyboxLoaded() {
                            XLog.logInfo("[Performance] Start Launcher Scene with waiting Skybox: " + (System.currentTimeMillis() - startTime) + " ms");
                            getRenderer().getStartLoader().setDefaultSkyboxLoadListener(null);
                            launcherSceneRunnable.run();
                        }
                    });
                }
            } else {
                // Non-launcher scenes, and launcher scenes when the renderer is null, continue
                // immediately.
                XLog.logInfo("[Performance] Start Launcher Scene DIRECTLY");
                launcherSceneRunnable.run();
            }
        }
    }

    /**
     * Handles one finish request. If the scene is on screen, or was paused just before, it hands
     * over to PauseResumeSceneRunnable, possibly after an exit effect. Otherwise it removes a
     * background scene directly.
     */
    public class FinSceneRunnable implements Runnable {
        public XBaseScene xBaseScene;
        public boolean isExit;

        public FinSceneRunnable(XBaseScene scene, boolean isExit) {
            xBaseScene = scene;
            this.isExit = isExit;
        }

        @Override
        public void run() {
            if (xBaseScene == null) {
                XLog.logErrorInfo("why scene is null in fin scene runnable");
                setSceneFinishState(false);
                return;
            }
            // The finishing flag stays set until PauseResumeSceneRunnable or the background branch
            // below clears it. While it is set, isSwitchingScene is true and new starts and
            // finishes are parked.
            setSceneFinishState(true);
            XLog.logInfo("prepare finish scene: " + xBaseScene.getSceneId() + " State: " + xBaseScene);
            final XBaseScene currentScene = xBaseScene;
            final int requestCode = currentScene.getRequestFromCode();
            final int resultCode = currentScene.getResultCode();
            Intent intent = currentScene.getIntent();
            XBaseScene currentScene1 = getRunningScene();
            boolean addEffect = false;

            //当前无运行场景且要结束的场景为上次暂停的场景时，可能来自pause-resume，增加效果标记
            if (currentScene1 == null && !currentScene.isRunning() && currentScene == mLastRunningScene) {
                if (intent == null) {
                    intent = new Intent();
                }
                intent.putExtra("start_effect", true);
                addEffect = true;
                XLog.logInfo("scene resume add effect flag because it may from pause-resume: " + currentScene);
            }

            boolean isFinishOnSceneResume = false;
            if (currentScene1 == currentScene || addEffect) {
                isFinishOnSceneResume = true;
            }

            XLog.logInfo("prepare finish scene: " + xBaseScene + " isFinishOnSceneResume: " + addEffect + " isNeedResumeNextScene: " + isFinishOnSceneResume);
            if (isFinishOnSceneResume) {
                PauseResumeSceneRunnable runnable = new PauseResumeSceneRunnable(currentScene, requestCode, resultCode, intent, isExit);
                // needDestroyed=true makes onScenePause force a FADE_OUT when the scene has no
                // from-scene left in the map, such as the last scene of the app.
                boolean show = currentScene.getSceneExitEffect() != Constant.Effect.NONE;
                onScenePause(currentScene, show, true);//增加销毁场景时的效果
                // While an effect runs, the resume step is kept on the scene as its next-resume
                // runnable and registered as an effect-finish listener. resumeScene can run it
                // directly if the activity was paused in between. PauseResumeSceneRunnable clears
                // that field when it runs.
                if (getRenderer().getEffectManager().isEffectRunning()) {
                    XLog.logInfo("effect is running, cancel resume runnable");
                    currentScene.setNextResumeRunnable(runnable);
                    getRenderer().getEffectManager().registerEffectFinishListener(runnable);
                } else {
                    XLog.logInfo("start resume runnable");
                    runnable.run();
                }
            } else {//仅仅销毁某个非当前运行的场景
                // Removes a scene that is not on screen. The running scene takes over the removed
                // scene's from-name, so going back skips it. Example: with A→B→C and C running,
                // finishing B changes C's from-name from B to A.
                boolean hasScene = XScenesMapUtil.getInstance().removeScene(xBaseScene);
                if (currentScene1 != null) {
                    XLog.logInfo("reset current scene from scene: " + currentScene1.getFromSceneName() + " -> " + xBaseScene.getFromSceneName());
                    currentScene1.setFromSceneName(xBaseScene.getFromSceneName());
                }
                if (hasScene) {//已从map中移除，进行destroy操作
                    xBaseScene.destroy();
                }

                // Exits the app if this was an exit request or the map is now empty.
                checkSceneDestroy(isExit);
                setSceneFinishState(false);
            }

        }
    }

    /**
     * Final stage of a finish. It pauses and destroys the finished scene, then either resumes its
     * from-scene with the result or, when no such scene exists or the request is an exit, stores
     * the result and checks whether the app should exit.
     */
    public class PauseResumeSceneRunnable implements Runnable {
        public XBaseScene currentScene;
        public int reqCode;
        public int resCode;
        public Intent intent;
        public boolean isExit;

        public PauseResumeSceneRunnable(XBaseScene scene, int reqCode, int resCode, Intent intent, boolean isExit) {
            currentScene = scene;
            this.reqCode = reqCode;
            this.resCode = resCode;
            this.intent = intent;
            this.isExit = isExit;
        }

        @Override
        public void run() {
            if (currentScene == null) {
                setSceneFinishState(false);
                return;
            }
            if (currentScene.getNextResumeRunnable() == this) {
                currentScene.setNextResumeRunnable(null);
            }
            currentScene.pause();
            if (renderer != null) {
                renderer.dismissInputMethod();
            }
            // destroy runs only when removeScene reports the scene was still in the map.
            if (XScenesMapUtil.getInstance().removeScene(currentScene)) {//销毁当前场景
                XLog.logInfo("prepare destroy current scene: " + currentScene.getSceneId());
                currentScene.destroy();
            }

            XBaseScene targetNeedResumeScene = XScenesMapUtil.getInstance().getScene(currentScene.getFromSceneName());
            XLog.logInfo("target scene: " + targetNeedResumeScene + " isFinishState: " + isFinishingScene());
            if (targetNeedResumeScene != null && !isExit) {
                // GAZE_USER_SHOW and GAZE_USER_UNDEF both show gaze with argument 1,
                // GAZE_USER_HIDE hides it, and any other state leaves gaze unchanged.
                if (targetNeedResumeScene.getGazeState() == XBaseScene.GAZE_USER_SHOW || targetNeedResumeScene.getGazeState() == XBaseScene.GAZE_USER_UNDEF) {
                    getRenderer().showGaze(1);
                } else if (targetNeedResumeScene.getGazeState() == XBaseScene.GAZE_USER_HIDE) {
                    getRenderer().hideGaze(1);
                }
                // The request code, result code and intent are delivered before resume() is called
                // on the returning scene.
                targetNeedResumeScene.sceneResult(reqCode, resCode, intent);
                targetNeedResumeScene.resume();
                mLastAvaiableScene = targetNeedResumeScene;
                // A start request parked during the finish takes over. The resumed scene is run
                // without an effect, and the parked intent is dispatched and its slot nulled.
                if (mPendingStartIntent != null) {
                    targetNeedResumeScene.run();
                    setSceneFinishState(false);
                    checkPendingStartIntent(mPendingStartIntent);
                    mPendingStartIntent = null;//防止下次遍历的时候重复执行
                    return;
                }

                int checkResult = 0;
                if (mPendingFinishRunnable.size() > 0) {
                    XLog.logInfo("check pending finish scene on PausedResumeScene");
                    // If the resumed scene is itself queued to finish, it is only run without an
                    // effect, and the queued finishes are posted to XUI so that it is finished
                    // next.
                    if (isSceneWillbeFinished(targetNeedResumeScene)) {
                        XLog.logInfo("check pending finish scene on PausedResumeScene, current Scene will be finished");
                        checkResult = 1;
                        targetNeedResumeScene.run();
                        setSceneFinishState(false);
                    }
                    checkPendingFinishRunnable();
                }

                if (checkResult == 1) {
                    return;
                }
                boolean effect = false;
                if (intent != null) {
                    effect = intent.getBooleanExtra("start_effect", false);
                    if (effect) {
                        intent.putExtra("start_effect", false);
                        XLog.logInfo("intent contains flag and set Effect flag: false intent: " + intent);
                    }
                }
                // The effect plays if start_effect was set, for example by the pause/resume case
                // in FinSceneRunnable, or if the finished scene declares an enter effect. When
                // onSceneResume returns false, the scene is run here.
                if (!onSceneResume(targetNeedResumeScene, effect || currentScene.getSceneEnterEffect() != Constant.Effect.NONE)) {
                    targetNeedResumeScene.run();
                }
                setSceneFinishState(false);
            } else {
                // No scene to go back to, or an exit was requested. The result is saved so
                // checkSceneDestroy can pass it to setResult when the activity was started for a
                // result.
                mLastResultCode = resCode;
                mLastResultIntent = intent;
                checkSceneDestroy(isExit);
                setSceneFinishState(false);
            }
        }
    }

    /**
     * Set to null by destroyAllScenes. hasDestroyed reports that state, and several methods return
     * early on it.
     */
    public XBaseStereoRenderer renderer;
    public XBaseXRView brisatoVRView;
    public XBaseScene mResumeScene = null;
    /**
     * Scene captured by pauseScene (via updateCurrentScene) and restored by resumeScene.
     * StartSceneRunnable also uses it as the scene to leave when nothing is running.
     */
    public XBaseScene mLastRunningScene = null;
    public XBaseScene mLastAvaiableScene = null;
    /**
     * Together with isSceneFinishing and isPrepareResumeScene, this makes up isSwitchingScene.
     */
    public boolean isStartSwitchScene = false;
    public boolean isSceneFinishing = false;
    public boolean isResumeSceneAttachAppIntnet = false;
    /**
     * Single slot that is overwritten by each parked request, so only the most recent start intent
     * survives.
     */
    public Intent mPendingStartIntent = null; //启动时，如果状态为切换状态，则保存在这儿
    public int mLastResultCode = -1;
    public Intent mLastResultIntent = null;
    /**
     * Keyed by scene, so each scene has at most one pending finish. finishScene keeps the first
     * runnable added for a scene.
     */
    public Map<XBaseScene, Runnable> mPendingFinishRunnable = new ConcurrentHashMap<>();
    /**
     * Once set, it blocks later finishScene(scene) calls and makes onScenePause always use
     * FADE_OUT.
     */
    public boolean hasReqFinishAll = false;//标记，已请求结束全部场景

    public boolean isPrepareResumeScene = false;//标记，正在恢复场景
    public Intent mLauncherScene = null;
    public Thread mInitLauncherSceneThread = null;

    public XBaseSceneManager(XBaseStereoRenderer renderer, XBaseXRView view) {
        this.renderer = renderer;
        this.brisatoVRView = view;
        hasReqFinishAll = false;
    }

    @Override
    public XBaseScene getRunningScene() {
        return XScenesMapUtil.getInstance().getRunningScene();
    }

    public XBaseStereoRenderer getRenderer() {
        return renderer;
    }

    public XBaseScene getPausedScene() {
        return mLastRunningScene;
    }

    public void setRenderer(XBaseStereoRenderer renderer) {
        this.renderer = renderer;
    }

    public void setBrisatoVRView(XBaseXRView view) {
        this.brisatoVRView = view;
    }

    public void setBrisatoXRView(XBaseXRView view) {
        this.setBrisatoVRView(view);
    }

    public boolean hasDestroyed() {
        return renderer == null;
    }


    /**
     * Waits at most 100 ms for the background init thread. If the thread is still running after
     * that, the result may still be null.
     */
    public Intent getLauncherScene() {
        if (mInitLauncherSceneThread != null && mInitLauncherSceneThread.isAlive()) {
            XLog.logErrorInfo("Init Launcher Scene Thread should wait to finish");
            try {
                mInitLauncherSceneThread.join(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return mLauncherScene;
    }

    /**
     * Starts the init thread only when none is alive. It takes the launcher class from the app and
     * caches it, or falls back to the cached class when there is no app. It then builds the
     * launcher intent from that class and nulls the thread field when done.
     */
    public void initLauncherScene() {
        if (mInitLauncherSceneThread == null || !mInitLauncherSceneThread.isAlive()) {
            mInitLauncherSceneThread = new Thread("init-launcher-scene") {
                @Override
                public void run() {
                    XStatUtil.getInstance().beginPerformanceStatis();

                    GlobalApplication application = getRenderer().getmInternalGlobalApp();
                    Class clazz = null;
                    if (application != null) {
                        clazz = application.getLauncherScene();
                        //保存场景信息便于唤起场景复用
                        XEngineSceneUtil.getInstance().setLauncherSceneClass(clazz);
                    } else {
                        clazz = XEngineSceneUtil.getInstance().getLauncherSceneClass();
                    }
                    if (clazz != null) {
                        mLauncherScene = new Intent(getRenderer().getContext(), clazz);
                    } else {
                        XLog.logErrorInfo("launcher scene is null!");
                    }

                    XStatUtil.getInstance().endPerformanceStatis("init launcher scene cost too much time: ", 10);
                    mInitLauncherSceneThread = null;
                }
            };
            mInitLauncherSceneThread.start();
        }
    }


    /**
     * Removes, pauses and destroys one scene, then resets the switch fields directly. Unlike
     * clearSwitchState, it does not dispatch a parked start intent.
     */
    public void destroyScene(XBaseScene currentScene) {
        boolean has = XScenesMapUtil.getInstance().removeScene(currentScene);
        XLog.logInfo("destroy scene: " + currentScene + " res: " + has);

        if (currentScene != null) {
            currentScene.pause();//销毁前先pause场景
            currentScene.destroy();
        }
        isStartSwitchScene = false;
        mSwitchRunnable = null;
        mResumeScene = null;
    }

    /**
     * Pauses and destroys every registered scene and then the map itself. It finally nulls the
     * renderer and view, which makes hasDestroyed true and turns most later calls into no-ops.
     */
    public synchronized void destroyAllScenes() {
        if (!XScenesMapUtil.hasDestroyed()) {
            for (XBaseScene s : XScenesMapUtil.getInstance().getScenes().values()) {
                s.pause();
                s.destroy();
            }
            if (XScenesMapUtil.getInstance() != null) {
                XScenesMapUtil.getInstance().destroy();
            }
        }
        this.renderer = null;
        this.brisatoVRView = null;
        mResumeScene = null;
        isStartSwitchScene = false;
        mSwitchRunnable = null;
    }

    @Override
    public void destroyCurrentScene() {
        // Waits for an in-progress switch first. The running scene is removed from the map before
        // pause and destroy. All parked starts and finishes are then dropped.
        if (isStartSwitchScene) {
            waitSwitchSceneComplete();
        }

        final XBaseScene currentScene = getRunningScene();
        if (currentScene != null) {
            XScenesMapUtil.getInstance().removeScene(currentScene);//销毁前先从map中移除
            currentScene.pause();
            currentScene.destroy();
            isStartSwitchScene = false;
            mSwitchRunnable = null;
            mResumeScene = null;
        } else {
            XLog.logErrorInfo("destory scene but running scene is null");
        }
        clearStartSceneState();
    }

    /**
     * Tags the intent with the paused scene's id so StartSceneRunnable can still find the scene to
     * leave when nothing is running.
     */
    public void startSceneOnResume(Intent intent) {
        if (intent != null) {
            //记录上次暂停的场景
            if (mLastRunningScene != null) {
                XLog.logErrorInfo("[Scene] ==== Found Last Paused Scene on StartOnResume: " + mLastRunningScene.getSceneId());
                intent.putExtra("brisato_studio_param_paused_scene", mLastRunningScene.getSceneId());
            }
            startScene(intent);
        }
    }

    @Override
    public void startScene(Intent intent) {
        // Synchronized on the manager so the switching check and the parking of the intent happen
        // together. While switching, a repeat of the in-flight start is dropped and any other
        // intent replaces the parked one. Otherwise the start task is queued on XUI, but only when
        // the renderer exists and is not paused.
        synchronized (XBaseSceneManager.this) {
            boolean isNeed = isSwitchingScene();
            if (isNeed) {//当前正在准备进入另外一个场景
                XLog.logErrorInfo("[Scene] Pending startScene since current switch task has not completed!: " + "isStart: " + isStartSwitchScene + " isFinishing: " + isSceneFinishing + " isPrepare Resume: " + isPrepareResumeScene);
                if (isStartSwitchScene && mSwitchRunnable != null) {
                    Intent mLastIntented = mSwitchRunnable.intent;
                    if (XScenesMapUtil.getInstance().isEqualsSceneIntent(mLastIntented, intent)) {
                        XLog.logErrorInfo("[Scene] Repeat Start Same Scene, abandon.");
                        return;
                    }
                }
                mPendingStartIntent = intent;
                return;
            }

            mSwitchRunnable = new StartSceneRunnable(intent);
            if (XUI.hasInstance()) {
                if (renderer != null && !renderer.hasPaused) {
                    setSwitchState();
                    XUI.getInstance().queueEvent(mSwitchRunnable);
                }
            } else {
                clearSwitchState(true);
            }
        }
    }

    /**
     * True when the scene's from-scene is still registered, meaning finishing this scene leaves a
     * scene to return to.
     */
    private boolean hasNextScene(XBaseScene currentScene) {
        if (currentScene != null) {
            XBaseScene scene = XScenesMapUtil.getInstance().getScene(currentScene.getFromSceneName());
            return scene == null ? false : true;
        }
        return false;
    }

    private boolean isSceneStackEmpty() {
        // A null scene map counts as not empty.
        if (XScenesMapUtil.getInstance().getScenes() != null && XScenesMapUtil.getInstance().getScenes().isEmpty()) {
            return true;
        }
        return false;
    }

    public void clearStartSceneState() {
        clearSwitchState(false);
        mPendingStartIntent = null;
        mPendingFinishRunnable.clear();
    }

    /**
     * When asked, a parked intent is re-sent through the view's event queue before the slot is
     * nulled, so the new start runs after this switch has fully ended.
     */
    private void clearSwitchState(boolean checkPendingIntent) {
        isStartSwitchScene = false;
        mSwitchRunnable = null;
        XLog.logInfo("[Scene] set Switch State: " + isStartSwitchScene + " cost: " + (System.currentTimeMillis() - mSceneStartTime) + " ms");
        if (checkPendingIntent) {
            if (mPendingStartIntent != null) {
                checkPendingStartIntent(mPendingStartIntent);
            }
        }
        mPendingStartIntent = null;
    }

    private void setSwitchState() {
        isStartSwitchScene = true;
        XLog.logInfo("[Scene] set Switch State: " + isStartSwitchScene);
        mSceneStartTime = System.currentTimeMillis();
    }

    public long mSceneStartTime = 0l;
    public long mSceneFinishTime = 0l;

    private void setSceneFinishState(boolean state) {
        if (state) {
            mSceneFinishTime = System.currentTimeMillis();
            XLog.logInfo("========== Set Scene Finish State: " + state);
        } else {
            XLog.logInfo("========== Set Scene Finish State: " + state + " cost: " + (System.currentTimeMillis() - mSceneFinishTime) + " ms");
        }
        isSceneFinishing = state;
    }

    /**
     * Returns at once when called on the GL thread. A switch during the start load is cancelled
     * instead of awaited. Otherwise it polls every 10 ms and gives up after 101 polls, roughly one
     * second, leaving the switch flag set on timeout.
     */
    private void waitSwitchSceneComplete() {
        if (XBaseStereoRenderer.isGLThread()) {
            XLog.logErrorInfo("why wait scene complete task is in GL Thread?");
            return;
        }
        long start = System.currentTimeMillis();
        if (isStartSwitchScene && getRenderer().getStartLoader().isLoading()) {
            XLog.logInfo("========== cancel switch scene!!");
            clearSwitchState(false);
            return;
        }
        int count = 0;
        while (isStartSwitchScene) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            count++;

            if (count > 100) {
                XLog.logErrorInfo("switch scene failed due to timeout");
                return;
            }
        }
        clearSwitchState(false);
        XLog.logInfo("wait switch scene cost: " + (System.currentTimeMillis() - start) + "ms");
    }

    @Override
    public void resumeScene() {
        // If a switch was interrupted by pause and plist loading can be resumed, that loading
        // completes the switch, so no scene is resumed here.
        if (isStartSwitchScene) {
            if (renderer != null) {
                if (renderer.getPlistUtils().resumeLoading()) {
                    XLog.logInfo("resume plist loading due to isSwtichScene: " + isStartSwitchScene);
                    return;
                }
                XLog.logInfo("NO NEED resume plist loading due to isSwtichScene: " + isStartSwitchScene);
            }
        }

        getRenderer().hideGaze(0);
        checkResumeScene();
        final XBaseScene mResumeScene = mLastRunningScene;
        if (mResumeScene != null) {
            // Pause arrived in the middle of a finish. Running the stored next-resume runnable
            // completes that finish and resumes the previous scene.
            if (mResumeScene != null && isSceneFinishing && mResumeScene.hasReqDestroy() && mResumeScene.getNextResumeRunnable() != null) {
                //在finish Scene过程中暂停，直接执行该NextResumeRunnable即可
                XLog.logErrorInfo("[Scene] Exist Finishing Scene so Directly Run: " + mResumeScene);
                mResumeScene.getNextResumeRunnable().run();
                return;
            }
            if (renderer.getmInternalGlobalApp() != null && renderer.getmInternalGlobalApp().isEnableEffect()) {
                renderer.getEffectManager().setEffectBlack();
            }

            // The resume itself runs on the view's event queue and checks the renderer again
            // there.
            renderer.getBrisatoVRView().queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (renderer != null && renderer.isRunning() && mResumeScene != null) {
                        if (mResumeScene.hasPaused() || mResumeScene.hasCreated()) {
                            // isPrepareResumeScene makes isSwitchingScene true, so any startScene
                            // called from the scene's resume hooks is parked and then picked up at
                            // the pending check below.
                            isPrepareResumeScene = true;
                            mPendingStartIntent = null;//Resume时直接清除启动场景
                            if (isResumeSceneAttachAppIntnet) {   //attach App Intent
                                mResumeScene.setIntent(renderer.getmInternalGlobalApp().getIntent());
                                isResumeSceneAttachAppIntnet = false;
                            }
                            renderer.getmInternalGlobalApp().notifySceneResult(mResumeScene);
                            mResumeScene.resume();
                            renderer.getmInternalGlobalApp().onSceneResume(mResumeScene);
                            if (mPendingStartIntent != null) {//有挂起的操作等待启动，只跑Runnable，不执行
                                mResumeScene.run();
                                isPrepareResumeScene = false;
                                mPendingStartIntent.putExtra("start_effect", isEffectOnPauseResume(Constant.Effect.FADE_IN));
                                checkPendingStartIntent(mPendingStartIntent);
                                mPendingStartIntent = null;
                                renderer.getmInternalGlobalApp().resetSwitchActivityFlag();
                                return;
                            }
                            isPrepareResumeScene = false;
                            // A scene already asked to be destroyed, or queued to finish, is not
                            // shown again. Its pending finish runs instead.
                            if (mResumeScene.hasReqDestroy() || isSceneWillbeFinished(mResumeScene)) {//检测是否有挂起任务
                                XLog.logInfo("check pending finish scene on Resume");
                                checkPendingFinishRunnable();
                            } else {
                                if (!onSceneResume(mResumeScene, isEffectOnPauseResume(Constant.Effect.FADE_IN))) {
                                    mResumeScene.run();
                                }
                                renderer.getmInternalGlobalApp().resetSwitchActivityFlag();
                            }


                        } else if (mResumeScene.hasDestroy()) {
                            XLog.logErrorInfo("Why resume scene has destroyed? " + mResumeScene);
                        } else if (!mResumeScene.hasInited()) {
                            //发现未初始化的Scene，强制启动一下
                            XLog.logErrorInfo("Resume scene has not inited, start this Scene! " + mResumeScene);

                            Intent intent = new Intent(getRenderer().getContext(), mResumeScene.getClass());
                            intent.putExtra("brisato_studio_param_set_app_intent", isResumeSceneAttachAppIntnet);
                            isResumeSceneAttachAppIntnet = false;
                            startScene(intent);
                        }
                    }
                    if (renderer != null) {
                        renderer.getmInternalGlobalApp().resetSwitchActivityFlag();
                    }
                }

            });
        } else {
            XLog.logErrorInfo("[Scene]  Current scene is NULL and not pending resume runnable, DO FINISH ALL!");
            // With no scene to resume, the app is finished.
            finishAll();
        }
    }

    @Override
    public void pauseScene() {
        // Pause waits for a running switch and cancels asynchronous plist loading.
        // updateCurrentScene then records which scene to resume later.
        if (isStartSwitchScene) {
            XLog.logInfo("isStartSwitchScene in pause 332: " + isStartSwitchScene);
            waitSwitchSceneComplete();
            if (renderer != null) {
                renderer.getPlistUtils().cancelLoading();//停止异步控件加载
            }
        }
        updateCurrentScene();
        if (mLastRunningScene != null) {
            onScenePause(mLastRunningScene, isEffectOnPauseResume(Constant.Effect.FADE_OUT), false);
            mLastRunningScene.pause();
        }
    }

    public boolean isEffectOnPauseResume(Constant.Effect effect) {
        // True when the renderer or the app is missing. Otherwise it is true only for an activity
        // switch with this effect type enabled.
        return renderer == null || renderer.getmInternalGlobalApp() == null || (renderer.getmInternalGlobalApp().isFromActivitySwitch() && renderer.getmInternalGlobalApp().isEnableEffectType(effect));
    }

    /**
     * Hides gaze and stops SD, then picks the exit effect. Example: when needDestroyed is true and
     * no from-scene remains, the effect becomes FADE_OUT. Its duration is the scene's exit
     * duration, or 100 ms when that is zero or negative. Any other effect type is neither started
     * nor cancelled here.
     */
    public void onScenePause(XBaseScene scene, boolean useExitEffect, boolean needDestroyed) {
        if (getRenderer() == null || scene == null)
            return;
        XLog.logInfo("===== [Effect] on Scene Pause: " + scene.getSceneCustomName());

        if (getRenderer() != null) {
            getRenderer().hideGaze(0);//隐藏
        }

        if (renderer != null) {
            renderer.stopSD();
        }


        //统一切换到FADE_OUT状态
        Constant.Effect effectType = scene.getSceneExitEffect();
        if ((useExitEffect && scene.getSceneExitEffect() == Constant.Effect.NONE)
                || (needDestroyed && !hasNextScene(scene)) || hasReqFinishAll) {
            effectType = Constant.Effect.FADE_OUT;
            useExitEffect = true;
        }
        if (!useExitEffect || effectType == Constant.Effect.NONE) {//当前关闭了退出动画，取消动画效果
            getRenderer().getEffectManager().cancelEffect();
            return;
        }

        if (effectType == Constant.Effect.FADE_OUT) {
            int minimum = scene.getSceneExitEffectDuration();
            if (minimum <= 0) {
                minimum = 100;
            }
            XLog.logInfo("===== [Effect] on Scene Pause FADE OUT: " + minimum + "ms");
            getRenderer().getEffectManager().startEffect(Constant.Effect.FADE_OUT_HOLD, minimum);
        }
    }

    public void checkResumeScene() {
        // A paused last scene is kept. A missing or destroyed one is replaced by
        // getAvailableScene. A last scene in any other state is left unchanged.
        if (mLastRunningScene != null && mLastRunningScene.hasPaused()) {
            return;
        }
        //恢复时，如果上次场景不可用，就查找其他可用场景
        if (mLastRunningScene == null || mLastRunningScene.hasDestroy()) {
            XLog.logErrorInfo("[Scene] Resume Scene Invalid: " + mLastRunningScene + " Prepare check another available scene!");
            mLastRunningScene = getAvailableScene();
        }
    }

    /**
     * Picks a scene to resume, in this order: the running scene; the last shown scene if it is
     * also the last paused one and resumable; for a destroyed last scene, its from-scene, then the
     * map's last scene, then the launcher-class scene even if that is null; otherwise the last
     * shown scene if it is resumable.
     */
    public XBaseScene getAvailableScene() {
        XBaseScene ret = null;
        XBaseScene mCurrent = getRunningScene();
        if (mCurrent != null) {
            ret = mCurrent;
        } else if (mLastAvaiableScene != null && mLastRunningScene == mLastAvaiableScene && isResumableScene(mLastAvaiableScene)) {
            XLog.logErrorInfo("[Scene] LAST SCENE HAS NOT RESUME, RESUME: " + mLastAvaiableScene);
            ret = mLastAvaiableScene;
        } else if (mLastAvaiableScene != null) {//当前场景没有，但有最近场景，此时这个场景可能被销毁了
            if (mLastAvaiableScene.hasDestroy()) {
                XBaseScene from = XScenesMapUtil.getInstance().getScene(mLastAvaiableScene.getFromSceneName());
                if (from != null && isResumableScene(from)) {//场景已经被销毁，查找它的来源场景
                    XLog.logErrorInfo("[Scene] LAST SCENE HAS DESTROYED, CHECK FROM SCENE AND WANT TO USE " + from);
                    ret = from;
                } else {//查找最后一个场景
                    from = XScenesMapUtil.getInstance().getLastScene();
                    if (from != null && isResumableScene(from)) {
                        XLog.logErrorInfo("[Scene] WANT TO USE LAST SCENE: " + from);
                        ret = from;
                    } else {
                        from = XScenesMapUtil.getInstance().getSceneByClass(renderer.getmInternalGlobalApp().getLauncherScene());
                        XLog.logErrorInfo("[Scene] CAN NOT FOUND AVAILABLE SCENE, USE THE DEFAULT ONE: " + from);
                        ret = from;
                    }
                }
            } else if (isResumableScene(mLastAvaiableScene)) {//最后一个保存场景可用
                XLog.logErrorInfo("[Scene] USE LAST AVAILABLE SCENE: " + mLastAvaiableScene);
                ret = mLastAvaiableScene;
            }
        }
        return ret;
    }

    public boolean isResumableScene(XBaseScene scene) {
        if (scene == null) {
            return false;
        }
        // Paused, created or running scenes count as resumable.
        return scene.hasPaused() || scene.hasCreated() || scene.isRunning();
    }

    /**
     * Returns true only when a FADE_IN was started. The effect-finish callback then shows gaze,
     * starts SD and runs the scene. A false return means the caller must run the scene itself.
     */
    public boolean onSceneResume(XBaseScene scene, boolean useEnterEffect) {
        if (getRenderer() == null || scene == null)
            return false;

        XLog.logInfo("===== [Effect] on Scene Resume: " + scene.getSceneCustomName() + " isEffect: " + useEnterEffect);

        if (renderer != null) {
            renderer.setWaitSceneResume(false);
        }

        //intent中的标识优先
        if (scene.getIntent() != null && scene.getIntent().getBooleanExtra("start_effect", false)) {
            useEnterEffect = true;
            scene.getIntent().putExtra("start_effect", false);
        }

        // The effect type starts from the scene's exit effect. It becomes FADE_IN when an effect
        // is wanted and either that value is NONE or the scene has no from-scene.
        Constant.Effect effectType = scene.getSceneExitEffect();
        if (useEnterEffect && (scene.getSceneExitEffect() == Constant.Effect.NONE || !hasNextScene(scene))) {
            effectType = Constant.Effect.FADE_IN;
        }

        if (!useEnterEffect || effectType == Constant.Effect.NONE) {//当前关闭了进入动画，取消动画效果
            if (getRenderer() != null) {
                getRenderer().showGaze(0);
                getRenderer().startSD();
                if (getRenderer().getEffectManager() != null) {
                    getRenderer().getEffectManager().cancelEffect();
                }
            }
            return false;
        }

        if (effectType == Constant.Effect.FADE_IN) {
            final int duration = scene.getSceneEnterEffectDuration();
            if (getRenderer().getEffectManager().isEffectRunning()) {
                XLog.logErrorInfo("===== [Effect] on Scene Resume: why running fade in but there has unfinished effect");
            }
            if (getRenderer() != null) {
                getRenderer().hideGaze(0);
            }
            XLog.logInfo("===== [Effect] on Scene Resume NOW FADE IN: " + duration + " ms");
            getRenderer().getEffectManager().startEffect(Constant.Effect.FADE_IN, duration);

            getRenderer().getEffectManager().registerEffectFinishListener(new Runnable() {
                @Override
                public void run() {
                    XLog.logInfo("show gaze in callback");
                    // The callback does nothing if the renderer was destroyed or paused while the
                    // fade ran.
                    if (getRenderer() != null && !getRenderer().hasPaused) {
                        if (scene.getGazeState() != XBaseScene.GAZE_USER_HIDE) {
                            getRenderer().showGaze(0);
                        }
                        getRenderer().startSD();
                        scene.run();
                    }
                }
            });
            return true;
        }
        // Reached for effect types other than NONE and FADE_IN. The effect is reset to normal, and
        // gaze and SD come back immediately.
        if (getRenderer() != null) {
            if (getRenderer().getEffectManager() != null) {
                getRenderer().getEffectManager().setEffectNormal();
            }
            getRenderer().showGaze(0);
            getRenderer().startSD();
        }
        return false;
    }

    public boolean isFinishingScene() {
        return isSceneFinishing;
    }

    public boolean isSameResumedScene(Class clazz) {
        XBaseScene thisScene = getRunningScene();
        // Between pause and resume, no scene may be running. The last shown scene is preferred
        // over the last paused one, and the match requires the exact class.
        if (thisScene == null) {//如果再次执行了pause/resume，currentScene会暂时为空
            thisScene = mLastAvaiableScene != null ? mLastAvaiableScene : mLastRunningScene;
        }
        if (thisScene != null && thisScene.getClass() == clazz && !thisScene.hasDestroy()) {
            return true;
        }
        return false;
    }

    public boolean isSwitchingScene() {
        return isStartSwitchScene || isPrepareResumeScene || isSceneFinishing;
    }

    public synchronized void updateCurrentScene() {
        // An empty map clears both remembered scenes, so resumeScene later finds nothing and
        // finishes the app.
        if (XScenesMapUtil.getInstance().isEmpty()) {
            XLog.logInfo("[Scene] Scene size is null!");
            mLastRunningScene = null;
            mLastAvaiableScene = null;
            return;
        }

        XBaseScene currentScene = getRunningScene();
        if (currentScene == null) {//没有运行中的场景时，使用一个可用场景
            XLog.logErrorInfo("[Scene] RUNNING SCENE IS NULL, SWITCH TOO FREQUENT!, LAST AVAILABLE SCENE: " + mLastAvaiableScene + " LAST PAUSED SCENE: " + mLastRunningScene);
            mLastRunningScene = getAvailableScene();
        } else {
            mLastRunningScene = currentScene;
        }
        XLog.logInfo("[Scene] update Last Running Scene: " + mLastRunningScene + " isSwitchScene: " + isStartSwitchScene);
    }

    private void checkPendingStartIntent(final Intent intent) {
        // If the view or renderer is gone or the renderer is not running, the intent is not
        // re-sent. Callers null the slot afterwards, so that start is lost.
        if (brisatoVRView == null || renderer == null || !renderer.isRunning()) {
            return;
        }
        brisatoVRView.queueEvent(new Runnable() {
            @Override
            public void run() {
                startScene(intent);
            }
        }, true);
    }

    public void checkSceneDestroy(boolean isExit) {
        if (renderer == null) {
            return;
        }
        XLog.logInfo("check scene Destroy");
        // Exit runs when requested or when no scene remains. It sets the saved result if the
        // activity was started for a result and then finishes the activity, or destroys the view
        // when there is no activity.
        if (isExit || isSceneStackEmpty()) {
            XLog.logInfo("scene map is empty, prepare finish");
            final Runnable exitRunnable = new Runnable() {
                @Override
                public void run() {
                    if (renderer != null) {
                        renderer.hideGaze(0);//隐藏
                        if (renderer.getBrisatoVRActivity() != null) {
                            XLog.logInfo("After destroy scene, there is no other scenes, so finish ACTIVITY and prepare EXIT app");
                            if (renderer.getBrisatoVRActivity() != null) {
                                if (renderer.isStartForResult()) {
                                    renderer.setResult(mLastResultCode, mLastResultIntent);
                                }
                                renderer.getBrisatoVRActivity().finish();
                            }
                        } else {
                            XLog.logInfo("After destroy scene, there is no other scenes, so destroy VR View and prepare EXIT app");
                            renderer.getBrisatoVRView().onDestroy();
                        }
                    }
                }
            };
            //效果运行中时，在效果结束后再执行退出
            if (renderer != null && renderer.getEffectManager() != null && renderer.getEffectManager().isEffectRunning()) {
                renderer.getEffectManager().registerEffectFinishListener(exitRunnable);
                XLog.logInfo("reg check destroy on register Effect listener");
            } else {
                XLog.logInfo("direct check destroy");
                exitRunnable.run();
            }
        } else {
            XLog.logErrorInfo("Stack Scene is not Empty, NOT DESTROY APP");
        }
    }

    /**
     * Example: a STANDARD scene with id "home" gets a key such as "home.123456789" from
     * System.nanoTime, so repeated starts get distinct keys. Other modes keep the plain id.
     */
    private String getSceneName(String sceneId, XBaseScene scene) {
        XBaseScene.LAUNCH_MODE mode = scene.getLaunchMode();
        //Standard模式的场景名追加时间戳
        StringBuilder builder = new StringBuilder().append(sceneId);
        if (mode == XBaseScene.LAUNCH_MODE.STANDARD) {
            builder.append(new StringBuilder().append(".").append(String.valueOf(System.nanoTime())).toString());
        }
        return builder.toString();
    }

    @Override
    public void finishScene(final XBaseScene xBaseScene) {
        // After finishAll, single-scene finishes are ignored.
        if (hasReqFinishAll) {
            XLog.logErrorInfo("has req finish all: " + xBaseScene);
            return;
        }
        finishScene(xBaseScene, false, false);

    }

    public void finishScene(final XBaseScene xBaseScene, final boolean isExit, final boolean isPending) {
        // The destroy-requested mark is set before queueing, so a second finish for the same scene
        // is rejected even before the first one runs.
        if (xBaseScene.hasReqDestroy()) {
            XLog.logErrorInfo("Abandon Finish: has req destroy: " + xBaseScene);
            return;
        }
        xBaseScene.setHasReqDestroy(true);
        //设置标记，防止重复finish
        brisatoVRView.queueEvent(new Runnable() {
            @Override
            public void run() {
                FinSceneRunnable runnable = new FinSceneRunnable(xBaseScene, isExit);
                boolean switchState = false;
                synchronized (XBaseSceneManager.this) {
                    switchState = isSwitchingScene();
                }
                XLog.logInfo("check finish scene context: " + switchState + " isPending: " + isPending);
                // Runs at once only when no transition is in progress and the caller did not ask
                // to defer. Otherwise the finish is parked until a switch or resume flushes the
                // map.
                if (!switchState && !isPending) {
                    XLog.logInfo("run finish scene event: " + runnable);
                    setSceneFinishState(true);
                    runnable.run();
                } else {
                    if (mPendingFinishRunnable != null) {//添加待运行Runnable
                        if (!mPendingFinishRunnable.containsKey(xBaseScene)) {
                            mPendingFinishRunnable.put(xBaseScene, runnable);
                        } else {
                            XLog.logInfo("has exist pending finish scene: " + runnable);
                        }
                    }
                    if (!isFinishingScene()) {
                        setSceneFinishState(false);
                    }
                }

            }
        });
    }

    /**
     * Finishes the running scene as an exit, so the app exits once it is gone. With no running
     * scene, it checks for exit immediately.
     */
    public void finishAll() {
        hasReqFinishAll = true;
        if (renderer != null && renderer.getRunningScene() != null) {
            finishScene(renderer.getRunningScene(), true, false);
        } else {
            checkSceneDestroy(true);
        }
    }

    public void checkPendingFinishRunnable() {
        if (mPendingFinishRunnable.size() > 0) {
            // The map is copied and cleared before queueing, so finishes requested while these
            // runnables run are collected for the next flush. Without an XUI instance, the copied
            // runnables are dropped.
            List<Runnable> copy = new ArrayList<>();
            copy.addAll(mPendingFinishRunnable.values());
            mPendingFinishRunnable.clear();
            for (Runnable runnable : copy) {
                if (XUI.hasInstance()) {
                    XLog.logInfo("run pending finish runnable");
                    XUI.getInstance().queueEvent(runnable);
                }
            }
        }
    }

    public boolean isSceneWillbeFinished(XBaseScene xBaseScene) {
        if (mPendingFinishRunnable != null) {
            return mPendingFinishRunnable.containsKey(xBaseScene);
        }
        return false;
    }

    public void setResumeSceneAttachAppIntent(boolean isAttach) {
        this.isResumeSceneAttachAppIntnet = isAttach;
    }

    /**
     * A null scene leaves the current value unchanged.
     */
    public void setSceneOnResume(XBaseScene scene) {
        if (scene == null) {
            return;
        }
        mResumeScene = scene;
    }

}
