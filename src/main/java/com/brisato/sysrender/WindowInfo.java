/*
 * Carries the mutable state of one window, keyed by a fixed window id: its on, off or alloc state,
 * logical and physical size, density, rotation, and the display and stack it belongs to. Callers
 * change the fields through setters or directly, then send the object across processes with
 * writeToParcel, and CREATOR rebuilds it through the Parcel constructor. Equality and hashing use
 * the window id alone, so an object whose sizes or state have changed still matches the same
 * window in sets and maps.
 */
package com.brisato.sysrender;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.Surface;

import java.util.Objects;

/**
 * 窗口状态信息
 */
public class WindowInfo implements Parcelable {

	/** 窗口ID */
	public final int mWindowId;
	/** 窗口状态 */
	public       int mState;
	
	/** 逻辑宽度 */
	public       int mWidth;
	/** 逻辑高度 */
	public       int mHeight;
	/** 物理宽度 */
	public       int mPhyWidth;
	/** 物理高度 */
	public       int mPhyHeight;
	/** 密度 */
	public       int mDensityDpi;
	/** 旋转方向 */
	public       int mRotation;
	
	/** 所在显示ID */
	public       int mDisplayId;
	/** 父栈ID */
	public       int mStackId;
	
	/// Create.
	
	/** Status: OFF 状态 */
	public static final int STATE_OFF   = 0;
	/** Status: ON 状态 */
	public static final int STATE_ON    = 1;
	/** Status: ALLOC 状态 */
	public static final int STATE_ALLOC = 2;
	
	/**
	 * New windows start off, at 720 by 1280 logical pixels and 320 dpi, rotated by
	 * Surface.ROTATION_90, with display and stack set to -1 as not yet assigned.
	 */
	public WindowInfo(int windowId) {
		mWindowId = windowId;
		mState    = STATE_OFF;
		
		mWidth      = 720;
		mHeight     = 1280;
		// Physical size is copied from logical size only here; later calls to setWidth or
		// setHeight leave the physical size unchanged.
		mPhyWidth   = mWidth;
		mPhyHeight  = mHeight;
		
		mDensityDpi = 320;
		mRotation   = Surface.ROTATION_90;
		
		mDisplayId  = -1;
		mStackId    = -1;
	}

	
	/// Parcelable.

	@Override
	public int describeContents() { return 0; }


	/**
	 * The write order differs from the field order, because density and rotation come between the
	 * logical and physical sizes. The Parcel constructor must read the same sequence, or every
	 * later value shifts into the wrong field.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mWindowId);
		out.writeInt(mState);
		
		out.writeInt(mWidth);
		out.writeInt(mHeight);
		out.writeInt(mDensityDpi);
		out.writeInt(mRotation);
		
		out.writeInt(mPhyWidth);
		out.writeInt(mPhyHeight);
		
		out.writeInt(mDisplayId);
		out.writeInt(mStackId);
	}

	public static final Parcelable.Creator<WindowInfo> CREATOR
	= new Parcelable.Creator<WindowInfo>() {
		
	    @Override
		public WindowInfo createFromParcel(Parcel in) {
	        return new WindowInfo(in);
	    }
	    
	    @Override
		public WindowInfo[] newArray(int size) {
            return new WindowInfo[size];
        }
	};

	/// Methods.
	
	public int getDensityDpi() {
		return mDensityDpi;
	}

	public int getDisplayId() {
		return mDisplayId;
	}
	
	public int getHeight() {
		return mHeight;
	}
	
	public int getPhyHeight() {
		return mPhyHeight;
	}
	
	public int getPhyWidth() {
		return mPhyWidth;
	}
	
	public int getRotation() {
		return mRotation;
	}

	public int getStackId() { return mStackId; }
	
	public int getState() {
		return mState;
	}
	
	/**
	 * Values other than the three constants are shown with their number, so a state of 5 gives
	 * "UNKNOWN: 5".
	 */
	public String getStateDesc() {
		switch (mState) {
			case STATE_ON:
				return "ON";
			case STATE_OFF:
				return "OFF";
			case STATE_ALLOC:
				return "ALLOC";
			default:
				return "UNKNOWN: " + mState;
		}
	}
	
	public int getWidth() {
		return mWidth;
	}

	public int getWindowId() {
		return mWindowId;
	}
	
	/// Setter Methods.

	public void setDensityDpi(int densityDpi) {
		this.mDensityDpi = densityDpi;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

	public void setPhyHeight(int phyHeight) {
		this.mPhyHeight = phyHeight;
	}
	
	public void setPhyWidth(int phyWidth) {
		this.mPhyWidth = phyWidth;
	}
	
	public void setRotation(int rotation) {
		this.mRotation = rotation;
	}
	
	public void setStackId(int stackId) {
		this.mStackId = stackId;
	}
	
	public void setState(int state) {
		mState = state;
	}
	
	public void setWidth(int width) {
		this.mWidth = width;
	}
	
	
	/// Object
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (obj == null || WindowInfo.class != obj.getClass()) {
			return false;
		}
		
		WindowInfo info = (WindowInfo) obj;
		return mWindowId == info.mWindowId;
	}

	@Override
	public int hashCode() {
		return Objects.hash(mWindowId);
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("WindowInfo{");
		builder.append("mWindowId=").append(mWindowId);
		// Prints the state as its name through getStateDesc instead of the raw number.
		builder.append(", mState=").append(getStateDesc());
		
		builder.append(", mWidth=").append(mWidth);
		builder.append(", mHeight=").append(mHeight);
		builder.append(", mDensityDpi=").append(mDensityDpi);
		builder.append(", mRotation=").append(mRotation);
		
		builder.append(", mPhyWidth=").append(mPhyWidth);
		builder.append(", mPhyHeight=").append(mPhyHeight);
		
		builder.append(", mDisplayId=").append(mDisplayId);
		builder.append(", mStackId=").append(mStackId);
		
		builder.append('}');
		return builder.toString();
	}
	
	/// Parcel.
	
	public WindowInfo(Parcel in) {
		// Reads in the same order that writeToParcel writes. mWindowId is final, so only this
		// constructor or the id constructor can set it.
		mWindowId   = in.readInt();
		mState      = in.readInt();
		
		mWidth      = in.readInt();
		mHeight     = in.readInt();
		mDensityDpi = in.readInt();
		mRotation   = in.readInt();
		
		mPhyWidth   = in.readInt();
		mPhyHeight  = in.readInt();
		
		mDisplayId  = in.readInt();
		mStackId    = in.readInt();
	}
}
