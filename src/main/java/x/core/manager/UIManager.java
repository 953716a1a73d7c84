/*
 * Collects UI invalidate commands per actor and flushes them in batches. pushCommand files each
 * command into a UICommandUnit obtained from XUI and keyed by actor. Commands for actors not yet
 * created go to the pending map, and commands for created actors go to the frame map.
 * registerActor later runs and drops an actor's pending unit. batchProcessCommands or
 * batchProcessSequenceCommands run the frame units and hand them back to XUI. Commands are
 * recycled through a pool by acquireInvalidateCommand and releaseInvalidateCommand.
 */
package x.core.manager;

import android.util.ArrayMap;

import x.core.bean.UICommandUnit;
import x.core.ui.XActor;
import x.core.ui.XUI;
import x.core.util.Pools;
import x.core.util.XLog;
import x.core.util.XStatUtil;

public class UIManager {
	public static final String TAG = "UIManager";

	/**
	 * Units keyed by created actors, filled by pushCommand and drained by the batch methods; each
	 * unit is released back to XUI when it is processed or removed.
	 */
	public ArrayMap<XActor, UICommandUnit> mFrameCommandUnitList = new ArrayMap<>(100);  /*每一渲染周期对应的命令列表*/
	/**
	 * Units for actors that are not yet created; registerActor runs and removes an actor's entry
	 * once that actor exists.
	 */
	public ArrayMap<XActor, UICommandUnit> mPendingCommandUnitList = new ArrayMap<>(100); /*已经添加UI命令，但尚未公布的命令列表*/
	public ArrayMap<XActor, UICommandUnit> mFrameCommandUnitTempList = new ArrayMap<>(100);
	public static UIManager instance;

	/**
	 * Guards both command-unit maps; the synchronized methods take the object monitor first and
	 * then this lock.
	 */
	public final Object mLock = new Object();
	public Pools.Pool<UIInvalidateCommand> mCommandPool = new Pools.SimplePool<>(32);

	/**
	 * Lazily creates the shared manager under the class lock; after destroy nulls instance, the
	 * next call builds a new one.
	 */
	public static UIManager getInstance() {
		if (instance == null) {
			synchronized (UIManager.class) {
				//双层需判断
				if (instance == null) {
					instance = new UIManager();
				}
			}
		}
		return instance;
	}

	public static boolean hasInstance() {
		synchronized (UIManager.class) {
			return instance != null;
		}
	}

	/**
	 * Reuses a pooled command by overwriting its fields through update, or constructs one when the
	 * pool yields null; callers return it through releaseInvalidateCommand.
	 */
	public UIInvalidateCommand acquireInvalidateCommand(int ID, XActor actor, Runnable run, boolean willVisible, boolean added, float[] updateParams) {
		UIInvalidateCommand command = mCommandPool.acquire();
		if (command == null) {
			command = new UIInvalidateCommand(ID, actor, run, willVisible, added, updateParams);
		} else {
			command.update(ID, actor, run, willVisible, added, updateParams);
		}
		return command;
	}

	/**
	 * Runs every frame unit however long it takes, releases each one to XUI when XUI exists, and
	 * then empties the frame map; a run over 10 ms is logged.
	 */
	public synchronized void batchProcessCommands() {
		long startTime = System.currentTimeMillis();
		synchronized (mLock) {
			if (mFrameCommandUnitList.size() > 0) {
				for (UICommandUnit unit : this.mFrameCommandUnitList.values()) {
					unit.batchProcessCommands();
					if (XUI.hasInstance()) {
						XUI.getInstance().releaseUICommandUnit(unit);
					}
				}
			}
			mFrameCommandUnitList.clear();
		}
		long endTime = System.currentTimeMillis();
		long timeCost = endTime - startTime;
		if (timeCost > 10) {
			XLog.logInfo("time cost: " + timeCost + " ms");
		}
	}

	/**
	 * Time-sliced variant that iterates a copy, so entries can be removed from the frame map
	 * mid-loop, and leaves deferred units there for the next call. Nothing runs unless the XUI
	 * internal render is running. The method returns 0 on every path.
	 */
	public synchronized int batchProcessSequenceCommands(boolean force) {
		this.mFrameCommandUnitList.size();
		synchronized (mLock) {
			if (mFrameCommandUnitList.size() <= 0) {
				return 0;
			}
			if (!XUI.hasInstance() || XUI.getInstance().getInternalRender() == null || !XUI.getInstance().getInternalRender().isRunning()) {
				return 0;
			}
			final long FRAME_TIME = 8L;
			long startTime = System.currentTimeMillis();
			long endTime = 0;
			mFrameCommandUnitTempList.clear();
			ArrayMap<XActor, UICommandUnit> copyList = new ArrayMap<>(mFrameCommandUnitList);
			int processedUnitCount = 0;
			for (XActor actor : copyList.keySet()) {
				if (actor == null) {
					continue;
				}
				final UICommandUnit unit = copyList.get(actor);
				if (unit == null) {
					continue;
				}
				//耗时超过FRAME_TIME且未包含功能性命令，则延迟处理，防止卡顿
				if (force || endTime <= FRAME_TIME || unit.hasContainsEnableCmd()) {
					unit.batchProcessCommands();
					processedUnitCount++;
					if (XUI.hasInstance()) {
						XUI.getInstance().releaseUICommandUnit(unit);
					}
					// Only processed units leave the frame map; skipped ones stay queued.
					this.mFrameCommandUnitList.remove(actor);
					endTime = System.currentTimeMillis() - startTime;
				} else {
					if (processedUnitCount > 0) {
						if (XStatUtil.isEnablePerformanceStatis()) {
							XStatUtil.logPerformanceMsg("Delay batch command already size: " + processedUnitCount + " / " + mFrameCommandUnitList.size() + ", cost much time now: " + (endTime) + " ms");
						}
						startTime = System.currentTimeMillis();
						processedUnitCount = 0;
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Returns pending units to XUI before clearing; when XUI is absent, the pending map is left
	 * untouched.
	 */
	public synchronized void clearPendingCommandUnit() {
		synchronized (mLock) {
			if (this.mPendingCommandUnitList != null && XUI.hasInstance()) {
				for (UICommandUnit unit : this.mPendingCommandUnitList.values()) {
					XUI.getInstance().releaseUICommandUnit(unit);
				}
				this.mPendingCommandUnitList.clear();
			}
		}
	}

	/**
	 * Clears the pool and both maps without releasing units to XUI, and nulls the singleton under
	 * the same class lock that getInstance and hasInstance use.
	 */
	public void destroy() {
		synchronized (mLock) {
			synchronized (UIManager.class) {
				mCommandPool.clear();
				this.mFrameCommandUnitList.clear();
				this.mPendingCommandUnitList.clear();
				instance = null;
			}
		}
	}

	public synchronized String getStateDesc() {
		synchronized (mLock) {
			if (mPendingCommandUnitList == null || mFrameCommandUnitList == null) {
				return "error";
			}
			return "UI Command Unit size: pending->" + mPendingCommandUnitList.size() + " frame->" + mFrameCommandUnitList.size();
		}
	}


	/**
	 * A command is dropped when its actor is null, when there is no XUI instance, or when the
	 * actor is virtual. For an uncreated actor, the command is kept only if invalidateOnCreated is
	 * set. isOrdered selects the unit's ordered queue.
	 */
	public synchronized void pushCommand(UIInvalidateCommand command) {
		XActor actor = command.getActor();
		if (actor == null) {
			XLog.logErrorInfo("Push Command failed due to actor has not been created: " + actor);
			XLog.debugHelper("Push Command");
			return;
		}
		if (!XUI.hasInstance()) {
			return;
		}
		if (actor.isVirtual()) {
			return;
		}
		synchronized (mLock) {
			UICommandUnit unit;
			if (!actor.isCreated()) {
				if (!command.invalidateOnCreated) {
					return;
				}
				unit = this.mPendingCommandUnitList.get(actor);
				if (unit == null) {
					unit = XUI.getInstance().acquireUICommandUnit(actor);
					this.mPendingCommandUnitList.put(actor, unit);
				}
			} else {
				unit = this.mFrameCommandUnitList.get(actor);
				if (unit == null) {
					unit = XUI.getInstance().acquireUICommandUnit(actor);
					this.mFrameCommandUnitList.put(actor, unit);
				}
			}
			if (unit == null) {
				return;
			}
			if (command.isOrdered) {
				unit.pushOrderedCommand(command);
			} else {
				unit.pushCommand(command);
			}
		}
	}

	/**
	 * 将视图对象注册至引擎渲染底层
	 *
	 * @param actor 实际有效对象
	 */
	public synchronized void registerActor(XActor actor) {
		// Runs the actor's queued pending commands before registering it with XUI, so commands
		// pushed before creation are applied first.
		if (actor != null && actor.isCreated()) {
			if (actor.isVirtual()) {
				return;
			}
			if (XUI.hasInstance()) {
				synchronized (mLock) {
					UICommandUnit unit = this.mPendingCommandUnitList.get(actor);
					if (unit != null) {
						unit.batchProcessCommands();
						this.mPendingCommandUnitList.remove(actor);
					}
				}
				XUI.getInstance().registerSDActor(actor);
			}
		}
	}

	/**
	 * Returns the command to the pool; a null is logged and ignored.
	 */
	public void releaseInvalidateCommand(UIInvalidateCommand command) {
		if (command == null) {
			XLog.logErrorInfo("why release invalidate command is null?");
			return;
		}
		mCommandPool.release(command);
	}

	/**
	 * Takes no lock itself; unregisterActor calls it while holding mLock.
	 */
	public void removeCommandUnitFromFrameList(XActor actor) {
		if (this.mFrameCommandUnitList != null && this.mFrameCommandUnitList.size() > 0 && XUI.hasInstance()) {
			UICommandUnit unit = this.mFrameCommandUnitList.get(actor);
			if (unit != null) {
				XUI.getInstance().releaseUICommandUnit(unit);
				this.mFrameCommandUnitList.remove(actor);
			}
		}
	}


	/**
	 * Takes no lock itself; unregisterActor calls it while holding mLock, before the frame-list
	 * removal.
	 */
	public void removeCommandUnitFromPendingList(XActor actor) {
		if (this.mPendingCommandUnitList != null && this.mPendingCommandUnitList.size() > 0 && XUI.hasInstance()) {
			UICommandUnit unit = this.mPendingCommandUnitList.get(actor);
			if (unit != null) {
				XUI.getInstance().releaseUICommandUnit(unit);
				this.mPendingCommandUnitList.remove(actor);
			}
		}
	}

	/**
	 * 将视图对象从引擎渲染底层清除
	 *
	 * @param actor 实际有效对象
	 */
	public synchronized void unregisterActor(XActor actor) {
		// Drops both the pending and the frame unit for the actor before unregistering it from
		// XUI, so its queued commands are discarded rather than run.
		if (actor == null || actor.isVirtual()) {
			return;
		}
		if (XUI.hasInstance()) {
			synchronized (mLock) {
				removeCommandUnitFromPendingList(actor);
				removeCommandUnitFromFrameList(actor);
			}
			XUI.getInstance().unregisterSDActor(actor);
		}
	}


}
