/*
 * Lays out a set of pages, and the actors placed on them, over a sphere, plane, cylinder or
 * parallel-plane background, and hands most layout work to the XUI singleton. Pages come from an
 * adapter that is set once through setAdapter. Actors come from a constructor list or from
 * pushXAcotr, and pages read them back in order, each page taking hNum*vNum consecutive actors.
 * Paging calls register an optional listener under a fresh animation ID, and updatePageSate later
 * fires onEnd for the IDs it reports. Private getters return per-page values, with fixed fallbacks
 * for indexes out of range.
 */
package x.core.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import x.core.gaze.SelectedInfo;
import x.core.util.XVec3;

/**
 * 已废弃
 */
@Deprecated
public class XGridViewSimple extends XActor
{
	/**
	 * <p>
	 * 构造简单的使用 <b>XGridViewSimple</b> 的基本方法
	 * </p>
	 * 
	 * @param pageNum
	 *            显示的gridview的页数
	 * @param pointList
	 *            点列表
	 */
	public XGridViewSimple(
			int pageNum,
			List<XVec3> pointList)
	{
		// The gapAngle and radius passed here are still the field defaults, 0 and 5, because field
		// initializers run before the constructor body. The angles are all 0, and only the page
		// count comes from the caller.
		this.init(
				gapAngle,
				radius,
				pageNum,
				0,
				0,
				0,
				0,
				null);
		// groundType is set after init, since init does not touch it; the control points are then
		// flattened by vec2float.
		groundType = GroundType.SubParallelPlane;
		vec2float(pointList);
	}

	/**
	 * <p>
	 * 构造简单的使用 <b>XGridViewSimple</b> 的基本方法
	 * </p>
	 * 
	 * @param pageNum
	 *            显示的gridview的页数
	 * @param pointList
	 *            点列表
	 * @param list
	 *            XActor元素列表
	 */
	public XGridViewSimple(
			int pageNum,
			List<XVec3> pointList,
			List<XActor> list)
	{
		this.init(
				gapAngle,
				radius,
				pageNum,
				0,
				0,
				0,
				0,
				list);
		this.listActor = list;
		groundType = GroundType.SubParallelPlane;
		vec2float(pointList);
	}

	/**
	 * <p>
	 * 构造简单的使用 <b>XGridViewSimple</b> 的基本方法
	 * </p>
	 * 
	 * @param radius
	 *            GrdiView的半径
	 * @param pageNUm
	 *            显示的gridview的页数
	 * @param beginVerAngle
	 *            GrdiView显示的起始角度
	 * @param endVerAngle
	 *            GrdiView显示的结束角度
	 */
	public XGridViewSimple(
			float radius,
			int pageNUm,
			float beginVerAngle,
			float endVerAngle)
	{
		// Here radius is the parameter, but gapAngle and the horizontal range still come from the
		// field defaults, 0, 0 and 10.
		this.init(
				gapAngle,
				radius,
				pageNUm,
				beginVerAngle,
				endVerAngle,
				beginhorAngle,
				endhorAngle,
				null);
		groundType = GroundType.SubPlane;
	}

	/**
	 * <p>
	 * 构造简单的使用 <b>XGridViewSimple</b> 的基本方法
	 * </p>
	 * 
	 * @param radius
	 *            GrdiView的半径
	 * @param pageNUm
	 *            显示的gridview的页数
	 * @param beginVerAngle
	 *            GrdiView显示的起始角度
	 * @param endVerAngle
	 *            GrdiView显示的结束角度
	 * @param list
	 *            XActor元素列表
	 */
	public XGridViewSimple(
			float radius,
			int pageNUm,
			float beginVerAngle,
			float endVerAngle,
			List<XActor> list)
	{
		this.init(
				gapAngle,
				radius,
				pageNUm,
				beginVerAngle,
				endVerAngle,
				beginhorAngle,
				endhorAngle,
				list);
		// listActor is replaced by the caller's list itself, so later changes to either are seen
		// through both.
		this.listActor = list;
		groundType = GroundType.SubPlane;
	}

	/**
	 * <p>
	 * 构造简单的使用 <b>XGridViewSimple</b> 的基本方法
	 * </p>
	 * 
	 * @param gapAngle
	 *            GribView之间的间隔角度
	 * @param radius
	 *            GrdiView的半径
	 * @param pageNUm
	 *            显示的gridview的页数
	 * @param beginVerAngle
	 *            GrdiView显示的起始竖直角度
	 * @param endVerAngle
	 *            GrdiView显示的结束竖直角度
	 * @param beginhorAngle
	 *            GrdiView显示的起始水平角度
	 * @param endhorAngle
	 *            GrdiView显示的结束水平角度
	 */
	public XGridViewSimple(
			float gapAngle,
			float radius,
			int pageNUm,
			float beginVerAngle,
			float endVerAngle,
			float beginhorAngle,
			float endhorAngle)
	{
		this.init(
				gapAngle,
				radius,
				pageNUm,
				beginVerAngle,
				endVerAngle,
				beginhorAngle,
				endhorAngle,
				null);
		groundType = GroundType.SubSphere;
	}

	/**
	 * <p>
	 * 构造简单的使用 <b>XGridViewSimple</b> 的基本方法
	 * </p>
	 * 
	 * @param gapAngle
	 *            GribView之间的间隔角度
	 * @param radius
	 *            GrdiView的半径
	 * @param pageNUm
	 *            显示的gridview的页数
	 * @param beginVerAngle
	 *            GrdiView显示的起始竖直角度
	 * @param endVerAngle
	 *            GrdiView显示的结束竖直角度
	 * @param beginhorAngle
	 *            GrdiView显示的起始水平角度
	 * @param endhorAngle
	 *            GrdiView显示的结束水平角度
	 * @param list
	 *            XActor元素列表
	 */
	public XGridViewSimple(
			float gapAngle,
			float radius,
			int pageNUm,
			float beginVerAngle,
			float endVerAngle,
			float beginhorAngle,
			float endhorAngle,
			List<XActor> list)
	{
		this.init(
				gapAngle,
				radius,
				pageNUm,
				beginVerAngle,
				endVerAngle,
				beginhorAngle,
				endhorAngle,
				list);
		this.listActor = list;
		groundType = GroundType.SubSphere;
	}

	public static enum GroundType
	{
		SubSphere, SubPlane, SubCylinder, SubParallelPlane
	};

	/**
	 * Filled only by updatePageSate, with the values it is passed.
	 */
	public List<Integer>						showStatePage	= new ArrayList<Integer>();
	public List<XActor>							listActor		= new ArrayList<XActor>();
	/**
	 * Set only by pushXAcotr and null until then, so the temp-list getters below need that call
	 * first.
	 */
	public List<XActor>							tempListActor;
	public List<XGridViewSimplePage>			gridViewPages	= new ArrayList<XGridViewSimplePage>();
	public IXGridViewAdapter					adapter			= null;
	/**
	 * showPageNum is the count handed to the constructors, while pageNum is overwritten with the
	 * adapter's page count in initGridView.
	 */
	public int									showPageNum		= 1;
	public int									pageNum			= 2;
	public float								gapAngle		= 0;
	public float								beginVerAngle	= 0;
	public float								endVerAngle		= 10;
	public float								beginhorAngle	= 0;
	public float								endhorAngle		= 10;
	public float								radius			= 5;
	public GroundType							groundType		= GroundType.SubSphere;					// 0表示球，1表示平面，2表示圆柱面
	public float[]								controlPoint;
	public int									renderOrder;
	public int									stepFrams		= 30;
	public boolean								isDispatcherActorInfos	= true;
	public final Object							mLock			= new Object();
	public String								backGroundTexName	= "black.png";
	public Map<Integer, IXPageAnimationing>		animationListener	= new HashMap<Integer, IXPageAnimationing>();
	/**
	 * Raised by 2 for each pageLeft and by 1 for each pageRight before use, so the IDs keep
	 * growing: starting from 0, a left gives 2, a right 3, and another left 5.
	 */
	public int									animationID			= 0;

	@Override
	public boolean act(
			float deta)
	{
		return super.act(deta);
	}

	@Override
	public int getUIType()
	{
		return 15;
	}

	public void clearPage(
			XGridViewSimplePage page)
	{
		XUI.getInstance().gridViewSimpleClearPageElement(
				this,
				page);
	}

	/**
	 * 将所有的GridView 封装的元素全部从C++删除
	 */
	public void clearChildren()
	{
		// Only native pointers are zeroed, and both lists keep their entries. Actors of UI type 25
		// are cast to XActorGroup and cleared first, so their own children lose their pointers
		// too.
		for (int i = 0; i < this.gridViewPages.size(); i++)
		{
			this.gridViewPages.get(i).setJniPointer(0); // 把指针置空
		}

		for (int i = 0; i < listActor.size(); i++)
		{
			if (listActor.get(i).getUIType() == 25)
			{
				((XActorGroup) listActor.get(i)).clearChildren();
			}
			listActor.get(i).setJniPointer(0);
		}

	}

	/**
	 * 删除Page
	 * 
	 * @param index
	 */
	public void clearPage(
			int index)
	{
		// Out-of-range indexes are ignored; otherwise the page at that position is cleared through
		// XUI.
		if (index < 0 || index >= this.gridViewPages.size())
		{
			return;
		}

		clearPage(this.gridViewPages.get(index));
	}
	public void dispatchSelectedActorInfos(
			Map<Long, SelectedInfo> selected)
	{
		// Actor dispatch can be turned off with setDispatcherActorInfos, but the pages below get
		// the map either way. A non-group actor receives the entry keyed by its native pointer, or
		// null when the map has none.
		if (isDispatcherActorInfos)
		{
			for (XActor actor : listActor)
			{
				if (actor instanceof XActorGroup)
				{
					((XActorGroup) actor).dispatchSelectedActorInfos(selected);
				}
				else
				{
					actor.handleGazeEventState(selected.get(actor.getJniPointer()));
				}
			}
		}

		for (XGridViewSimplePage page : gridViewPages)
		{
			page.dispatchSelectedActorInfos(selected);
			page.handleGazeEventState(selected.get(page.getJniPointer()));
		}
	}

	public XActor findXActor(
			String actorName)
	{
		XActor result = null;
		// Actors are searched before pages, so when an actor and a page share a name, the actor is
		// returned.
		for (int i = 0; i < listActor.size(); i++)
		{
			if (listActor.get(i).getName().equals(actorName))
			{
				result = listActor.get(i);
				break;
			}
		}

		if (result != null)
		{
			return result;
		}

		for (int i = 0; i < gridViewPages.size(); i++)
		{
			if (gridViewPages.get(i).getName().equals(actorName))
			{
				result = gridViewPages.get(i);
				break;
			}
		}

		return result;
	}

	public Map<Integer, IXPageAnimationing> getAnimationListener()
	{
		return animationListener;
	}

	/**
	 * 返回背景的类型
	 */
	public GroundType getBackGroundType()
	{
		return groundType;
	}

	/**
	 * 返回Page上面的元素行数
	 * 
	 * @param n
	 *            GriadView Page 的index
	 * @return 行数
	 */
	public int getGirdViewPageHNum(
			int n)
	{
		if (n < 0 || n >= this.gridViewPages.size())
		{
			return 0;
		}
		return this.gridViewPages.get(n).getHNum();
	}

	/**
	 * 返回Page上面的元素列数
	 * 
	 * @param n
	 *            GriadView Page 的index
	 * @return 列数
	 */
	public int getGirdViewPageVNum(
			int n)
	{
		if (n < 0 || n >= this.gridViewPages.size())
		{
			return 0;
		}
		return this.gridViewPages.get(n).getVNum();
	}

	public XActor getGridViewPageActor(
			int index)
	{
		if (0 <= index && index < this.gridViewPages.size())
		{
			return gridViewPages.get(index);
		}
		return null;
	}

	public XActor getGridViewPageActor(
			String actorName)
	{
		XActor rst = null;
		for (int i = 0; i < gridViewPages.size(); i++)
		{
			if (gridViewPages.get(i).getName().equals(actorName))
			{
				rst = gridViewPages.get(i);
				return rst;
			}
		}
		return rst;
	}

	public List<XGridViewSimplePage> getGridViewPages()
	{
		return this.gridViewPages;
	}

	public int getIndexOfPage(
			XGridViewSimplePage Page)
	{
		for (int i = 0; i < this.gridViewPages.size(); i++)
		{
			if (this.gridViewPages.get(i) == Page)
			{
				return i;
			}
		}
		return -1;
	}

	public XGridViewSimplePage getPage(
			int index)
	{
		// Unlike getGridViewPageActor, this does not range-check the index, so an out-of-range
		// index makes List.get throw.
		return this.gridViewPages.get(index);
	}

	public XGridViewSimplePage getPage(
			String PageName)
	{
		// Searches by name over the current page count and returns null when no page matches.
		for (int i = 0; i < this.getPageNum(); i++)
		{
			if (this.gridViewPages.get(i).getName().equals(PageName))
			{
				return this.gridViewPages.get(i);
			}
		}
		return null;
	}

	/**
	 * 获取已经设置的Page的数目
	 * 
	 * @return
	 */
	public int getPageNum()
	{
		return this.gridViewPages.size();
	}

	public List<Integer> getShowingPageState()
	{
		return showStatePage;
	}

	public int getStepFrams()
	{
		return stepFrams;
	}

	public List<XActor> getXActorList()
	{
		return listActor;
	}

	@Override
	public boolean handleGazeTrigger()
	{
		// The search stops at the first actor, then the first page, that reports true; super is
		// asked only when none does.
		for (XActor actor : listActor)
		{
			boolean result = actor.handleGazeTrigger();
			if (result)
			{
				return result;
			}
		}

		for (XGridViewSimplePage page : gridViewPages)
		{
			boolean result = page.handleGazeTrigger();
			if (result)
			{
				return result;
			}
		}

		return super.handleGazeTrigger();
	}

	private void init(
			float gapAngle,
			float radius,
			int screenPageNum,
			float beginVerAngle,
			float endVerAngle,
			float beginhorAngle,
			float endhorAngle,
			List<XActor> list)
	{
		this.gapAngle = gapAngle;
		this.beginVerAngle = beginVerAngle;
		this.endVerAngle = endVerAngle;
		this.beginhorAngle = beginhorAngle;
		this.endhorAngle = endhorAngle;
		this.showPageNum = screenPageNum;
		this.radius = radius;
		this.mSDPriority = XUI.SD_Priority.PN;
		if (list == null)
		{
			return;
		}

		for (XActor actor : list)
		{
			// Each listed actor gets this view as its parent; the calling constructor stores the
			// list itself.
			actor.setParent(this);
		}
	}

	/**
	 * 已设置 {@link #adapter} 后再调用
	 */
	private void initGridView()
	{
		// Pages are requested in index order with a null convertView, and each one learns its grid
		// view and its index before it is appended.
		for (int i = 0; i < adapter.getCounter(); i++)
		{
			XGridViewSimplePage page = adapter.getView(
					i,
					null);
			page.setGridView(this);
			page.setIndexInGridView(i);
			gridViewPages.add(page);
		}

		this.pageNum = adapter.getCounter();
	}

	private void pushXActorToList(
			XActor xActor)
	{
		this.listActor.add(xActor);
	}

	/**
	 * Returns the ordinal, so SubSphere is 0, SubPlane 1, SubCylinder 2 and SubParallelPlane 3.
	 */
	private int getBackGroundTypeInt()
	{
		return groundType.ordinal();
	}

	private String getGridViewPageName(
			int index)
	{
		if (index > -1 && index < this.gridViewPages.size())
		{
			return this.gridViewPages.get(index).getName();
		}

		return "";
	}

	private int getListActorNum()
	{
		return this.listActor.size();
	}

	private XActor getListActorObject(
			int index)
	{
		if (index > -1 && index < listActor.size())
		{
			return listActor.get(index);
		}

		return null;
	}

	/**
	 * Here and in the getters below, an out-of-range index falls back to a fixed value: this
	 * texture name, false, or 0.1 for gaps and sizes.
	 */
	private String getPageBackGroundTexName(
			int index)
	{
		if (index > -1 && index < this.gridViewPages.size())
		{
			return this.gridViewPages.get(index).getBackground();
		}

		return "black.png";
	}

	private boolean getPageBackgroundEnable(
			int index)
	{
		if (index > -1 && index < gridViewPages.size())
		{
			return this.gridViewPages.get(index).getBackgroundEnable();
		}

		return false;
	}

	private float getPageHGap(
			int index)
	{
		if (index > -1 && index < gridViewPages.size())
		{
			return this.gridViewPages.get(index).getHGap();
		}

		return 0.1f;
	}

	private int getPageRenderOrder(
			int index)
	{
		// An index out of range, or a page order of 0 or less, gives 1, while a page order of 4 is
		// returned as 4.
		int i = 0;

		if (index > -1 && index < gridViewPages.size())
		{
			i = gridViewPages.get(index).getRenderOrder();
		}

		i = i > 0 ? i : 1; // 至少为1

		return i;
	}

	private float getPageVGap(
			int index)
	{
		if (index > -1 && index < gridViewPages.size())
		{
			return this.gridViewPages.get(index).getVGap();
		}

		return 0.1f;
	}

	private float getPageXSize(
			int index)
	{
		if (index > -1 && index < gridViewPages.size())
		{
			return this.gridViewPages.get(index).getSizeX();
		}

		return 0.1f;
	}

	private float getPageYSize(
			int index)
	{
		if (index > -1 && index < gridViewPages.size())
		{
			return this.gridViewPages.get(index).getSizeY();
		}

		return 0.1f;
	}

	private int getShowPageNum()
	{
		return this.showPageNum;
	}

	private int getTempListNum()
	{
		return this.tempListActor.size();
	}

	private XActor getTempListObject(
			int index)
	{
		if (index > -1 && index < tempListActor.size())
		{
			return tempListActor.get(index);
		}

		return null;
	}

	public boolean isDispatcherActorInfos()
	{
		return isDispatcherActorInfos;
	}

	@Override
	public void localLanguageChanged()
	{
		super.localLanguageChanged();

		for (int i = 0; i < this.listActor.size(); i++)
		{
			XActor actor = this.listActor.get(i);
			// Only labels and image-text actors are told of the language change; other actors in
			// the list are skipped.
			if (actor != null && (actor instanceof XLabel || actor instanceof XOldImageText))
			{
				actor.localLanguageChanged();
			}
		}

	}

	public void pageLeft()
	{
		pageLeft(null);
	}

	public void pageLeft(
			IXPageAnimationing animation)
	{
		// The listener is stored under the new ID even when it is null. The same ID goes to XUI,
		// so a later updatePageSate that reports it can find the listener.
		animationID += 2;
		animationListener.put(
				animationID,
				animation);
		XUI.getInstance().gridViewPageDown(
				this,
				animationID);
	}

	public void pageRight()
	{
		pageRight(null);
	}

	public void pageRight(
			IXPageAnimationing animation)
	{
		animationID += 1;
		animationListener.put(
				animationID,
				animation);
		XUI.getInstance().gridViewPageUp(
				this,
				animationID);

	}

	/**
	 * 把要封装的Actor放入之前
	 * 
	 * @param list
	 *            要封装的Actor
	 * @return
	 */
	public boolean pushXAcotr(
			List<XActor> list)
	{
		// The list is stored before the actors are parented and before XUI is asked to add the
		// elements; the method returns false in every case.
		this.tempListActor = list;
		for (XActor actor : list)
		{
			actor.setParent(this);
		}
		XUI.getInstance().addGridViewSimpleElement(this);
		return false;
	}

	/**
	 * 把在C++中的元素删除
	 * 
	 * @param actor
	 * @return
	 */
	public boolean removeXActor(
			XActor actor)
	{
		XUI.getInstance().gridViewRemoveElement(
				this,
				actor);
		return false;
	}

	public boolean removeXActor()
	{
		// Asks XUI to remove each listed actor from native memory; this method does not change
		// listActor itself.
		for (int i = 0; i < listActor.size(); i++)
		{
			XActor actor = listActor.get(i);
			XUI.getInstance().gridViewRemoveElement(
					this,
					actor);
		}

		return false;
	}

	public void replacePage(
			XGridViewSimplePage oldPage,
			XGridViewSimplePage newPage,
			List<XActor> xAntList)
	{
		// The index is looked up for newPage. The call goes ahead only when newPage is in the
		// list, oldPage has no native pointer and newPage has one, and the actor list is passed as
		// an array.
		int index = getIndexOfPage(newPage);

		if (index > -1 && oldPage.getJniPointer() == 0 && newPage.getJniPointer() != 0)
		{
			XActor[] tempArray = new XActor[xAntList.size()];
			xAntList.toArray(tempArray);
			XUI.getInstance().GridViewSimpleReplacePage(
					this,
					oldPage,
					newPage,
					tempArray,
					index);
		}
	}

	public void reset()
	{
		// Resets the positions of all pages, whatever the background type.
		XUI.getInstance().gridViewSimpleResetPagePosition(this);
	}

	public void reset(
			int index)
	{
		// A single-page reset is forwarded only for the parallel-plane background; other types
		// ignore it.
		if (groundType == GroundType.SubParallelPlane)
		{
			XUI.getInstance().gridViewSimpleResetPagePosition(
					this,
					index);
		}
	}

	public void setAdapter(
			IXGridViewAdapter adapter)
	{
		// Only the first non-null adapter is accepted and builds the pages; later calls, and a
		// null adapter, are ignored.
		if (this.adapter == null && adapter != null)
		{
			this.adapter = adapter;
			initGridView();
		}
	}

	public void setDispatcherActorInfos(
			boolean isDispatcherActorInfos)
	{
		this.isDispatcherActorInfos = isDispatcherActorInfos;
	}

	private void setJNINull(
			long pointer)
	{
		// Each actor whose native pointer matches has that pointer zeroed and is removed from
		// listActor.
		for (int i = 0; i < listActor.size(); i++)
		{
			if (listActor.get(i).getJniPointer() == pointer)
			{
				listActor.get(i).setJniPointer(0);
				listActor.remove(i);
			}
		}

	}

	@Override
	public void setJniPointer(
			long jniPointer)
	{
		super.setJniPointer(jniPointer);
	}

	/**
	 * Both page setters ignore an index out of range rather than throwing.
	 */
	private void setPageJniPointer(
			int index,
			long jniPointer)
	{
		if (index > -1 && index < gridViewPages.size())
		{
			gridViewPages.get(index).setJniPointer(jniPointer);
		}
	}

	private void setPageShowingState(
			int index,
			boolean isShow)
	{
		if (index > -1 && index < gridViewPages.size())
		{
			gridViewPages.get(index).setIsShowing(isShow);
		}
	}

	public void setStepFrams(
			int stepFrams)
	{
		this.stepFrams = stepFrams;
	}

	public void updateLayOut()
	{
		XUI.getInstance().gridViewUpdateLayOut(this);
	}

	public void updatePageSate(
			int[] showStatePage,
			int[] animationStatePage)
	{

		// The old page states are dropped and replaced by the array's values in order before the
		// animation listeners are processed.
		this.showStatePage.clear();
		for (int i = 0; i < showStatePage.length; i++)
		{
			this.showStatePage.add(showStatePage[i]);
		}

		processAnimationListener(animationStatePage);
	}

	private void processAnimationListener(
			int[] animationStatePage)
	{
		if (animationStatePage == null)
		{
			return;
		}

		if (animationStatePage.length == 0)
		{
			return;
		}

		for (int i = 0; i < animationStatePage.length; i++)
		{
			// Each reported ID removes its listener. A null listener, stored by the no-argument
			// paging calls, is removed without any callback.
			IXPageAnimationing listener = animationListener.remove(animationStatePage[i]);
			if (listener != null)
			{
				listener.onEnd();
			}
		}

		// Only reported IDs are dropped. Listeners whose IDs were not reported stay pending for a
		// later onEnd.
	}

	private void vec2float(
			List<XVec3> veclist)
	{
		// Flattens the points into x, y, z triples: two points give six floats, with the second
		// point's y at index 4.
		controlPoint = new float[veclist.size() * 3];
		for (int i = 0; i < veclist.size(); i++)
		{
			controlPoint[i * 3 + 0] = veclist.get(i).m_X;
			controlPoint[i * 3 + 1] = veclist.get(i).m_Y;
			controlPoint[i * 3 + 2] = veclist.get(i).m_Z;
		}
	}

	/**
	 * Supplies the pages: getCounter gives the page count, and initGridView calls getView once for
	 * each index.
	 */
	public static interface IXGridViewAdapter
	{
		public int getCounter();

		public XGridViewSimplePage getView(
				int index,
				XGridViewSimplePage convertView);
	}

	/**
	 * Of these callbacks, this class invokes only onEnd, from processAnimationListener.
	 */
	public static interface IXPageAnimationing
	{
		public void onAnimationing(
				int step);

		public void onBegin();

		public void onEnd();
	}

}
