/*
 * Holds a protected boundary as a list of 3D points plus rendering attributes (line width, RGBA
 * color, floor height, grid style, forced see-through), and carries it between processes as a
 * Parcelable. The methods that change points lock on the list and set mBoundaryUpdateTime to
 * SystemClock.uptimeMillis(), so a consumer can compare timestamps to detect new geometry. The
 * attribute setters leave the timestamp alone. writeToParcel and the Parcel constructor must keep
 * the same field order: point flag and list, width, color flag and array, floor height, time, grid
 * style, then the see-through flag as 0 or 1.
 */
package com.brisato.sysrender.pub;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 安全区域的表示类，用多边形的点集表示一块安全区域，并包含渲染线宽、线条颜色、高度、透视网格样式及是否强制透视。
 * <p>修改点集坐标的同时自动更新数据修改时间。
 */
public class SysProtectedBoundary implements Parcelable {
	public static final String TAG = "SysProtectedBoundary";
	
	/**
	 * Values for mGridStyle. setGridStyle accepts any int and does not check it against these.
	 */
	public static final int GRID_TYPE_CROSS      = 0; // 渲染水平横线和竖线，即十字栅格，[默认值]
    public static final int GRID_TYPE_HORIZONTAL = 1; // 渲染水平栅格线
    public static final int GRID_TYPE_VERTICAL   = 2; // 渲染竖直栅格线
	
	/*-- 安全区域数据 --*/
	// 渲染线宽
    public float mLineWidth = 10.0f;
    // 渲染线条颜色（RGBA）
    public float[] mLineColor;
    // 边界点
    public List<SysProtectedBoundaryPoint> mBoundaryPoints = null;
    // 边界点的更新时间
    public long mBoundaryUpdateTime = 0;
    // 安全区域的高度
    public float mFloorHeight = 0.0f;
	// 透视网格样式，默认为十字网格
	public int mGridStyle = GRID_TYPE_CROSS;
	// 强制透视，默认false
	public boolean mForceSeeThrough = false;

    /**
     * Starts with an empty point list and opaque blue (0, 0, 1, 1) as the line color.
     */
    public SysProtectedBoundary() {
        mBoundaryPoints = new ArrayList<SysProtectedBoundaryPoint>();
        mLineColor = new float[4];
        mLineColor[0] = 0;
        mLineColor[1] = 0;
        mLineColor[2] = 1;
        mLineColor[3] = 1;
    }

    /**
     * 拷贝构造，仅复制边界点、线条颜色和线宽
     * 
     * @param from
     */
    public SysProtectedBoundary(SysProtectedBoundary from) {
        // Only the points, color and width are copied, and the other fields keep their defaults.
        // The new list holds the same point objects, so changing a point's fields shows in both
        // boundaries. A null source gives the same state as the no-argument constructor.
        if (from != null) {
            mBoundaryPoints = new ArrayList<SysProtectedBoundaryPoint>();
            mLineColor = new float[4];
            
            mBoundaryPoints.addAll(from.mBoundaryPoints);
            for (int i = 0; i < mLineColor.length && i < 4; i++) {
                mLineColor[i] = from.mLineColor[i];
            }
            mLineWidth = from.mLineWidth;
            
        } else {
            mBoundaryPoints = new ArrayList<SysProtectedBoundaryPoint>();
            mLineColor = new float[4];
            mLineColor[0] = 0;
            mLineColor[1] = 0;
            mLineColor[2] = 1;
            mLineColor[3] = 1;
        }
    }
    
    public SysProtectedBoundary(Parcel po) {
        mBoundaryPoints = new ArrayList<SysProtectedBoundaryPoint>();
        mLineColor = new float[4];
        // A leading int above zero means a point list follows. writeToParcel writes 1 only for a
        // non-empty list, so an empty or null list reads back as empty.
        if (po.readInt() > 0) {
            List<SysProtectedBoundaryPoint> points = po.createTypedArrayList(SysProtectedBoundaryPoint.CREATOR);
            if (points != null) {
                mBoundaryPoints.addAll(points);
            }
        }
        mLineWidth = po.readFloat();
        // When no color array was written, the color stays at the zeros from new float[4]. An
        // array shorter than four is ignored by setLineColor.
        if (po.readInt() > 0) {
            setLineColor(po.createFloatArray());
        }
        mFloorHeight = po.readFloat();
        mBoundaryUpdateTime = po.readLong();
        mGridStyle = po.readInt();
        // Any value other than 1 reads as false.
        mForceSeeThrough = po.readInt() == 1;
    }
    
    /**
     * 添加边界点
     * 
     * @param x
     * @param y
     * @param z
     */
    public void addBoundaryPoint(double x, double y, double z) {
        // Locking on the list object keeps point edits and getBoundaryPoints from running at the
        // same time. The timestamp is written after the lock is released.
        synchronized (mBoundaryPoints) {
            mBoundaryPoints.add(new SysProtectedBoundaryPoint(x, y, z));
        }
        mBoundaryUpdateTime = SystemClock.uptimeMillis();
    }
    
    /**
     * 清除边界点
     */
    public void clearBoundaryPoints() {
        synchronized (mBoundaryPoints) {
            mBoundaryPoints.clear();
        }
        mBoundaryUpdateTime = SystemClock.uptimeMillis();
    }

    /**
     * @return 边界点
     */
    public SysProtectedBoundaryPoint[] getBoundaryPoints() {
        // Returns a snapshot array, so callers can iterate without holding the lock. The array
        // still refers to the same point objects as the list.
        if (mBoundaryPoints == null)
            return new SysProtectedBoundaryPoint[0];
        synchronized (mBoundaryPoints) {
            SysProtectedBoundaryPoint[] rt = new SysProtectedBoundaryPoint[mBoundaryPoints
                    .size()];
            mBoundaryPoints.toArray(rt);
            return rt;
        }
    }

	/**
	 * @return 边界点数量
	 */
	public int getPointsSize() {
		return (mBoundaryPoints != null) ? mBoundaryPoints.size() : 0;
	}

	/**
     * @return 边界点的更新时间
     */
    public long getBoundaryPointsUpdateTime() {
        return mBoundaryUpdateTime;
    }
    
    /**
     * @return 渲染线宽
     */
    public float getLineWidth() {
        return mLineWidth;
    }
    
    /**
     * @return 渲染颜色：RGBA分量
     */
    public float[] getLineColor() {
        return mLineColor;
    }

	/**
	 * @return 安全区域高度
	 */
	public float getFloorHeight() {
		return mFloorHeight;
	}

	/**
	 * @return 获取透视网格样式
	 */
	public int getGridStyle() {
		return mGridStyle;
	}

	/**
	 * @return 是否强制透视
	 */
	public boolean isForceSeeThrough() {
		return mForceSeeThrough;
	}

	/**
     * 刷新点集数据更新时间
     */
    public void refreshUpdateTime() {
        mBoundaryUpdateTime = android.os.SystemClock.uptimeMillis();
    }
    
    /**
     * 注意：该设置方法是内部拷贝，涉及大数据的处理时请慎用。
     * 
     * @param x
     * @param y 可为null，缺少的值为0
     * @param z
     */
    public void setBoundaryPoints(double[] x, double[] y, double[] z) {
        // Only x and z must match in length, and y may be null or shorter. For example, x and z of
        // length 3 with y = {5} give points whose y values are 5, 0, 0. Extra y entries beyond the
        // length of x are ignored.
        if (x.length != z.length)
            throw new IllegalArgumentException("Inconsistent x and z array length!");
        synchronized (mBoundaryPoints) {
            // Clearing and refilling happen inside one lock, so a concurrent getBoundaryPoints
            // sees either the whole old set or the whole new set.
            mBoundaryPoints.clear();
            for (int i = 0; i < x.length; i++) {
                SysProtectedBoundaryPoint p = new SysProtectedBoundaryPoint();
                p.x = x[i];
                p.y = y != null && i < y.length ? y[i] : 0;
                p.z = z[i];
                mBoundaryPoints.add(p);
            }
        }
        mBoundaryUpdateTime = SystemClock.uptimeMillis();
    }

	/**
     * 设置渲染线宽
     * 
     * @param w
     */
    public void setLineWidth(float w) {
        mLineWidth = w;
    }

    /**
     * 设置渲染颜色：数组中前4个值依次为RGBA分量，长度不足4时忽略
     * 
     * @param clS
     */
    public void setLineColor(float[] clS) {
        // A null or shorter array leaves the current color unchanged, and entries past the fourth
        // are ignored.
        if (clS != null && clS.length > 3) {
            mLineColor[0] = clS[0];
            mLineColor[1] = clS[1];
            mLineColor[2] = clS[2];
            mLineColor[3] = clS[3];
        }
    }

    /**
     * 设置渲染颜色（RGBA分量）
     * 
     * @param r
     * @param g
     * @param b
     * @param a
     */
	public void setLineColor(float r, float g, float b, float a) {
		mLineColor[0] = r;
		mLineColor[1] = g;
		mLineColor[2] = b;
		mLineColor[3] = a;
	}

    /**
     * 设置安全区域高度
     * @param height
     */
    public void setFloorHeight(float height) {
        mFloorHeight = height;
    }

	/**
	 * 设置透视网格风格
	 * @param type
	 */
	public void setGridStyle(int type) {
		this.mGridStyle = type;
	}

	/**
	 * 设置是否强制透视
	 * @param flag
	 */
	public void setForceSeeThrough(boolean flag) {
		this.mForceSeeThrough = flag;
	}
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("SysProtectedBoundary{");
        sb.append(new StringBuilder(", LineWidth=").append(mLineWidth).toString());
        sb.append(", LineColor=" + Arrays.toString(mLineColor));
        sb.append(", FloorHeight=" + mFloorHeight);
        sb.append(", PointsUpdatedTime=" + mBoundaryUpdateTime);
        sb.append(", GridStyle=" + mGridStyle);
        sb.append(", ForceSeeThrough=" + mForceSeeThrough);
        // Prints only the count and the first and last points. For 5 points this gives PointsSize:
        // 5 and PointList: [0]… ... [4]….
        SysProtectedBoundaryPoint[] listPoints = getBoundaryPoints();
        sb.append(new StringBuilder(", PointsSize: ").append(listPoints.length).toString());
        if(listPoints.length > 0) {
            sb.append(new StringBuilder(", PointList: [0]").append(listPoints[0].toShortString())
            		.append(" ... [").append(listPoints.length - 1).append("]")
            		.append(listPoints[listPoints.length - 1].toShortString()).toString());
        }
        sb.append("}");
        return sb.toString();
    }
    
    
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The flag int lets the reader skip createTypedArrayList when there are no points.
		if(mBoundaryPoints != null && mBoundaryPoints.size() > 0) {
			dest.writeInt(1);
			dest.writeTypedList(mBoundaryPoints);
		} else {
			dest.writeInt(0);
		}
		dest.writeFloat(mLineWidth);
		// A null color writes flag 0 and no array, so the reader keeps its zeroed color.
		dest.writeInt(mLineColor == null ? 0 : 1);
		if(mLineColor != null) {
			dest.writeFloatArray(mLineColor);
		}
		dest.writeFloat(mFloorHeight);
		dest.writeLong(mBoundaryUpdateTime);
		dest.writeInt(mGridStyle);
		dest.writeInt(mForceSeeThrough ? 1 : 0);
	}
	
	/**
	 * createFromParcel delegates to the Parcel constructor, which reads the fields in the order
	 * writeToParcel writes them.
	 */
	public static final Parcelable.Creator<SysProtectedBoundary> CREATOR = 
			new Parcelable.Creator<SysProtectedBoundary>() {

		@Override
		public SysProtectedBoundary createFromParcel(Parcel p) {
			return new SysProtectedBoundary(p);
		}

		@Override
		public SysProtectedBoundary[] newArray(int size) {
			return new SysProtectedBoundary[size];
		}
	};

}
