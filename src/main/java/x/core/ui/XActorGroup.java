/*
 * Keeps an ordered list of child actors for a scene node and mirrors it into a native scene graph
 * through nativeAddActor and nativeRemoveActor. Children arrive in two ways. The addChild and
 * addLayer family checks the type, sets layout, parent, orientation and gaze delegation, then adds
 * the child natively once both its resources and this group are ready. setInfoFromNative builds
 * children from a JSON scene description, using the id-to-pointer tables that the array
 * constructor fills on the GL thread. Until this group has its own native pointer, additions wait
 * in queue and attachToScene runs them, while children and childrenNames stay parallel lists that
 * the add and remove paths update together.
 */
package x.core.ui;

import android.opengl.Matrix;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import x.core.XBaseStereoRenderer;
import x.core.gaze.SelectedInfo;
import x.core.ui.animation.XAnimGIFImage;
import x.core.ui.group.XActorGridView;
import x.core.ui.group.XActorListView;
import x.core.ui.group.XActorPageView;
import x.core.ui.surface.XSurfaceArea;
import x.core.util.XLog;
import x.core.util.XVec3;

public class XActorGroup extends XActor {
	/**
	 * When true, new children (in addChildInternal) and existing ones (through
	 * setEnableGazeEventDelegate) get this group as the target of their gaze events.
	 */
	public boolean mGazeEventDelegateEnable = false;
	/**
	 * names of the children, same order as children
	 */
	public List<String> childrenNames = new ArrayList<>();
	/**
	 * Filled only by the array constructor on the GL thread, together with childrenPoint and
	 * actorPoint; index i of each array describes the same child. The same arrays are handed
	 * unchanged to nested containers built in recursiveAddChildren, so they can resolve their own
	 * children's pointers.
	 */
	public String[] childrenID;
	public long[] childrenPoint;
    public long[] actorPoint;
	/**
	 * Maps each id to its childrenPoint entry (and actorMap to its actorPoint entry); a repeated
	 * id keeps the last pointer. Both stay null if any constructor array was null, and
	 * setInfoFromNative sets them to null after building children for the JSON type "ActorGroup".
	 */
	public Map<String, Long> childrenIDMap;
	public Map<String, Long> actorMap;
	/**
	 * runnables waiting until this group is created natively
	 */
	public List<Runnable> queue = new ArrayList<Runnable>();
	/**
	 * Holds the JSON StateType of each child built by recursiveAddChildren, 0 when absent;
	 * children added through addChild get no entry.
	 */
	public Map<XActor, Integer> layoutchildrenMap = new ArrayMap<>();
	public int tempSecond = 0;
	/**
	 * Only the no-argument constructor fills frameDis from these two values; the pointer
	 * constructors leave frameDis empty.
	 */
	public int frames = 8;
	public float dis = 0.1f;
	public List<Float> frameDis = new ArrayList<Float>();
	/**
	 * child actors
	 */
	public List<XActor> children = new ArrayList<XActor>();

	public XListViewItem listViewItem;
	public XGridViewSimple mGridViewSimple;

	public XActorGroup() {
		// Fills frames + 1 evenly spaced steps from 0 to dis: with frames 8 and dis 0.1 the nine
		// values are 0, 0.0125, 0.025 … 0.1. They are computed once, so a later change to dis does
		// not rescale them.
		for (int i = 0; i <= frames; i++) {
			frameDis.add(i, dis / frames * i);
		}
	}

	public XActorGroup(long pointer) {
		super(pointer);
	}
	
	private void setDis(float f){
		if(f >= 0) {
			dis = f;
		}
	}

	/**
	 *
	 * @param pointer : info pointer
	 * @param childrenID : sub control info (id + jniPointer), one-to-one correspondence
	 * @param childrenPoint : sub control jniPointer
	 */
	public XActorGroup(long pointer, final long[] actorPoint, final long[] childrenPoint, final String[] childrenID, boolean syncLoad) {
		// syncLoad is passed straight through to runOnGLThread. If any array is null nothing is
		// stored and both lookup maps stay null.
		super(pointer);
        XUI.getInstance().runOnGLThread(new Runnable() {
			@Override
            public void run() {
                if(childrenPoint ==null ||childrenID == null ||actorPoint == null){return;}
				// A child id without a matching pointer, or the reverse, throws a RuntimeException
				// instead of building partial maps.
				if (childrenPoint.length != childrenID.length) {
					throw new RuntimeException("\u5b50\u63a7\u4ef6\u7684id\u548cpointer\u6570\u91cf\u4e0d\u4e00\u81f4\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
				}
						XActorGroup.this.childrenPoint = childrenPoint;
                XActorGroup.this.actorPoint = actorPoint;
						XActorGroup.this.childrenID = childrenID;
						childrenIDMap = new HashMap<>();
                actorMap = new HashMap<>();
						int i = 0;
				// Ids are walked in order, so childrenPoint[i] and actorPoint[i] are paired with
				// childrenID[i].
				for (String nid : childrenID) {
							childrenIDMap.put(nid, childrenPoint[i]);
                    actorMap.put(nid,actorPoint[i]);
							i++;
						}
					}
        },syncLoad);

	}

	/**
	 * doAddActorToNative and removeChild compare against this code before casting to XActorGroup.
	 */
	@Override public int getUIType() {
		return 25;
	}
    /**
     * Looks the actor up among direct children by its current native pointer, so the result
     * depends on the pointer and not on object identity.
     */
    public boolean containsChild(XActor actor){
        if(actor == null){
            return false;
        }
        else {
            XActor child = findActor(actor.getJniPointer());
            return (child != null);
        }
    }
	/**
	 * Succeeds only when both nodes exist natively and the actor is a direct child. The native
	 * call must return 1, and then its three floats are copied into outVec3. On any failure
	 * outVec3 is left untouched and false is returned.
	 */
	public boolean getChildGlobalLocation(XActor actor,XVec3 outVec3){
		if(actor == null || !isCreated() || !actor.isCreated()||!children.contains(actor)){
			return false;
		}
		float[] value = new float[3];
		if(XUI.hasInstance()){
			int ret = XUI.getInstance().nativeGetChildGlobalLocation(getJniPointer(),actor.getJniPointer(),value);
			if(ret == 1){
				outVec3.setValue(value);
				return true;
			}
		}
		return false;

	}
	/**
	 * Maps realLeft true to 1 and false to -1.
	 */
	@Override public float changeSign(boolean realLeft) {
		return realLeft ? 1.0f : -1.0f;
	}

	public int getChildCount() {
		return children != null ? children.size() : 0;
	}

	/**
	 * toArray returns a new array, so callers get a snapshot that later adds and removes do not
	 * change.
	 */
	public XActor[] getChildArray( ) {
		return children.toArray(new XActor[] {});
	}

	/**
	 * Finds the first matching name in childrenNames and returns the child at the same position,
	 * which relies on the two lists staying parallel. A null or empty name yields null.
	 */
	public XActor getChild(String name) {
		if (TextUtils.isEmpty(name)) {
			return null;
		}
		for (int i = 0; i < childrenNames.size(); i++) {
			if (TextUtils.equals(childrenNames.get(i), name)) {
				return children.get(i);
			}
		}
		return null;
	}

	@Override
	public XActor getChild(int index) {
		// Any index outside 0..size-1, including on an empty list, returns null instead of
		// throwing.
		if (children.size() == 0 || index < 0 || index >= children.size())
			return null;
		return children.get(index);
	}

	/**
	 * Adds a child at the end, using its own layout param.
	 *
	 * @param actor
	 *            child
	 */
	public void addChild(XActor actor) {
		// -1 is never a valid position, so addChildInternal appends the actor.
		addChild(-1, actor);
	}

	public void addChild(XActor actor,Runnable callback) {
		// The callback is wrapped so it only runs when the actor actually received a native node.
		addChild(-1, actor,new AddChildRunnable(actor,callback));
	}

    /**
     * Runs the wrapped callback on the GL thread only if the actor already has a native node when
     * this runnable executes. Otherwise it logs an error and drops the callback.
     */
    public class AddChildRunnable implements Runnable{
        public XActor mActor = null;
        public Runnable mCallback = null;
        public AddChildRunnable(XActor actor,Runnable callback){
            super();
            this.mActor = actor;
            this.mCallback = callback;
        }
        @Override
        public void run() {
            if(mActor != null) {
				if (mActor.isCreated()) {
                    // true goes into runOnGLThread's second argument, the same slot the
                    // constructors use for syncLoad.
                    XUI.getInstance().runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            if (XActorGroup.AddChildRunnable.this.mCallback != null) {
								XActorGroup.AddChildRunnable.this.mCallback.run();
							}
						}
					},true);
				}else{
					XLog.logErrorInfo("why addChild callback runnable but actor is not created");
				}

			}
        }
    }
	/**
	 * Records the child locally first, then uses the child's preload state to decide whether it is
	 * added natively now or after its resources load. An index inside 0..size-1 inserts at that
	 * position; any other value, such as -1 or size, appends. The name always goes to the same
	 * position in childrenNames.
	 */
	private void addChildInternal(int index, XActor actor, LayoutParam layoutParam , final Runnable callback) {
		final String id = actor.getName();
		actor.setLayoutParam(layoutParam);
		if (index >= 0 && index < children.size()) {
			children.add(index, actor);
			childrenNames.add(index, id);
		} else {
			children.add(actor);
			childrenNames.add(id);
		}
		actor.setParent(this);

		// Each child takes this group's front and up direction vectors from its spaceRect.
		actor.setSpaceRectFront(this.spaceRect.getFrontX(),
				this.spaceRect.getFrontY(),this.spaceRect.getFrontZ());
		actor.getSpaceRect().setUp(this.spaceRect.getUpX(), this.spaceRect.getUpY(), this.spaceRect.getUpZ());
		
		//set GazeEvent Delegate Actor
		if(!mGazeEventDelegateEnable && actor instanceof XActorGroup){
			final XActorGroup group = (XActorGroup) actor;
			if(!group.isEnableGazeEventDelegate()){
				actor.setGazeEventDelegateActor(null);
			}
		}else{
			actor.setGazeEventDelegateActor(mGazeEventDelegateEnable ? this : null);
		}
		

		// A preload callback is registered before loading starts on the UI handler. When loading
		// finishes and the actor still lacks a native node, prepareAddChildToGroup is queued
		// through XUI. beforeAdd is not called on this path.
		if (actor.getPreLoadState() == LOAD_STATE.WAIT_LOADING) {
			actor.setPreLoadCallback(new Runnable() {
				@Override
				public void run() {
					if (XUI.hasInstance()) {
						if (!actor.isCreated()) {
							XUI.getInstance().queueEvent(new Runnable() {
								@Override public void run() {
									prepareAddChildToGroup(actor, callback);

								}
							});
						}
					}
				}
			});
			XUI.getInstance().getInternalRender().dispatchUIHandlerRunnable(new Runnable() {
				@Override public void run() {
					XUI.getInstance().preloadResourceInThread(actor);
				}
			});
		}
		else if (actor.getPreLoadState() == LOAD_STATE.FAILED) {
			// FAILED and LOADING return after logging, but the actor was already inserted into
			// children and childrenNames above and is not added natively.
			XLog.logErrorInfo("Loading Resource failed: " + actor);
			return;
		} else if (actor.getPreLoadState() == LOAD_STATE.LOADING) {
			XLog.logErrorInfo("Loading Resource is LOADING: " + actor);
			return;
		} else {
			// Resources are ready, so beforeAdd runs (for groups it sets child rotation centers)
			// before the native add is requested.
			actor.beforeAdd();
			prepareAddChildToGroup(actor, callback);
		}
	}
	/**
	 * Returns without effect if the child already has a native node, if this group has none yet,
	 * or while the child's resources are still loading.
	 */
	private void doAddActorToNative(XActor actor, Runnable callback) {
		if (actor.isCreated()) {
			return;
		}
		if (!isCreated() || actor.getPreLoadState() == LOAD_STATE.LOADING) {
			return;
		}
		// Nested groups and page views take this group's curve flag and radius before their native
		// node exists. An XImageText inside a curved group also gets child selection
		// synchronization turned on.
		boolean isActorGroup = actor.getUIType() == 25 && actor instanceof XActorGroup;
		if (isActorGroup) {
			XActorGroup group = (XActorGroup) actor;
			group.setCurveConfig(isCurvedUI(), getCurveRadius());
			if(actor instanceof  XImageText && isCurvedUI()){
			      group.setEnableChildSelectionSynchronize(true);
            }
		}
        boolean isPageView = actor.getUIType() == 32 && actor instanceof  XActorPageView ;
        if(isPageView){
            XActorPageView pageView = (XActorPageView) actor;
            pageView.setCurveConfig(isCurvedUI(),getCurveRadius());
        }

		// A surface area gets no native node of its own. Its left and real right players are added
		// natively with the area's layout param, the area's pointer is set to 1, and the callback
		// is not registered.
		if(actor instanceof  XSurfaceArea){
			XSurfaceArea surface = (XSurfaceArea) actor;
			XVideoPlayer left = surface.getLeftSurface();
			if(left != null){
				left.setLayoutParam(actor.getLayoutParam());
				left.setJniPointer(nativeAddActor(left));
			}
			XVideoPlayer right = surface.getRealRightSurface();
			if(right != null){
				right.setLayoutParam(actor.getLayoutParam());
				right.setJniPointer(nativeAddActor(right));
			}
			actor.setJniPointer(1);
			return ;
		}

		long actorJniPointer = nativeAddActor(actor);
		actor.setCreateCallback(callback);

		actor.setJniPointer(actorJniPointer);
	}

	/**
	 * Acts only if the child has a native node. For a surface area each created side player is
	 * removed and zeroed; virtual actors skip the native call. In every case the actor's own
	 * pointer is then reset to 0.
	 */
	private void doRemoveActorFromNative(XActor actor) {
		if (actor.isCreated()) {
			XLog.logInfo("[Group] doRemoveChildActorFromNative: " + actor);
			if(actor instanceof  XSurfaceArea){
				XSurfaceArea area = (XSurfaceArea) actor;
				XVideoPlayer left = area.getLeftSurface();
				if(left != null && left.isCreated()){
					nativeRemoveActor(left);
					left.setJniPointer(0);
				}
				XVideoPlayer right = area.getRightSurface();
				if(right != null && right.isCreated()){
					nativeRemoveActor(right);
					right.setJniPointer(0);
				}
			}else if(!actor.isVirtual()){
				nativeRemoveActor(actor);
			}
			actor.setJniPointer(0);
		}

	}

	/**
	 * When this group already has a native node, the add is handed to XUI.addChildToParent. If XUI
	 * has no instance, the add is dropped. Otherwise the work waits in queue, guarded by its lock,
	 * until attachToScene runs it.
	 */
	public void prepareAddChildToGroup(final XActor actor, final Runnable callback) {
		if (isCreated()) {
			if(XUI.hasInstance()){
				XUI.getInstance().addChildToParent(this,actor,callback);
			}
		} else {
			synchronized (queue) {
				queue.add(new Runnable() {
					@Override
					public void run() {
						doAddActorToNative(actor, callback);
					}
				});
			}
		}
	}

	/**
	 * Adds the child to this group's native node. XUI.addChildToParent calls it on the GL thread.
	 */
	public void addChildToGroupGL(XActor actor, Runnable callback) {
		doAddActorToNative(actor, callback);
	}

	/**
	 * This allow-list decides which actor types addChild accepts; because it uses instanceof,
	 * subclasses of the listed types pass too.
	 */
	private boolean checkActor(XActor actor) {
		boolean flag = false;
		if (actor instanceof XLabel) {
			flag = true;
		} else if (actor instanceof XImage) {
			flag = true;
		}else if(actor instanceof  XProgressBar){
			flag = true;
		}
		else if(actor instanceof XCircleProgressBar){
			flag = true;
		}
		
		else if (actor instanceof XActorGroup) {
			flag = true;
		} else if (actor instanceof XStaticModelActor) {
			flag = true;
		} else if (actor instanceof XSkeletonActor) {
			flag = true;
		} else if(actor instanceof XAnimGIFImage) {
			flag = true;
		} else if (actor instanceof XSurfaceArea) {
			flag = true;
		}
		else if(actor instanceof XActorPageView){
			flag = true;
		}
		else if(actor instanceof XVideoPlayer){
			flag = true;
		}
		else if(actor instanceof  XGeometryActor){
			flag = true;
		}

		return flag;
	}

	public void addChild(int index, XActor actor) {
		addChild(index, actor, actor.getLayoutParam(),null);
	}

	public void addChild(int index, XActor actor, Runnable callback) {
		addChild(index, actor, actor.getLayoutParam(),callback);
	}

	public void addChild(XActor actor, LayoutParam layoutParam) {
		addChild(-1, actor, layoutParam,null);
	}

	public void addChild(int index, XActor actor, LayoutParam layoutParam) {
		addChild(index, actor, layoutParam,null);
	}

	/**
	 * Rejects types that fail checkActor and actors already in children, where List.contains lets
	 * equals decide. Both cases log and leave the group unchanged.
	 */
	public void addChild(int index, XActor actor, LayoutParam layoutParam, Runnable callback) {
		if (!checkActor(actor)) {
			XLog.logErrorInfo("can not add this actor, abandon. " + actor.getActorDesc());
			return;
		}
		if (hasChild(actor)) {
			XLog.logErrorInfo("repeat add group actor, abandon. " + actor.getActorDesc());
			return;
		}
		// For classes whose name contains neither marker, type code 28 is cast to XSurfaceArea.
		// Its two video players are then added as separate children with the same layout param and
		// callback, and the area itself is not added. With an in-range index both insert at that
		// index, so index 0 gives [right, left, ...].
		if (!actor.getClass().getName().contains("XAndroidUI") && !actor.getClass().getName().contains("XSurfaceUI")) {
			if (actor.getUIType() == 28) {
				// a surface area is added through its left and right video surfaces
				XSurfaceArea area = (XSurfaceArea) actor;
				XVideoPlayer left = area.getLeftSurface();
				XVideoPlayer right = area.getRightSurface();
				if (left != null) {
					addChildInternal(index, left, layoutParam, callback);
				}
				if (right != null) {
					addChildInternal(index, right, layoutParam, callback);
				}
			} else {
				addChildInternal(index, actor, layoutParam, callback);
			}
		} else {
			addChildInternal(index, actor, layoutParam, callback);
		}
	}

	/**
	 * Returns the largest z and the largest layer among the children's layout params.
	 * 
	 * @return { z, layer }
	 */
	private float[] getChildMostZ() {
		// Both maxima start at 0, so negative z or layer values never lower the result. An empty
		// list gives { 0.00002, 2 } and a null list gives { 0, 0 }. Children at (z 0.1, layer 2)
		// and (z 0.3, layer 5) give { 0.3, 5 }.
		float lastZ = 0.0f;
		float lastLayer = 0;
		if (children != null) {
			if (children.size() > 0) {
				for (int i = 0; i < children.size(); i++) {
					XActor child = children.get(i);
					float tmp = child.getLayoutParam().getZ();
					if (tmp > lastZ)
						lastZ = tmp;
					float tmpLayer = child.getLayoutParam().getLayer();
					if (tmpLayer > lastLayer) {
						lastLayer = tmpLayer;
					}
				}
			} else {
				lastZ = 0.00002f;
				lastLayer = 2;
			}
		}
		return new float[] { lastZ, lastLayer };
	}

	public void addLayer(XActor actor) {
		addLayer(actor, 0.0f, 0.0f);
	}

	public void addLayer(XActor actor, float leftX, float bottomY) {
		addLayer(-1, actor, leftX, bottomY);
	}

	public void addLayer(XActor actor, float leftX, float bottomY, boolean addTop) {
		addLayer(-1, actor, leftX, bottomY, addTop);
	}

	public void addLayer(int childIndex, XActor actor, float leftX, float bottomY) {
		addLayer(childIndex, actor, leftX, bottomY, true);
	}

	/**
	 * Builds a fresh LayoutParam at (x, y) instead of using the actor's own. With addTop, z is the
	 * highest child z plus 0.001, and the layer argument is the highest layer plus 2, which the
	 * constructor raises by 1. For a max z of 0.3 and a max layer of 5 that gives z 0.301 and
	 * layer 8, and an empty group gives z 0.00102 and layer 5. Without addTop the same children
	 * give z 0.3 and layer 6.
	 */
	public void addLayer(int childIndex, XActor actor, float x, float y, boolean addTop) {
		if (actor == null) {
			return;
		}
		// Only indexes above the size are rejected; an index equal to the size, or a negative one,
		// appends.
		if (childIndex > children.size()) {
            XLog.logErrorInfo("The Child Out Of ArrayIndex!");
			return;
		}
		// on top: slightly above the highest child z and two layers above the highest layer
		float[] zArray = getChildMostZ();
		LayoutParam newLayoutParam = addTop == true ? new LayoutParam(x, y, zArray[0] + 0.001f, (int) zArray[1] + 2)
				: new LayoutParam(x, y, zArray[0], (int) zArray[1]);
		addChild(childIndex, actor, newLayoutParam,null);
	}

	/**
	 * Linear scan of direct children that returns the first whose pointer equals jniPointer;
	 * nested groups are not searched.
	 */
	public XActor findActor(long jniPointer) {
		List<XActor> childList = getChildren();
		if (childList == null)
			return null;

		for (XActor actor : childList) {
			if (actor.getJniPointer() == jniPointer){
				return actor;
            }
		}
		return null;
	}

	/**
	 * Matches the first child whose name contains id as a substring, not only an exact match:
	 * "tab" matches id "a".
	 */
	public XActor findActor(String id) {
		List<XActor> childList = getChildren();
		for (XActor actor : childList) {
			if (actor.getName().contains(id))
				return actor;
		}
		return null;
	}

	public boolean hasChild(XActor actor) {
		if (children.contains(actor))
			return true;
		return false;
	}

	/**
	 * The size is always stored, but while the group is disabled only hasPendingSize is set and
	 * invalidate is skipped.
	 */
	public void updateSize(float width, float height) {
		setWidth(width);
		setHeight(height);
		if (!isEnabled()) {
			hasPendingSize = true;
			return;
		}
		invalidate(7);
	}


	/**
	 * A copy is iterated because removeChild changes children. Nested containers, picked by type
	 * code and cast, are emptied first so descendants go before their parent. Each child is then
	 * removed and its pointer zeroed.
	 */
	public void clearChildren() {
		if (children == null || children.size() < 1) {
			return;
		}
		List<XActor> localChildren = new ArrayList<>();
		localChildren.addAll(children);
		for (XActor child : localChildren) {
			if (child instanceof XActorGroup) {
				((XActorGroup) child).clearChildren();
			}
			if (child.getUIType() == 15) {
				((XGridViewSimple) child).clearChildren();
			}
			if (child.getUIType() == 14) {
				((XListView) child).clearChildren();
			}
            if (child.getUIType() == 33) {
                ((XActorListView)child).clearView();
            }
            if(child.getUIType() == 32){
                ((XActorPageView) child).clearView();
            }

			removeChild(child);
			child.setJniPointer(0);
		}

		children.clear();
    }

	/**
	 * Recurses through nested groups and zeroes the pointer of each leaf descendant; no native
	 * call is made.
	 */
	public void clearJNIPointer() {
		for (XActor child :children) {
			if(child instanceof XActorGroup) {
				((XActorGroup)child).clearJNIPointer();
			}else {
				child.setJniPointer(0L);
			}
		}
	}

	/**
	 * Holds a child's position relative to its group plus a draw layer, default 1. orgX, orgY and
	 * orgZ keep the position given at construction, because setCenterPosition and setX/Y/Z change
	 * only x, y and z.
	 */
	public static class LayoutParam {
		public int layer = 1;
		public float x, y, z;
		public float orgX, orgY, orgZ;

		public int getLayer() {
			return layer;
		}

		public float getOrgX() {
			return orgX;
		}

		public float getOrgY() {
			return orgY;
		}

		public float getOrgZ() {
			return orgZ;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}

		public float getZ() {
			return z;
		}

		public LayoutParam() {
		}

		public LayoutParam(float x, float y, float z) {
			super();
			this.x = x;
			this.y = y;
			this.z = z;
			orgX = x;
			orgY = y;
			orgZ = z;
		}

		public LayoutParam(float x, float y, float z, int layer) {
			super();
			this.x = x;
			this.y = y;
			this.z = z;
			// The layer argument is added to the default 1, so LayoutParam(x, y, z, 3) has layer
			// 4; setLayer assigns directly without this offset.
			this.layer = layer + this.layer;
			orgX = x;
			orgY = y;
			orgZ = z;
		}

		public void setCenterPosition(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public void setCenterPosition(float x, float y, float z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}

		public void setLayer(int layer) {
			this.layer = layer;
		}

		public void setOrgX(float orgX) {
			this.orgX = orgX;
		}

		public void setOrgY(float orgY) {
			this.orgY = orgY;
		}

		public void setOrgZ(float orgZ) {
			this.orgZ = orgZ;
		}

		public void setX(float x) {
			this.x = x;
		}

		public void setY(float y) {
			this.y = y;
		}

		public void setZ(float z) {
			this.z = z;
		}
	}

	/**
	 * Builds one child per JSON entry of a known SceneObject Type, giving it the pointer found by
	 * its ID in childrenIDMap. Deeper levels are built when container children run their own
	 * setInfoFromNative. Children are appended straight to children and childrenNames, bypassing
	 * addChild, so no type check, gaze delegation or native add happens here. Entries of unknown
	 * type are skipped.
	 */
	private void recursiveAddChildren(JSONArray array, int imagetType, String curDockLabel){

		if(array.length()==0){return;}
		try {
            // tempID counts only the children actually built and becomes the layer argument, so
            // after LayoutParam adds 1 the first built child has layer 2 and the second has layer
            // 3.
            int tempID = 1;
			for (int i = 0;  i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				XActor  subActorTemp = null;
				
				JSONObject obj1 = obj.getJSONObject("SceneObject");
				String type = obj1.optString("Type", "");
				String id = obj1.optString("ID");
                int layerID = obj1.optInt("StateType",0);
                JSONArray array1 =  obj1.optJSONArray("CenterPosition");

				// load relative location value
				float orgX = (float) array1.getDouble(0);
				float orgY = (float) array1.getDouble(1);
				float orgZ = (float) array1.getDouble(2);
				// load image

				if (TextUtils.equals(type, "Image")) {
					XImage image= new XImage(this.childrenIDMap.get(id));
					image.setInfoFromNative(obj.toString(), imagetType,curDockLabel,false);
					subActorTemp = image;
				}else if(TextUtils.equals(type, "ImageText")){
					// Container types receive the same pointer arrays so they can look up their
					// own children by ID.
					XImageText image= new XImageText(this.childrenIDMap.get(id),this.actorPoint,this.childrenPoint,this.childrenID,false);
					image.setInfoFromNative(obj.toString(), imagetType,curDockLabel,false);
					subActorTemp = image;
				}else if(TextUtils.equals(type, "Button")){
					XButton image= new XButton(this.childrenIDMap.get(id),this.actorPoint,this.childrenPoint,this.childrenID,false);
					image.setInfoFromNative(obj.toString(), imagetType,curDockLabel,false);
					subActorTemp = image;
				} 
				// load text label
				else if (TextUtils.equals(type, "Label")) {
					XLabel label = new XLabel(this.childrenIDMap.get(id));
					label.setInfoFromNative(obj.toString(), imagetType, curDockLabel,false);
					subActorTemp = label;
				}
				// load panel
				else if (TextUtils.equals(type, "Panel") || TextUtils.equals(type, "Dialog")) {
					XPanel group = new XPanel(this.childrenIDMap.get(id),this.actorPoint,this.childrenPoint,this.childrenID,false);
					group.setInfoFromNative(obj.toString(), imagetType, curDockLabel,false);
					subActorTemp = group;
				}
				// load actorgroup
				else if (TextUtils.equals(type, "ActorGroup")) {
					XActorGroup actorgroup = new XActorGroup(this.childrenIDMap.get(id),this.actorPoint,this.childrenPoint,this.childrenID,false);
					actorgroup.setInfoFromNative(obj.toString(), imagetType, curDockLabel,false);
					subActorTemp = actorgroup;
				}
				// load editText
				else if (TextUtils.equals(type, "TextEdit")) {
					XEditText edit = new XEditText(this.childrenIDMap.get(id),this.actorPoint,this.childrenPoint,this.childrenID,false);
					edit.setInfoFromNative(obj.toString(), imagetType, curDockLabel,false);
					subActorTemp = edit;
				}
				// load gif
				else if (TextUtils.equals(type, "GifView")) {
					XAnimGIFImage gif = new XAnimGIFImage(this.childrenIDMap.get(id));
					gif.setInfoFromNative(obj.toString(), imagetType, curDockLabel,false);
					subActorTemp = gif;
				}
				// load Progress
				else if (TextUtils.equals(type, "ProgressBar")) {
					XProgressBar progress = new XProgressBar(this.childrenIDMap.get(id));
					progress.setInfoFromNative(obj.toString(), imagetType, curDockLabel,false);
					subActorTemp = progress;
				}
				//load circle bar
				else if(TextUtils.equals(type,"CircleProgressBar")){
                        XCircleProgressBar progressBar = new XCircleProgressBar(this.childrenIDMap.get(id));
					progressBar.setInfoFromNative(obj.toString(),imagetType,curDockLabel,false);
					subActorTemp = progressBar;
               }
                //load nsmModel
                else if(TextUtils.equals(type,"NsmModel")){
                        XSkeletonActor nsmModel = new XSkeletonActor(this.childrenIDMap.get(id));
					nsmModel.setInfoFromNative(obj.toString(),imagetType,curDockLabel,false);
					subActorTemp = nsmModel;
                }
                //load staticModel
                else if(TextUtils.equals(type,"StaticModel")){
					XStaticModelActor actor = new XStaticModelActor(this.childrenIDMap.get(id));
					actor.setInfoFromNative(obj.toString(),imagetType,curDockLabel,false);
					subActorTemp = actor;
				}
				else if(TextUtils.equals(type,"ListView")){
					XActorListView listView = new XActorListView(this.childrenIDMap.get(id),this.actorPoint,this.childrenPoint,this.childrenID,false);
					listView.setInfoFromNative(obj.toString(),imagetType,curDockLabel,false);
					subActorTemp = listView;
				}
                else if(TextUtils.equals(type,"PageView")){
					XActorPageView pageView = new XActorPageView(this.childrenIDMap.get(id));
					pageView.setInfoFromNative(obj.toString(),imagetType,curDockLabel,false);
					subActorTemp = pageView;
				}
				else if(TextUtils.equals(type,"GridView")){
					XActorGridView gridView = new XActorGridView(this.childrenIDMap.get(id));
					gridView.setInfoFromNative(obj.toString(),imagetType,curDockLabel,false);
					subActorTemp = gridView;
				}
				else if(TextUtils.equals(type,"SurfaceArea")){
					// The looked-up pointer is applied as a texture id through updateTextureId,
					// not as this actor's native pointer.
					XSurfaceArea surfaceArea = new XSurfaceArea((XBaseScene)context,1,this.childrenPoint,this.childrenID,false);
					surfaceArea.updateTextureId(this.childrenIDMap.get(id).intValue());
					surfaceArea.setInfoFromNative(obj.toString(),imagetType,curDockLabel,false);
					subActorTemp = surfaceArea;
				}


				if (subActorTemp != null) {
					subActorTemp.setName(id);
					children.add(subActorTemp);
					childrenNames.add(subActorTemp.getName());
					subActorTemp.setParent(this);
					layoutchildrenMap.put(subActorTemp,layerID);
					subActorTemp.setLayoutParam(new LayoutParam(orgX, orgY, orgZ,tempID++));
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void setInfoFromNative(final String info, final int imageKind, final String curDockLabel, final boolean syncLoad) {
		super.setInfoFromNative(info, imageKind, curDockLabel, syncLoad);
		// The JSON is parsed on the GL thread after the base class has handled the same info. name
		// comes from ID, and the curve settings are applied before any children are built.
		XUI.getInstance().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				try {
					final String dirPath = curDockLabel;
					JSONObject o = new JSONObject(info);
					JSONObject obj1 = o.getJSONObject("SceneObject");
					String type = obj1.getString("Type");
					String id = obj1.getString("ID");
					name = id;
					boolean enableCurve = obj1.optBoolean("CurveEnable");
					// optDouble yields NaN when CurveRadius is absent, and that NaN is passed to
					// setCurveConfig.
					float curveAngle = (float) obj1.optDouble("CurveRadius");
					setCurveConfig(enableCurve, curveAngle);

					// Only these four container types read Children, and getJSONArray makes that
					// key mandatory for them.
					if (TextUtils.equals(type, "Panel") || TextUtils.equals(type, "ActorGroup") || TextUtils.equals(type, "ImageText")|| TextUtils.equals(type, "Dialog")) {
						JSONArray jArray1 = obj1.getJSONArray("Children");
						recursiveAddChildren(jArray1,imageKind,dirPath);
					}

					//set visible
					boolean visible = obj1.getBoolean("Visible");
					if (!visible) {
						setEnabled(false);
					}
					int tempAlpha = obj1.getInt("Opacity");
					alpha = tempAlpha / 100F;
					// For the plain "ActorGroup" type the lookup maps are dropped once children
					// exist; other containers keep them.
					if(type.equals("ActorGroup")){
						if (childrenIDMap != null) {
							childrenIDMap.clear();
							childrenIDMap = null;
						}
						if (actorMap != null) {
							actorMap.clear();
							actorMap = null;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		},syncLoad);
	}
	
	@Override
	public void requestRemove() {
		// After the base class, removal is requested on each direct child, and child groups pass
		// it on down through this same override.
		super.requestRemove();
		if(children !=null) {
			for (XActor actor : children) {
				actor.requestRemove();
			}
		}
	}

	@Override
	public void removeChild(XActor actor){
		// Ignores null and actors that are not direct children. Local bookkeeping is undone at
		// once, while the native removal waits in the invalidate runnable.
		if(actor == null){return;}
		if(!children.contains(actor)){return;}

		actor.setGazeEventDelegateActor(null);
		children.remove(actor);
		// The selection recorder is keyed by native pointer, so its entry is removed while the
		// actor still holds that pointer.
		if(mSDStateRecorder != null){
			mSDStateRecorder.remove(actor.getJniPointer());
		}
		String id = actor.getName();
		if (id != null) {
			// List.remove(Object) drops the first equal name, which is this child's own entry when
			// names are unique.
			childrenNames.remove(id);
		}

		actor.requestRemove();

		// Children of type code 25 are groups; their own children are cleared on the GL thread.
		if(actor.getUIType() == 25){
			XUI.getInstance().runOnGLThread(new Runnable() {
				@Override public void run() {
					((XActorGroup) actor).clearChildren();
				}
			});
		}
		invalidate(100, new Runnable() {
			@Override
			public void run() {
				doRemoveActorFromNative(actor);
			}
		},true,true);
	}

	/**
	 * Each child whose rotation center is still (0, 0, 0) gets a center offset by its layout
	 * position. The base is this group's rotation center when the child's parent is a group, and
	 * this group's center otherwise. A rotation center of (1, 2, 0) and a layout of (0.5, 0, 0.1)
	 * give (1.5, 2, 0.1); a null layout param adds 0. Nested groups recurse after their own center
	 * is set, so offsets build up down the tree.
	 */
	public void adjustChildRotationCenter(){
		List<XActor> children = new ArrayList<>();
		children.addAll(this.children);
		for (XActor sub : this.children){
			if(sub.getRotationCenterX() == 0 && sub.getRotationCenterY() == 0 && sub.getRotationCenterZ() == 0){
				if(sub.getParent() != null && sub.getParent() instanceof XActorGroup ){
					LayoutParam layoutParam = sub.getLayoutParam();
					sub.setRotationCenter(this.getRotationCenterX() + (layoutParam != null ? layoutParam.getX() : 0),
							this.getRotationCenterY() + (layoutParam != null ? layoutParam.getY() : 0),
							this.getRotationCenterZ() + (layoutParam!=null ? layoutParam.getZ() : 0) );
				}else{
					LayoutParam param = sub.getLayoutParam();
					sub.setRotationCenter(this.getCenterX() + (param != null ? param.getX() : 0),
							this.getCenterY() + (param != null ? param.getY() : 0),
							this.getCenterZ() + (param != null ? param.getZ() : 0));
				}
			}
			if(sub instanceof XActorGroup){
				XActorGroup group = (XActorGroup) sub;
				group.adjustChildRotationCenter();
			}
		}
	}

	@Override
	public void beforeAdd() {
		super.beforeAdd();
		// Running this in beforeAdd puts rotation centers in place before the native add that
		// addChildInternal requests next.
		adjustChildRotationCenter();
		
	}

	@Override
	public void setGazeEventDelegateActor(XActor actor) {
		// The same delegate is also pushed to every direct child.
		super.setGazeEventDelegateActor(actor);
		List<XActor> subChildren = getChildren();
		for (XActor child : subChildren) {
			if (child != null) {
				child.setGazeEventDelegateActor(actor);
			}
		}
	}

	@Override
	public void attachToScene() {
		super.attachToScene();
		// Runs queued native adds once this group has a native node. The queue is copied and
		// cleared first, so runnables that queue new work do not change the list being iterated.
		if (isCreated() && queue != null && !queue.isEmpty()) {
			List<Runnable> oldQueue = new ArrayList<Runnable>(queue);
			queue.clear();
			for (Runnable runnable : oldQueue) {
				runnable.run();
			}
		}
	}

	@Override
	public void setAlpha(float alpha) {
		// Each child receives the same alpha value, not one combined with its own.
		super.setAlpha(alpha);
		List<XActor> subChildren = getChildren();
		for (XActor child : subChildren) {
			child.setAlpha(alpha);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Children's enabled state is not changed; only XImageText children get their image state
		// synced to their current gaze state.
		super.setEnabled(enabled);
		if (children != null && children.size() > 0) {
			for (int i = 0; i < children.size(); i++) {
				XActor child = children.get(i);
				if(getName().equals("channel6")){
					XLog.logInfo("actor channel6 children: " + child.getName() + " imagetext: " + (child instanceof  XImageText));
                }
				if (child instanceof XImageText) {
					XImageText text = (XImageText) child;
					text.setImageState(child.isGazeInner());
				}
			}
		}
	}

	@Override
	public boolean handleGazeTrigger() {
		// Children are asked first, in list order. The first one that handles the trigger ends the
		// loop, and this group's own handling is then skipped.
		for(XActor child : children){
			if(child.handleGazeTrigger()){
				return true;
			}
		}
		return super.handleGazeTrigger();
	}

	@Override
	public XUI.SD_Priority handleChildSD(XActor actor, boolean triggerSD){
		// Tracks which children currently report selection, keyed by native pointer. The first
		// triggering child selects this group unless it is self-selected, and deselection happens
		// only when the last tracked child leaves while the group is not self-selected. With two
		// children selected, one leaving leaves a size of 1 and the group stays selected. A null
		// actor just returns the current priority.
		if(actor == null){
			return this.mSDPriority;
		}
		if (mSDStateRecorder == null) {
			mSDStateRecorder = new LongSparseArray<>();
		}
		if(triggerSD) {
			mSDStateRecorder.put(actor.getJniPointer(), actor);
			if(!isSelfSelected) {handleSD(true);}
		}
		else{
			mSDStateRecorder.remove(actor.getJniPointer());
			if(mSDStateRecorder.size() == 0 && !isSelfSelected) {
				if(XBaseStereoRenderer.isEnableSDLog){
					XLog.logInfo("[SD] == handle parent UNSELECTED: " + getActorDesc() + " SD: " + isSelected +  " SSD: " + isSelfSelected);
				}
				handleSD(false);
			}
		}

		return mSDPriority;
	}

	public void setEnableGazeEventDelegate(boolean enable) {
		// Unlike addChildInternal, this sets every direct child's delegate unconditionally,
		// including child groups that delegate for themselves.
		mGazeEventDelegateEnable = enable;
		List<XActor> subChildren = getChildren();
		for (XActor child : subChildren) {
			if (child != null) {
				child.setGazeEventDelegateActor(enable ? this : null);
			}
		}
	}
	

	@Override public void pauseSD() {
		// Each direct child is paused after this group, and the resume below follows the same
		// order.
		super.pauseSD();
		for (XActor actor : getChildren()) {
			actor.pauseSD();
		}
	}

	@Override public void resumeSD() {
		super.resumeSD();
		for (XActor actor : getChildren()) {
			actor.resumeSD();
		}
	}
	
	@Override
	public void onActorPause(){
		super.onActorPause();
		for (XActor actor : getChildren()) {
			actor.onActorPause();
		}
	}

	@Override
	public void pauseActor() {
		super.pauseActor();
		// After the base pause, onActorPause sends the pause notification down to all descendants.
		onActorPause();
	}

	@Override
	public void resumeActor() {
		super.resumeActor();
		// Children are refreshed here rather than resumed.
		for (XActor actor : getChildren()) {
			actor.refresh();
		}
	}

	public float[] worldCenter_transform_LocalCenter(float x,float y,float z){
		// Maps a world point into this group's local frame, measured from its center. The point
		// uses w = 1 so the matrix translation applies, and only x, y, z of the result are
		// returned. Throws if the group has no native node.
		if(getJniPointer() == 0){throw new RuntimeException("XActorGroup is not created！！！！！！！！！！");}
		float[] a/*点的worldCenter坐标*/ = {x,y,z,1};
		float[] inverseMatrix = new float[16];
		float[] b/*点在localCenter坐标*/ = new float[4];
		float[] model = XUI.getInstance().getXActorTransformMatrix2(getJniPointer(),isEnableActorPositional());
		Matrix.setIdentityM(inverseMatrix,0);
		/*
		* 在现在知道一个变化矩阵A中，由于A == model(worldCenter_transform_worldCorner) * model(worldCorner_transform_LocalCorner)，
		* 那么model(worldCenter_transform_LocalCenter)对应的逆矩阵 inverse(model(worldCenter_transform_LocalCenter)) * 某一个点坐标在worldCenter下的 == 某一个点坐标在LocalCenter下的坐标
		* 因此可以得局部坐标公式 B = inverse(model(worldCenter_transform_LocalCenter)) *  A
		* */
		Matrix.invertM(inverseMatrix,0,model,0);//求解逆矩阵
		Matrix.multiplyMV(b,0,inverseMatrix,0, a,0);//求解B
		/*
		*  B转成世界坐标在localCenter坐标的表示 因为是从世界坐标转换到localCenter坐标 所以 B = B - center
		* */
		b[0] = b[0] - getCenterX();
		b[1] = b[1] - getCenterY();
		b[2] = b[2] - getCenterZ();
		return new float[]{b[0],b[1],b[2]};
	}

	public boolean isEnableGazeEventDelegate() {
		return mGazeEventDelegateEnable;
	}

	@Override public void refresh() {
		super.refresh();
		for (XActor actor : getChildren()) {
			actor.refresh();
		}
	}

	@Override public void localLanguageChanged() {
		super.localLanguageChanged();
		for(XActor child : children){
			child.localLanguageChanged();
		}
	}

    @Override public void setEnableSelection(boolean enable, boolean fireEvent) {
        super.setEnableSelection(enable, fireEvent);
        // Children are updated only when fireEvent is true. A copy is iterated so callbacks may
        // change the child list.
        if (!fireEvent) return;

        final List<XActor> localChildren = new ArrayList<>();
        localChildren.addAll(children);
        for (int i = 0; i < localChildren.size(); i++) {
            XActor actor = localChildren.get(i);
            if (actor != null) {
                actor.setEnableSelection(enable, fireEvent);
            }
        }
    }

	@Override
	public void setOverLay(boolean isOverLay){
		super.setOverLay(isOverLay);
		// A copy is iterated so overlay callbacks may change the child list safely.
		final List<XActor> localChildren = new ArrayList<XActor>();
		localChildren.addAll(children);
		for (int i = 0; i < localChildren.size(); i++) {
			XActor actor = localChildren.get(i);
			if (actor != null) {
				actor.setOverLay(isOverLay);
			}
		}
	}

	public List<Float> getFrameDis( ) {
		// Returns the list itself, so changes a caller makes are seen by this group.
		return frameDis;
	}

	public float getDis( ) {
		return dis;
	}
	public List<XActor> getChildren( ) {
		// This is a read-only live view: later changes to children show through it, and callers
		// cannot add or remove through it.
		return Collections.unmodifiableList(children);
	}
	public void dispatchSelectedActorInfos(Map<Long, SelectedInfo> actorInfos) {
		// Nested groups handle their own subtree and do not count toward this group's ownership.
		// Every other child gets its entry by pointer, or null. If any such child's entry carries
		// its own pointer, the group is marked gaze-inner and skips its own entry; otherwise the
		// group handles the entry stored under its pointer.
		int i = children.size();
		boolean childrenOwnSelectedInfo = false;
		for(int inx = 0; inx < i; inx++){
			XActor child = children.get(inx);
            if (child instanceof XActorGroup) {
                XActorGroup group = (XActorGroup) child;
                group.dispatchSelectedActorInfos(actorInfos);
                continue;
            }
            SelectedInfo selectInfo = actorInfos.get(child.getJniPointer());
			child.handleGazeEventState(selectInfo);
			if(selectInfo != null && selectInfo.getJniPointer() == child.getJniPointer()){
				childrenOwnSelectedInfo = true;
                setGazeInner(true);
			}
		}
		if(!childrenOwnSelectedInfo){
			handleGazeEventState(actorInfos.get(getJniPointer()));
		}
	}

    /**
     * nativeAddActor returns the pointer that doAddActorToNative stores on the child;
     * nativeRemoveActor is called only for children that still hold one.
     */
    private native void nativeRemoveActor(XActor actor);
    private native long nativeAddActor(XActor actor);
}
