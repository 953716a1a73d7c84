/*
 * Describes one page of a simple grid view: its element counts across and down, gaps, size,
 * background texture and showing state, plus a list of native actor pointers. The parent grid view
 * is held in mParent, and its index is set through setIndexInGridView; gap changes reach the
 * native side only once both are set. Most setters forward to the XUI singleton. getActorList
 * slices the parent's actor list using the sizes of the earlier pages.
 */
package x.core.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import x.core.gaze.SelectedInfo;
import x.core.util.XVec3;

/**
 * 已废弃
 */
@Deprecated
public class XGridViewSimplePage extends XActor
{
	/**
	 * Filled by pushActorPointerList and emptied by clearActorPointerList; getActorsOfPage returns
	 * this same list.
	 */
	public List<Long>	actorPointer	= new ArrayList<Long>();
	public String		background		= "blue.png";
	public boolean		backgroundEnable	= true;
	public int			hNum			= 0;
	public int			vNum			= 0;
	public float		hGap			= 0.2f;
	public float		vGap			= 0.2f;
	public boolean		isShowing		= true;
	/**
	 * Stays -1 until setIndexInGridView is called; setHVGap checks it before forwarding.
	 */
	public int			indexInGridView	= -1;
	public float		xSize			= 2;
	public float		ySize			= 2;

	/**
	 * <p>
	 * 构造简单的使用 <b>XGridViewSimplePage</b> 的基本方法，包括设置图片等等
	 * </p>
	 * 
	 * @param horizontalNumber
	 *            横向元素数目
	 * @param verticalNumber
	 *            纵向元素数目
	 * @param textureName
	 *            背景图片名称
	 */
	public XGridViewSimplePage(
			int horizontalNumber,
			int verticalNumber,
			String textureName)
	{
		this.hNum = horizontalNumber;
		this.vNum = verticalNumber;
		this.background = textureName;
		this.mSDPriority = XUI.SD_Priority.PN;
	}

	/**
	 * <p>
	 * 构造简单的使用 <b>XGridViewSimplePage</b> 的基本方法，包括设置图片等等
	 * </p>
	 * 
	 * @param horizontalNumber
	 *            横向元素数目
	 * @param verticalNumber
	 *            纵向元素数目
	 * @param xSize
	 *            X轴大小
	 * @param ySize
	 *            Y轴大小
	 * 
	 * @param textureName
	 *            背景图片名称
	 */
	public XGridViewSimplePage(
			int horizontalNumber,
			int verticalNumber,
			float xSize,
			float ySize,
			String textureName)
	{
		this.hNum = horizontalNumber;
		this.vNum = verticalNumber;
		this.background = textureName;
		this.xSize = xSize;
		this.ySize = ySize;
		this.mSDPriority = XUI.SD_Priority.PN;
	}

	public void clearActorPointerList()
	{
		actorPointer.clear();
	}

	public void dispatchSelectedActorInfos(
			Map<Long, SelectedInfo> selected)
	{

	}

	public List<XActor> getActorList()
	{
		if (mParent == null)
		{
			return null;
		}

		List<XActor> temp = new ArrayList<XActor>();

		XGridViewSimple gridviewSimple = (XGridViewSimple) mParent;
		if (gridviewSimple != null)
		{
			int index = gridviewSimple.getIndexOfPage(this);
			int startIndex = 0;

			// The start is the sum of hNum*vNum over earlier pages: after a 3x2 page and a 2x2
			// page, a third page starts at actor 10. When this page is not found, the index is -1
			// and the start stays 0.
			for (int i = 0; i < index; i++)
			{
				int hNum = gridviewSimple.getGirdViewPageHNum(i);
				int vNum = gridviewSimple.getGirdViewPageVNum(i);
				startIndex += hNum * vNum;
			}

			// The page takes its own hNum*vNum actors, so the parent list must hold at least
			// startIndex plus that many entries, or List.get throws.
			for (int i = 0; i < hNum * vNum; i++)
			{
				temp.add(gridviewSimple.getXActorList().get(startIndex + i));
			}
			return temp;
		}
		return null;
	}

	public void getActorPointList(
			IPushPointerIsFinish listener)
	{
		// XUI does the refresh and is passed the listener along with the page and its grid view.
		XUI.getInstance().updateGridViewSimpleElementPointer(
				this.getGridView(),
				this,
				listener);
	}

	public List<Long> getActorsOfPage()
	{
		return this.actorPointer;
	}

	public String getBackground()
	{
		return background;
	}

	public boolean getBackgroundEnable()
	{
		return backgroundEnable;
	}

	public XGridViewSimple getGridView()
	{
		return (XGridViewSimple) this.mParent;
	}

	public float getHGap()
	{
		return hGap;
	}

	public int getHNum()
	{
		return hNum;
	}

	public int getIndexInGridView()
	{
		return indexInGridView;
	}

	public boolean getIsShowing()
	{
		return this.isShowing;
	}

	public float getSizeX()
	{
		return xSize;
	}

	public float getSizeY()
	{
		return ySize;
	}

	public float getVGap()
	{
		return vGap;
	}

	public int getVNum()
	{
		return vNum;
	}

	public float getXSize()
	{
		return xSize;
	}

	public float getYSize()
	{
		return ySize;
	}

	@Override
	public int getUIType()
	{
		return 16;
	}

	public void moveActorInPage(
			int index,
			XVec3 vec3)
	{
		XUI.getInstance().gridViewSimplePageActorMoveBy(
				this,
				index,
				vec3.m_X,
				vec3.m_Y,
				vec3.m_Z);
	}

	public void pushActorPointerList(
			long pointer)
	{
		this.actorPointer.add(pointer);
	}

	public void setBackgroundEnable(
			boolean backgroundEnable)
	{
		this.backgroundEnable = backgroundEnable;
		XUI.getInstance().gridViewSimpleSetPageBackGroundActive(
				this,
				backgroundEnable);
	}

	public void setCallBackEnable(
			boolean isNeedCallBack)
	{
		XUI.getInstance().gridViewSimpleSetPageNeedVisit(
				this,
				isNeedCallBack);
	}

	public void setGridView(
			XGridViewSimple xGridViewSimple)
	{
		// Sets the parent directly; getGridView and getActorList cast it back to XGridViewSimple.
		this.mParent = xGridViewSimple;
	}

	public void setHVGap(
			float hGap,
			float vGap)
	{
		this.hGap = hGap;
		this.vGap = vGap;
		// The gaps are stored first, so they are kept even when not yet sent. They are sent only
		// once the page has an index and the parent has a native pointer.
		if (mParent == null)
		{
			return;
		}
		if (this.indexInGridView != -1 && mParent.getJniPointer() != 0)
		{
			XUI.getInstance().gridViewSimpleUpdatePageGap(
					(XGridViewSimple) mParent,
					this.indexInGridView,
					hGap,
					vGap);
		}
	}

	public void setIndexInGridView(
			int indexInGridView)
	{
		this.indexInGridView = indexInGridView;
	}

	public void setIsShowing(
			boolean isShowing)
	{
		this.isShowing = isShowing;
	}

	public void updateTexture(
			String textureName)
	{
		// Only XUI is told here; the background field keeps its old name, so getBackground does
		// not reflect this call.
		XUI.getInstance().gridViewSimpleUpdatePageTexture(
				this,
				textureName);
	}

	public static interface IPushPointerIsFinish
	{
		public void onFinished(
				XGridViewSimplePage currentPage);
	}
}
