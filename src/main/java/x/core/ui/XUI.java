/*
 * Bridges Java-side UI actors to a native rendering engine through one shared XUI object that
 * getInstance creates on demand. Most public methods capture their arguments, queue a Runnable on
 * the GL thread through the view's queueEvent, recheck the actor's native pointer there, and then
 * call a JNI method. initUI wires the view, renderer and managers. onDestroy tears down the
 * Java-side pools and then queues directDestroy, which releases the native engine and clears the
 * shared instance. A second part tracks gaze selection: registered actors are keyed by native
 * pointer, handleSDInfo compares the old and new selection arrays, and the resulting
 * SDEventRunnables are ordered in a priority queue and run by dispatchSDEvent, either at once or
 * through the main handler.
 */
package x.core.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.LongSparseArray;

import com.brisato.service.BrisatoBaseVerifyService;
import com.brisato.service.BrisatoBasisService;
import com.brisato.service.BrisatoService;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import x.core.GlobalApplication;
import x.core.XBaseStereoRenderer;
import x.core.XBaseXRView;
import x.core.bean.UICommandUnit;
import x.core.interfaces.BrisatoBind;
import x.core.listener.IXBitmapTextureCreateSuccessListener;
import x.core.listener.IXMultiIMEStateListener;
import x.core.listener.IXTextureDeleteSuccessListener;
import x.core.manager.ActionManager;
import x.core.manager.ActorKeyDispatcher;
import x.core.manager.AnimationManager;
import x.core.manager.GazeAnimationManager;
import x.core.manager.UIManager;
import x.core.ui.animation.XAnimImage;
import x.core.ui.animation.XAnimation;
import x.core.ui.group.XActorListView;
import x.core.ui.group.XActorPageView;
import x.core.ui.group.XItem;
import x.core.ui.surface.XSurfaceArea;
import x.core.util.PicturesUtil;
import x.core.util.Pools;
import x.core.util.XLog;
import x.core.util.XStatUtil;

/**
 * Public fields are read and written from the caller's thread, the GL thread and pool threads.
 * Only getInstance, hasInstance, directDestroy and isSDActorValid are synchronized, and the
 * gaze-selection lists are guarded by the two lock objects declared near the end.
 */
public class XUI {


    /**
     * Set only through printDrawCallInScene and read through isEnablePrintDrawCall. Nothing in
     * this class acts on the flag itself.
     */
    public boolean enablePrintDrawCall = false;

    /**
     * Attribute keys passed to nativeSetAttributeInt. The setters below send 1 for true and 0 for
     * false, each from a Runnable queued on the GL thread.
     */
    public static final int NVR_ATTR_GLOBAL_POS = 1000;
    public static final int NVR_ATTR_ENABLE_JOYSTICK_MODELINE = 1001;
    public static final int NVR_ATTR_ENABLE_COMMAND_BATCH = 1002;
    /**
     * Unlike the other keys, this one is sent synchronously by sysncRenderDrawCalls_RenderThread,
     * and the native return value is kept as the draw-call count.
     */
    public static final int NVR_ATTR_GET_DRAWCALLS = 1003;

    /**
     * Created lazily by getInstance and set back to null at the end of directDestroy. The next
     * getInstance after a destroy therefore builds a fresh XUI with empty pools and maps.
     */
    public static XUI instance;

    /**
     * Every GL-thread call goes through this view. While it is null, runOnGLThread logs an error
     * and drops the work, and queueEvent and addActor skip it silently.
     */
    public XBaseXRView brisatoVRView;

    /**
     * Set to true only inside directDestroy. It is reset to false by initUI, setBrisatoVRView and
     * setBrisatoRenderer, so rebinding a view or renderer marks the object live again.
     */
    public boolean hasDestroy = false;

    public XBaseStereoRenderer renderer;
    /**
     * Created lazily by initThreadPool and used only for resource preloading. destroyThreadPool
     * shuts it down but leaves the reference in place.
     */
    public ThreadPoolExecutor mThreadPool;
    public boolean isEnableGlobalPositional = true;
    /**
     * Holds the last value returned by nativeSetAttributeInt for the draw-call key. It stays 0
     * until sysncRenderDrawCalls_RenderThread has run once.
     */
    public int drawCallsPreFrame = 0;
    /**
     * Tri-state flag fed by the basis service callback registered in initUI: -1 until the service
     * reports, 1 when it reports enabled and 0 when it reports disabled. setContentLayout branches
     * on all three values.
     */
    public int enableStudioState = -1;
    /**
     * Set by the first onDestroy call. It sends a repeated onDestroy down the destroy-runnable
     * path and makes preload tasks that are still running return without notifying their actor.
     */
    public boolean hasReqDestroy = false;

    public CountDownTimer countdown;
    /**
     * Each manager is built on first use by its getter. initUI always replaces the action and
     * animation managers but keeps an existing gaze animation manager.
     */
    public GazeAnimationManager mGazeAnimationManager;
    public AnimationManager mAnimationManager;
    public ActionManager mActionManager;
    public ActorKeyDispatcher mActorDispather;

    public XInputMethod globalInputMethod;
    public XMultiLanguageInputMethod globalMLInputMethod;

    /**
     * Gaze-selectable actors keyed by their native pointer. registerSDActor fills it, findSDActor
     * reads it for every selection update, and onDestroy clears it.
     */
    public LongSparseArray<XActor> mActorSDMapAll = new LongSparseArray<>();

    //维护优先级列表
    public LinkedList<XActor> mActorSDPriority = new LinkedList<>();

    /**
     * Copy of the latest selection array as flat (pointer, parameter) pairs. 64 slots hold at most
     * 32 pairs, and currentSelectionLength counts longs, not pairs. A newInfoLen above 64 makes
     * the System.arraycopy in handleSDInfo throw IndexOutOfBoundsException.
     */
    public long[] currentSelectionInfo = new long[64];
    public int currentSelectionLength = 0;

    /**
     * Per-pass record of gaze-trigger actors, keyed by native pointer. dispatchGazeTriggerSD
     * clears it before walking the priority list and skips any actor already recorded through
     * addSDGazeTriggerActor.
     */
    public LongSparseArray<XActor> mHandledGazeTriggerdActors = new LongSparseArray<>();
    public List<XActor> mGazeTriggerList = new ArrayList<>(5);


    public XUI() {

        hasDestroy = false;
    }

    /**
     * Lazy creation under the class lock, so two threads calling at once still get the same
     * object. After directDestroy has cleared the instance, the next call creates a new one.
     */
    public synchronized static XUI getInstance() {
        if (instance == null) {
            instance = new XUI();
            Log.d(XLog.TAG, "-------------- XUI has instanced ---------------");
        }
        return instance;
    }

    public synchronized static boolean hasInstance() {
        return instance != null;
    }

    /**
     * Runs an actor's resource preload on a pool thread. The thread pool is created on first use.
     * Only actors still in WAIT_LOADING when the task starts are loaded, so a task submitted twice
     * for the same actor does nothing on its second run once the state has moved on.
     */
    public void preloadResourceInThread(final XActor actor) {
        if (null == mThreadPool) {
            initThreadPool();
        }

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (actor.getPreLoadState() == XActor.LOAD_STATE.WAIT_LOADING) {
                    actor.onPreLoading();

                    // A destroy may have been requested while onPreLoading was running. Returning
                    // here keeps completion callbacks from reaching actors of a UI that is being
                    // torn down.
                    if (hasDestroy || hasReqDestroy) {
                        return;
                    }
                    if (renderer == null || !renderer.isRunning()) {
                        return;
                    }

                    // onPreLoading may leave the state at WAIT_LOADING. That case is reported as
                    // completed just like LOADED. Any other state, such as LOADING, produces no
                    // notification at all.
                    if (actor.getPreLoadState() == XActor.LOAD_STATE.WAIT_LOADING
                            || actor.getPreLoadState() == XActor.LOAD_STATE.LOADED) {
                        actor.notifyPreLoadCompleted();
                    } else if (actor.getPreLoadState() == XActor.LOAD_STATE.FAILED) {
                        actor.notifyPreLoadFailed();
                    }
                }
            }
        });
    }

    /**
     * Cached-pool configuration: no core threads, an unbounded maximum, 60-second idle timeout and
     * a SynchronousQueue. The queue holds no tasks, so each execute either reuses an idle thread
     * or starts a new one, and idle threads exit after a minute.
     */
    public void initThreadPool() {
        if (null == mThreadPool) {
            mThreadPool =
                    new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                            60L, TimeUnit.SECONDS,
                            new SynchronousQueue<Runnable>());
        }
    }

    /**
     * The executor reference is not cleared after shutdown. initThreadPool will therefore not
     * replace it, and any later execute call is rejected by the executor.
     */
    public void destroyThreadPool() {
        if (mThreadPool != null) {
            if (renderer != null) {
                // With a renderer present, the shutdown goes through the same renderer UI handler
                // that addActor uses to submit preload tasks. The null check inside guards against
                // the field changing before the posted task runs.
                renderer.dispatchUIHandlerRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (mThreadPool != null) {
                            mThreadPool.shutdown();
                            XLog.logInfo("Thread Pool has shut down");
                        }
                    }
                });
            } else {
                mThreadPool.shutdown();
                XLog.logInfo("Thread Pool has shut down0");
            }
        }
    }

    /**
     * Sets the view and renderer before anything else, because the basis service lookup below
     * reads this.renderer.getContext(). It can be called again after a destroy, since it clears
     * hasDestroy and builds new action and animation managers.
     */
    public void initUI(XBaseXRView brisatoVRView, XBaseStereoRenderer renderer) {
        hasDestroy = false;
        setBrisatoVRView(brisatoVRView);
        setBrisatoRenderer(renderer);
        mActionManager = new ActionManager();
        mAnimationManager = new AnimationManager();

        if (null == mGazeAnimationManager) {
            mGazeAnimationManager = new GazeAnimationManager();
        }

        // If the lookup returns null, no listener is registered and enableStudioState keeps its
        // current value, which starts at -1. In that case setContentLayout keeps reposting itself
        // to the main thread.
        BrisatoBasisService basisService = (BrisatoBasisService) BrisatoService.getBrisatoService(BrisatoService.TYPE.BASIS, this.renderer.getContext());
        if (basisService != null) {
            basisService.setServiceErrorListener(new BrisatoBaseVerifyService.IServiceErrorListener() {
                @Override
                public void onServiceReady(BrisatoService.TYPE type, boolean enabled) {
                    // Only readiness updates the studio state. The verify-failure and key-store
                    // callbacks below leave it unchanged.
                    if (enabled) {
                        enableStudioState = 1;
                    } else {
                        enableStudioState = 0;
                    }
                }

                @Override
                public void onServerVerifyFailed() {

                }

                @Override
                public void onKeyStoreException() {

                }
            });
        }
    }

    public boolean hasDestroy() {
        return hasDestroy;
    }

    public void onDestroy() {
        if (hasDestroy()) return;// if already destroyed ,return
        // The first call records the request and runs the full Java-side teardown below. A second
        // call, made before directDestroy has run, gives directDestroy to the view as its destroy
        // runnable instead of queueing it again.
        if (!hasReqDestroy) {
            hasReqDestroy = true;
        } else {
            if (null != brisatoVRView) {
                runDestroyOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        directDestroy();
                    }
                });
            }
            return;
        }

        //destroy the thread pool task queue
        destroyThreadPool();
        if (mAnimationManager != null) {
            mAnimationManager.cancelCurrentAnimationAll();
        }

        //destroy the system default multi language input
        if (globalMLInputMethod != null) {
            globalMLInputMethod.destory();
        }
        // Both input method references are dropped, so the lazy getters build new ones if the UI
        // is used again before the instance is cleared.
        globalMLInputMethod = null;
        //destroy the system default input method
        globalInputMethod = null;

        //SD clear
        mActorSDMapAll.clear();
        // The cached edit-text background names are cleared here and again in directDestroy, so
        // the map is empty whichever teardown step runs last.
        mCachedEditTextBkgTexutre.clear();

        if (mActionManager != null) {
            mActionManager.clearAll();
        }

        // Pool sizes are logged before the pools are emptied, so the log shows how many reusable
        // objects were idle at teardown.
        XLog.logInfo("Pool Size Statistic: SD->" + mSDEventPool.size() + " TL->" + mTextureLoader.size() + " UC->" + mUICommandUnitPool.size());

        mSDEventPool.clear();
        mTextureLoader.clear();
        mUICommandUnitPool.clear();

        // The native teardown is queued as an ordinary GL event, so it runs after the GL work that
        // was already queued before this call. Without a view it is never queued, and the native
        // side is left as it is.
        if (null != brisatoVRView) {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    directDestroy();
                }
            });
        }
        Log.d(XLog.TAG, "-------------- XUI on Destroyed ---------------");
    }

    /**
     * Synchronized on this object, and guarded by hasDestroy, so the native release runs at most
     * once even when both the queued event and the destroy runnable reach it. The order is sky
     * boxes, system UI manager, UIManager, native engine, renderer hook, and then the actor id
     * reset.
     */
    private synchronized void directDestroy() {
        if (!hasDestroy) {
            hasDestroy = true;
            Log.d(XLog.TAG, "-------------- XUI request Native Destroyed ---------------");
            renderer.getSkyboxManager().detorySkyboxAll();
            if (renderer.getSysUIManager() != null) {
                renderer.getSysUIManager().destroy();
            }
            UIManager.getInstance().destroy();
            XLog.logInfo("direct Destroy: native destroy");
            nativeDestory();
            // The renderer hook is called after nativeDestory, so it runs once the native engine
            // has been released.
            renderer.afterDestroyNative();

            // Resetting the id generator here lets a UI rebuilt after this point start actor ids
            // again from the generator's initial state.
            XActor.ActorIDGenerate.reset();
            mCachedEditTextBkgTexutre.clear();
        } else {
            XLog.logInfo("native engine has been destroyed");
        }
        // Runs in both branches, so even a repeated call detaches the shared instance and the
        // view. After this, runOnGLThread on this object logs an error instead of queueing.
        instance = null;
        brisatoVRView = null;
        Log.d(XLog.TAG, "-------------- XUI has Destroyed ---------------");
    }

    public Context getContext() {
        // The field is read once into a local variable, so a concurrent directDestroy that clears
        // it cannot cause a null dereference between the check and the getContext call.
        XBaseXRView view = brisatoVRView;
        if (view == null) {
            return null;
        }

        return view.getContext();
    }

    public AssetManager getAssetsManager() {
        // There is no null check on renderer, so this must only be called after initUI or
        // setBrisatoRenderer.
        return renderer.getAssetsManager();
    }

    public XBaseXRView getVRView() {
        return brisatoVRView;
    }
    public XBaseXRView getXRView() {
        return getVRView();
    }


    public void setBrisatoXRView(XBaseXRView brisatoVRView) {
        setBrisatoVRView(brisatoVRView);
    }

    public void setBrisatoVRView(XBaseXRView brisatoVRView) {
        // Binding a view clears hasDestroy. Rebinding after directDestroy therefore makes
        // hasDestroy() report a live UI again.
        hasDestroy = false;
        this.brisatoVRView = brisatoVRView;
    }

    public void setBrisatoRenderer(XBaseStereoRenderer renderer) {
        hasDestroy = false;
        this.renderer = renderer;
    }

    public XBaseStereoRenderer getInternalRender() {
        return renderer;
    }

    public ActionManager getActionManager() {
        // Built on first use. initUI also replaces it on every call, so references obtained before
        // a re-init point to the old manager.
        if (mActionManager == null) {
            mActionManager = new ActionManager();
        }
        return mActionManager;
    }

    public AnimationManager getAnimationManager() {
        if (mAnimationManager == null) {
            mAnimationManager = new AnimationManager();
        }
        return mAnimationManager;
    }

    public ActorKeyDispatcher getActorKeyDispatcher() {
        if (mActorDispather == null) {
            mActorDispather = new ActorKeyDispatcher();
        }
        return mActorDispather;
    }

    public GazeAnimationManager getGazeAnimationManager() {
        if (mGazeAnimationManager == null) {
            mGazeAnimationManager = new GazeAnimationManager();
        }
        return mGazeAnimationManager;
    }

    /**
     * Returns null when no renderer is bound, and otherwise whatever scene the renderer reports as
     * running.
     */
    public XBaseScene getRunningScene() {
        if (renderer != null) {
            return renderer.getRunningScene();
        }
        return null;
    }

    public XMultiLanguageInputMethod getCustomMultiMethodInputMethod() {
        // A lazily created input method kept in this class, separate from the renderer's system
        // IME that getGlobalMultiMethodInputMethod returns. onDestroy destroys and clears this one
        // only.
        if (globalMLInputMethod == null) {
            globalMLInputMethod = new XMultiLanguageInputMethod();
        }
        return globalMLInputMethod;
    }

    public GlobalApplication getGlobalApplication() {
        // Goes through the static instance rather than this object, so an XUI left over from
        // before a destroy still reports on the current instance. The hasInstance check avoids
        // creating an instance just to answer the call.
        if (hasInstance() && getInstance().getInternalRender() != null) {
            return getInstance().getInternalRender().getmInternalGlobalApp();
        }
        return null;
    }

    public XInputMethod getGlobalInputMethod() {
        if (globalInputMethod == null) {
            globalInputMethod = new XInputMethod();
        }
        return globalInputMethod;
    }

    public XMultiLanguageInputMethod getGlobalMultiMethodInputMethod() {
        // Returns the renderer's system IME, not globalMLInputMethod. Null when no renderer is
        // bound.
        if (renderer != null) {
            return renderer.getSystemIME();
        }
        return null;
    }

    public int getStudioState() {
        return enableStudioState;
    }

    public void setEnableGlobalPositional(final boolean isEnable) {
        // The Java flag changes at once on the caller's thread, while the native attribute changes
        // only when the queued event runs. Without a view, only the Java field changes.
        isEnableGlobalPositional = isEnable;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeSetAttributeInt(NVR_ATTR_GLOBAL_POS, isEnable ? 1 : 0);
            }
        });

    }

    public boolean isEnableGlobalPositional() {
        return isEnableGlobalPositional;
    }

    public void setEnableJoystickModelLine(final boolean enable) {
        // No Java-side copy of this setting is kept, so it cannot be read back from this class.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeSetAttributeInt(NVR_ATTR_ENABLE_JOYSTICK_MODELINE, enable ? 1 : 0);
            }
        });
    }

    public void setEnableCommandBatch(final boolean enable) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeSetAttributeInt(NVR_ATTR_ENABLE_COMMAND_BATCH, enable ? 1 : 0);
            }
        });
    }

    public void sysncRenderDrawCalls_RenderThread() {
        // Calls native synchronously on the caller's thread instead of queueing. The value 1 is
        // sent, and the return value is cached for getDrawCalls.
        drawCallsPreFrame = nativeSetAttributeInt(NVR_ATTR_GET_DRAWCALLS, 1);
    }

    public int getDrawCalls() {
        return drawCallsPreFrame;
    }

    public boolean hasMiddlePanelAndShow(XMultiLanguageInputMethod panel) {
        // The following panel queries call native synchronously and pass the panel's pointer even
        // when it is zero, unlike the queued panel setters, which return early on a zero pointer.
        return nativeGetAttachHasShow(panel, panel.getJniPointer());
    }

    public boolean hasMiddlePanel(XMultiLanguageInputMethod panel) {
        return nativeGetHasMiddle(panel, panel.getJniPointer());
    }

    public int getNextShowPanelType(XMultiLanguageInputMethod panel) {
        return nativeGetNextShowPageType(panel, panel.getJniPointer());
    }

    public int getCurrentPanelType(XMultiLanguageInputMethod panel) {
        return nativeGetCurrentPageType(panel, panel.getJniPointer());
    }

    /**
     * Both checks run on the GL thread because the panel's pointer can be set or cleared between
     * queueing and running. Null or empty input is dropped before reaching native.
     */
    public void setMiddleEnglishChar(final XMultiLanguageInputMethod panel, final String inputstring) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (panel.getJniPointer() == 0) return;
                if (inputstring == null || inputstring.length() == 0)
                    return;
                nativeSetMiddleEnglish(panel, panel.getJniPointer(), inputstring);
            }
        });

    }

    public void setMiddleLeftActive(final XMultiLanguageInputMethod panel, final boolean enable) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (panel.getJniPointer() == 0) return;
                nativeSetMiddleLeft(panel, panel.getJniPointer(), enable);
            }
        });

    }

    public void setMiddleRightActive(final XMultiLanguageInputMethod panel, final boolean enable) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (panel.getJniPointer() == 0) return;
                nativeSetMiddleRight(panel, panel.getJniPointer(), enable);
            }
        });

    }

    public void SetMLMiddleEnable(final XMultiLanguageInputMethod panel, final boolean enable) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (panel.getJniPointer() == 0) return;
                nativeSetMiddleEnable(panel, panel.getJniPointer(), enable);
            }
        });

    }

    /**
     * Unlike setMiddleEnglishChar, this passes the string to native without checking for null or
     * empty input.
     */
    public void setMiddlePanleChianeseChar(final XMultiLanguageInputMethod panel, final String inputstring) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (panel.getJniPointer() == 0) return;
                nativeSetMiddleChinese(panel, panel.getJniPointer(), inputstring);
            }
        });

    }

    public String getMiddleSelectChineseChar(XMultiLanguageInputMethod panel) {
        return nativeGetMiddleSelect(panel, panel.getJniPointer());
    }

    public int getMLEngPanelSize(XMultiLanguageInputMethod panel) {
        return nativeGetEngSize(panel, panel.getJniPointer());
    }

    /**
     * On the GL thread, in order: native show, the panel's IME listener onIMEShow if one is set,
     * then a dictionary refresh. All three are skipped when the panel has no native pointer yet.
     */
    public void showInputML(final XMultiLanguageInputMethod panel) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (panel.getJniPointer() == 0) return;
                nativeShowMLInput(panel.getJniPointer());
                IXMultiIMEStateListener listener = panel.getIMEStateListener();
                if (listener != null) {
                    listener.onIMEShow();
                }
                panel.refreshDictionaryString();
            }
        });
    }

    /**
     * The panel's onDismiss runs on the GL thread right after the native dismiss, and is skipped
     * with it when the pointer is zero.
     */
    public void dismissMLInput(final XMultiLanguageInputMethod panel) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (panel.getJniPointer() == 0) return;
                nativeDismissMLInput(panel.getJniPointer());
                panel.onDismiss();
            }
        });
    }

    public void doInputFromExternal(final XMultiLanguageInputMethod panel,
                                    final XMultiLanguageInputMethod.XInputKeyCode type,
                                    final String content) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (panel.getJniPointer() == 0) return;
                // The key code is sent as its enum ordinal, so reordering XInputKeyCode changes
                // the numbers native receives.
                nativeDoInputFromExternal(panel, panel.getJniPointer(), type.ordinal(), content);
            }
        });

    }

    public void doInputMutiLanguage(final XMultiLanguageInputMethod panel) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (panel.getJniPointer() == 0) return;
                nativeNewDoMLInput(panel, panel.getJniPointer());
            }
        });

    }

    /**
     * The label methods that follow share one pattern: the label's validity is checked when the
     * Runnable runs, not when it is queued, because removeActor zeroes the pointer on the GL
     * thread and a call queued before the removal must not reach native.
     */
    public void setCharThickness(final XLabel label, final float ratio) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(label)) return;
                nativeSetCharThickness(label.getJniPointer(), ratio);
            }
        });
    }

    public void setLabelSize(final XLabel label, final float x, final float y) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(label)) return;
                nativeLabelSetSize(label.getJniPointer(), x, y);
            }
        });
    }

    public void setLabelFrontSize(final XLabel label, final float height) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(label)) return;
                nativeLabelSetFrontSize(label.getJniPointer(), height);
            }
        });
    }

    public void labelTextChanged(final XLabel label, final String text) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(label)) return;
                nativeLabelChangeText(label.getJniPointer(), text);
            }
        });
    }

    public void setLabelScroll(final XLabel label, final boolean enable) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(label)) return;
                nativeSetLabelScrollEnable(label.getJniPointer(), enable);
            }
        });
    }

    /**
     * Both log lines run on the GL thread, and the native toggle is skipped when the actor is
     * invalid at that point.
     */
    public void setImageTextCallBackEnable(final XOldImageText object, final boolean enable) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(object)) return;
                XLog.logInfo("ximagetextcall comein XUI 423");
                nativeImageTextCallBackEnable(object.getJniPointer(), enable);
            }
        });
    }

    public void showInput(final XInputMethod inputMethod) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (inputMethod.getJniPointer() == 0) {
                    return;
                }
                // Calls the private native showInput(long) overload, not this method. Java picks
                // the overload by argument type.
                showInput(inputMethod.getJniPointer());
            }
        });
    }

    /**
     * After moving the cursor to the tail, the native cursor index is read back on the same
     * GL-thread pass and passed to the label's cursor listener, so the listener sees the position
     * that was just set.
     */
    public void enableCursorAtTail(final XLabel xLabel) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(xLabel)) return;
                nativeEnableCursorAtTail(xLabel.getJniPointer());
                XLabel.ICursorIndexChanged cursorIndexChanged = xLabel.getCursorIndexChanged();
                if (cursorIndexChanged != null) {
                    int cursor = nativeGetCurrentCursor(xLabel.getJniPointer());
                    cursorIndexChanged.onCursorIndexChanged(xLabel, cursor);
                }
            }
        });
    }

    public void disableCursor(final XLabel xLabel) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(xLabel)) return;
                nativeDisableCursor(xLabel.getJniPointer());
            }
        });
    }

    /**
     * The index and side are passed unchanged to native. The resulting position is read back from
     * native rather than taken from index, so the listener gets whatever native settled on.
     */
    public void enableCursorByIndex(final XLabel xLabel, final int index, final boolean isLeft) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(xLabel)) return;
                nativeEnableCursorByIndex(xLabel.getJniPointer(), index, isLeft);
                XLabel.ICursorIndexChanged cursorIndexChanged = xLabel.getCursorIndexChanged();
                if (cursorIndexChanged != null) {
                    int cursor = nativeGetCurrentCursor(xLabel.getJniPointer());
                    cursorIndexChanged.onCursorIndexChanged(xLabel, cursor);
                }
            }
        });
    }

    /**
     * The caller's callback runs after the native selection and before the cursor listener, both
     * on the GL thread. Neither runs when the label is invalid.
     */
    public void enableCursorBySelect(final XLabel xLabel, final Runnable callback) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(xLabel)) return;
                nativeEnableCursorBySelect(xLabel.getJniPointer());
                if (callback != null) {
                    callback.run();
                }
                XLabel.ICursorIndexChanged cursorIndexChanged = xLabel.getCursorIndexChanged();
                if (cursorIndexChanged != null) {
                    int cursor = nativeGetCurrentCursor(xLabel.getJniPointer());
                    cursorIndexChanged.onCursorIndexChanged(xLabel, cursor);
                }
            }
        });
    }

    public void doInput(final XInputMethod inputMethod) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (inputMethod.getJniPointer() == 0) {
                    return;
                }
                // The native doInput(XInputMethod, long) overload returns the text, which is
                // stored on the input method from the GL thread. Callers reading
                // getInputText-style state see it only after this Runnable has run.
                String result = doInput(inputMethod, inputMethod.getJniPointer());
                inputMethod.setInputText(result);
            }
        });
    }

    /**
     * Unlike the other multi-language calls, finishCallback still runs when the pointer is zero.
     * Only the native reset is skipped, so callers always get their completion signal on the GL
     * thread.
     */
    public void resetMLInput(final XMultiLanguageInputMethod xInputMethod, final Runnable finishCallback) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (xInputMethod.getJniPointer() != 0) {
                    nativeResetMLInput(xInputMethod, xInputMethod.getJniPointer());
                }
                if (finishCallback != null) {
                    finishCallback.run();
                }
            }
        });
    }

    public void ClearCurrentString(final XMultiLanguageInputMethod xInputMethod) {

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (xInputMethod.getJniPointer() == 0) {
                    return;
                }

                nativeClearCurrentString(xInputMethod, xInputMethod.getJniPointer());
            }
        });

    }

    public void MLDeleteLastChar(final XMultiLanguageInputMethod xInputMethod, final boolean isDeleteAll) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (xInputMethod.getJniPointer() == 0) {
                    return;
                }
                nativeDeleteLastChar(xInputMethod, xInputMethod.getJniPointer(), isDeleteAll);
            }
        });
    }

    public void MLDeleteEngLastChar(final XMultiLanguageInputMethod xInputMethod) {

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (xInputMethod.getJniPointer() == 0) {
                    return;
                }
                nativeDeleteEngLastChar(xInputMethod, xInputMethod.getJniPointer());
            }
        });

    }

    public void hideAttach(final XMultiLanguageInputMethod xInputMethod) {

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (xInputMethod.getJniPointer() == 0) {
                    return;
                }
                nativeHideAttach(xInputMethod, xInputMethod.getJniPointer());
            }
        });

    }

    /**
     * The Runnable calls the private native dismissInput(long) overload, chosen by the long
     * argument, not this method.
     */
    public void dismissInput(final XInputMethod inputMethod) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (inputMethod.getJniPointer() == 0) {
                    return;
                }
                dismissInput(inputMethod.getJniPointer());
            }
        });
    }

    /**
     * The entry log is written on the caller's thread and the second log on the GL thread. If the
     * actor becomes invalid in between, only the first line appears.
     */
    public void addXImageLayer(final XOldImageText ximagetext, final int layerid, final String texname, final int placetype, final float u, final float v, final float offsetx, final float offsety, final float positiontype, final boolean isactivity, final int adpateHeight, final boolean isHasCheckBox, final int buttonWidth) {
        XLog.logErrorInfo("come into XUI::addImageIcon");
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(ximagetext)) return;
                XLog.logErrorInfo("come into XUI::addImageIcon, begin native addNativeImageTextIcon");
                addNativeImageLayer(ximagetext.getJniPointer(), layerid, texname, placetype, u, v, offsetx, offsety, positiontype, isactivity, adpateHeight, isHasCheckBox, buttonWidth);
            }
        });

    }

    public void imageTextImageChanged(final XOldImageText object, final String newImage, final int dataSource) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(object)) return;
                imageTextNativeImageChanged(object.getJniPointer(), newImage, dataSource);
            }
        });
    }

    /**
     * All layer fields are copied into locals on the caller's thread, so changes made to
     * imagelayer before the Runnable runs are not sent. isApplied is set only after the native
     * add, and stays unchanged when the actor is invalid at run time.
     */
    public void addXImageLayer(final XOldImageText ximagetext, final XOldImageText.ImageLayer imagelayer) {
        final int layerid = imagelayer.id;
        final String texname = imagelayer.imagename;
        final int placetype = imagelayer.iconType.ordinal();
        final float u = imagelayer.sizeRatioX;
        final float v = imagelayer.sizeRatioY;
        final float offsetx = imagelayer.posOffsetX;
        final float offsety = imagelayer.posOffsetY;
        final float positiontype = imagelayer.frontRatio;
        final boolean isactivity = imagelayer.isActive;
        // Native takes this flag as an int, so true becomes 1 and false becomes 0.
        final int adpateHeight = imagelayer.adpateHeight ? 1 : 0;
        final boolean isHasCheckBox = imagelayer.canCheck;
        final int buttonWidth = imagelayer.orderOffset;
        final boolean hasAnimation = imagelayer.hasAnimation;
        final int animationType = imagelayer.animationType;
        final int animationFrams = imagelayer.animationFrams;
        final float animationDis = imagelayer.animationDis;
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(ximagetext)) return;
                addNativeImageLayer(ximagetext.getJniPointer(), layerid, texname, placetype, u, v, offsetx, offsety, positiontype, isactivity, adpateHeight, isHasCheckBox, buttonWidth);
                // The animation is attached only when the layer asks for one, and reuses
                // placetype, the iconType ordinal, as the attach type.
                if (hasAnimation) {
                    nativeSetImageLayerAnimtion(ximagetext.getJniPointer(), layerid, placetype, animationType, animationFrams, animationDis);
                }
                imagelayer.isApplied = true;
            }
        });

    }

    public void setImageLayerAnimation(final XOldImageText imagetext,
                                       final int layerid, final int attachType, final int animtionType,
                                       final int frams, final float dis) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(imagetext)) return;
                nativeSetImageLayerAnimtion(imagetext.getJniPointer(), layerid, attachType, animtionType, frams, dis);
            }
        });

    }

    public void setImageLayerActive(final XOldImageText ximagetext, final int layerid, final int type, final boolean isactive) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(ximagetext)) return;
                setNativeImageLayerActive(ximagetext.getJniPointer(), layerid, type, isactive);
            }
        });

    }

    public void deleteImageLayer(final XOldImageText ximagetext, final int layerid, final int type) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(ximagetext)) return;
                nativeDeleteImageLayerTexture(ximagetext.getJniPointer(), layerid, type);
            }
        });
    }

    public void setImageTextIconActive(final XOldImageText ximagetext, final int id, final boolean active) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(ximagetext)) return;
                setNativeAttachIconActive(ximagetext.getJniPointer(), id, active);
            }
        });
    }

    public void setImageTextBackGroundActive(final XOldImageText ximagetext, final int id, final boolean active) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(ximagetext)) return;
                setNativeAttachBackGroundActive(ximagetext.getJniPointer(), id, active);
            }
        });
    }

    /**
     * Uses the iconStrategy ordinal as the place type, while addXImageLayer above uses the
     * iconType ordinal. Like that method, it copies fields on the caller's thread and sets
     * isApplied only after the native call.
     */
    public void addXImageTextIcon(final XOldImageText ximagetext, final XOldImageText.ImageLayer imagelayer) {
        final String texname = imagelayer.imagename;
        final int placetype = imagelayer.iconStrategy.ordinal();
        final float u = imagelayer.sizeRatioX;
        final float v = imagelayer.sizeRatioY;
        final float offsetx = imagelayer.posOffsetX;
        final float offsety = imagelayer.posOffsetY;
        final float positiontype = imagelayer.frontRatio;
        final boolean isactivity = imagelayer.isActive;
        final int adpateHeight = imagelayer.adpateHeight ? 1 : 0;
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(ximagetext)) return;
                addNativeImageTextIcon(ximagetext.getJniPointer(), texname, placetype, u, v, offsetx, offsety, positiontype, isactivity, adpateHeight);
                imagelayer.isApplied = true;
            }
        });
    }

    /**
     * The background takes only the X size ratio. sizeRatioY and adpateHeight are not sent.
     */
    public void addXImageTextBackGround(final XOldImageText ximagetext, final XOldImageText.ImageLayer imagelayer) {
        final String texname = imagelayer.imagename;
        final int placetype = imagelayer.iconStrategy.ordinal();
        final float u = imagelayer.sizeRatioX;
        final float offsetx = imagelayer.posOffsetX;
        final float offsety = imagelayer.posOffsetY;
        final float positiontype = imagelayer.frontRatio;
        final boolean isactivity = imagelayer.isActive;
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(ximagetext)) return;
                addNativeImageTextBackGround(ximagetext.getJniPointer(), texname, placetype, u, offsetx, offsety, positiontype, isactivity);
                imagelayer.isApplied = true;
            }
        });
    }

    /**
     * These raw-argument overloads send the same native calls but have no ImageLayer to mark, so
     * nothing records that the icon or background was applied.
     */
    public void addXImageTextIcon(final XOldImageText ximagetext, final String texname, final int placetype, final float u, final float v, final float offsetx, final float offsety, final float positiontype, final boolean isactivity, final int adpateHeight) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(ximagetext)) return;
                addNativeImageTextIcon(ximagetext.getJniPointer(), texname, placetype, u, v, offsetx, offsety, positiontype, isactivity, adpateHeight);
            }
        });

    }

    public void addXImageTextBackGround(final XOldImageText ximagetext, final String texname, final int placetype, final float u, final float offsetx, final float offsety, final float positiontype, final boolean isactivity) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(ximagetext)) return;
                addNativeImageTextBackGround(ximagetext.getJniPointer(), texname, placetype, u, offsetx, offsety, positiontype, isactivity);
            }
        });

    }

    public void updateBackGroundTexture(final XOldImageText ximagetext, final int type, final String texName) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(ximagetext)) return;
                nativeUpdateImageTextBackGround(ximagetext.getJniPointer(), type, texName);
            }
        });

    }

    public void updateImageLayerTex(final XOldImageText ximagetext, final int layerid, final int type, final String texName) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(ximagetext)) return;
                nativeUpdateImageLayerTex(ximagetext.getJniPointer(), layerid, type, texName);
            }
        });
    }

    public void updateIconTexture(final XOldImageText ximagetext, final int type, final String texName) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(ximagetext)) return;
                nativeUpdateImageTextIcon(ximagetext.getJniPointer(), type, texName);
            }
        });

    }

    /**
     * Native returns the child's new pointer, which is stored on the child actor as returned,
     * including a zero result. The ActorInfo is then marked not applied.
     */
    public void addXActorChild(final XActor fActor, final XActor.ActorInfo sActor, final int index) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(fActor)) return;
                long ptr = nativeXActorAddChild(fActor, fActor.getJniPointer(), sActor.actor, index);
                sActor.actor.setJniPointer(ptr);
                sActor.isApplied = false;
            }
        });
    }

    public void removeXActorChild(final XActor fActor, final XActor sActor) {
        // Pointers are checked on the caller's thread first, and the parent is checked again on
        // the GL thread. The child's pointer is read again at run time and is passed even if it
        // has dropped to zero by then.
        if (fActor.getJniPointer() == 0 || sActor.getJniPointer() == 0) {
            return;
        }

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(fActor)) return;
                nativeXActorRemoveChild(fActor, fActor.getJniPointer(), sActor, sActor.getJniPointer());
            }
        });
    }


    /**
     * Takes a raw pointer captured at call time and calls native without any zero check.
     */
    public void changeGroupSize(final long ptr, final float x, final float y) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeChangeGroupSize(ptr, x, y);
            }
        });
    }

    public boolean getHasTextureCreate(String imagename) {
        // Synchronous native lookup on the caller's thread. Any non-zero return counts as the
        // texture existing.
        return hasTexture(imagename) != 0;
    }

    public TEXTURE_LOAD_STATE getTextureState(String imagename) {
        if (imagename == null) return TEXTURE_LOAD_STATE.NO_EXIST;

        // Maps the native int to an enum by ordinal: 0 gives NO_EXIST, 1 LOADING and 2 SUCCESS.
        // Any other return throws ArrayIndexOutOfBoundsException. A null name returns NO_EXIST
        // without calling native.
        return TEXTURE_LOAD_STATE.values()[CheckTextureState(imagename)];
    }

    public void updateTexture(final Bitmap bitmap, final String imagename) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Only the returned texture id is logged. Unlike createTexture, this path never
                // recycles the bitmap, so the caller keeps ownership of it.
                int texid = UpdateTexture(bitmap, imagename);
                XLog.logInfo("updateTexture " + imagename + "\uff0ctexId=" + texid);
            }
        });
    }

    public void queueEvent(final Runnable run) {
        // Drops work silently when there is no view or no runnable, whereas runOnGLThread would
        // log an error in the same case.
        if (null != brisatoVRView && null != run) {
            runOnGLThread(run);
        }
    }

    public void runOnGLThread(Runnable runnable) {
        runOnGLThread(runnable, false);
    }

    public void runOnGLThread(Runnable runnable, boolean highPriority) {
        // The field is read once, so a concurrent destroy cannot null the view between the check
        // and the call. The highPriority flag is passed through to the view's queue unchanged.
        XBaseXRView view = brisatoVRView;
        if (view != null && runnable != null) {
            view.queueEvent(runnable, highPriority);
            return;
        }
        XLog.logErrorInfo("run on GL Thread ERROR: brisatoVRView or runnable is null!" + brisatoVRView + " : " + runnable);
    }

    /**
     * The runnable is handed to the view as its destroy runnable instead of being put in the
     * regular event queue. onDestroy uses this on its second call.
     */
    public void runDestroyOnGLThread(Runnable runnable) {
        XBaseXRView view = brisatoVRView;
        if (view != null && runnable != null) {
            view.setDestroyRunnable(runnable);
            return;
        }
        XLog.logErrorInfo("run Destroy on GL Thread ERROR: brisatoVRView or runnable is null!" + brisatoVRView + " : " + runnable);
    }

    /**
     * The callback is not checked for null, so it must be non-null; otherwise the inner Runnable
     * fails on the GL thread. When there is no effect manager, the black effect is skipped but the
     * callback is still queued.
     */
    public void prepareBlackAll(final Runnable callback) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (getInternalRender().getEffectManager() != null) {
                    getInternalRender().getEffectManager().setEffectBlack();
                }
                // run the callback on a later GL frame, after the black effect is applied
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        callback.run();
                    }
                });
            }
        });
    }

    public void initSceneWithConfig(final String filepath) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeLoadSceneConfig(filepath);
            }
        });
    }

    public void removeSceneWithConfig() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeRmoveScene();
            }
        });
    }

    public void clearSceneActors() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                removeAllChildren();
            }
        });
    }

    //create SkyCubeBox texture
    public void createCubeTexture(final Bitmap[] bitmap, final String imagename, final IXBitmapTextureCreateSuccessListener listener) {
        // The listener receives the native result on the GL thread. Afterwards, all non-null
        // bitmaps that are not yet recycled are recycled whether the build succeeded or not, so
        // callers must not reuse them once this is queued.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                boolean result = nativeBuildCubeTexture(bitmap, imagename);
                if (listener != null) {
                    listener.onCreateSuccess(imagename, result);
                }
                for (int i = 0; i < bitmap.length; i++) {
                    if (bitmap[i] != null && !bitmap[i].isRecycled()) {
                        bitmap[i].recycle();
                    }
                }
            }
        });
    }

    public void updateCubeTexture(final Bitmap[] bitmap, final String imagename) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // A failed update is only logged, with the same message text that
                // updateCubeTextureWhole uses. The bitmaps are recycled on either outcome.
                if (!nativeUpdateCubeTexture(bitmap, imagename)) {
                    XLog.logErrorInfo("XUI.java updateCubeTexture() failed!");
                }
                for (int i = 0; i < bitmap.length; i++) {
                    if (bitmap[i] != null && !bitmap[i].isRecycled()) {
                        bitmap[i].recycle();
                    }
                }
            }
        });
    }

    public void updateCubeTextureWhole(final Bitmap[] bitmaps, final String imgname) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (!nativeUdateWholeCubeTexture(bitmaps, imgname)) {
                    XLog.logErrorInfo("XUI.java updateCubeTexture() failed!");
                }
                for (int i = 0; i < bitmaps.length; i++) {
                    if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
                        bitmaps[i].recycle();
                    }
                }
            }
        });
    }

    /**
     * An actor counts as invalid when it is null, has no native pointer, or has a removal request
     * pending. Most queued calls use this test to drop work for actors removed between queueing
     * and running.
     */
    private boolean isActorInvalid(XActor act) {
        return act == null || act.getJniPointer() == 0 || act.hasReqRemove();
    }

    /**
     * Group-like actors are listed by class. The SD event comparator uses this to run events for
     * these containers before those for plain actors.
     */
    public static boolean isParentActor(XActor act) {
        return act instanceof XActorGroup || act instanceof XGridViewSimple
                || act instanceof XGridViewSimplePage || act instanceof XListView
                || act instanceof XListViewItem;
    }

    /**
     * Runs synchronously on the caller's thread, unlike most calls here. Actors not yet created
     * are ignored. Actors with a removal request accept only command 100.
     */
    public void invalidate(final XActor xActor, final int command) {
        if (null == xActor) return;

        if (!xActor.isCreated()) {
            return;
        }
        if (xActor.hasReqRemove() && command != 100) {
            return;
        }


        // When statistics are enabled, the command is timed and the end call is given a 10 ms
        // threshold in the message for slow commands.
        if (XStatUtil.isEnablePerformanceStatis()) {
            XStatUtil.getInstance().beginPerformanceStatis();
        }

        // command 24 syncs the transform back to the java side instead of going native
        if (command == 24) {
            xActor.syncActorTransform();
        } else {
            nativeInvalidate(xActor, command);
        }


        if (XStatUtil.isEnablePerformanceStatis()) {
            XStatUtil.getInstance().endPerformanceStatis("execute command cost too much: " + xActor.getName() + " command: " + command, 10L);
        }
    }

    /**
     * Same gating and timing as the overload above, but non-sync commands carry the float array to
     * nativeInvalidateFA.
     */
    public void invalidate(final XActor xActor, final int command, final float f[]) {
        if (null == xActor) return;

        if (!xActor.isCreated()) {
            return;
        }
        if (xActor.hasReqRemove() && command != 100) {
            return;
        }


        if (XStatUtil.isEnablePerformanceStatis()) {
            XStatUtil.getInstance().beginPerformanceStatis();
        }

        if (command == 24) {
            xActor.syncActorTransform();
        } else {
            nativeInvalidateFA(xActor, command, f);
        }


        if (XStatUtil.isEnablePerformanceStatis()) {
            XStatUtil.getInstance().endPerformanceStatis("execute command cost too much: " + xActor.getName() + " command: " + command, 10L);
        }
    }

    public void addActor(final XActor actor) {
        addActor(actor, null);
    }

    /**
     * Does nothing without a view. Otherwise it stamps the actor's born time as a dot followed by
     * the current nanoTime, then does all creation work on the GL thread. If preload is pending,
     * creation is deferred until the preload completes, and then addActor is called again.
     */
    public void addActor(final XActor actor, final Runnable callback) {
        if (brisatoVRView == null) {
            return;
        }
        actor.setBornTime(".".concat(String.valueOf(System.nanoTime())));
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The type 4 branch, logged as a sky box, returns when the renderer has sky boxes
                // disabled. For an XSkyBox3D with a right-eye box, that box is added first and
                // keeps its own pointer, and the actor itself continues below.
                if (actor.getUIType() == 4) {
                    XLog.logInfo("addSkyBox: xui.addActor()" + actor.getName() + " rotateY: " + actor.getRotationCenterY());
                    if (renderer != null && !renderer.isEnableSkybox()) {
                        return;
                    }

                    if (actor instanceof XSkyBox3D) {
                        if (((XSkyBox3D) actor).getRightSkyBox() != null) {
                            long ptr = nativeAddActor(((XSkyBox3D) actor).getRightSkyBox());
                            ((XSkyBox3D) actor).getRightSkyBox().setJniPointer(ptr);
                        }
                    }
                } else if (actor.getUIType() == 28) {
                    XLog.logInfo("native add video area: " + actor.getName());
                    ((XSurfaceArea) actor).beforeCreate(callback);
                    return;
                }

                if (actor.getPreLoadState() == XActor.LOAD_STATE.WAIT_LOADING) {
                    // The callback re-enters addActor only while an instance exists and the actor
                    // is still uncreated, so a completion that arrives after teardown or after
                    // another add does nothing.
                    actor.setPreLoadCallback(new Runnable() {
                        @Override
                        public void run() {
                            if (XUI.hasInstance() && !actor.isCreated()) {
                                addActor(actor, callback);
                            }
                        }
                    });
                    // The preload submission goes through the renderer's UI handler rather than
                    // running from the GL thread, which then returns without creating the actor in
                    // this pass.
                    renderer.dispatchUIHandlerRunnable(new Runnable() {
                        @Override
                        public void run() {
                            preloadResourceInThread(actor);
                        }
                    });
                    return;
                } else if (actor.getPreLoadState() == XActor.LOAD_STATE.FAILED) {
                    XLog.logErrorInfo("Loading Resource failed: " + actor);
                    return;
                } else if (actor.getPreLoadState() == XActor.LOAD_STATE.LOADING) {
                    XLog.logErrorInfo("Loading Resource is LOADING: " + actor);
                    return;
                }

                actor.beforeAdd();
                long ptr = 0;
                // The actor's center is saved before an optional reset to the origin. Example:
                // with needReset and center (0, 1.5, -3), the node is created at (0, 0, 0) and
                // then moved back to (0, 1.5, -3) by nativeSetCenter below.
                float tx = actor.getCenterX(), ty = actor.getCenterY(), tz = actor.getCenterZ();

                if (actor.getNeedReset()) {
                    actor.setCenterValue(0, 0, 0);
                }

                // nativeAddActor runs for every type that reaches this point. For types 14, 21,
                // 22, 29 and 30 the switch then replaces ptr with the result of a type-specific
                // native create.
                ptr = nativeAddActor(actor);
                switch (actor.getUIType()) {
                    case 14:
                        ptr = XUI.this.addNativeListView((XListView) actor);
                        break;
                    case 21:
                        ptr = nativeDialogContainerCreate((XOldDialog) actor);
                        XActor[] actors_old = ((XOldDialog) actor).getActorsArray();
                        // Child elements are pushed only when the container was created (ptr is
                        // not -1) and the array is non-empty.
                        if (ptr != -1 && actors_old.length != 0) {
                            nativeDialogContainerAddElements((XOldDialog) actor, ptr, actors_old);
                        }
                        break;
                    case 22:
                        ptr = nativeDialogItemContainerCreate((XAreaOldImageText) actor);
                        XActor[] actors_new = ((XAreaOldImageText) actor).getActorsArray();
                        if (ptr != -1 && actors_new.length != 0) {
                            nativeDialogItemContainerAddElements((XAreaOldImageText) actor, ptr, actors_new);
                        }
                        break;

                    case 23:
                        // Type 23 keeps the pointer from nativeAddActor and is also registered
                        // with the renderer's IME manager. removeActor undoes this registration.
                        renderer.getIMEManager().addIME(((XMultiLanguageInputMethod) actor));
                        break;
                    case 29: {
                        ptr = nativeAddStaticModelActor(actor);
                        break;
                    }
                    case 30: {
                        // A skeleton actor whose preload failed is caught by the earlier check and
                        // logged there, so this branch repeats the check with its own message.
                        if (actor.getPreLoadState() == XActor.LOAD_STATE.FAILED) {
                            XLog.logErrorInfo("cannot found skeleton file!");
                            return;
                        }
                        ptr = nativeAddSkeletonActor(actor);
                        break;
                    }
                    default:
                        break;
                }


                // -1 is treated as failed creation: the center is not restored and neither the
                // callback nor the pointer is stored, so the actor stays uncreated.
                if (ptr != -1) {
                    if (actor.getNeedReset()) {
                        actor.setCenterValue(tx, ty, tz);
                        nativeSetCenter(ptr, actor, tx, ty, tz);
                    }
                    actor.setCreateCallback(callback);
                    actor.setJniPointer(ptr);
                }
            }
        });
    }

    /**
     * Does nothing when there is no view or when the parent is not yet created. In that case the
     * callback never runs, so callers must add the child again after the parent exists.
     */
    public void addChildToParent(final XActorGroup parent, final XActor child, final Runnable callback) {
        if (brisatoVRView == null) {
            return;
        }
        if (parent.isCreated()) {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    parent.addChildToGroupGL(child, callback);
                }
            });
        }
    }

    public void addItemToListView(XActorListView view, XItem item) {
        // Calls native synchronously on the caller's thread with the item's size and type. There
        // is no validity check on the list view's pointer.
        nativeFillXActorListView(view.getJniPointer(), item, item.getHeight(), item.getWidth(), item.getItemType());
    }

    /**
     * Validity is checked on the GL thread. The actor array is read when native runs, so changes
     * made to it after queueing are what native sees.
     */
    public void pushXActorToDialog(final XOldDialog dialog, final XActor[] actors) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(dialog)) return;
                nativeDialogContainerAddElements(dialog, dialog.getJniPointer(), actors);
            }
        });
    }

    public void pushXActorToDialogItem(final XAreaOldImageText areaImageText, final XActor[] actors) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(areaImageText)) return;
                nativeDialogItemContainerAddElements(areaImageText, areaImageText.getJniPointer(), actors);
            }
        });
    }

    public void removeXActorFromDialog(final XOldDialog dialog, final XActor[] actors) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(dialog)) return;
                nativeDialogContainerRemoveElements(dialog, dialog.getJniPointer(), actors);
            }
        });
    }

    public void removeXActorFromDialogItem(final XAreaOldImageText areaImageText, final XActor[] actors) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(areaImageText)) return;
                nativeDialogItemContainerRemoveElements(areaImageText, areaImageText.getJniPointer(), actors);
            }
        });
    }

    public void viewTest() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeViewTest();
            }
        });

    }

    public void imageTest(final XImage xImage) {

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(xImage)) return;
            }
        });

    }

    /**
     * Only the raw pointer captured at call time is checked for zero. The owning actor's removal
     * flag is not consulted.
     */
    public void imageChangeSize(final long ptr, final float x, final float y) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (ptr == 0) return;
                nativeimageChangeSize(ptr, x, y);
            }
        });

    }

    /**
     * The rect's front and up vectors are read on the GL thread when the Runnable runs, not when
     * it is queued.
     */
    public void imageTowardOrigin(final long ptr, final XSpaceRect rect) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (ptr == 0) return;
                nativeImageTowordOrigin(ptr, rect.getFrontX(), rect.getFrontY(), rect.getFrontZ(), rect.getUpX(), rect.getUpY(), rect.getUpZ());
            }
        });

    }

    /**
     * No zero check; the captured pointer and texture id go straight to native.
     */
    public void setImageTextureID(final long ptr, final int textID) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeImageChangeTexID(ptr, textID);
            }
        });

    }

    //release Bitmap texture
    public void releaseBitmpatexture(final String imagename) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                releaseBitmpaTexture(imagename);
            }
        });

    }

    public void deleteBitmapTexture(final String imagename) {

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                deleteBitmpaTexture(imagename);
            }
        });
    }

    /**
     * The listener reports success when native reports more than zero deleted textures. It runs on
     * the GL thread right after the delete.
     */
    public void deleteBitmapTexture(final String imagename, final IXTextureDeleteSuccessListener listener) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                int count = deleteBitmpaTexture(imagename);
                if (listener != null) {
                    listener.onDeleteSuccess(imagename, count > 0);
                }
            }
        });
    }

    /**
     * The id is written into a buffer and then flipped, which sets the limit to 1 and the position
     * to 0, so glDeleteTextures reads exactly the one id that was put. This must run on the GL
     * thread, where the texture's context is current.
     */
    public void deleteTexture(final int textureId) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                IntBuffer buffer = IntBuffer.allocate(10);
                buffer.put(textureId);
                buffer.flip();
                GLES20.glDeleteTextures(1, buffer);
            }
        });
    }


    /**
     * The three-argument form uses isShare false, and the chain below then sets needFree to true.
     */
    public void createTexture(Bitmap bitmap, String imagename, IXBitmapTextureCreateSuccessListener listener) {
        createTexture(bitmap, imagename, false, listener);
    }

    //create texture for Bitmap, the bitmap is always recycled afterwards
    public void createTexture(final Bitmap bitmap, final String imagename, final boolean isShare,
                              final IXBitmapTextureCreateSuccessListener listener) {
        createTexture(bitmap, imagename, true, isShare, listener);
    }

    //create texture for Bitmap
    public void createTexture(final Bitmap bitmap, final String imagename, final boolean needFree,final boolean isShare,
                              final IXBitmapTextureCreateSuccessListener listener) {
        if (bitmap == null) {
            if (listener != null) {
                listener.onCreateSuccess(imagename, false);
            }
            return;
        }
        if (bitmap.isRecycled()) {
            throw new IllegalArgumentException("createTexture bitmap object is recycled! ");
        }
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            XLog.logErrorInfo("createTexture Error , " + imagename + " The Bitmap's Config must be ARGB_8888\uff0cPlease changeTemp it !");
            if (listener != null) {
                listener.onCreateSuccess(imagename, false);
            }
            return;
        }
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                long beginTime = System.nanoTime();
                int texID;
                // Shared and plain builds use different native entry points. In both cases a
                // returned id above 0 counts as success for the listener.
                if (isShare){
                    texID = buildTextureShare(bitmap, imagename, isShare);
                }else {
                    texID = buildTexture(bitmap, imagename);
                }
                long endTime = System.nanoTime();
                // The cost is computed in whole milliseconds by integer division. For example,
                // 2,500,000 ns logs as 2 ms.
                XLog.logInfo("=== createTexture " + imagename + "\uff0ctexId=" + texID + " share: " + isShare + " cost time: " + ((endTime - beginTime) / 1000000L) + " ms");
                // The listener runs before the bitmap is recycled, so it can still read the bitmap
                // inside the callback but not after it returns.
                if (listener != null) {
                    listener.onCreateSuccess(imagename, texID > 0);
                }
                if (needFree) {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
        });
    }


    public void createTextureFromFile(final PicturesUtil.PictureInfo file) {
        // Runs the native stream build synchronously on the caller's thread.
        buildTextureFromStream(file);
    }

    public void imageProgressChanged(final XImage image, final float ratiox, final int type) {
        // Type 4 images are skipped on the caller's thread before anything is queued.
        if (image.getUIType() == 4) return;
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(image)) return;
                changeNativeImageProgress(image.getJniPointer(), ratiox, type);
            }
        });

    }

    public void imagePropertyChanged(final XImage image, final float beginU, final float beginV, final float sizeU, final float sizeV) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(image)) return;
                // The image name is read from the actor on the GL thread, so a name change queued
                // earlier is already included.
                imageChangedSub(image.getJniPointer(), image.getImageName(), beginU, beginV, sizeU, sizeV);
            }
        });
    }


    /**
     * No validity check: the pointer is read when the Runnable runs and passed even if it is zero.
     */
    public void followGaze(final XActor actor, final boolean follow, final boolean forceToCenter) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeFollowGaze(actor.getJniPointer(), follow, forceToCenter);
            }
        });
    }

    public void moveToGaze(final XActor actor, final boolean force) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {

                nativeNodeMoveToGaze(actor.getJniPointer(), force);
            }
        });
    }

    public void resetTranslateMatrix(final XActor actor) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(actor)) return;
                resetTranslateMatrix(actor.getJniPointer());
            }
        });
    }

    public void resetTranslateMatrix2(final XActor actor) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(actor)) return;
                resetTranslateMatrix2(actor.getJniPointer());
            }
        });
    }

    private void nativeSetNodeTransformMatrix(long ptr, float[] matrix) {
        // Convenience form that always asks native to recalculate the space rect.
        nativeSetNodeTransformMatrix(ptr, matrix, true);
    }

    public void setNodeTransformMatrix(XActor actor, float[] matrix) {
        setNodeTransformMatrix(actor, matrix, true);
    }

    /**
     * Queued with highPriority true. In this class, only this method and the listener in
     * setContentLayout queue at high priority.
     */
    public void setNodeTransformMatrix(final XActor actor, final float[] matrix, final boolean reCalcSpaceRect) {

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(actor)) return;

                nativeSetNodeTransformMatrix(actor.getJniPointer(), matrix, reCalcSpaceRect);
            }
        }, true);
    }

    public void setNodeTransformMatrixAfterMove(final XActor actor, final float[] matrix) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(actor)) return;
                nativeSetNodeTransformMatrixAfterMove(actor.getJniPointer(), matrix);
            }
        });
    }

    public void setNodeName(final XActor actor) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(actor)) return;
                // The name is read from the actor on the GL thread, so the latest name set before
                // the Runnable runs is the one sent.
                setName(actor.getJniPointer(), actor.getName());
            }
        });
    }

    public void setRenderOrder(final XActor actor, final int id) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(actor)) return;

                nativeSetRenderOrder(actor.getJniPointer(), id);
            }
        });
    }

    /**
     * Native returns the item's pointer, which is stored after the grid view records the item. The
     * born time here has no leading dot, unlike the one addActor sets.
     */
    public void addGridViewItem(final XGridView gridViewActor, final XOldImageText item, final float angleX, final float angleY) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(gridViewActor)) return;
                long ptr = addNativeGridViewItem(gridViewActor.getJniPointer(), item, angleX, angleY);
                gridViewActor.addImageText(item);
                item.setBornTime(String.valueOf(System.nanoTime()));
                item.setJniPointer(ptr);
                item.setAngleInGriedView(angleX, angleY);
            }
        });
    }

    public void addRotateByAnimToGridView(final XGridView gridView, final float duration, final float addRx, final float addRy, final float addRz) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(gridView)) return;
                // The grid view's rotation center is read on the GL thread and sent together with
                // the duration and rotation deltas.
                addRotateByAnimationToGridView(gridView.getJniPointer(), duration,
                        gridView.getRotationCenterX(), gridView.getRotationCenterY(), gridView.getRotationCenterZ(),
                        addRx, addRy, addRz);
            }
        });
    }

    public void removeActorFromGridView(final XGridView gridViewActor, final XActor actor) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(actor) || isActorInvalid(gridViewActor)) return;
                // The actor's pointer is cleared only when native reports that the removal
                // succeeded, so a failed removal leaves the actor looking created.
                boolean result = removeNativeActorFromGridView(gridViewActor.getJniPointer(), actor.getJniPointer());
                if (result) {
                    actor.setJniPointer(0);
                }
            }
        });

    }

    /**
     * Moves an element identified by its native pointer. The overload below identifies it by an
     * int id within a page and uses the page's grid view.
     */
    public void gridViewSimplePageActorMoveBy(final XGridViewSimple panel, final XActor actor, final float degx, final float degy, final float dist) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(panel) || isActorInvalid(actor)) return;
                gridViewSimpleNativePageNodeMoveActor(panel, panel.getJniPointer(), actor.getJniPointer(), degx, degy, dist);
            }
        });

    }

    public void gridViewSimplePageActorMoveBy(final XGridViewSimplePage page, final int id, final float degx, final float degy, final float dist) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(page) || isActorInvalid(page.getGridView())) return;
                gridViewSimpleNativePageNodeMove(page.getGridView(), page.getJniPointer(), id, degx, degy, dist);
            }
        });

    }

    /**
     * Work on the GL thread, in order: IME deregistration for type 23, animation cleanup, removal
     * of the native node, pointer reset, listener detach, action clear, and then type-specific
     * child clearing. Only the animation-manager step is null-guarded; the actor must be non-null.
     */
    public final void removeActor(final XActor actor) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (actor.getUIType() == 23) {
                    renderer.getIMEManager().removeIME(((XMultiLanguageInputMethod) actor));
                }

                if (mAnimationManager != null) {
                    mAnimationManager.clearAnimationByActor(actor);
                }

                // Type 28 actors have no native node to remove here. Model actors on a native
                // version of 215 or higher go through nativeRemoveModel. Other actors use removeChild
                // unless the pointer is 1.
                if (actor.getUIType() != 28) {
                    if (isModelActor(actor) && XBaseStereoRenderer.STUDIO_NATIVE_VERSION >= 215) {
                        if (actor.getJniPointer() != 1) {
                            nativeRemoveModel(actor.getJniPointer());
                        }
                    } else if (actor.getJniPointer() != 1) {
                        removeChild(actor.getJniPointer());
                    }
                }

                // Zeroing the pointer makes isActorInvalid reject every call for this actor still
                // waiting in the GL queue.
                actor.setJniPointer(0);
                actor.setStateListener(null);
                actor.setEventListener(null);
                actor.clearAction();

                // The type checks cast to specific classes, so an actor whose UI type does not
                // match its class throws ClassCastException here.
                if (actor.getUIType() == 25) {
                    ((XActorGroup) actor).clearChildren();
                }

                if (actor.getUIType() == 15) {
                    ((XGridViewSimple) actor).clearChildren();
                }

                if (actor.getUIType() == 14) {
                    ((XListView) actor).clearChildren();
                }
                if (actor.getUIType() == 33) {
                    ((XActorListView) actor).clearView();
                }
                if (actor.getUIType() == 32) {
                    ((XActorPageView) actor).clearView();
                }
            }
        });

    }

    public final void removeModel(final XActor actor) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Checks only for a null actor and the value 1, and passes every other pointer to
                // native.
                if (actor != null && actor.getJniPointer() != 1) {
                    nativeRemoveModel(actor.getJniPointer());
                }
            }
        });
    }

    /**
     * Works only when called on the GL thread while the renderer is running and an instance
     * exists. From any other thread it returns false without queueing, so callers must already be
     * on the GL thread.
     */
    public boolean addAnimation(XAnimation animation) {
        if (null == animation) {
            return false;
        }

        if (!animation.isActorValid()) {
            return false;
        }

        if (hasInstance()
                && getInternalRender() != null && getInternalRender().isRunning()
                && XBaseStereoRenderer.isGLThread()) {
            if (XBaseStereoRenderer.isEnableAnimLog) {
                XLog.logInfo("[Anim] prepare add animation: " + animation);
            }
            long animPtr = nativeAddAnimation(animation.getActor().getJniPointer(), animation);
            // A zero pointer from native means the animation was not added. Only a non-zero result
            // is stored on the animation and reported as success.
            if (animPtr != 0) {
                animation.setJNIPointer(animPtr);
                if (XBaseStereoRenderer.isEnableAnimLog) {
                    XLog.logInfo("[Anim] add animation succ: " + animation);
                }
                return true;
            } else {
                if (XBaseStereoRenderer.isEnableAnimLog) {
                    XLog.logInfo("[Anim] add animation failed: " + animation);
                }
            }
        }

        return false;
    }

    /**
     * Skips null, invalid and already-cancelled animations. Like addAnimation, the cancel only
     * happens on the GL thread while the renderer runs, and does nothing silently elsewhere.
     */
    public void cancelAnimation(XAnimation animation) {
        if (null == animation) {
            return;
        }
        if (!animation.isValid()) {
            return;
        }
        if (animation.getState() == XAnimation.AnimationState.CANCEL) {
            return;
        }

        if (hasInstance()
                && getInternalRender() != null
                && getInternalRender().isRunning()
                && XBaseStereoRenderer.isGLThread()) {
            getInstance().nativeCancelAnimation(animation.getJNIPointer());
        }
    }

    /**
     * Needs a running renderer but, unlike cancelAnimation, does not check that the call is on the
     * GL thread.
     */
    public void cancelGazeAnimation(XAnimation animation) {
        if (animation != null && animation.isActorValid() && getInternalRender() != null
                && getInternalRender().isRunning()) {
            nativeCancelActorGazeAnimation(animation.getActor().getJniPointer(), animation);
        }
    }

    public void addGridViewSimpleElement(final XGridViewSimple panel) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(panel)) return;
                addNativeGridViewSimpleElement(panel, panel.getJniPointer());
            }
        });

    }

    /**
     * Validity is checked on the caller's thread only. The Runnable does not check again, so
     * pointers read at run time may have been zeroed by a removal in between.
     */
    public void gridViewRemoveElement(final XGridViewSimple panel, final XActor act) {
        if (isActorInvalid(panel) || isActorInvalid(act)) return;
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                gridViewSimpleNativeRemoveElement(panel, panel.getJniPointer(), act.getJniPointer());
            }
        });

    }

    public void gridViewSimpleClearPageElement(final XGridViewSimple panel, final XActor act) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(panel) || isActorInvalid(act)) return;
                gridViewSimpleNativeClearPageElement(panel, panel.getJniPointer(), act.getJniPointer());
            }
        });

    }

    public void gridViewSimpleResetPagePosition(final XGridViewSimple panel, final int id) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(panel)) return;
                gridViewSimpleNativeResetPagePositionID(panel, panel.getJniPointer(), id);
            }
        });

    }

    public void gridViewSimpleSetPageBackGroundActive(final XGridViewSimplePage panel, final boolean isactive) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(panel)) return;
                gridViewSimpleNativeSetPageBackGroundActive(panel.getGridView(), panel.getJniPointer(), isactive);
            }
        });

    }


    public void gridViewSimpleSetPageNeedVisit(final XGridViewSimplePage panel, final boolean canVisit) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(panel)) return;
                gridViewSimpleNativeSetPageNeedVisit(panel.getGridView(), panel.getJniPointer(), canVisit);
            }
        });

    }

    public void gridViewSimpleUpdatePageTexture(final XGridViewSimplePage panel, final String texName) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(panel)) return;
                gridViewSimpleNativeUpdatePageTexture(panel.getGridView(), panel.getJniPointer(), texName);
            }
        });
    }

    public void gridViewSimpleUpdatePageGap(final XGridViewSimple panel, final int index, final float hgap, final float vgap) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(panel)) return;
                gridViewSimpleNativePageUpdateGap(panel, panel.getJniPointer(), index, hgap, vgap);
            }
        });
    }

    /**
     * Native returns the new pointer for srcPage. A non-zero result clears dstPage's pointer, and
     * srcPage then replaces dstPage at index dstDepthId in the grid view's page list. srcPage
     * receives the returned pointer even when it is zero.
     */
    public void GridViewSimpleReplacePage(final XGridViewSimple gridView, final XGridViewSimplePage srcPage, final XGridViewSimplePage dstPage, final XActor[] arrayElements, final int dstDepthId) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(gridView)) return;
                long ptr = gridViewSimpleNativeReplacePage(gridView, srcPage, dstPage, arrayElements, dstDepthId);
                if (ptr != 0) {
                    dstPage.setJniPointer(0);
                }
                String oldName = "replace oldname: " + dstPage.getName();
                gridView.getGridViewPages().remove(dstDepthId);
                srcPage.setJniPointer(ptr);

                gridView.getGridViewPages().add(dstDepthId, srcPage);
                XLog.logInfo("replace newname: " + gridView.getGridViewPages().get(dstDepthId).getName());
            }
        });
    }

    public void gridViewSimpleResetPagePosition(final XGridViewSimple panel) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(panel)) return;
                gridViewSimpleNativeResetPagePosition(panel, panel.getJniPointer());
            }
        });

    }

    public void gridViewPageDown(final XGridViewSimple panel, final int timestamp) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(panel)) return;
                gridViewSimpleNativePageDown(panel, panel.getJniPointer(), timestamp);
                // The listener is looked up by the same timestamp given to native. onBegin runs
                // right after the native page-down on the GL thread, and only if a listener was
                // registered under that timestamp.
                XGridViewSimple.IXPageAnimationing listener = panel.getAnimationListener().get(timestamp);
                if (listener != null) {
                    listener.onBegin();
                }
            }
        });
    }

    public void gridViewPageUp(final XGridViewSimple panel, final int timestamp) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(panel)) return;
                gridViewSimpleNativePageUp(panel, panel.getJniPointer(), timestamp);
                XGridViewSimple.IXPageAnimationing listener = panel.getAnimationListener().get(timestamp);
                if (listener != null) {
                    listener.onBegin();
                }
            }
        });

    }

    public void gridViewUpdateLayOut(final XGridViewSimple panel) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(panel)) return;
                gridViewSimpleNativeUpdataLayOut(panel, panel.getJniPointer());
            }
        });

    }

    /**
     * The listener is told the page once native has refreshed the element pointers on the GL
     * thread. It is not called when the grid view is invalid.
     */
    public void updateGridViewSimpleElementPointer(final XGridViewSimple gridView, final XGridViewSimplePage page,
                                                   final XGridViewSimplePage.IPushPointerIsFinish listener) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(gridView)) return;
                gridViewSimpleNativeGetActorPointer(gridView, page);
                if (listener != null) {
                    listener.onFinished(page);
                }
            }
        });
    }


    public void setProcessSecond(final XProgressBar actor, final float x) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(actor)) return;
                nativeSetProcessSecond(actor.getJniPointer(), x);
            }
        });
    }

    public void scrollingViewBarEnable(final XScrollingView xActor, final boolean enabled) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(xActor)) return;
                nativeScrollingViewBarEnable(xActor.getJniPointer(), enabled);
            }
        });

    }

    public void scrollingViewMoveStep(final XScrollingView xActor, final boolean isToUp, final float percent) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(xActor)) return;
                // Native returns the scroll fraction after the move. A value within 1e-7 of 1.0
                // fires onBottom and one below 1e-7 fires onTop. For example, 1.0 gives onBottom,
                // 0.0 gives onTop and 0.5 gives neither.
                float fpercent = nativeScrollViewMove(xActor.getJniPointer(), isToUp, percent);
                XScrollingView.ScrollViewEvent scrollViewEvent = xActor.getViewMoveEvent();
                if (scrollViewEvent != null && Math.abs(fpercent - 1.0) < 1e-7) {
                    scrollViewEvent.onBottom();
                }

                if (scrollViewEvent != null && fpercent < 1e-7) {
                    scrollViewEvent.onTop();
                }
            }
        });
    }

    public void scrollingViewUpdateTextSize(final XScrollingView xActor, final float ratiox) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(xActor)) return;
                // Zero and negative ratios are ignored, and onUpdateSizeEnd is not fired for them.
                if (ratiox <= 0) return;
                nativeScrollingViewUpdateTextSize(xActor, xActor.getJniPointer(), ratiox);
                XScrollingView.ScrollViewEvent scrollViewEvent = xActor.getViewMoveEvent();
                if (scrollViewEvent != null) {
                    scrollViewEvent.onUpdateSizeEnd();
                }
            }
        });

    }

    /**
     * The result is written back to the actor on the GL thread, so it can be read from the actor
     * only after this Runnable has run.
     */
    public void getIsAimmingProcessButton(final XProgressBar actor) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(actor)) return;
                boolean result = getNativegetIsAimmingProcessButton(actor.getJniPointer());
                actor.setIsAimmingProcessButton(result);
            }
        });
    }

    public void getCurrentProcessButtonProcess(final XProgressBar actor) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(actor)) return;
                // Same write-back pattern: the process value is fetched on the GL thread and
                // stored on the progress bar for later reads.
                float result = getNativeCurrentProcessButtonProcess(actor.getJniPointer());
                actor.setCurrentProcessButtonProcess(result);
            }
        });
    }

    public void getIsAimmingIcon(final XOldImageText actor) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(actor)) return;
                boolean result = getNativeIsAimmingIcon(actor.getJniPointer());
                actor.setIsAimingIcon(result);
            }
        });
    }

    public void positionMoveBy(final XActor actor, final float x, final float y, final float z) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(actor)) return;

                positionChangedBy(actor.getJniPointer(), x, y, z);

            }
        });
    }

    public void positionMoveByTranslateFirst(final XActor actor, final float x, final float y, final float z) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(actor)) return;

                positionChangedByTranslateFirst(actor.getJniPointer(), x, y, z);

            }
        });
    }

    /**
     * Synchronous native update on the caller's thread, with no pointer check.
     */
    public void updatePositionInListView(final long nodeID, final float x, final float y, final float z) {
        updateNativePositionInListView(nodeID, x, y, z);
    }

    public void gifChangeSize(final long ptr, final float x, final float y) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (ptr == 0) return;
                nativeGIFChangeSize(ptr, x, y);
            }
        });

    }

    /**
     * The created check runs on the caller's thread. The Runnable then calls the native
     * setGifAnimIsPause(long, boolean) overload with the pointer as it is at run time.
     */
    public void setGifAnimIsPause(final XAnimImage xAnimImage, final boolean ispause) {
        if (xAnimImage == null) return;
        if (!xAnimImage.isCreated()) return;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                setGifAnimIsPause(xAnimImage.getJniPointer(), ispause);
            }
        });
    }

    public void restartAnimationImage(final XAnimImage xAnimImage) {
        if (null == xAnimImage) return;
        if (!xAnimImage.isCreated()) return;

        queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeRestartAnimationImage(xAnimImage.getJniPointer(), xAnimImage.getUIType());
            }
        });
    }

    /**
     * Synchronous. Returns -1 for a null or uncreated image; otherwise the native state for the
     * image's pointer and UI type.
     */
    public int getAnimationImageState(XAnimImage xAnimImage) {
        if (null == xAnimImage) {
            return -1;
        }
        if (!xAnimImage.isCreated()) {
            return -1;
        }
        return nativeGetAnimationImageState(xAnimImage.getJniPointer(), xAnimImage.getUIType());
    }

    public void printDrawCallInScene(boolean enablePrintDrawCall) {
        this.enablePrintDrawCall = enablePrintDrawCall;
    }

    public boolean isEnablePrintDrawCall() {
        return enablePrintDrawCall;
    }

    public void listViewChangeTexture(final XListView actor) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                XLog.logInfo("XXListView: java");
                // Each branch logs a marker on the GL thread before the validity result takes
                // effect.
                if (isActorInvalid(actor)) {
                    XLog.logInfo("XXListView: java: if");
                    return;
                }
                XLog.logInfo("XXListView: java: else ");
                listViewNativeSetTexture(actor.getJniPointer(), actor.getBackGroundTexture());
            }
        });
    }

    public void listViewItemChangeTexture(final XListViewItem actor) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(actor)) return;
                listViewItemNativeSetTexture(actor.getJniPointer(), actor.getBackground());
            }
        });
    }

    public void listViewItemRemoveXActor(final XListViewItem item, final XActor actor) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Only the item is checked. The removed actor's pointer is sent as it is and then
                // set to zero.
                if (isActorInvalid(item)) return;
                listViewNativeItemRemoveXActor(item.getJniPointer(), actor.getJniPointer());
                actor.setJniPointer(0);
            }
        });
    }

    public void listViewPageUp(final XListView listView) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(listView)) return;
                listViewNativePageUp(listView.getJniPointer(), listView);
            }
        });
    }

    public void listViewPageDown(final XListView listView) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(listView)) return;
                listViewNativePageDown(listView.getJniPointer(), listView);
            }
        });
    }

    public void updateSkyBoxTexture(final XSkyBox skybox, final String filepath, final int cubeRotateY) {
        updateSkyBoxTexture(skybox, filepath, cubeRotateY, null);
    }

    /**
     * Synchronous. It returns -5 without calling native when the pointer is zero or the path is
     * empty, and otherwise returns the native result. A null path throws NullPointerException at
     * the length check.
     */
    public int updateSkyBoxTextureAsync(final XSkyBox skybox, final String filepath, final int cubeRotateY) {
        if (skybox.getJniPointer() == 0 || filepath.length() == 0) {
            return -5;
        }
        return updateNativeSkyBoxTextureAsync(skybox.getJniPointer(), filepath, cubeRotateY);
    }

    public void updateSkyBoxTextureAsyncFinal(final XSkyBox skybox) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(skybox)) return;
                updateNativeSkyBoxTextureAsyncFinal(skybox.getJniPointer());
            }
        });

    }


    public void updateSkyBoxTextureId(final XSkyBox skybox, final int texId, final Runnable callback) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Ids of zero or below are skipped. The callback is still posted to the main
                // handler whenever a renderer exists, so callers hear back even when nothing was
                // applied.
                if (!isActorInvalid(skybox)) {
                    if (texId > 0) {
                        updateNativeSkyBoxTextureId(skybox.getJniPointer(), texId);
                    }
                }
                if (renderer != null) {
                    // The callback runs on the main handler, not on the GL thread. Without a
                    // renderer, it never runs.
                    renderer.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.run();
                            }
                        }
                    });
                }
            }
        });
    }

    public void updateSkyBoxTextureWithAnim(final XSkyBox skybox, final String filepath, final int cubeRotateY, final Runnable callback) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // An empty path skips the native update, but the callback is still posted to the
                // main handler below.
                if (!isActorInvalid(skybox)) {
                    if (filepath.length() != 0) {
                        updateNativeSkyBoxTextureWithAnim(skybox.getJniPointer(), filepath, cubeRotateY);
                    }
                }
                if (renderer != null) {
                    renderer.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.run();
                            }
                        }
                    });
                }
            }
        });

    }

    public void updateCubeBoxTexture(XSkyCubeBox actor) {
        // Synchronous on the caller's thread, and skipped when the actor is invalid.
        if (isActorInvalid(actor)) return;

        nativeUpageTexture(actor, actor.getJniPointer());
    }

    public void updateSkyBoxTexture(final XSkyBox skybox, final String filepath, final int cubeRotateY, final Runnable callback) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // An invalid sky box or an empty path only skips the native call. The callback
                // below is posted either way when a renderer exists.
                if (!isActorInvalid(skybox) && filepath.length() != 0) {
                    updateNativeSkyBoxTexture(skybox.getJniPointer(), filepath, cubeRotateY);
                }
                if (renderer != null) {
                    renderer.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.run();
                            }
                        }
                    });
                }
            }
        });

    }

    public void setEyeMask(final XActor actor, final int mask) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(actor)) {
                    return;
                }
                setNativeEyeMask(actor.getJniPointer(), mask);
            }
        });

    }

    public void setVideoPlayerUVMatrix(final XVideoPlayer actor) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(actor)) return;
                // getAndFlushTexMat runs on the GL thread, so the matrix read is the one current
                // when the Runnable runs, not when it was queued.
                setNativeVideoPlayerUVMatrix(actor, actor.getJniPointer(), actor.getAndFlushTexMat());
            }
        });
    }

    public void setVideoPlayerClickScaleEnable(final XVideoPlayer actor, final boolean enable) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(actor)) return;
                setNativeVideoPlayerClickScaleEnable(actor, actor.getJniPointer(), enable);
            }
        });
    }

    /**
     * Same method name as the video player overload; the argument class picks the XExplorer native
     * call.
     */
    public void setVideoPlayerUVMatrix(final XExplorer actor) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(actor)) return;
                nativeSetExplorerUVMatrix(actor.getJniPointer(), actor.getAndFlushTexMat());
            }
        });
    }

    public void setVideoPlayerRatio(final XExplorer actor, final float ratio) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(actor)) return;
                nativeSetExplorerRatio(actor.getJniPointer(), ratio);
            }
        });
    }

    public void setVideoPlayerRatio(final XVideoPlayer actor, final float ratio) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(actor)) return;
                setNativeVideoPlayerRatio(actor, actor.getJniPointer(), ratio);
            }
        });
    }

    public void setVideoPlayerVideoRatio(final XVideoPlayer actor, final float ratio) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(actor)) return;
                setNativeVideoPlayerVideoRatio(actor, actor.getJniPointer(), ratio);
            }
        });
    }

    public void setXExplorerTexForImage(final XActor actor, final boolean isForImage) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(actor)) return;
                nativeXExplorerSetTexForImage(actor.getJniPointer(), isForImage);
            }
        });
    }

    public void setXExplorerTexID(final XActor actor, final int id) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(actor)) return;
                nativeXExplorerSetTexID(actor.getJniPointer(), id);
            }
        });
    }

    public void updateImageTextPositionAngle(final XGridView gridView, final XOldImageText item,
                                             final float positionAngleX, final float positionAngleY) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(gridView) || isActorInvalid(item)) return;
                updateNativeImageTextPositionAngle(gridView.getJniPointer(), item.getJniPointer(), positionAngleX, positionAngleY);
            }
        });
    }

    public void initRecycleContainerOfPageView(final XActorPageView view, final int maxContain) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(view)) return;
                nativeInitPageViewRecycleContainer(view.getJniPointer(), maxContain);
            }
        });

    }

    /**
     * Each non-zero angle is applied as a separate rotation about the actor's rotation center, in
     * X, Y, Z order, and zero angles are skipped. For example, (0, 30, 0) makes one call of 30
     * about axis (0, 1, 0). The fixed order matters because rotations about different axes do not
     * commute.
     */
    public void rotationBy(final XActor actor, final float angleX, final float angleY, final float angleZ) {

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(actor)) {
                    return;
                }
                if (angleX != 0) {
                    rotationChangedBy(actor.getJniPointer(), angleX, 1, 0, 0
                            , actor.getRotationCenterX(), actor.getRotationCenterY()
                            , actor.getRotationCenterZ());
                }

                if (angleY != 0) {
                    rotationChangedBy(actor.getJniPointer(), angleY, 0, 1, 0
                            , actor.getRotationCenterX(), actor.getRotationCenterY()
                            , actor.getRotationCenterZ());
                }

                if (angleZ != 0) {
                    rotationChangedBy(actor.getJniPointer(), angleZ, 0, 0, 1
                            , actor.getRotationCenterX(), actor.getRotationCenterY()
                            , actor.getRotationCenterZ());
                }
            }
        });
    }

    /**
     * The controller methods call native synchronously on the caller's thread, with no queueing.
     */
    public void setControllerModel(final String modelPath, final int assets, final float x, final float y, final float z) {
        nativeSetControllerModel(modelPath, assets, x, y, z);
    }

    public void setControllerInitPosition(final float x, final float y, final float z) {
        nativeSetControllerInitPosition(x, y, z);
    }

    public void updateControllerModel(final String modelPath, final int assets, final float[] transform, final float[] rotate, final float[] scale) {
        nativeUpdateControllerModel(modelPath, assets, transform, rotate, scale);
    }

    /**
     * A null array returns false without calling native. Otherwise native fills the given array
     * and reports success.
     */
    public boolean getGazePitchYaw2(float[] angle) {
        if (null == angle) {
            return false;
        }

        return nativeGetWhitePointPitchYow2(angle);
    }

    public boolean getHandlePitchYaw(float[] pitchyaw, int type) {
        if (null == pitchyaw) {
            return false;
        }

        return nativeHandlePitchYow(pitchyaw, type);
    }

    public float[] getGazePitchYaw() {
        return nativeGetWhitePointPitchYow();
    }

    public boolean isGazeInArea(float u, float v, float sizex, float sizey) {
        return nativeGetWhitePointIsSelect(u, v, sizex, sizey);
    }

    /**
     * Both arrays must be non-null; otherwise false is returned before native is called.
     */
    public boolean getPointPitchYaw(float[] pitchyaw, float[] result) {
        if (null == pitchyaw || null == result) {
            return false;
        }

        return nativePointPitchYow(pitchyaw, result);
    }

    /**
     * The actor object is passed along with its pointer, so native can use both.
     */
    public void actorRotataAxis(final XActor actor, final float angle, final float axisX, final float axisY, final float axisZ) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(actor)) return;
                nativeNodeRotataAxis(actor.getJniPointer(), actor, angle, axisX, axisY, axisZ);
            }
        });
    }

    public void doubleImagePageAnimate(final XActor group, final float angle, final int type) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(group)) return;
                nativeActorPageAnimate(group.getJniPointer(), angle, type);
            }
        });
    }


    public void scrollingViewSetStep(final XScrollingView xActor) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {

                if (isActorInvalid(xActor)) return;
                nativeScrollingViewSetStep(xActor, xActor.getJniPointer());
            }
        });

    }

    public void scrollingViewUpdateText(final XScrollingView xActor) {

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(xActor)) return;
                // The text is read on the GL thread, and onUpdateTextEnd fires only after the
                // native update has finished.
                nativeScrollingViewUpdateText(xActor, xActor.getJniPointer(), xActor.getText());
                XScrollingView.ScrollViewEvent scrollViewEvent = xActor.getViewMoveEvent();
                if (scrollViewEvent != null) {
                    scrollViewEvent.onUpdateTextEnd();
                }
            }
        });

    }

    /**
     * Plain map from key to texture name. It is cleared in onDestroy and in directDestroy, so
     * entries do not survive a teardown.
     */
    public void setEditTextBkgTexture(String key, String texName) {
        mCachedEditTextBkgTexutre.put(key, texName);
    }

    public String getEditTextBkgTexture(String key) {
        return mCachedEditTextBkgTexutre.get(key);
    }

    public void removeEditTextBkgTexture(String key) {
        mCachedEditTextBkgTexutre.remove(key);
    }

    public interface LoadContentLayoutListener {
        void onLoadCompleted();
    }


    /**
     * Holds up to 32 returned listeners. Nothing here creates one, so acquireTextureLoadListener
     * passes on whatever the pool gives, and callers must handle an empty pool.
     */
    public Pools.Pool<IXBitmapTextureCreateSuccessListener> mTextureLoader = new Pools.SimplePool<>(32);

    public IXBitmapTextureCreateSuccessListener acquireTextureLoadListener() {
        return mTextureLoader.acquire();
    }

    //SDEvent
    public XActor.SDEventRunnable acquireSDEventRunnable(XActor actor, boolean isSelected) {
        XActor.SDEventRunnable result = mSDEventPool.acquire();
        if (null == result) {
            result = new XActor.SDEventRunnable(actor, isSelected, actor instanceof XActorGroup);
        } else {
            result.update(actor, isSelected, actor instanceof XActorGroup);
        }

        return result;
    }

    public void releaseSDEventRunnable(XActor.SDEventRunnable event) {
        // Null releases are logged and ignored rather than stored in the pool.
        if (null == event) {
            XLog.logErrorInfo("why release SD Event Runnable is null?");
            return;
        }

        mSDEventPool.release(event);
    }

    public void releaseTextureLoadListener(IXBitmapTextureCreateSuccessListener loader) {
        if (null == loader) {
            return;
        }

        mTextureLoader.release(loader);
    }

    /**
     * Same reuse-or-create pattern. A released unit is cleared before it goes back to the pool,
     * and reuse rebinds it to the new actor.
     */
    public UICommandUnit acquireUICommandUnit(XActor actor) {
        UICommandUnit unit = mUICommandUnitPool.acquire();
        if (unit == null) {
            unit = new UICommandUnit(actor);
        } else {
            unit.reuse(actor);
        }
        return unit;
    }

    public void releaseUICommandUnit(UICommandUnit unit) {
        if (mUICommandUnitPool != null && unit != null) {
            unit.clear();
            mUICommandUnitPool.release(unit);
        }
    }


    public Pools.Pool<XActor.SDEventRunnable> getSDEventPool() {
        return mSDEventPool;
    }

    public void labelWordLineSpace(final XLabel actor) {
        // Queues through the view directly, so brisatoVRView must be set.
        brisatoVRView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(actor)) return;
                nativeSetWorldLineSpace(actor.getJniPointer(), actor.getWordSpace(), actor.getLineSpace());
            }
        });
    }

    public void addPageContextToPageView(final XActorPageView pageView, final XItem item, final int page_Id, final boolean isChangePos) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(pageView)) return;
                // The page view must still be valid when the Runnable runs. The item and page
                // index are passed unchanged.
                nativePageViewFillPages(pageView.getJniPointer(), item, page_Id, isChangePos);
            }
        });
    }

    public void listViewMaskSetRenderOrder(final XActorListView listView, final int order) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(listView)) return;
                nativeListViewMaskSetRenderOrder(listView.getJniPointer(), order);
            }
        });
    }

    /**
     * The studio state is copied once, so all branches test the same value. Only state 1 loads the
     * layout; 0 logs and never calls the listener; -1 reposts through the scene's main-thread
     * runner until the basis service reports.
     */
    public void setContentLayout(final XBaseScene rootScene, final String contentLayoutPath, final Location location, final LoadContentLayoutListener listener) {
        System.currentTimeMillis();
        int studioState = enableStudioState;
        if (studioState == 1) {
            // The layout load runs synchronously on the caller's thread, before the default sky
            // box is marked loaded and before injection.
            nativeSetContentLayout(rootScene, contentLayoutPath, location.ordinal());

            if (rootScene.getRenderer() != null &&
                    rootScene.getRenderer().getSkyboxManager() != null) {
                // set Default Skybox loaded
                rootScene.getRenderer().getSkyboxManager().setDefaultSkyBoxLoaded(true);
            }

            // Injection runs after the native layout load, so the scene's contents exist by the
            // time it runs.
            BrisatoBind.inject(rootScene);
            if (listener != null) {
                // The completion listener runs on the GL thread at high priority, after the load
                // and injection have finished.
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoadCompleted();
                    }
                }, true);
            }

        } else if (studioState == 0) {
            XLog.logErrorInfo("Basis service has not been verified!");
        } else if (studioState == -1) {
            // basis service state not known yet: try again from the main thread
            rootScene.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    setContentLayout(rootScene, contentLayoutPath, location, listener);
                }
            });
        }
    }

    public void setRayPoionImg(String imgPath, Location location) {
        // The location is sent as its enum ordinal.
        updateRayPointImg(imgPath, location.ordinal());
    }


    /**
     * Returns a new list each time, so the caller can iterate it while the map changes.
     */
    public List<XActor> getSDActorList() {
        List<XActor> result = new ArrayList<>();
        for (int i = 0; i < mActorSDMapAll.size(); i++) {
            result.add(mActorSDMapAll.valueAt(i));
        }

        return result;
    }

    public void registerSDActor(XActor actor) {
        // Only created, valid, selection-enabled actors are stored. A second registration under
        // the same pointer replaces the earlier entry.
        if (actor.isCreated() && actor.isValid() && actor.isEnableSelect) {
            mActorSDMapAll.append(actor.getJniPointer(), actor);
        }
    }

    public void unregisterSDActor(XActor actor) {
        // Uncreated actors are ignored, since their pointer is not a key in the map.
        if (!actor.isCreated()) {
            return;
        }
        mActorSDMapAll.remove(actor.getJniPointer());
    }

    public void unregisterSDActor(long ptr) {
        mActorSDMapAll.remove(ptr);
    }

    public void pauseSDActorAll() {
        // Values are copied into a list first, so pauseActor can register or unregister actors
        // without disturbing the iteration.
        List<XActor> pauseActorList = new ArrayList<>();
        for (int i = 0; i < mActorSDMapAll.size(); i++) {
            pauseActorList.add(mActorSDMapAll.valueAt(i));
        }
        XLog.logInfo("Pause SD Actors size: " + pauseActorList.size());
        for (XActor actor : pauseActorList) {
            if (actor != null) {
                actor.pauseActor();
            }
        }
    }

    public void resumeSDActorAll() {
        // Same snapshot approach as pauseSDActorAll, so resumeActor may change the map safely.
        List<XActor> resumeActorList = new ArrayList<>();
        for (int i = 0; i < mActorSDMapAll.size(); i++) {
            resumeActorList.add(mActorSDMapAll.valueAt(i));
        }
        XLog.logInfo("Resume SD Actors size: " + resumeActorList.size());

        for (XActor actor : resumeActorList) {
            if (actor != null) {
                actor.resumeActor();
            }
        }
    }

    public void setActorEnableFovOffset(final XActor actor, final boolean enable) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isActorInvalid(actor)) return;
                nativeSetActorNeedFovOffset(actor.getJniPointer(), enable);
            }
        });
    }

    public int getSDActorListSize() {
        return mActorSDMapAll.size();
    }

    public XActor findSDActor(long ptr) {
        // Also returns null when an actor is still registered but is no longer created or has
        // selection disabled.
        XActor result = mActorSDMapAll.get(ptr);
        if (isSDActorValid(result)) {
            return result;
        }

        return null;
    }

    public boolean isModelActor(XActor actor) {
        return actor instanceof XModelActor;
    }

    /**
     * Synchronized on this object. It checks only creation and the selection-enabled flag, not
     * removal requests.
     */
    public synchronized boolean isSDActorValid(XActor actor) {
        return actor != null && actor.isCreated() && actor.isEnableSelection();
    }

    /**
     * Both arrays hold pairs of (actor pointer, gaze parameter).
     */
    public boolean handleSDInfo(long[] oldInfo, int oldLen, long[] newInfo, int newInfoLen, boolean inRenderThread) {
        if ((newInfo == null || newInfoLen == 0) && (oldInfo == null || oldLen == 0)) {
            return false;
        }

        final boolean dispatchInGLThread = inRenderThread;

        // Under the access lock, the stored copy is replaced, or filled with -1 for a null update,
        // and SD and delegate events left from an earlier update are discarded.
        synchronized (mActorSDAccessLock) {
            if (newInfo == null) {
                Arrays.fill(currentSelectionInfo, -1L);
                currentSelectionLength = 0;
            } else {
                System.arraycopy(newInfo, 0, currentSelectionInfo, 0, newInfoLen);
                currentSelectionLength = newInfoLen;
            }
            mSDEventRunnableList.clear();
            mDelegateEventList.clear();
        }

        if (newInfo != null) {
            int j = 0;
            int i = 0;
            int t = newInfoLen;
            // Steps by 2 because entries are (pointer, parameter) pairs. A zero pointer marks an
            // empty slot.
            for (; i < t; i += 2) {
                long actorPtr = newInfo[i];
                if (actorPtr == 0) {
                    continue;
                }

                boolean handled = false;

                if (oldInfo != null && oldLen > 0) {
                    for (j = 0; j < oldLen; j += 2) {
                        if (oldInfo[j] == 0) {
                            continue;
                        }

                        if (newInfo[i] == oldInfo[j]) {
                            // still selected: only the parameter may have changed
                            XActor actor = findSDActor(newInfo[i]);
                            // The parameter is sent again only when it changed. Values are scaled
                            // by 100000: 25000 becomes 0.25f, and -1 is passed through as -1.
                            if (actor != null && newInfo[i + 1] != oldInfo[j + 1]) {
                                if (XBaseStereoRenderer.isEnableSDLog) {
                                    XLog.logInfo("[SD] update actor parameters: " + actor.getActorDesc() + " param: " + newInfo[i + 1]);
                                }

                                if (newInfo[i + 1] == -1) {
                                    actor.handleGazeEventParam(-1);
                                } else {
                                    actor.handleGazeEventParam(newInfo[i + 1] / 100000.f);
                                }
                            } else {
                                if (actor == null) {
                                    XLog.logInfo("[SD] cannot get selected actor: " + newInfo[i]);
                                }
                            }

                            // Zeroing the matched old pair marks it as consumed, so the final loop
                            // treats only unmatched old entries as deselected. This changes the
                            // caller's array.
                            oldInfo[j] = 0;
                            oldInfo[j + 1] = 0;
                            handled = true;
                            break;
                        }
                    }
                }

                // For a newly selected actor, the parameter is delivered before the selection
                // itself.
                if (!handled) {
                    // newly selected actor
                    XActor actor = findSDActor(newInfo[i]);
                    if (actor != null) {
                        if (XBaseStereoRenderer.isEnableSDLog) {
                            XLog.logInfo("[SD] add actor selection: " + actor.getActorDesc());
                        }
                        if (XBaseStereoRenderer.isEnableSDLog) {
                            XLog.logInfo("[SD] update new actor parameters: " + actor.getActorDesc() + " param: " + newInfo[i + 1]);
                        }
                        if (newInfo[i + 1] == -1) {
                            actor.handleGazeEventParam(-1);
                        } else {
                            actor.handleGazeEventParam(newInfo[i + 1] / 100000.f);
                        }

                        actor.handleSDFromSelf(true);
                    } else {
                        XLog.logInfo("[SD] cannot get selected actor2: " + newInfo[i]);
                    }
                }
            }
        }

        // Old entries left non-zero are actors no longer selected. Each gets a parameter of -1 and
        // then a deselection.
        if (oldInfo != null && oldLen > 0) {
            for (int i = 0; i < oldLen; i += 2) {
                if (oldInfo[i] == 0) {
                    continue;
                }

                // no longer selected
                XActor actor = findSDActor(oldInfo[i]);
                if (actor != null) {
                    if (XBaseStereoRenderer.isEnableSDLog) {
                        XLog.logInfo("[SD] remove actor selection: " + actor.getActorDesc());
                    }
                    actor.handleGazeEventParam(-1);
                    actor.handleSDFromSelf(false);
                }
            }
        }
        // Queued events are dispatched on the GL thread or posted to the main handler, depending
        // on the flag, and true is returned whenever either update was non-empty.
        dispatchSDEvent(dispatchInGLThread);
        return true;
    }

    /**
     * Compares against the first stored pointer. After a null update that slot holds -1, so any
     * real pointer returns false.
     */
    public boolean isTopSelectedActor(long ptr) {
        if (currentSelectionInfo == null || currentSelectionInfo.length == 0) {
            return false;
        }

        return currentSelectionInfo[0] == ptr;
    }

    public LinkedList<XActor> getActorSDPriority() {
        return mActorSDPriority;
    }

    public void addSDGazeTriggerActor(XActor actor) {
        mHandledGazeTriggerdActors.put(actor.getJniPointer(), actor);
    }

    public boolean isExistSDGazeTrigger(XActor actor) {
        return mHandledGazeTriggerdActors.get(actor.getJniPointer()) != null;
    }

    public LongSparseArray<XActor> getHandledGazeTriggerdActors() {
        return mHandledGazeTriggerdActors;
    }

    /**
     * Under the access lock, the priority list is rebuilt from the current selection through each
     * valid actor's checkGazeTriggerListener. The list is then polled outside the lock, and the
     * first actor whose handleSDGazeTrigger returns true ends the pass with true.
     */
    public boolean dispatchGazeTriggerSD() {
        synchronized (mActorSDAccessLock) {
            if (currentSelectionInfo == null) {
                return false;
            }

            mActorSDPriority.clear();
            for (int i = 0; i < currentSelectionLength; i += 2) {
                final XActor actor = findSDActor(currentSelectionInfo[i]);
                if (actor != null && isSDActorValid(actor)) {
                    actor.checkGazeTriggerListener(mActorSDPriority);
                } else {
                    if (XBaseStereoRenderer.isEnableSDLog) {
                        XLog.logInfo("[SD] Gaze Trigger Actor no found: " + (actor != null ? actor.getActorDesc() : "null")
                                + " isSDValidate: " + isSDActorValid(actor) + " listener: " + (actor != null ? actor.getEventListener() : null));
                    }
                }
            }
        }

        if (XBaseStereoRenderer.isEnableSDLog) {
            XLog.logInfo("[SD] Gaze Trigger List Size: " + mActorSDPriority.size());
        }

        // Cleared at the start of each pass, so actors recorded in an earlier pass are eligible
        // again.
        mHandledGazeTriggerdActors.clear();
        XActor actor = mActorSDPriority.poll();
        while (actor != null) {
            if (isSDActorValid(actor) && !isExistSDGazeTrigger(actor)) {
                if (XBaseStereoRenderer.isEnableSDLog) {
                    XLog.logInfo("[SD] Gaze Trigger prepare handle Gaze: " + actor.getActorDesc());
                }

                if (actor.handleSDGazeTrigger()) {
                    if (XBaseStereoRenderer.isEnableSDLog) {
                        XLog.logInfo("[SD] Gaze Trigger Already Handled: " + actor.getActorDesc());
                    }
                    // The remaining entries stay in mActorSDPriority until the next pass clears
                    // the list.
                    return true;
                }
            }
            actor = mActorSDPriority.poll();
        }

        return false;
    }

    /**
     * Returns at once when no event is queued, in which case delegate events are left in place.
     * Otherwise, delegate group events are first expanded into per-child events, and then all
     * events run in comparator order.
     */
    public void dispatchSDEvent(boolean dispatchInGLThread) {
        synchronized (mActorSDEventLock) {
            int size = mSDEventRunnableList.size();
            if (size <= 0) {
                return;
            }

            if (mDelegateEventList.size() > 0) {
                for (XActor.SDEventRunnable sdEventRunnable : mDelegateEventList) {
                    handleGazeDelegateEvent(sdEventRunnable);
                }
            }
            mDelegateEventList.clear();

            XActor.SDEventRunnable sdEventRunnable = mSDEventRunnableList.poll();
            while (sdEventRunnable != null) {
                // An event is dropped and returned to the pool when its actor's selection state
                // differs from that of its delegate actor.
                if (sdEventRunnable.mActor.getGazeEventDelegateActor() != null
                        && sdEventRunnable.mActor.isSelected !=
                        sdEventRunnable.mActor.getGazeEventDelegateActor().isSelected) {
                    if (XBaseStereoRenderer.isEnableSDLog) {
                        XLog.logInfo("[SD] Event delegate abandon due to delegate actor enable state not consistent Current: "
                                + sdEventRunnable.mActor.getName()
                                + " >>>Delegate: " + sdEventRunnable.mActor.getGazeEventDelegateActor().getName()
                                + " >>>Selected: " + sdEventRunnable.mActor.isSelected
                                + " >>>Delegate Selected: " + sdEventRunnable.mActor.getGazeEventDelegateActor().isSelected);
                    }
                    releaseSDEventRunnable(sdEventRunnable);
                    sdEventRunnable = mSDEventRunnableList.poll();
                    continue;
                }

                if (sdEventRunnable.mActor.getGazeEventDelegateActor() != null) {
                    if (XBaseStereoRenderer.isEnableSDLog) {
                        XLog.logInfo("[SD-Delegate] ============= SD Event delegate Current>>>" + sdEventRunnable.mActor.getName()
                                + " Delegate: " + sdEventRunnable.mActor.getGazeEventDelegateActor().getName()
                                + " Selected: " + sdEventRunnable.mActor.getGazeEventDelegateActor().isSelected);
                    }
                }

                if (!sdEventRunnable.isSD && sdEventRunnable.isGroup) {
                    // a group is only deselected when none of its children is selected
                    if (!sdEventRunnable.mActor.hasChildSelected()) {

                        // Deselecting a group is dispatched only when none of its children is
                        // still selected.
                        if (dispatchInGLThread) {
                            sdEventRunnable.run();
                        } else {
                            getInternalRender().dispatchMainHandlerRunnable(sdEventRunnable);
                        }
                    } else {

                        if (XBaseStereoRenderer.isEnableSDLog) {
                            XLog.logInfo("[SD] == Cancel dispatch SDEvent due to child has selected: " + sdEventRunnable.mActor.getActorDesc());
                        }
                        //修正数据: 因为子已经选中 所以父一定也要选中
                        sdEventRunnable.mActor.setSDState(true);

                    }
                } else {
                    if (dispatchInGLThread) {
                        sdEventRunnable.run();
                    } else {
                        getInternalRender().dispatchMainHandlerRunnable(sdEventRunnable);
                    }
                }

                // Runnables are returned to the pool only when they ran here. Those posted to the
                // main handler are still pending and must not be reused yet.
                if (dispatchInGLThread) {
                    releaseSDEventRunnable(sdEventRunnable);
                }
                sdEventRunnable = mSDEventRunnableList.poll();
            }

            // Both lists are cleared once the queue is drained, so events added while they ran do
            // not carry over.
            mSDEventRunnableList.clear();
            mDelegateEventList.clear();
        }
    }

    /**
     * Only group events can carry delegation. A group deselect spreads to its children only when
     * none is selected; a group select always spreads.
     */
    private void handleGazeDelegateEvent(XActor.SDEventRunnable dispatchSDEvent) {
        if (!dispatchSDEvent.isGroup) {
            XLog.logErrorInfo("[SD-Delegate] why non group event can handle delegate?");
            return;
        }

        if (dispatchSDEvent.isGroup && !dispatchSDEvent.isSD) {
            if (!dispatchSDEvent.mActor.hasChildSelected()) {
                dispatchGazeDelegateEvent(dispatchSDEvent.mActor, false);
            } else {
                if (XBaseStereoRenderer.isEnableSDLog) {
                    XLog.logInfo("[SD-Delegate] group is not selected but child has selected");
                }
            }

        } else if (dispatchSDEvent.isGroup) {
            dispatchGazeDelegateEvent(dispatchSDEvent.mActor, dispatchSDEvent.isSD);
        }
    }

    // applies the selection state to the actor and all of its children, queueing an event for each
    private void dispatchGazeDelegateEvent(XActor actor, boolean sd) {
        if (actor == null) {
            return;
        }

        // Children are visited first, depth-first, through a copy of the child list, so setSDState
        // changes do not disturb the iteration.
        if (actor instanceof XActorGroup) {
            XActorGroup group = (XActorGroup) actor;
            List<XActor> childList = new ArrayList<>(group.getChildren());
            for (XActor child : childList) {
                dispatchGazeDelegateEvent(child, sd);
            }
        }

        actor.setSDState(sd);
        XActor.SDEventRunnable sdRunnable = acquireSDEventRunnable(actor, sd);
        // An equal runnable already queued, as decided by SDEventRunnable.equals, is removed
        // first, so the queue holds one event for each such match with the latest state. This runs
        // inside dispatchSDEvent, which already holds the event lock.
        if (mSDEventRunnableList.contains(sdRunnable)) {

            boolean removeResult = mSDEventRunnableList.remove(sdRunnable);
            if (XBaseStereoRenderer.isEnableSDLog && XLog.isEnableLog()) {
                XLog.logInfo("[SD] remove SD event runnable due to delegate: "
                        + actor.getName() + " del: " + removeResult + " prepare add event: " + sd);
            }
        }

        mSDEventRunnableList.add(sdRunnable);
    }

    /**
     * Ignores null runnables and runnables without an actor. Groups with delegation enabled are
     * also recorded once in the delegate list, and every runnable goes into the main queue.
     */
    public void addSDEventRunnable(XActor.SDEventRunnable runnable) {
        if (runnable == null || runnable.mActor == null) {
            return;
        }
        synchronized (mActorSDEventLock) {

            XActor actor = runnable.mActor;
            if (actor instanceof XActorGroup) {
                XActorGroup actorGroup = ((XActorGroup) actor);
                if (actorGroup.isEnableGazeEventDelegate()) {
                    if (!mDelegateEventList.contains(runnable)) {
                        mDelegateEventList.add(runnable);

                    }
                }
            }

            mSDEventRunnableList.add(runnable);
        }
    }

    public void cancelToastLabel(final XToast toast) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (toast == null) return;
                nativeCancelToastLabel(toast);
            }
        });
    }

    // 重用Runnable
    public Pools.Pool<XActor.SDEventRunnable> mSDEventPool = new Pools.SimplePool<>(128);
    /**
     * Holds up to 128 released command units; acquireUICommandUnit draws from it and onDestroy
     * empties it.
     */
    public Pools.Pool<UICommandUnit> mUICommandUnitPool = new Pools.SimplePool<>(128);
    /**
     * Guards currentSelectionInfo, currentSelectionLength and the rebuild of the gaze-trigger
     * priority list.
     */
    public Object mActorSDAccessLock = new Object();
    /**
     * Order: group-like actors come before plain ones. Two groups with equal priority put the
     * greater getDeepValue first: depths 5 and 2 give 2 - 5 = -3, so depth 5 runs first. All other
     * pairs are ordered by priority ordinal, P0 first.
     */
    public PriorityQueue<XActor.SDEventRunnable> mSDEventRunnableList = new PriorityQueue<XActor.SDEventRunnable>(10, new Comparator<XActor.SDEventRunnable>() {
        @Override
        public int compare(XActor.SDEventRunnable o1, XActor.SDEventRunnable o2) {
            boolean isO1Group = XUI.isParentActor(o1.mActor);
            boolean isO2Group = XUI.isParentActor(o2.mActor);
            if (isO1Group && !isO2Group) {
                return -1;
            } else if (!isO1Group && isO2Group) {
                return 1;
            } else if ((isO1Group && isO2Group) && o1.mActor.getSDPriority() == o2.mActor.getSDPriority()) {
                return o2.mActor.getDeepValue() - o1.mActor.getDeepValue();
            } else {
                return o1.mActor.getSDPriority().ordinal() - o2.mActor.getSDPriority().ordinal();
            }
        }
    });
    /**
     * Guards mSDEventRunnableList and mDelegateEventList in dispatchSDEvent and
     * addSDEventRunnable.
     */
    public Object mActorSDEventLock = new Object();
    public List<XActor.SDEventRunnable> mDelegateEventList = new ArrayList<XActor.SDEventRunnable>();
    public Map<String, String> mCachedEditTextBkgTexutre = new HashMap<>();

    public boolean isSupportOverLay() {
        // Goes through the renderer, view and service without null checks, so a renderer must be
        // bound.
        return getInternalRender()
                .getBrisatoVRView().getBrisatoVRService().isSupportOverlayUI();
    }

    public void setOverLayUIEnable(boolean enable) {
        XBaseStereoRenderer renderer = getInternalRender();
        // Overlay is enabled only when it is both supported and requested; in every other case it
        // is set to disabled.
        if (isSupportOverLay() && enable) {
            renderer.setOverlayUIEnable(true);
        } else {
            renderer.setOverlayUIEnable(false);
        }
    }

    public void FovEnable(final boolean enable) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeFovEnable(enable);
            }
        });
    }

    //==========================================Native=================================================

    private native int CheckTextureState(String imagename);

    /**
     * Returns the texture id, which updateTexture only logs.
     */
    private native int UpdateTexture(Bitmap bitmap, String imagename);

    private native long addNativeGridViewItem(long ptrGridView, XOldImageText item, float roV, float roH);

    private native long addNativeGridViewSimpleElement(XGridViewSimple gridViewPtr, long groudPtr);

    private native void addNativeImageLayer(long ptrOfThis, int layerId, String texture, int iconStrategy, float sizeRatioX, float sizeRatioY, float posOffsetX, float posOffsetY, float frontRatio, boolean active, int adpateHeight, boolean canCheck, int orderOffset);

    private native void addNativeImageTextBackGround(long ptrOfThis, String texture, int iconStrategy, float sizeRatioX, float posOffsetX, float posOffsetY, float frontRatio, boolean active);

    private native void addNativeImageTextIcon(long ptrOfThis, String texture, int iconStrategy, float sizeRatioX, float sizeRatioY, float posOffsetX, float posOffsetY, float frontRatio, boolean active, int adpateHeight);

    private native long addNativeListView(XListView item);

    private native void addRotateByAnimationToGridView(long gridViewPtr, float time, float x, float y, float z, float rotationX, float rotationY, float rotationZ);

    /**
     * A result above 0 is treated as success by createTexture.
     */
    private native int buildTexture(Bitmap bitmap, String imagename);

    private native void buildTextureFromStream(PicturesUtil.PictureInfo file);

    private native int buildTextureShare(Bitmap bitmap, String imagename, boolean isShare);

    private native void changeNativeImageProgress(long ptr, float range, int type);

    private native int deleteBitmpaTexture(String imagename);

    private native void dismissInput(long ptr);

    private native String doInput(XInputMethod input, long ptr);

    private native float getNativeCurrentProcessButtonProcess(long numberProcess);

    private native boolean getNativeIsAimmingIcon(long imagePtr);

    private native boolean getNativegetIsAimmingProcessButton(long processPtr);

    private native void gridViewSimpleNativeClearPageElement(XGridViewSimple gridViewPtr, long pagePtr, long nodePtr);

    private native void gridViewSimpleNativeGetActorPointer(XGridViewSimple gridView, XGridViewSimplePage page);

    private native void gridViewSimpleNativePageDown(XGridViewSimple gridViewPtr, long groupPtr, int timestamp);

    private native void gridViewSimpleNativePageNodeMove(XGridViewSimple gridViewPtr, long pagePtr, int elepter, float degx, float degy, float dist);

    private native void gridViewSimpleNativePageNodeMoveActor(XGridViewSimple gridViewPtr, long pagePtr, long elepter, float degx, float degy, float dist);

    private native void gridViewSimpleNativePageUp(XGridViewSimple gridViewPtr, long groupPtr, int timestamp);

    private native void gridViewSimpleNativePageUpdateGap(XGridViewSimple gridViewPtr, long groudPtr, int gvPageId, float hg, float vg);

    private native void gridViewSimpleNativeRemoveElement(XGridViewSimple panel, long ptr, long elepter);

    private native long gridViewSimpleNativeReplacePage(XGridViewSimple panel, XGridViewSimplePage pagePtr_first, XGridViewSimplePage pagePtr_second, XActor[] actors, int id);

    private native void gridViewSimpleNativeResetPagePosition(XGridViewSimple gridViewPtr, long groupPtr);

    private native void gridViewSimpleNativeResetPagePositionID(XGridViewSimple gridViewPtr, long groupPtr, int id);

    private native void gridViewSimpleNativeSetPageBackGroundActive(XGridViewSimple gridViewPtr, long pagePtr, boolean canVisit);

    private native void gridViewSimpleNativeSetPageNeedVisit(XGridViewSimple gridViewPtr, long pagePtr, boolean canVisit);

    private native void gridViewSimpleNativeUpdataLayOut(XGridViewSimple gridViewPtr, long pagePtr);

    private native void gridViewSimpleNativeUpdatePageTexture(XGridViewSimple gridViewPtr, long pagePtr, String imagename);

    private native void imageChangedSub(long ptr, String texName, float beginU, float beginV, float sizeU, float sizeV);

    private native void imageTextNativeImageChanged(long ptrOfThis, String newImage, int type);

    private native void listViewItemNativeSetTexture(long ptrOfThis, String image);

    private native void listViewNativeItemRemoveXActor(long ptrOfThis, long actor);

    private native void listViewNativePageDown(long ptr, XListView listView);

    private native void listViewNativePageUp(long ptr, XListView listView);

    private native void listViewNativeSetTexture(long ptrOfThis, String image);

    private native void nativeActorPageAnimate(long ptr, float degree, int effect);

    /**
     * Returns the new node's pointer. addActor treats -1 as a failed creation.
     */
    private native long nativeAddActor(XActor actor);

    private native long nativeAddAnimation(long ptr, XAnimation animation);

    private native long nativeAddSkeletonActor(XActor actor);

    private native long nativeAddStaticModelActor(XActor actor);

    private native boolean nativeBuildCubeTexture(Bitmap[] bitmap, String imagename);

    private native void nativeCancelActorGazeAnimation(long ptr, XAnimation animation);

    private native void nativeCancelAnimation(long ptr);

    private native void nativeCancelToastLabel(XToast toast);

    private native void nativeChangeGroupSize(long ptr, float x, float y);

    private native void nativeClearCurrentString(XMultiLanguageInputMethod input, long ptr);

    private native void nativeDeleteEngLastChar(XMultiLanguageInputMethod input, long ptr);

    private native void nativeDeleteImageLayerTexture(long ptrOfThis, int layerId, int type);

    private native void nativeDeleteLastChar(XMultiLanguageInputMethod input, long ptr, boolean isDeleteAll);

    /**
     * Called only from directDestroy, under its hasDestroy guard.
     */
    private native void nativeDestory();

    private native void nativeDialogContainerAddElements(XOldDialog dialog, long ptr, XActor[] actors);

    private native long nativeDialogContainerCreate(XOldDialog dialog);

    private native void nativeDialogContainerRemoveElements(XOldDialog dialog, long ptr, XActor[] actors);

    private native void nativeDialogItemContainerAddElements(XAreaOldImageText item, long ptr, XActor[] actors);

    private native long nativeDialogItemContainerCreate(XAreaOldImageText item);

    private native void nativeDialogItemContainerRemoveElements(XAreaOldImageText item, long ptr, XActor[] actors);

    private native void nativeDismissMLInput(long ptr);

    private native void nativeDoInputFromExternal(XMultiLanguageInputMethod input, long ptr, int type, String content);

    private native String nativeDoMLInput(XMultiLanguageInputMethod input, long ptr);

    private native void nativeFillXActorListView(long ptr, XItem itemPtr, float itemHeight, float itemWidth, int itemType);

    private native void nativeFollowGaze(long ptr, boolean follow, boolean forceToCenter);

    private native void nativeFovEnable(boolean enable);

    private native void nativeGIFChangeSize(long ptr, float x, float y);

    private native boolean nativeGetAttachHasShow(XMultiLanguageInputMethod input, long ptr);

    private native int nativeGetCurrentPageType(XMultiLanguageInputMethod input, long ptr);

    private native int nativeGetEngSize(XMultiLanguageInputMethod input, long ptr);

    private native boolean nativeGetHasMiddle(XMultiLanguageInputMethod input, long ptr);

    private native String nativeGetMiddleSelect(XMultiLanguageInputMethod input, long ptr);

    private native int nativeGetNextShowPageType(XMultiLanguageInputMethod input, long ptr);

    private native boolean nativeGetWhitePointIsSelect(float x, float y, float z, float w);

    private native float[] nativeGetWhitePointPitchYow();

    private native boolean nativeGetWhitePointPitchYow2(float[] out);

    private native boolean nativeHandlePitchYow(float[] out, int type);

    private native void nativeHideAttach(XMultiLanguageInputMethod input, long ptr);

    private native void nativeImageChangeTexID(long ptr, int id);

    private native void nativeImageTextCallBackEnable(long ptrOfThis, boolean call);

    private native void nativeImageTowordOrigin(long ptr, float frontx, float fronty, float frontz
            , float upx, float upy, float upz);

    private native void nativeInitPageViewRecycleContainer(long ptrImpl, int maxContainer);

    private native void nativeInvalidate(XActor actor, int command);

    private native void nativeInvalidateFA(XActor actor, int command, float[] params);

    private native void nativeLabelChangeText(long ptr, String text);

    private native void nativeLabelSetFrontSize(long id, float frontSize);

    private native void nativeLabelSetSize(long id, float sizeX, float sizeY);

    private native void nativeListViewMaskSetRenderOrder(long ptr, int renderOrder);

    private native void nativeLoadSceneConfig(String sceneconfig);

    private native void nativeNewDoMLInput(XMultiLanguageInputMethod input, long ptr);

    private native void nativeNodeMoveToGaze(long ptr, boolean force);

    private native void nativeNodeRotataAxis(long ptr, XActor actor, float angle, float axisX, float axisY, float axisZ);

    private native boolean nativePointPitchYow(float[] pitchyaw, float[] result);

    private native void nativeRemoveModel(long ptr);

    private native void nativeResetMLInput(XMultiLanguageInputMethod input, long ptr);

    private native void nativeRmoveScene();

    private native float nativeScrollViewMove(long ptr, boolean isToUp, float percent);

    private native void nativeScrollingViewBarEnable(long ptr, boolean enabled);

    private native void nativeScrollingViewSetStep(XScrollingView xActor, long ptr);

    private native void nativeScrollingViewUpdateText(XScrollingView xScrollingView, long ptr, String text);

    private native void nativeScrollingViewUpdateTextSize(XScrollingView xScrollingView, long ptr, float size);

    private native void nativeSetActorNeedFovOffset(long ptr, boolean enable);

    private native void nativeSetCharThickness(long ptr, float ratio);

    /**
     * Package-private and final, unlike the private natives; setContentLayout calls it
     * synchronously.
     */
    final native void nativeSetContentLayout(XBaseScene rootScene, String contentLayoutPath, int location);

    private native void nativeSetExplorerRatio(long ptr, float ratio);

    private native void nativeSetExplorerUVMatrix(long ptr, float[] matrix);

    private native void nativeSetImageLayerAnimtion(long ptrOfThis, int layerId, int type, int animtionType, int frams, float dis);

    private native void nativeSetMiddleChinese(XMultiLanguageInputMethod input, long ptr, String chineseChar);

    private native void nativeSetMiddleEnable(XMultiLanguageInputMethod input, long ptr, boolean enable);

    private native void nativeSetMiddleEnglish(XMultiLanguageInputMethod input, long ptr, String engstring);

    private native void nativeSetMiddleLeft(XMultiLanguageInputMethod input, long ptr, boolean enable);

    private native void nativeSetMiddleRight(XMultiLanguageInputMethod input, long ptr, boolean enable);

    private native void nativeSetNodeTransformMatrix(long ptr, float[] matrix, boolean reCalcSpaceRect);

    private native void nativeSetNodeTransformMatrixAfterMove(long ptr, float[] matrix);

    private native void nativeSetProcessSecond(long actor, float second);

    private native void nativeSetRenderOrder(long ptr, int order);

    private native void nativeSetWorldLineSpace(long id, float WorldSpace, float LineSpace);

    private native void nativeShowMLInput(long ptr);

    private native boolean nativeUdateWholeCubeTexture(Bitmap[] bitmap, String imagename);

    private native void nativeUpageTexture(XSkyCubeBox box, long ptr);

    private native boolean nativeUpdateCubeTexture(Bitmap[] bitmap, String imagename);

    private native void nativeUpdateImageLayerTex(long ptrOfThis, int id, int type, String texName);

    private native void nativeUpdateImageTextBackGround(long ptrOfThis, int type, String texName);

    private native void nativeUpdateImageTextIcon(long ptrOfThis, int type, String texName);

    private native void nativeViewTest();

    private native long nativeXActorAddChild(XActor parent, long parentPtr, XActor child, int index);

    private native void nativeXActorRemoveChild(XActor parent, long parentPtr, XActor child, long childPtr);

    private native void nativeXExplorerSetTexForImage(long ptr, boolean isForImage);

    private native void nativeXExplorerSetTexID(long ptr, int id);

    private native void nativeimageChangeSize(long ptr, float x, float y);

    private native void positionChangedBy(long nativePtr, float x, float y, float z);

    private native void positionChangedByTranslateFirst(long nativePtr, float x, float y, float z);

    private native int releaseBitmpaTexture(String imagename);

    private native void removeAllChildren();

    private native void removeChild(long ptr);

    private native boolean removeNativeActorFromGridView(long gridViewPtr, long actorPtr);

    private native void resetTranslateMatrix(long ptr);

    private native void resetTranslateMatrix2(long ptr);

    private native void rotationChangedBy(long nativePtr, float degree, float rotationAxisx, float rotationAxisy
            , float rotationAxisz, float centerX, float centerY, float centerZ);

    private native void setGifAnimIsPause(long ptr, boolean isPause);

    private native void setName(long ptr, String name);

    private native void setNativeAttachBackGroundActive(long ptrOfThis, int type, boolean enable);

    private native void setNativeAttachIconActive(long ptrOfThis, int type, boolean enable);

    /**
     * Returns a long that setEyeMask does not use.
     */
    private native long setNativeEyeMask(long ptr, int bet);

    private native void setNativeImageLayerActive(long ptrOfThis, int id, int type, boolean enable);

    private native void setNativeVideoPlayerClickScaleEnable(XVideoPlayer actor, long ptr, boolean enable);

    private native void setNativeVideoPlayerRatio(XVideoPlayer actor, long ptr, float ratio);

    private native void setNativeVideoPlayerUVMatrix(XVideoPlayer actor, long ptr, float[] matrix);

    private native void setNativeVideoPlayerVideoRatio(XVideoPlayer actor, long ptr, float videoRatio);

    private native void showInput(long ptr);

    private native long updateNativeImageTextPositionAngle(long ptrGridView, long ptrItem, float roV, float roH);

    private native void updateNativePositionInListView(long nodeID, float x, float y, float z);

    private native void updateNativeSkyBoxTexture(long ptr, String texName, int cubeRotateY);

    private native int updateNativeSkyBoxTextureAsync(long ptr, String texName, int cubeRotateY);

    private native void updateNativeSkyBoxTextureAsyncFinal(long ptr);

    private native int updateNativeSkyBoxTextureId(long ptr, int texId);

    private native void updateNativeSkyBoxTextureWithAnim(long ptr, String filepath, int cubeRotateY);

    public native void changeHandleLineImage(String iconName, int lineId);

    public native float[] getDragingActorMatrix(long ptr);

    public native float[] getHandlePosition(int handleId);

    public native float[] getHandleQuat(int handleId);

    public native int getJoyStickType();

    public native float getLabelUVLengthY(long ptr);

    public native boolean getNineAxisConnection();

    public native long getPageViewCenter(long ptr);

    public native int getPageViewShowing(long ptr, long[] out);

    public native float[] getWorldSpaceLine();

    public native float[] getXActorRotateMatrix(long nativePointer);

    public native float[] getXActorScaleMatrix(long nativePointer);

    public native float[] getXActorTransformMatrix(long nativePointer);

    public native float[] getXActorTransformMatrix2(long nativePointer, boolean parent);

    public native float[] getXActorTransformMatrixLockEye(long nativePointer, boolean parent);

    /**
     * Public and synchronous; getHasTextureCreate treats any non-zero return as the texture
     * existing.
     */
    public native int hasTexture(String imagename);

    public native long[] nativeActorListViewMove(XActorListView listView, long ptr, float offset, boolean isToUp);

    public native void nativeActorListViewPushToShow(long ptr, XItem[] mItems, boolean isSmart);

    public native void nativeCancelFollowGazeAll();

    public native float nativeCheckCanMove(long ptr, long panelPtr, long pagePtr, boolean direction, float offSet);

    public native boolean nativeCheckPageViewCanMove(long ptr, boolean direction, int amount);

    public native int nativeCtrlActorSpaceRect(long ptr, float[] rect, int type);

    public native void nativeDeployPageView(long ptr, int[] renewColumn, int originSum);

    public native void nativeDisableCursor(long ptr);

    public native void nativeEnableCursorAtTail(long ptr);

    public native void nativeEnableCursorByIndex(long ptr, int index, boolean isLeft);

    public native void nativeEnableCursorBySelect(long ptr);

    public native void nativeFollowGazeAll(boolean isFollow, float initDegreeX, float initDegreeY, float initDegreeZ);

    public native float nativeGetActorAttributeFloat(long ptr, XActor actor, int attribute);

    public native int nativeGetActorAttributeFloatArray(long ptr, XActor actor, int attribute, float[] out);

    public native int nativeGetActorAttributeInt(long ptr, XActor actor, int attribute);

    public native long nativeGetActorAttributeLong(long ptr, XActor actor, int attribute);

    public native int nativeGetActorAttributeLongArray(long ptr, XActor actor, int attribute, long[] out);

    public native int nativeGetAnimationImageState(long ptr, int type);

    public native long[] nativeGetAnimationProcess();

    public native long nativeGetBackgroud(long ptr);

    public native int nativeGetChildGlobalLocation(long parentPointer, long childPointer, float[] globalLocation);

    public native float[] nativeGetControllerOffset();

    public native int nativeGetCurrentCursor(long ptr);

    public native int nativeGetGazeAnimPos(long ptr);

    public native boolean nativeGetIsAtTail(long id);

    public native float[] nativeGetRealPosition(long ptr);

    public native float[] nativeGetRealRotation(long ptr);

    public native long[] nativeGetShowPage(long ptr);

    public native long[] nativeGetSortItem(long ptr);

    public native boolean nativeGetViewRayPosition(float distance, float[] pfResult, int type);

    public native void nativeImageEnableFixView(long ptr, boolean enableFlag);

    public native void nativeInitListViewRecycle(long ptr, int containerSum);

    public native boolean nativeIsFollowGaze(long ptr);

    public native boolean nativeIsFollowGazeAll();

    public native boolean nativeLabelCanMove(long id);

    public native float nativeLabelGetProgress(long id);

    public native void nativeLabelSetProgress(long id, float progress);

    public native void nativeListViewAddMask(long ptr, String name, float topvalue, int orderID, float uWidth, float rWidth, float margin);

    public native void nativeListViewRefreshPosition(long ptr, boolean xy);

    public native long nativeListViewgetBottonMask(long ptr);

    public native long nativeListViewgetTopMask(long ptr);

    public native void nativePageViewFillPages(long ptr, XItem pagePtr, int index, boolean isLeft);

    public native long[] nativePageViewGetWhichToRecycle(long ptr);

    public native void nativePageViewMoveAllPage(long ptr, boolean isToExtend, int amount);

    public native void nativePageViewPushToShow(long ptr, XItem[] mItems, boolean isSmart);

    public native void nativePageViewSetNearestAndToShowNumber(XActorPageView pageView, long ptr, boolean isNearest);

    public native void nativeResetXActorPageViewPage(long ptr);

    public native void nativeResetXGroupListViewItem(long ptr);

    public native void nativeRestartAnimationImage(long ptr, int type);

    /**
     * Returns an int that only the draw-call query keeps; the setters drop it.
     */
    public native int nativeSetAttributeInt(int attribute, int value);

    public native void nativeSetCenter(long ptr, XActor actor, float x, float y, float z);

    public native void nativeSetControllerInitPosition(float x, float y, float z);

    public native void nativeSetControllerModel(String model, int accessType, float dx, float dy, float dz);

    public native void nativeSetDefaultCharHeight(int height);

    public native void nativeSetLabelScrollEnable(long id, boolean enableScroll);

    public native void nativeSetListViewDividerHeight(long ptr, float height);

    public native void nativeUndo(long ptr);

    public native void nativeUpdateControllerModel(String model, int accessType, float[] matrix, float[] position, float[] rotation);

    public native void refresh3dofBtnLine(String handScale);

    public native void refresh6dofBtnLine(String handScale);

    public native void resetRayPointImg();

    public native void setActorFollowGaze(long ptr);

    public native void setEnablePremultipliedAlpha(long ptr);

    public native void setFovLevel(int level);

    public native void setHoldPos(int left_right);

    public native void setLineMaxLength(float length);

    public native void setMipmapDefaultEnable(boolean mipmap);

    public native void setMipmapFontDefaultEnable(boolean mipmap);

    public native void setMipmapModelDefaultEnable(boolean mipmap);

    public native void setRayPointScale(float scalePointRatio);

    public native void setRayPointSize(float rayPointSize);

    public native void switchHandleFollowHead(boolean ishold);

    public native void switchOnlyShowGaze(boolean onlyShow);

    public native void updateRayPointImg(String iconName, int location);

    /**
     * The comparator uses the ordinal, so P0 events run before P1 ones, and reordering these
     * constants changes dispatch order.
     */
    public enum SD_Priority {
        P0,
        P1,
        P2,
        PN;

        SD_Priority() {
        }
    }

    /**
     * fromId searches linearly and returns null for ids not listed. For example, fromId(7) gives
     * Actor and fromId(8) gives null.
     */
    public enum RenderOrder {
        Earlier(-100),
        Normal(0),
        Actor(7),
        Later(50),
        Last(100),
        Screensign(10000),
        Darksign(20000);

        public int mId;

        RenderOrder(int mId) {
            this.mId = mId;
        }

        public static RenderOrder fromId(int id) {
            for (RenderOrder order : values()) {
                if (order.getId() == id) {
                    return order;
                }
            }
            return null;
        }

        public int getId() {
            return mId;
        }
    }

    /**
     * Same lookup as RenderOrder: fromId(2450) gives AlphaTest, and an unlisted id gives null.
     */
    public enum RenderQueue {
        UnSpecified(0),
        Background(1000),
        Geometry(2000),
        AlphaTest(2450),
        Transparent(3000),
        Overlay(4000);

        public int mId;

        RenderQueue(int mId) {
            this.mId = mId;
        }

        public static RenderQueue fromId(int id) {
            for (RenderQueue queue : values()) {
                if (queue.getId() == id) {
                    return queue;
                }
            }
            return null;
        }

        public int getId() {
            return mId;
        }
    }

    public enum CoordType {
        Coord_Camera,
        Coord_Local,
        Coord_World;

        CoordType() {
        }
    }

    public enum SetPropSource {
        FROM_SYNC,
        FROM_USER;

        SetPropSource() {
        }
    }

    /**
     * Sent to native by ordinal in setContentLayout and setRayPoionImg, so the constant order is
     * part of the native contract.
     */
    public enum Location {
        ASSETS,
        SDCARD,
        Net;

        Location() {
        }
    }

    /**
     * getTextureState indexes this array by the native return, so the order must match native's
     * codes 0, 1 and 2.
     */
    public enum TEXTURE_LOAD_STATE {
        NO_EXIST,
        LOADING,
        SUCCESS;

        TEXTURE_LOAD_STATE() {
        }
    }
}
