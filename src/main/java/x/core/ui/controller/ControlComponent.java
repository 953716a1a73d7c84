/*
 * Gives a VR panel hand-controller handles to drag, scale and rotate a model. The shared gaze
 * listener shows or hides the handle group built by createbox and tints handles red or gray.
 * Pressing the D-pad center key over a handle or the box enters control state through
 * checkControlState, and onCancleControlled, the scene's cancel callback, clears it. In control
 * state, act reads the main hand position and the actor's scale and rotate matrices each frame,
 * then routes to startHandleDraging, changeRotate or changeScale. Per-gesture baselines (preScale,
 * preRotate, preRotateDrag, dis) are reset when a gesture starts, so each frame applies only the
 * change since the last one.
 */
package x.core.ui.controller;

import android.graphics.Color;
import android.opengl.Matrix;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.google.vrtoolkit.cardboard.sensors.internal.Vector3d;
import com.brisato.lib.vr.BrisatoVR;

import x.core.listener.IXActorEventListener;
import x.core.listener.IXActorKeyEventListener;
import x.core.manager.ActorKeyDispatcher;
import x.core.manager.PickupSystem;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XActorGroup.LayoutParam;
import x.core.ui.XBaseScene;
import x.core.ui.XGeometryActor;
import x.core.ui.XGeometryActor.DrawType;
import x.core.ui.XImage;
import x.core.ui.XPanel;
import x.core.ui.XUI;
import x.core.util.XVec3;

public abstract class ControlComponent extends XPanel implements IXActorKeyEventListener, XBaseScene.CancleControllStateListener{
	/**
	 * Distance from the head to the pointing ray's start, captured on the first drag frame; later
	 * ray movement is measured against it.
	 */
	public double orgBeginLength;
	/**
	 * World position of the grabbed point; it is updated every drag frame and feeds the pitch/yaw
	 * lookup.
	 */
	public float[] curPickupPointTransform;
	/**
	 * Hand-to-grabbed-point distance at drag start; zero means the drag baselines are not captured
	 * yet.
	 */
	public double dis;
	public boolean isControllerState;// 进入控制编辑状态
	public XActorGroup group;
	
	/**
	 * changeScale reads its length as three floats per vertex to find the handle opposite the
	 * selected one.
	 */
	public float[] vetexts;// 包围盒顶点数据
	/**
	 * Total scale accumulated over the gesture; preScaleFinal is the part already applied to the
	 * actor.
	 */
	public float scaleFinal = 1.0f;
	public float preScaleFinal = 1.0f;
	/**
	 * Starts at -1 so the first scale frame always computes a diagonal.
	 */
	public int currentPointIndex = -1;
	public int selectIndex = 0;// 缩小放大作用点的索引
	public XActor selectControlActor;// 选中的控制点actor
	public float[] selectActorPosition = new float[3];// 选中的控制点的世界坐标
	public XGeometryActor box;
	public boolean isDragingState = false;// 拖动扩缩状态
	/**
	 * Hand projection and yaw already applied this gesture, so each frame applies only the
	 * difference.
	 */
	public float preScale = 0;
	public float preRotate = 0;
	public float[] handlePitchYaw = new float[2];
	/**
	 * Unit direction from the anchor corner to the selected handle, paired with diagonalLength for
	 * normalising hand travel.
	 */
	public Vector3d diagonalPoint = new Vector3d();
	public float diagonalLength = 1;
	public float[] scaleMatrix = new float[16];
	public float[] rotateMatrix = new float[16];
	public float[] matrix = new float[16];
	public float[] handlePosition = new float[3];
	public float[] selectHandlePosition = new float[3];
	/**
	 * Selected handle in world space as a homogeneous point, refreshed by act each frame.
	 */
	public float[] selectPosition = new float[4];
	public float preRotateDrag = 0;
	/**
	 * Offset from the grabbed point to the model center, kept so the model does not jump onto the
	 * ray.
	 */
	public XVec3 addby = new XVec3(); // 添加量
	public float[] curPickupPoint = new float[4];
	/**
	 * Inverse of the model's world matrix at drag start, used to follow the grabbed point as the
	 * model moves.
	 */
	public float[] modelMatrixInvert = new float[16];
	public float[] cameraPosition = new float[3];
	/**
	 * Pivot for rotation while dragging: the grabbed point taken into model space, then through
	 * the rotate-times-scale matrix.
	 */
	public float[] rotatebyCenter = new float[4];
	public XVec3 modelCenter = new XVec3();

	/**
	 * Returns true only when a gesture was active, resetting state and restoring the box to white.
	 */
	@Override
	public boolean onCancleControlled() {
		if(isControllerState){
			if(isDragingState){
				isDragingState = false;
			}
			isControllerState = false;
			this.selectControlActor = null;
			if(box != null){
				if(box.getGeometryColor() != Color.WHITE)
					box.setGeometryColor(Color.WHITE);
			}
			// Handles stay visible while the gaze is still on the panel.
			if(group != null && !isGazeInner())
				group.setEnabled(false);
			return true;
		}
		return false;
	}
	@Override
	public void onAttach(){
		super.onAttach();
		// Registers for the scene's cancel callback.
		attachScene.setOnCancleControllStateListener(this);
		ActorKeyDispatcher dispatcher = XUI.getInstance()
				.getActorKeyDispatcher();
		if (dispatcher != null) {
			dispatcher.setNeedRecordKeyEvent(false);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode) {
		// Only the center key starts a gesture, and only when none is active; the target is the
		// scene's first selected actor.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			if (attachScene != null) {
				XActor actor = attachScene.getSelectActorFirst();
				if (!isControllerState && actor != null) {
					// 状态确认
					return checkControlState(actor);
				}
			}
		}
		return false;

	}
	/**
	 * One listener instance is shared by the panel and every handle built by generateController.
	 */
	public IXActorEventListener listener = new IXActorEventListener() {

		@Override
		public boolean onGazeTrigger(XActor actor) {

			return false;
		}

		@Override
		public void onGazeExit(XActor actor) {
			String name = actor.getName();
			// Looking away from the panel hides the handles only when no gesture holds them.
			if (name.equals(getName())) {
				if (!isControllerState) {
					if (group != null) {
						group.setEnabled(false);
					}
					return;
				}
			}
			// Handles lose their highlight when the gaze leaves them.
			if (name.contains("scaleController_")
					|| name.contains("rotateController_")
					||name.contains("draggingController_")) {
				if (actor instanceof XGeometryActor) {
					((XGeometryActor) actor).setGeometryColor(Color.GRAY);

				} else if (actor instanceof XImage) {
					((XImage) actor).setColor(Color.GRAY);
				}
			}
		}

		@Override
		public void onGazeEnter(XActor actor) {
			
			// Gaze changes are ignored while the scene reports its Bezier line shown.
			if (attachScene.isBezierLineShow()) {
				return;
			}
			String name = actor.getName();
			
			// The first gaze on the panel lazily builds the handle group; later gazes only
			// re-enable it.
			if (name.equals(getName())) {
				if (group == null) {
					group = createbox();
				} else {
					group.setEnabled(true);
				}

			}  else if (name.contains("scaleController_")
					|| name.contains("rotateController_")
					||name.contains("draggingController_")) {
				if (actor instanceof XGeometryActor) {
					((XGeometryActor) actor).setGeometryColor(Color.RED);
				} else if (actor instanceof XImage) {
					((XImage) actor).setColor(Color.RED);
				}
			}

		}

		@Override
		public void onAnimation(XActor actor, boolean isEnter) {

		}

	};

	/** 创建控制点的父容器 */
	public abstract XActorGroup createbox();

	/** 根据索引生成的控制点 */
	public void generateController(XActorGroup group, float x, float y,
			float z, String name, int color) {

		if (group == null) {
			return;
		}
		// Curved UI uses flat images nudged 0.012 forward in z; otherwise cubes are used, and only
		// cubes take the color argument.
		if (isCurvedUI()) {
			XImage image = new XImage("");
			image.setColor(Color.GRAY);
			image.setLayoutParam(new LayoutParam(x, y, z + 0.012f));
			image.setName(name);
			// Sizes follow the handle kind: rotate handles are taller, dragging handles wider,
			// scale handles square.
			if (name.contains(getName()+"scaleController_")) {
				image.setSize(0.06f, 0.06f);
			}else if(name.contains(getName()+"rotateController_")){
				image.setSize(0.06f, 0.08f);
			}else if(name.contains(getName()+"draggingController_")){
				image.setSize(0.08f, 0.06f);
			}
				

			image.setEventListener(listener);
			// 将等控制点图片添加到group
			group.addChild(image);
		} else {
			XGeometryActor controller = new XGeometryActor(
					DrawType.TYPE_CUBE);
			controller.setLayoutParam(new LayoutParam(x, y, z));
			controller.setName(name);
			if (name.contains(getName()+"scaleController_")) {
				controller.setCubeSize(0.05f, 0.05f, 0.05f);
			}else if(name.contains(getName()+"rotateController_")){
				controller.setCubeSize(0.05f, 0.05f, 0.07f);
			}else if(name.contains(getName()+"draggingController_")){
				controller.setCubeSize(0.07f, 0.05f, 0.05f);
			}
				
			controller.setGeometryColor(color);
			// 设置注视事件
			controller.setEventListener(listener);
			// 将等控制点方块添加到group
			group.addChild(controller);
		}

	}

	/** 进行控制状态检测 */
	private boolean checkControlState(XActor actor) {
		// 如果激活的是控制点
		String cName = actor.getName();
		// Rotate and scale handles start a control gesture; the handle index is the text after the
		// last underscore, e.g. a name ending in "scaleController_2" gives selectIndex 2, and a
		// non-numeric suffix makes parseInt throw.
		if (cName.contains(getName()+"rotateController_")|| 
				cName.contains(getName()+"scaleController_")) {
			// 进入控制状态
			this.isControllerState = true;
			this.selectControlActor = actor;
			// 获得选中的控制点的索引
			String[] split = selectControlActor.getName().split("_");
			if (split.length > 0) {
				int value = Integer.parseInt(split[split.length - 1]);
				selectIndex = value;
			}
			// 选中的控制点的世界坐标
			selectActorPosition = selectControlActor.getCurrentPosition();
			// Hand position at selection is the baseline that changeScale measures hand travel
			// from.
			selectHandlePosition = attachScene.getHandlePosition(getMainHandlePos());
			// Zeroed so the first frame's delta equals the full reading and no earlier gesture
			// leaks in.
			preScale = 0;
			preRotate = 0;
			box.setGeometryColor(Color.RED);

			return true;
		}else if(cName.contains(getName()+"draggingController_")||
				(box != null && cName.equals(box.getName()))){
			this.selectControlActor = actor;
			dis = 0;
			preRotateDrag = 0;
			isDragingState = true;
			isControllerState = true;
			box.setGeometryColor(Color.RED);
			return true;
		}

		return false;
	}
	public int getMainHandlePos() {
		// A property value of "0", including the default when unset, selects hand 1; any other
		// value selects hand 0.
		String value = BrisatoVR.getSystemProperty("nxr.ctrl.primaryhand", "0");
		if (TextUtils.equals(value, "0")) {
			return 1;
		}
		return 0;
	}	
		@Override
	public boolean act(float delta) {
		if (!isControllerState && this.attachScene == null) {
			return false;
		}
		// Losing the nine-axis controller mid-gesture cancels control state.
		if (!attachScene.getNineAxisConnection() && isControllerState) {
			attachScene.cancleControlState();
			return false;
		}

		handlePosition = attachScene.getHandlePosition(getMainHandlePos());
		// An all-zero hand position is treated as no reading and the frame is skipped.
		if (handlePosition != null
				&&
				!(handlePosition[0] == 0 && handlePosition[1] == 0 && handlePosition[2] == 0)) {

			scaleMatrix = XUI.getInstance().getXActorScaleMatrix(
					this.getJniPointer());
			rotateMatrix = XUI.getInstance().getXActorRotateMatrix(
					this.getJniPointer());
			// matrix is rotate times scale; drag and rotate use it to carry model-space points.
			Matrix.multiplyMM(matrix, 0, rotateMatrix, 0, scaleMatrix, 0);
			// A drag takes precedence and ends the frame, so scale and rotate never run during it.
			if (isDragingState) {
				startHandleDraging();
				return false;
			}

			if (this.isControllerState && this.selectControlActor != null) {

				String name = selectControlActor.getName();
				float[] worldMatrix = XUI.getInstance()
						.getXActorTransformMatrixLockEye(getJniPointer(),
								isLockEyeActor());
				// The handle position saved at selection is pushed through the current world
				// matrix, so the line follows the model.
				Matrix.multiplyMV(selectPosition, 0, worldMatrix, 0,
						new float[] { selectActorPosition[0],
								selectActorPosition[1], selectActorPosition[2],
								1 }, 0);
				createControlLine(worldMatrix);
				// 如果是旋转控制点
				if (name.contains(getName()+"rotateController_")) {
					// 旋转
					changeRotate();
				} else {
					// change scale
					changeScale();
				}

			}

		}
		return false;
	}

	/** 处理拖动模型的行为 */
	public void startHandleDraging() {
		// 获得构建的线的坐标和朝向
		float[] ret = attachScene.getWorldSpaceLine();
		if (ret == null) {
			return;
		}
		attachScene.getHMDPosition(cameraPosition);

		// First frame of a drag: capture the head distance, grab point, pivot and grab offset.
		if (dis == 0) {
			XVec3 pickVec = PickupSystem.getInstance().getSelectionPoint();
			if (pickVec == null) {
				return;
			}
			Vector3d realpos = new Vector3d(ret[0], ret[1], ret[2]);
			Vector3d campos = new Vector3d(cameraPosition[0],
					cameraPosition[1], cameraPosition[2]);
			Vector3d.sub(realpos, campos, campos);
			orgBeginLength = campos.length();
			curPickupPoint[0] = pickVec.m_X;
			curPickupPoint[1] = pickVec.m_Y;
			curPickupPoint[2] = pickVec.m_Z;
			curPickupPoint[3] = 1;
			curPickupPointTransform = new float[] { pickVec.m_X, pickVec.m_Y,
					pickVec.m_Z };

			float[] matrix = XUI.getInstance()
					.getXActorTransformMatrixLockEye(getJniPointer(),
							isLockEyeActor());

			Matrix.invertM(modelMatrixInvert, 0, matrix, 0);
			Matrix.multiplyMV(rotatebyCenter, 0, modelMatrixInvert, 0,
					curPickupPoint, 0);
			Matrix.multiplyMV(rotatebyCenter, 0, this.matrix, 0, rotatebyCenter, 0);
			addby.m_X = getCenterX() - pickVec.m_X;
			addby.m_Y = getCenterY() - pickVec.m_Y;
			addby.m_Z = getCenterZ() - pickVec.m_Z;

			Vector3d picked = new Vector3d(pickVec.m_X, pickVec.m_Y, pickVec.m_Z);
			Vector3d hand = new Vector3d(handlePosition[0], handlePosition[1],
					handlePosition[2]);
			Vector3d chaV3d = new Vector3d();
			Vector3d.sub(picked, hand, chaV3d);
			dis = chaV3d.length();

		}
		Vector3d startPos = new Vector3d(ret[0], ret[1], ret[2]);
		Vector3d direction = new Vector3d(ret[3], ret[4], ret[5]);
		Vector3d campos = new Vector3d(cameraPosition[0],
				cameraPosition[1], cameraPosition[2]);
		Vector3d.sub(startPos, campos, campos);
		// Ray movement toward or away from the head sets the pull distance: offset is scaled by 6,
		// squared with its sign, doubled and added to dis. Example: dis 2 and the ray start 0.1
		// farther gives 0.6, then 2 + 0.72 = 2.72; 0.1 nearer gives 1.28.
		double offset = campos.length() - orgBeginLength;
		offset = offset * 6;
		float sign = 1;
		if (offset < 0) {
			sign = -1;
		}
		float pullLengthF = (float) (sign * 2.0f * offset * offset + dis);
		// Lower limit is dis when it is under 1, otherwise 1; the upper limit is 15.
		if (dis < 1) {
			if (pullLengthF < dis) {
				pullLengthF = (float) dis;
			}
		} else if (pullLengthF < 1) {
			pullLengthF = 1;
		}
		if (pullLengthF > 15) {
			pullLengthF = 15;
		}
		// 获取拖动的距离
		direction.scale(pullLengthF);
		// 通过三维向量的运算获得移动后的位置点
		Vector3d pullPos = new Vector3d();
		Vector3d.add(startPos, direction, pullPos);
		// 获取当前点
		setCenterPosition((float) pullPos.x + addby.m_X, (float) pullPos.y
				+ addby.m_Y, (float) pullPos.z + addby.m_Z);
		// 获取夹角
		attachScene.getPointPitchYaw(curPickupPointTransform, handlePitchYaw);

		// A zero means unset, so the first frame takes its yaw as the baseline and rotates by
		// zero; a yaw of exactly zero also resets it.
		if (preRotateDrag == 0) {
			preRotateDrag = -handlePitchYaw[1];
		}

		setRotationBy(new XVec3(rotatebyCenter[0],rotatebyCenter[1], rotatebyCenter[2]),new XVec3(0, 1, 0), -handlePitchYaw[1] - preRotateDrag);

		preRotateDrag = -handlePitchYaw[1];

		float[] fn = new float[4];
		float[] matrix = XUI.getInstance()
				.getXActorTransformMatrixLockEye(getJniPointer(),
						isLockEyeActor());
		float[] moved = new float[16];
		// Current world times the inverse start world maps the original grab point to its present
		// position, which ends the line and becomes the next pitch/yaw target.
		Matrix.multiplyMM(moved, 0, matrix, 0, modelMatrixInvert, 0);
		Matrix.multiplyMV(fn, 0, moved, 0, curPickupPoint, 0);
		attachScene.createBezierLine(handlePosition, fn, Color.RED, 20);
		curPickupPointTransform[0] = fn[0];
		curPickupPointTransform[1] = fn[1];
		curPickupPointTransform[2] = fn[2];

	}

	/*** 创建从手柄位置到控制点的线 */
	public void createControlLine(float[] worldMatrix) {
		if (isCurvedUI()) {
			if (box != null) {
				// 获取盒子的顶点数据

				float[] vecs = box.getCurveRectVertexs(box.getJniPointer());
				// 获得当前model的曲率圆心的偏移量
				float[] cc = box.getModelOffsetOnCurveNode(box.getJniPointer());

				float[] fn = new float[4];

				if (worldMatrix != null) {

					// Selection indices 0 and 1 take the first two box vertices and 2 and 3 the
					// last two, each shifted by the curvature offset before the world transform.
					int nums = vecs.length / 3;
					float[] temp = null;
					if (selectIndex == 0) {
						// 当前的控制点
						temp = new float[] { vecs[0] - cc[0], vecs[1] - cc[1],
								vecs[2] - cc[2], 1 };
					} else if (selectIndex == 1) {

						temp = new float[] { vecs[3] - cc[0], vecs[4] - cc[1],
								vecs[5] - cc[2], 1 };
					} else if (selectIndex == 2) {
						temp = new float[4];
						temp[0] = vecs[(nums - 2) * 3] - cc[0];
						temp[1] = vecs[(nums - 2) * 3 + 1] - cc[1];
						temp[2] = vecs[(nums - 2) * 3 + 2] - cc[2];
						temp[3] = 1;

					} else if (selectIndex == 3) {
						temp = new float[4];
						temp[0] = vecs[(nums - 1) * 3] - cc[0];
						temp[1] = vecs[(nums - 1) * 3 + 1] - cc[1];
						temp[2] = vecs[(nums - 1) * 3 + 2] - cc[2];
						temp[3] = 1;

					}

					Matrix.multiplyMV(fn, 0, worldMatrix, 0, temp, 0);
					// 通过UI插件创建贝塞尔线条
					attachScene
							.createBezierLine(handlePosition, fn, Color.RED, 20);
				}
				// Returning here keeps the straight fallback line from also being drawn.
				return;
			}

		}
		// 重置控制线终点后通过贝塞尔线条插件重新创建线条
		attachScene.createBezierLine(handlePosition, selectPosition,
				Color.RED, 20);
	}

	/** 缩放事件处理 */
	public void changeScale() {
		if (group == null)
			return;

		// 找到当前的group的子控制点
		int index = vetexts.length / 3 - 1 - selectIndex;
		XActor scaleController = group.getChild(getName()+"scaleController_" + index);
		if (scaleController == null) {
			return;
		}

		float[] pos = scaleController.getCurrentPosition();
		// 每切换新的控制点都发生一次对角线的变动
		if (selectIndex != currentPointIndex) {
			float[] worldPosition = new float[] { pos[0], pos[1], pos[2], 1 };
			Matrix.multiplyMV(
					worldPosition,
					0,
					XUI.getInstance().getXActorTransformMatrixLockEye(
							getJniPointer(), isLockEyeActor()), 0, worldPosition, 0);
			Vector3d dV3d = new Vector3d();
			Vector3d.sub(new Vector3d(selectActorPosition[0],
					selectActorPosition[1], selectActorPosition[2]),
					new Vector3d(pos[0], pos[1], pos[2]), dV3d);
			diagonalLength = (float) dV3d.length();
			// 当前点的索引
			currentPointIndex = selectIndex;

			Vector3d.sub(new Vector3d(selectPosition[0], selectPosition[1],
					selectPosition[2]), new Vector3d(worldPosition[0],
					worldPosition[1], worldPosition[2]), diagonalPoint);
			diagonalPoint.normalize();
		}

		Vector3d directon = new Vector3d();
		Vector3d.sub(new Vector3d(handlePosition[0], handlePosition[1],
				handlePosition[2]), new Vector3d(selectHandlePosition[0],
				selectHandlePosition[1], selectHandlePosition[2]), directon);
		// Hand travel since selection is projected onto the diagonal; a NaN, such as from a
		// zero-length diagonal, skips the frame.
		double vertical = Vector3d.dot(diagonalPoint, directon);
		if (Double.isNaN(vertical)) {
			return;
		}
		// Adds only the change in normalised travel. Example: diagonalLength 0.5 and 0.1 of travel
		// give 0.2, so 1.0 becomes 1.2; at 0.15 travel 0.3 adds 0.1 more, giving 1.3. The total
		// never drops below 0.5.
		scaleFinal = scaleFinal + (float) (vertical / diagonalLength - preScale);
		preScale = (float) (vertical / diagonalLength);
		if (scaleFinal < 0.5f) {
			scaleFinal = 0.5f;
		}
		// Ratio of the new total to the last applied total, e.g. 1.3 / 1.2.
		float factor = scaleFinal / preScaleFinal;
		float[] worldXYZ = new float[] { pos[0], pos[1], pos[2], 1 };
		// The anchor, passed through the scale matrix, is the pivot for the scale.
		Matrix.multiplyMV(worldXYZ, 0, scaleMatrix, 0, worldXYZ, 0);
		setScaleBy(new XVec3(worldXYZ[0], worldXYZ[1], worldXYZ[2]), factor,factor, factor);
		preScaleFinal = scaleFinal;

	}

	/** 旋转事件的处理 */
	public void changeRotate() {

		// 获取模型的转轴中心点
		float[] fn = new float[4];
		// The rotation pivot is modelCenter carried through the rotate-times-scale matrix.
		fn[0] = modelCenter.m_X;
		fn[1] = modelCenter.m_Y;
		fn[2] = modelCenter.m_Z;
		fn[3] = 1;
		Matrix.multiplyMV(fn, 0, matrix, 0, fn, 0);

		attachScene.getHandlePitchYaw(handlePitchYaw, getMainHandlePos());
		// As in dragging, a zero baseline is replaced by the current yaw so the first frame
		// applies no turn.
		if (preRotate == 0) {
			preRotate = -handlePitchYaw[1];
		}
		// 旋转操作
		setRotationBy(new XVec3(fn[0],fn[1], fn[2]),new XVec3(0, 1, 0), -handlePitchYaw[1] - preRotate);
		preRotate = -handlePitchYaw[1];

	}

	public boolean isRange(float value, float min, float max) {
		// Bounds are inclusive, e.g. isRange(1, 1, 2) is true; an inverted range always gives
		// false.
		if (min > max) {
			return false;
		}
		if ((value >= min) && (value <= max)) {
			return true;
		} else
			return false;
	}

	@Override
	public boolean onKeyUp(int keyCode) {
		// Releasing the center key during a gesture asks the scene to end it; the state itself is
		// cleared in onCancleControlled.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && isControllerState) {
			// 取消等操作
			attachScene.cancleControlState();
			return true;
		}
		return false;
	}
}
