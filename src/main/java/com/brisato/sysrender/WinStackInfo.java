/*
 * Holds one stack's id, display id, visibility and parallel arrays of task ids and task names, and
 * moves them across process boundaries through Android's Parcel. Instances are written by
 * writeToParcel and rebuilt by CREATOR through the Parcel constructor, so both must handle the
 * fields in the same order.
 */
package com.brisato.sysrender;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Objects;

/**
 * 栈状态信息
 */
public class WinStackInfo implements Parcelable {

	/** 栈 ID */
	public int stackId = -1;
	/** 显示ID */
	public int displayId = -1;
	/** 可见状态 */
	public boolean visible = false;
	/** 任务ID列表 */
	public int taskIds[];
	/** 任务实例名 */
	public String[] taskNames;
	
	/// Create.

	/** Empty. */
	public WinStackInfo() {}
	
	/**
	 * Starts with empty task arrays rather than null, unlike the no-argument constructor, which
	 * leaves both arrays null.
	 */
	public WinStackInfo(int stackId, int displayId, boolean visible) {
		this.stackId = stackId;
		this.displayId = displayId;
		this.visible = visible;
		
		this.taskIds = new int[0];
		this.taskNames = new String[0];
	}
	
	public WinStackInfo(int stackId, int displayId, boolean visible,
			int[] taskIds, String[] taskNames) {
		this.stackId = stackId;
		this.displayId = displayId;
		this.visible = visible;
		
		// If either array is null, both become empty, so ids passed without names are dropped
		// entirely.
		if (taskIds == null || taskNames == null) {
			this.taskIds   = new int[0];
			this.taskNames = new String[0];
		} else {
			// Each copy keeps its source array's length, but the loop stops at the shorter one;
			// with three ids and two names, the third id stays 0.
			this.taskIds   = new int[taskIds.length];
			this.taskNames = new String[taskNames.length];

			for (int i = 0; i < taskIds.length && i < taskNames.length; ++i) {
				this.taskIds[i]   = taskIds[i];
				this.taskNames[i] = taskNames[i];
			}
		}
	}

	
	/// Parcelable
	
	@Override
	public int describeContents() { return 0; }
	
	/**
	 * Writes three ints and then the two arrays; the Parcel constructor reads them back in exactly
	 * this order.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.stackId);
		out.writeInt(this.displayId);
		out.writeInt(this.visible ? 1 : 0);
		
		out.writeIntArray(this.taskIds);
		out.writeStringArray(this.taskNames);
	}
	
	public static final Parcelable.Creator<WinStackInfo> CREATOR
	= new Parcelable.Creator<WinStackInfo>() {
		
	    @Override
		public WinStackInfo createFromParcel(Parcel in) {
	        return new WinStackInfo(in);
	    }
	    
	    @Override
		public WinStackInfo[] newArray(int size) {
            return new WinStackInfo[size];
        }
	};
	
	
	/// Object.
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (obj == null || WinStackInfo.class != obj.getClass()) {
			return false;
		}
		
		WinStackInfo info = (WinStackInfo) obj;
		// Identity is the stack and display ids only; visibility and tasks do not affect equality,
		// which matches hashCode.
		return this.stackId == info.stackId && this.displayId == info.displayId;
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(this.stackId, this.displayId);
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("WinStackInfo{");
		builder.append("stackId=").append(this.stackId);
		builder.append(", displayId=").append(this.displayId);
		builder.append(", visible=").append(this.visible);
		builder.append(", taskIds=").append(Arrays.toString(this.taskIds));
		builder.append(", taskNames=").append(Arrays.toString(this.taskNames));
		builder.append('}');
		
		return builder.toString();
	}
	
	
	/// Parcel.
	
	public WinStackInfo(Parcel in) {
		this.stackId  = in.readInt();
		this.displayId  = in.readInt();
		// Any stored value other than 1 reads back as not visible.
		this.visible = in.readInt() == 1;
		
		this.taskIds  = in.createIntArray();
		this.taskNames = in.createStringArray();
	}

}
