/*
 * Carries the parameters of one actor animation without running anything itself. These are the
 * target XActor, the kind of change, the start and end values, the duration and the scope the
 * animation applies to; other code reads them through the getters.
 */
package x.core.util;

import x.core.ui.XActor;

//XActor动画父类
@Deprecated
public class XActorAnimation {

	//动画的作用范围
	public enum AnimationContext {
		USER_DEFINE, //动画用户自定义
		GAZE_INNER, //范围在slider内部
		GAZE_OUTER ,//范围在slider外部的actor
	};

	//动画类型
	public enum AnimationType {
		NULLANIMATION,
		TRANSFORM,
		SCALE,
		ROTATION,
		ALPHA
	};

	//动画操作的对象
	public XActor mActor;

	public AnimationType mAnimationType;

	public float mStart;

	public float mEnd;

	//动画时长
	public long mTime;

	/**
	 * Defaults to USER_DEFINE. Only the six-argument constructor or setAnimationContext changes
	 * it.
	 */
	public AnimationContext mAnimationContext = AnimationContext.USER_DEFINE;

	public XActorAnimation(){
	}

	/**
	 * Delegates to the five-argument constructor, then replaces the default context.
	 */
	public XActorAnimation(XActor actor, AnimationType type, float start, float end, long time, AnimationContext context){
		this(actor, type, start, end, time);
		mAnimationContext = context;
	}

	public XActorAnimation(XActor actor, AnimationType type, float start, float end, long time){

		mActor = actor;
		mAnimationType = type;
		mStart = start;
		mEnd = end;
		mTime = time;
	}

	public XActor getActor() {
		return mActor;
	}

	public void setActor(XActor actor) {
		mActor = actor;
	}

	public AnimationType getAnimationType() {
		return mAnimationType;
	}

	public void setAnimationType(AnimationType animationType) {
		mAnimationType = animationType;
	}

	public float getStart() {
		return mStart;
	}

	public void setStart(float start) {
		mStart = start;
	}

	public float getEnd() {
		return mEnd;
	}

	public void setEnd(float end) {
		mEnd = end;
	}

	public long getTime() {
		return mTime;
	}

	public void setTime(long time) {
		mTime = time;
	}


	public AnimationContext getAnimationContext() {
		return mAnimationContext;
	}

	public void setAnimationContext(AnimationContext animcationContext) {
		this.mAnimationContext = animcationContext;
	}

	/**
	 * Returns true only when the actor is non-null, has been created and is not virtual. A null
	 * actor yields false.
	 */
	public boolean isActorValid(){
		return mActor != null && mActor.isCreated() && !mActor.isVirtual();
	}

	@Override
	public String toString() {
		return new StringBuilder("XActorAnimation{mStart=").append(mStart).append(", mEnd=").append(mEnd).append(", mActor=").append(mActor).append(", mAnimationType=").append(mAnimationType)
				.append(", mTime=").append(mTime).append(", mAnimcationContext=").append(mAnimationContext).append('}').toString();
	}
}
