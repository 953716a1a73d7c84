/*
 * Shows a row of pages from an adapter and pages it left or right, with the native XUI side
 * placing the pages along a curve set by control points. The pages now placed are held in
 * convertPages, keyed by native pointer, and items that scroll out are pooled per adapter type in
 * recycler for reuse. Setting the adapter and a native pointer runs goToPosition, which builds the
 * first pages through XUIInitPage. moveLeft and moveRight queue a move that registers a
 * PageAnimationer under a new id. act then polls the ids that have finished and runs onMoveEnd,
 * which recycles pages, refreshes XPageState and posts the end callback. Most methods read the
 * adapter, so it must be set before they run.
 */
package x.core.ui.group;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import x.core.XBaseStereoRenderer;
import x.core.adapter.XItemAdapter;
import x.core.listener.IXActorKeyEventListener;
import x.core.ui.XActor;
import x.core.ui.XUI;
import x.core.util.XLog;
import x.core.util.XVec3;

public class XActorPageView extends XActor implements XItemAdapter.NotifyDataSetChangedListener,
		IXActorKeyEventListener
{
	public final Object mActorLock = new Object();
	/**
	 * default layout of pageView
	 */
	public int realPage = 3;
	/**
	 * Starts in step with realPage; setVisiblePageLayout keeps the two matched (SINGLE 1,
	 * LEFT_MIDDLE_RIGHT 3, LEFT2 5, LEFT3 7).
	 */
	public VisiblePage mVisiblePageLayout = VisiblePage.LEFT_MIDDLE_RIGHT;
	/**
	 * is circulation
	 */
	public boolean isCirculation = false;
	/**
	 * animation time, default is 350ms
	 */
	public int mTotalTime = 350;
	/**
	 * pages currently held by the pageView, keyed by native pointer
	 */
	public Map<Long, XItem> convertPages = new ConcurrentHashMap<Long, XItem>();
	/**
	 * Set by the first setAdapter call only; any later call returns without replacing it.
	 */
	public XItemAdapter adapter;
	/**
	 * recycler of xitem
	 */
	public Map<Integer, LinkedList<XItem>> recycler = new ConcurrentHashMap<Integer, LinkedList<XItem>>();
	/**
	 * Raised by one for each move that starts, and used as the key into mAnimationListener; the
	 * ids the native side reports as finished are read back into timestamp.
	 */
	public int mAnimationID = 0;
	public Map<Integer, IXPageInnerAnimationing> mAnimationListener = new HashMap<Integer, IXPageInnerAnimationing>();
	/**
	 * Item count at the last layout; getShowBegin compares it with the current count to see
	 * whether the data shrank.
	 */
	public int lastSizeOfData = 0;
	/**
	 * Control points as flat x, y, z triplets; getCtrlPoint and the getPageCenter methods read the
	 * first triple, so one of the constructors with a type, setControlPoints or setPagesCenter
	 * must fill it first.
	 */
	public float[] mCtrolPoint;
	public boolean isNear = true;
	/**
	 * Native pointers of the showing pages, or null when nothing has been laid out;
	 * getCurrentShowPosition reads its middle entry.
	 */
	public long[] realPages = null;
	public float mSidePagesAlpha = 0.5f;
	public boolean mIsLookCenter = false;
	public IXPageAnimationListener mPageAnimationListener;
	public final int MAXLONGARRAY = 16;
	/**
	 * Filled by XUIGetShowingPagePointer; only the first count entries it reports are read by
	 * refreshPageState.
	 */
	public long[] showPagePointerArray = new long[16];
	public boolean mIsPageAnimationing = false;
	/**
	 * Buffer for finished animation ids on newer native versions; timestampLen tells how many
	 * entries are valid.
	 */
	public int[] timestamp = new int[16];
	public int timestampLen = 0;
	public OnPageTriggerListener mPageTriggerListener;
	/**
	 * Number of pages newToShow asks getNextToShow for; set through setSpaceOffset.
	 */
	public int tempNumPageToShow = 0;
	/**
	 * Pointer of the page that newToShow starts from; set through setLastPage.
	 */
	public long mTempLastItem = 0;
	/**
	 * Passed to the native move check; with the default realPage of 3 it is 2, and
	 * setVisiblePageLayout recomputes it.
	 */
	public int mShowLeastNumber = realPage / 2 + 1;
	public List<XVec3> pagesCenterPoint;
	/**
	 * Set by PageAnimationer.onBegin and cleared by its onEnd; moveLeft and moveRight refuse to
	 * start while it is true.
	 */
	public boolean isAnimationing = false;
	/**
	 * Replaced whenever the layout size changes, because its page array is sized to realPage.
	 */
	public XPageState mPageState;
	public boolean isSidePageTriggerMove = true;

	/**
	 * Builds the curve from the three default points of the given shape before init sizes the page
	 * state.
	 */
	public XActorPageView(final PageViewDefaultType type)
	{
		super();
		List<XVec3> mPoint = getDefalutControlPoints(type);
		setControlPoints(mPoint);
		init();
	}

	public XActorPageView()
	{
		super();
		List<XVec3> mPoint = getDefalutControlPoints(PageViewDefaultType.FLAT);
		setControlPoints(mPoint);
		init();
	}

	/**
	 * Wraps an existing native actor and leaves mCtrolPoint null until control points are set.
	 */
	public XActorPageView(final long pointer)
	{
		super(pointer);
		init();
	}

	private boolean XUICheckCanMove(final boolean isUp)
	{
		// A circular view with more than one item can always move; otherwise the native side
		// decides from the current placement and mShowLeastNumber.
		if(isCirculation && adapter.getCount() > 1)
			return true;
		return XUI.getInstance().nativeCheckPageViewCanMove(this.getJniPointer(), isUp,
				mShowLeastNumber);
	}

	private void XUIDeployPageView(final int[] traffic)
	{
		// traffic has one flag per layout slot; 1 marks a slot that holds a page.
		XUI.getInstance().nativeDeployPageView(this.getJniPointer(), traffic, traffic.length);
	}

	private long[] XUIGetShowingPage()
	{
		return XUI.getInstance().nativeGetShowPage(this.getJniPointer());
	}

	private int XUIGetShowingPagePointer()
	{
		// Writes the showing page pointers into showPagePointerArray and returns how many it
		// wrote.
		return XUI.getInstance().getPageViewShowing(this.getJniPointer(), showPagePointerArray);
	}

	private long[] XUIGetWhichToRecycle()
	{
		return XUI.getInstance().nativePageViewGetWhichToRecycle(this.getJniPointer());
	}

	private void XUIMoveAllPage(final boolean isUp, final int AnimationID)
	{
		XUI.getInstance().nativePageViewMoveAllPage(this.getJniPointer(), isUp, AnimationID);
	}

	private void XUIPageTpPageView(final XItem item, final int type)
	{
		// The last argument tells the native side whether positions wrap, using the same test as
		// every other circular check in this class.
		XUI.getInstance().nativePageViewFillPages(this.getJniPointer(),
				item, type, isCirculation && adapter.getCount() > 1);
	}

	private void XUIResetPageView()
	{
		XUI.getInstance().nativeResetXActorPageViewPage(this.getJniPointer());
	}

	private void XUISetNearestAndShowNum(final boolean isUp)
	{
		// newToShow reads mTempLastItem and tempNumPageToShow right after this call; the view
		// itself is passed along with its pointer.
		XUI.getInstance().nativePageViewSetNearestAndToShowNumber(this, this.getJniPointer(), isUp);
	}

	private long XUIgetCenter()
	{
		return XUI.getInstance().getPageViewCenter(this.getJniPointer());
	}

	private void XUIpushToShow(final XItem[] toShowPtrs, final boolean isUp)
	{
		XUI.getInstance().nativePageViewPushToShow(this.getJniPointer(), toShowPtrs, isUp);
	}

	private void XVecTofloat(final List<XVec3> node)
	{
		// Example: the FLAT default points give nine floats, -8, -0.5, -4, then 0, -0.5, -4, then
		// 8, -0.5, -4.
		mCtrolPoint = new float[node.size() * 3];
		for(int i = 0; i < node.size(); ++i)
		{
			mCtrolPoint[3 * i + 0] = node.get(i).m_X;
			mCtrolPoint[3 * i + 1] = node.get(i).m_Y;
			mCtrolPoint[3 * i + 2] = node.get(i).m_Z;
		}
	}

	private void addXPageToRecycler(final int typeOfItem, final XItem xItem)
	{
		// Type -1 is what getTypeOfXPage returns for a pointer that is not held, so such items are
		// not pooled.
		if(typeOfItem == -1 || xItem == null)
			return;
		final LinkedList<XItem> place = recycler.get(typeOfItem);
		// When no queue exists for the type, checkRecycler creates the missing queues, but this
		// item is not queued.
		if(place != null)
			place.offer(xItem);
		else
			checkRecycler();
	}

	/**
	 * 由于两点无法拟合抛物线,所以根据控制点处切线相等的条件进行求解,得到满足条件的n-2个控制点,加上起始点,重新定为一组新的控制点
	 * 
	 * @param controllPointList
	 *            控制点
	 * @param s
	 *            页面之间的分割点
	 * @param t
	 *            页面之间的分割点
	 */
	private void calcControllPoints(final List<XVec3> controllPointList,
			final int s, final int t)
	{
		// The array is sized for every given point, but only the first nine floats are written,
		// from the three points around the middle of the list.
		mCtrolPoint = new float[controllPointList.size() * 3];
		// nks and nkt are the basis weights of the unknown first control point at knots U(s) and
		// U(t); nls and nlt are those of the unknown last control point.
		double nks = NN(controllPointList.size() / 2 - 1, U(s));
		double nkt = NN(controllPointList.size() / 2 - 1, U(t));
		double nls = NN(controllPointList.size() / 2 + 1, U(s));
		double nlt = NN(controllPointList.size() / 2 + 1, U(t));
		// Determinant of the 2x2 system: nks*b + nls*e = P0 - N(mid, U(s))*P1 and nkt*b + nlt*e =
		// P2 - N(mid, U(t))*P1, where P0, P1 and P2 are the three middle points.
		double v = nks * nlt - nkt * nls;
		// Cramer's rule for the first control point b, one axis at a time; the same form repeats
		// for y and z.
		double btx = (controllPointList.get(controllPointList.size() / 2 - 1).m_X
				- NN(controllPointList.size() / 2, U(s))
				* controllPointList.get(controllPointList.size() / 2).m_X)
				* nlt
				+ (NN(controllPointList.size() / 2, U(t))
						* controllPointList.get(controllPointList.size() / 2).m_X - controllPointList
						.get(controllPointList.size() / 2 + 1).m_X)
				* nls;
		btx /= v;
		double bty = (controllPointList.get(controllPointList.size() / 2 - 1).m_Y
				- NN(controllPointList.size() / 2, U(s))
				* controllPointList.get(controllPointList.size() / 2).m_Y)
				* nlt
				+ (NN(controllPointList.size() / 2, U(t))
						* controllPointList.get(controllPointList.size() / 2).m_Y - controllPointList
						.get(controllPointList.size() / 2 + 1).m_Y)
				* nls;
		bty /= v;
		double btz = (controllPointList.get(controllPointList.size() / 2 - 1).m_Z
				- NN(controllPointList.size() / 2, U(s))
				* controllPointList.get(controllPointList.size() / 2).m_Z)
				* nlt
				+ (NN(controllPointList.size() / 2, U(t))
						* controllPointList.get(controllPointList.size() / 2).m_Z - controllPointList
						.get(controllPointList.size() / 2 + 1).m_Z)
				* nls;
		btz /= v;

		// Cramer's rule for the last control point e, written with -v in the divisor; the curve
		// through b, P1 and e then meets P0 at U(s) and P2 at U(t).
		double eetx = (controllPointList.get(controllPointList.size() / 2 - 1).m_X
				- NN(controllPointList.size() / 2, U(s))
				* controllPointList.get(controllPointList.size() / 2).m_X)
				* nkt
				+ (NN(controllPointList.size() / 2, U(t))
						* controllPointList.get(controllPointList.size() / 2).m_X - controllPointList
						.get(controllPointList.size() / 2 + 1).m_X)
				* nks;
		eetx /= (-v);
		double eety = (controllPointList.get(controllPointList.size() / 2 - 1).m_Y
				- NN(controllPointList.size() / 2, U(s))
				* controllPointList.get(controllPointList.size() / 2).m_Y)
				* nkt
				+ (NN(controllPointList.size() / 2, U(t))
						* controllPointList.get(controllPointList.size() / 2).m_Y - controllPointList
						.get(controllPointList.size() / 2 + 1).m_Y)
				* nks;
		eety /= (-v);
		double eetz = (controllPointList.get(controllPointList.size() / 2 - 1).m_Z
				- NN(controllPointList.size() / 2, U(s))
				* controllPointList.get(controllPointList.size() / 2).m_Z)
				* nkt
				+ (NN(controllPointList.size() / 2, U(t))
						* controllPointList.get(controllPointList.size() / 2).m_Z - controllPointList
						.get(controllPointList.size() / 2 + 1).m_Z)
				* nks;
		eetz /= (-v);
		// Result layout: solved first point, then the middle given point unchanged, then solved
		// last point.
		mCtrolPoint[0] = (float)btx;
		mCtrolPoint[1] = (float)bty;
		mCtrolPoint[2] = (float)btz;
		mCtrolPoint[3] = controllPointList.get(controllPointList.size() / 2).m_X;
		mCtrolPoint[4] = controllPointList.get(controllPointList.size() / 2).m_Y;
		mCtrolPoint[5] = controllPointList.get(controllPointList.size() / 2).m_Z;
		mCtrolPoint[6] = (float)eetx;
		mCtrolPoint[7] = (float)eety;
		mCtrolPoint[8] = (float)eetz;
	}

	private void checkRecycler()
	{
		// Without an adapter there are no types to create queues for.
		if(adapter == null)
			return;
		final int typeCount = adapter.getXActorTypeCount();
		// Walks the positions in order and makes one queue per type seen, so a type that appears
		// only late in the data still gets a queue.
		for(int i = 0; i < adapter.getCount(); i++)
		{
			// Once there are as many queues as the adapter reports types, the loop counter is
			// pushed to the end to stop early.
			if(recycler.size() >= typeCount)
				i = adapter.getCount();
			else
			{
				final int t = adapter.getXActorType(i);
				if(!recycler.containsKey(t))
				{
					recycler.put(t, new LinkedList<>());
					// The native side is told about each new type as its queue is made.
					initRecycleContainer(t);
				}
			}
		}
	}

	private void controllPointTransformCenterPosition(
			final List<XVec3> controllPointList)
	{
		// One page needs no fitting, so the points are copied as they are.
		if(realPage == 1)
		{
			mCtrolPoint = new float[controllPointList.size() * 3];
			for(int i = 0; i < controllPointList.size(); ++i)
			{
				mCtrolPoint[3 * i + 0] = controllPointList.get(i).m_X;
				mCtrolPoint[3 * i + 1] = controllPointList.get(i).m_Y;
				mCtrolPoint[3 * i + 2] = controllPointList.get(i).m_Z;
			}
		} else if(realPage == 3)
		{
			// The pair is the split between pages; U maps 166 and 832 to knots 2.167 and 2.833.
			// Layout sizes other than 1, 3, 5 and 7 leave mCtrolPoint unchanged.
			calcControllPoints(controllPointList, 166, 832);
		} else if(realPage == 5)
		{
			calcControllPoints(controllPointList, 299, 699);
		} else if(realPage == 7)
		{
			calcControllPoints(controllPointList, 357, 641);
		}
	}

	private XItem getItemByPointer(final long ptr)
	{
		// Returns null for pointers that are not held.
		return convertPages.containsKey(ptr) ? convertPages.get(ptr) : null;
	}

	/**
	 * Starts one step past pos and moves down when isLeft is true, up when false; moveLeft passes
	 * true. Example: 10 items, pos 4, number 2, isLeft → positions 3 and 2. Circular with 5 items,
	 * pos 0, isLeft → 4 and 3. Without wrapping the walk ends at either edge, so fewer items may
	 * come back than were asked for.
	 */
	private XItem[] getNextToShow(final int pos, int number, final boolean isLeft)
	{
		List<XItem> ret = new ArrayList<XItem>();
		int begin = pos;
		int i = number;
		while(i > 0 && begin < adapter.getCount())
		{
			if (begin > -1)
			{
				if (isCirculation && adapter.getCount() > 1)
				{
					// Adding the count before the modulo keeps a step below 0 positive: (0 - 1 +
					// 5) % 5 = 4.
					begin = (begin + (isLeft ? -1 : 1) + adapter.getCount()) % adapter.getCount();
				} else
				{
					begin += isLeft ? -1 : 1;
				}
				if(begin <= adapter.getCount() - 1 && begin >= 0)
				{
					// A pooled item of the position's type is handed to the adapter to rebind; a
					// null tells the adapter to build a new one.
					XItem xItem = getXPageFromRecycler(begin);
					if (xItem == null)
						xItem = adapter.getXItem(begin, null, this);
					else
						xItem = adapter.getXItem(begin, xItem, this);
					syncCurveConfig(xItem);
					xItem.setParent(this);
					xItem.setPosition(begin);
					xItem.setItemType(adapter.getXActorType(begin));
					ret.add(xItem);
					--i;
				}
			} else
				break;
		}
		final XItem[] result = new XItem[ret.size()];
		ret.toArray(result);
		return result;
	}

	/**
	 * get show begin number on setData and setCurrentPos
	 * 
	 * @param curr
	 * @return
	 */
	private int getShowBegin(int curr)
	{
		// First position of the layout, so that curr lands in the center slot; realPage 3, curr 5
		// gives 4.
		int ret = curr - (realPage / 2);
		if (isCirculation && adapter.getCount() > 1)
		{
			// Circular example: 10 items, curr 0, realPage 3 → (-1 + 10) % 10 = 9.
			ret = (ret + adapter.getCount()) % adapter.getCount();
		}else
		{
			// When the data has not shrunk, a start past the last item is pulled back so the row
			// ends at the last item.
			if (lastSizeOfData <= adapter.getCount())
			{
				if (ret > (adapter.getCount() - 1))
					ret = adapter.getCount() - realPage;
			} else
			{
				// When the data shrank, the start is capped so the last item can still sit in the
				// center slot: 4 items, realPage 3, curr 5 → 4 is capped to 2.
				if (ret > (adapter.getCount() - (realPage / 2 + 1)))
					ret = adapter.getCount() - (realPage / 2 + 1);
			}
			// Near the head the start is clamped to 0, e.g. curr 0, realPage 3 gives -1 → 0.
			if (ret < 0)
				ret = 0;
		}
		return ret;
	}

	/**
	 * get show count on set data and setCurrentPos
	 * 
	 * @param curr
	 * @return
	 */
	private int getShowCount(int curr)
	{
		if (isCirculation && adapter.getCount() > 1)
			return realPage;
		else
		{
			int ret = realPage;
			if (curr < realPage/2)
				{
					ret -= realPage/2- curr;
				}
			if (curr >= adapter.getCount() - realPage/2)
				ret -= (curr - (adapter.getCount() - realPage/2) + 1);
			return ret;
		}
	}

	private int getTypeOfXPage(final long ptr)
	{
		// The type comes from the adapter for the item's current position, or -1 when the pointer
		// is not held.
		if(convertPages.containsKey(ptr))
		{
			final XItem xPage = convertPages.get(ptr);
			if(xPage != null)
				return adapter.getXActorType(xPage.getPosition());
		}
		return -1;
	}

	private XItem getXPageFromRecycler(final int pos)
	{
		// A position whose type is -1 never draws from the pool.
		final int type = adapter.getXActorType(pos);
		if(type != -1)
		{
			final LinkedList<XItem> queue = recycler.get(type);
			if(queue != null && !queue.isEmpty())
				return queue.poll();
		}
		return null;
	}

	private void goToPosition(int pos, boolean isInit)
	{
		final int posital = pos;
		// The whole rebuild runs later on the XUI event queue, so the new layout is not in place
		// when this method returns.
		XUI.getInstance().queueEvent(new Runnable() {
			
			@Override
			public void run() {
				// The non-init path keeps the existing items and rebinds them; the init path
				// removes all native pages and builds them again.
				if (!isInit){
					updateData(posital);
				} else {
					int Gotoposition = posital;
					// A layout exists, so pending moves are finished first, then native actors of
					// held and pooled items are removed and the native page view is reset.
					if (realPages != null) {
						if (mAnimationListener.size() != 0) {
							for(Integer key:mAnimationListener.keySet()){
								mAnimationListener.get(key).onMoveEnd();
							}
							 mAnimationListener.clear();
						}
						resetPage();
						XUIResetPageView();
					}

					dispatchPageAnimation(false);
					// Empty data clears all pages and pools, and the state is refreshed, so
					// listeners see an empty state in onEnd.
					if (adapter.getCount() == 0)
					{
						convertPages.clear();
						recycler.clear();
						refreshPageState();
						realPages = null;
						dispatchPageAnimation(true);
						return;
					} else {
						int shiftPos = getShowBegin(Gotoposition);
						// Example: realPage 3, 10 items, non-circular, position 0 → begin 0 and
						// traffic 0,1,1, so count is 2.
						int _traffic[] = getShowArrays(Gotoposition, shiftPos);
						int count = 0;
						for (int i = 0; i < _traffic.length; i++) {
							if (_traffic[i] == 1) {
								count++;
							}
						}
						XUIInitPage(shiftPos, count, _traffic);
						lastSizeOfData = adapter.getCount();
						dispatchPageAnimation(true);
					}
				}
			}
		});
	}

	private void initRecycleContainer(final int type)
	{
		XUI.getInstance().initRecycleContainerOfPageView(this, type);
	}

	private void newToShow(final boolean isUp)
	{
		// Native side is asked first; a last item that is no longer held stops the push.
		XUISetNearestAndShowNum(isUp);
		if(!convertPages.containsKey(mTempLastItem))
			return;
		final XItem[] toShow = getNextToShow(convertPages.get(mTempLastItem).getPosition(),
				tempNumPageToShow, isUp);
		if(toShow != null && toShow.length > 0)
		{
			XUIpushToShow(toShow, isUp);
			pushToShow(toShow);
		}
	}

	private void processAnimationListener(int[] time, int num)
	{
		// A null buffer or zero length means no move finished since the last poll.
		if (time == null || num == 0)
			return;
		for (int i = 0; i < num; i++)
		{
			// Only ids the native side reports as finished get onMoveEnd, but the whole map is
			// then cleared, so listeners not reported are dropped as well.
			IXPageInnerAnimationing listener = mAnimationListener.get(time[i]);
			if (listener != null)
				listener.onMoveEnd();
		}
		mAnimationListener.clear();
	}

	private void pushToRecycle(long[] recycleTarget)
	{
		// The native side picks which pointers left the view; each is removed from convertPages
		// and pooled under its type, and pointers not held are skipped.
		if(recycleTarget == null)
			return;
		for(int i = 0; i < recycleTarget.length; ++i)
		{
			final long ptr = recycleTarget[i];
			if(convertPages.containsKey(ptr))
				addXPageToRecycler(getTypeOfXPage(ptr), convertPages.remove(ptr));
		}
	}

	private void pushToShow(final XItem[] toShow)
	{
		for(int i = 0; i < toShow.length; ++i)
		{
			final XItem item = toShow[i];
			final long jniPointer = item.getJniPointer();
			convertPages.put(jniPointer, item);
		}
	}

	/**
	 * Copies this view's curve settings onto each item, so reused and new items bend the same way
	 * as the view.
	 */
	private void syncCurveConfig(XItem xItem) {
		xItem.setCurveConfig(isCurvedUI(), getCurveRadius());
		xItem.setCurveSelectionMoveDistance(getCurveSelectionMoveDistance());
		xItem.setCurveMaxSegments(getCurveMaxSegments());
		xItem.setEnableChildSelectionSynchronize(true);
	}
	
	private void updateData(final int curr)
	{
		// Moves still registered are ended before the relayout, so their end steps run against the
		// old pages.
		if (realPages != null) {
			if (mAnimationListener.size() != 0) {
				for(Integer key:mAnimationListener.keySet()){
					mAnimationListener.get(key).onMoveEnd();
				}
			}
			mAnimationListener.clear();
		}
		dispatchPageAnimation(false);
		int shiftPos = getShowBegin(curr);
		int _traffic[] = getShowArrays(curr, shiftPos);
		int count = 0;
		for(int i = 0; i < _traffic.length; i++)
		{
			if(_traffic[i] == 1)
			{
				count++;
			}
		}
		// Stops before touching pages or the native side if any of the three is missing.
		if(adapter == null || convertPages == null
				|| recycler == null)
			return;
		final int nums = adapter.getCount();
		if(nums != 0)
		{
			// Fewer items than flagged slots: a circular view still fills realPage slots by
			// wrapping, a linear one fills only as many as exist.
			if(nums < count)
			{
				if (isCirculation && adapter.getCount() > 1)
					count = realPage;
				else
				count = nums;
			}
		
			// current pages sorted by position
			List<XItem> tempItems = new ArrayList<>();
			Collection<XItem> selcConvertPages = convertPages.values();
			// Insertion sort on position: each item goes before the first one with a larger
			// position, so items with equal positions keep the order they came in.
			for(XItem cvt : selcConvertPages)
			{
				if(tempItems.size() == 0)
				{
					tempItems.add(cvt);
					continue;
				}
				int contain = -1;
				for (XItem temp : tempItems)
				{
					if (temp.getPosition() > cvt.getPosition())
					{
						contain = tempItems.indexOf(temp);
						break;
					}
				}
				
				if (contain == -1)
				{
					tempItems.add(cvt);
				}else
				{
					tempItems.add(contain, cvt);
				}
				
			}
			
			int index = 0;
			// Slots are filled from shiftPos; existing items are reused in sorted order and
			// rebound to new positions, so no native page is made for a slot that already had one.
			// Existing items beyond count are not touched by this loop.
			for(int i = shiftPos; i < shiftPos + count; i++)
			{
				if (!(isCirculation && adapter.getCount() > 1) && i >= adapter.getCount())
					break;
				// With wrapping, positions past the end start again at 0: 5 items, i 6 → 1.
				int position = i % nums;
				final int type = adapter.getXActorType(position);
				XItem recyle = null;
				if (index < tempItems.size())
					recyle = tempItems.get(index);
				boolean isNeedPushToShow = false;
				if (recyle == null)
				{
					recyle = getXPageFromRecycler(position);
					if (recyle != null)
						isNeedPushToShow = true;
				}
				
				final XItem xItem = adapter.getXItem(
						position, recyle, this);
				syncCurveConfig(xItem);
				xItem.setParent(this);
				xItem.setPosition(position);
				xItem.setItemType(type);
				index++;
				// index past tempItems.size() means this slot had no existing item and its page
				// must be handed to the native side.
				if(index > tempItems.size())
				{
					// A pooled item already has a native actor and is pushed to show; a new item
					// is filled into the native page view.
					if (isNeedPushToShow)
					{
						final XItem[] toShowPtrs = {xItem};
						if(toShowPtrs != null && toShowPtrs.length > 0)
						{
							XUIpushToShow(toShowPtrs, false);
							pushToShow(toShowPtrs);
						}
					}else
					{
						XUIPageTpPageView(xItem, type);
						convertPages.put(xItem.getJniPointer(), xItem);
					}
				}
			}
		}
		// Deploys the traffic, pools the pointers the native side reports as surplus, then deploys
		// the same traffic again before the state is read.
		XUIDeployPageView(_traffic);
		long[] pushToRecycle = XUIGetWhichToRecycle();
		pushToRecycle(pushToRecycle);
		XUIDeployPageView(_traffic);
		refreshPageState();
		realPages = XUIGetShowingPage();
		lastSizeOfData = adapter.getCount();
		dispatchPageAnimation(true);
	}

	private void updateLeft(PageAnimationer pageAnimation)
	{
		// Nothing is registered or flagged when the native side says the row cannot move that way.
		if(XUICheckCanMove(pageAnimation.getIsUp()))
		{
			dispatchPageAnimation(false);
			mIsPageAnimationing = true;
			mAnimationID++;
			// The listener is stored under the new id before the native move starts, so the
			// finished id reported later finds it.
			mAnimationListener.put(mAnimationID, pageAnimation);
			pageAnimation.onBegin();
			newToShow(pageAnimation.getIsUp());
			XUIMoveAllPage(pageAnimation.getIsUp(), mAnimationID);
		}
	}

	private void updatePageState() {
		// Polling is skipped until the renderer exists and this actor is created and enabled.
		if(!XUI.hasInstance() || XUI.getInstance().getInternalRender() == null || !isCreated() || !isEnabled())
			return;
		// Native version 214 and newer write ids into the reused buffer and return a length; older
		// versions return a new array whose length is the count.
		if (XBaseStereoRenderer.STUDIO_NATIVE_VERSION >= 214) {
			timestampLen = XUI.getInstance().getInternalRender().getPageViewAnimationTimeStamp2(getJniPointer(), timestamp);
		}else {
			timestamp = XUI.getInstance().getInternalRender().getPageViewAnimationTimeStamp(getJniPointer());
			timestampLen = timestamp != null ? timestamp.length : 0;
		}
		processAnimationListener(timestamp, timestampLen);
	}

	private void updateRight(PageAnimationer pageAnimation)
	{
		if(XUICheckCanMove(pageAnimation.getIsUp()))
		{
			dispatchPageAnimation(false);
			mIsPageAnimationing = true;
			mAnimationID++;
			mAnimationListener.put(mAnimationID, pageAnimation);
			pageAnimation.onBegin();
			newToShow(pageAnimation.getIsUp());
			XUIMoveAllPage(pageAnimation.getIsUp(), mAnimationID);
		}
	}

	/**
	 * quadratic B-spline basis function
	 */
	public double NN(final int i, final double x)
	{
		// Piecewise quadratic over three unit spans starting at i. Example: NN(0, 2.167) is in the
		// third span, (3 - 2.167)^2 * 0.5 ≈ 0.347.
		if(0.000000 <= (x - i) && (x - i) < 1.000000)
			return 0.5 * (x - i) * (x - i);
		else if(1.000000 <= (x - i) && (x - i) < 2.000000)
			return 3 * (x - i) - (x - i) * (x - i) - 1.5;
		else if(2.000000 <= (x - i) && (x - i) < 3.000000)
			return Math.pow(3.000000 - (x - i), 2) * 0.5;
		return 0.0;
	}

	/**
	 * Rebuilds every page from scratch: pos is the first position, count the slots to fill and
	 * traffic the slot flags for the native side.
	 */
	public void XUIInitPage(final int pos, int count, final int[] traffic)
	{
		if(adapter == null || convertPages == null || recycler == null)
			return;
		// Despite its name, typeCount holds the item count.
		final int typeCount = adapter.getCount();
		if(typeCount == 0)
			return;
		else
		{
			// Maps are emptied without removing native actors; goToPosition removes them first
			// when a layout existed.
			convertPages.clear();
			recycler.clear();
			if(typeCount < count)
			{
				// A circular view with fewer items than slots still fills realPage slots, so a
				// position can repeat: 2 items, realPage 3, pos 1 → positions 1, 0, 1.
				if (isCirculation && adapter.getCount() >1)
					count = realPage;
				else
				count = typeCount;
			}
			checkRecycler();
			XLog.logInfo("[XItem] Curve Config : Degree " + getCurveDegrees() + ", R " + getCurveRadius() + ", Width " + getMaxCurveSizeWidth());
			for(int i = pos; i < pos + count; ++i)
			{
				if (!(isCirculation && adapter.getCount() > 1) && i >= adapter.getCount())
					break;
				int position = i % typeCount;
				final int type = adapter.getXActorType(position);
				// Every page here is built new by the adapter; the pools are only refilled by
				// later moves.
				final XItem recyle = null;
				final XItem xItem = adapter.getXItem(
						position, recyle, this);
				syncCurveConfig(xItem);
				xItem.setParent(this);
				xItem.setPosition(position);

				xItem.setItemType(type);
				XUIPageTpPageView(xItem, type);
				convertPages.put(xItem.getJniPointer(), xItem);
			}
		}
		XUIDeployPageView(traffic);
		refreshPageState();
		realPages = XUIGetShowingPage();
	}

	@Override
	public int getUIType()
	{
		return 32;
	}

	@Override
	public boolean act(float delta) {
		// Each callback polls for finished moves; init turns on this callback.
		updatePageState();
		return false;
	}

	/**
	 * Removes native actors of held and pooled items and empties both maps, but does not reset the
	 * native page view.
	 */
	public void clearView()
	{
		if (mAnimationListener.size() != 0)
		mAnimationListener.clear();
		resetPage();
		convertPages.clear();
		recycler.clear();
		realPages = null;
	}

	public void dispatchPageAnimation(final boolean isEnd)
	{
		if(!XUI.hasInstance() || XUI.getInstance().getInternalRender() == null)
			return;
		// 将动画状态回调放入UI线程
		XUI.getInstance().getInternalRender().dispatchMainHandlerRunnable(new Runnable()
		{
			@Override
			public void run()
			{
				if(mPageAnimationListener != null && isCreated())
				{
					if(isEnd)
						mPageAnimationListener.onEnd(mPageState);
					else
						mPageAnimationListener.onBegin();
				}
			}
		});
	}

	public XItemAdapter getAdapter() {
		return adapter;
	}

	public int getCenterArrayIndex()
	{
		// Center slot index: realPage 3 → 1, 7 → 3.
		return (int)Math.floor(realPage * 1.f / 2.f);
	}

	/**
	 * CurrentShowCenterPage
	 * 
	 * @return
	 * @throws IllegalAccessException while a page animation is running
	 */
	public XItem getCenterPage() throws IllegalAccessException
	{
		// The center pointer comes from the native side and is matched against held items; null
		// when it is not held.
		if(isPageAnimationing())
			throw new IllegalAccessException("Page Animation has not completed");
		return getItemByPointer(XUIgetCenter());
	}

	public int getCenterPagePosition() throws IllegalAccessException
	{
		if(isPageAnimationing())
			throw new IllegalAccessException("Page Animation has not completed");
		// Stays -1 when no held item matches the native center.
		int pos = -1;
		XItem item;
		if((item = getCenterPage()) != null)
			pos = item.getPosition();
		return pos;
	}

	/**
	 * getControlPointPosition
	 * 
	 * @return
	 */
	public float[] getCtrlPoint()
	{
		// Only the first triple is returned; after calcControllPoints that is the solved control
		// point, not a given point.
		float ctrlpoint[] = new float[3];
		ctrlpoint[0] = mCtrolPoint[0];
		ctrlpoint[1] = mCtrolPoint[1];
		ctrlpoint[2] = mCtrolPoint[2];
		return ctrlpoint;
	}

	public int getCurrentShowPosition()
	{
		int position = 0;
		long key;
		XItem item = null;
		// Reads the page in the middle of the last showing list; it falls back to 0 when there is
		// no list, the middle pointer is 0 or not held.
		if (realPages != null && realPages.length > 0 && (key = realPages[realPages.length / 2]) != 0
				&& convertPages != null && (item = convertPages.get(key)) != null)
			position = item.getPosition();
		// Clamped to the last item, so with no items it gives -1.
		return position >= adapter.getCount() ? (adapter.getCount() - 1) : position;
	}

	/**
	 * Each shape is three points along x from -8 to 8 that differ only in z; it also sets isNear,
	 * and an unknown type returns an empty list.
	 */
	public List<XVec3> getDefalutControlPoints(final PageViewDefaultType defaultPageType)
	{
		List<XVec3> node = new ArrayList<XVec3>();
		if(defaultPageType == PageViewDefaultType.FLAT)
		{
			node.clear();
			isNear = true;
			node.add(new XVec3(-8.0f, -0.5f, -4.0f));
			node.add(new XVec3(0.0f, -0.5f, -4.0f));
			node.add(new XVec3(8.0f, -0.5f, -4.0f));
		} else if(defaultPageType == PageViewDefaultType.CONVEX)
		{
			node.clear();
			isNear = true;
			node.add(new XVec3(-8.0f, -0.5f, -12.0f));
			node.add(new XVec3(0.0f, -0.5f, 0.0f));
			node.add(new XVec3(8.0f, -0.5f, -12.0f));
		} else if(defaultPageType == PageViewDefaultType.CONCAVE)
		{
			node.clear();
			isNear = false;
			node.add(new XVec3(-8.0f, -0.5f, 8.0f));
			node.add(new XVec3(0.0f, -0.5f, -8.0f));
			node.add(new XVec3(8.0f, -0.5f, 8.0f));
		}
		return node;
	}

	public boolean getIsNear()
	{
		return isNear;
	}

	/**
	 * get the Animation time of PageAnimation;
	 * 
	 * @return
	 */
	public int getPageAnimationTime()
	{
		return mTotalTime;
	}

	public float getPageCenterX()
	{
		// Adds the first control point to the actor's center; the Y and Z getters follow the same
		// rule.
		return centerX + mCtrolPoint[0];
	}

	public float getPageCenterY()
	{
		return centerY + mCtrolPoint[1];
	}

	public float getPageCenterZ()
	{
		return centerZ + mCtrolPoint[2];
	}

	public int getPageCount()
	{
		return adapter != null ? adapter.getCount() : 0;
	}

	public int getRealPage() {
		return realPage;
	}

	/**
	 * where to show first Item for We just create the first realPage items
	 * 
	 * @param curr
	 * @param begin
	 *            on getShowBegin
	 * @return
	 */
	public int[] getShowArrays(int curr, int begin)
	{

		// One flag per layout slot, left to right; the center slot is realPage / 2. No items
		// leaves all flags 0.
		int[] result = new int[realPage];
		int index = 0;
		if (adapter.getCount() == 0)
		{
			return result;
		}

		// A circular view with more than one item always fills every slot.
		if (isCirculation && adapter.getCount() > 1)
		{
			for (int i = 0; i < result.length; i++)
			{
				result[i] = 1;
				index++;
			}
			return result;
		}

		// Fewer items than slots: the center and the slots to its left are filled down to position
		// 0, then slots to the right while items remain.
		if (adapter.getCount() < realPage)
		{
			int it = realPage / 2;
			int miniItCurr = curr;
			while (it >= 0 && miniItCurr >= 0)
			{
				result[it] = 1;
				index++;
				it--;
				miniItCurr--;
			}

			// Example: 2 items, realPage 5, curr 0, begin 0 → slot 2 from the first loop, slot 3
			// from this one, giving 0,0,1,1,0.
			it = realPage / 2 + 1;
			int maxItCurr = curr + 1;

			while (maxItCurr < adapter.getCount() + curr + 1)
			{
				if (!(it < realPage && index < adapter.getCount()
						&& begin + index < adapter.getCount()))
				{
					break;
				}
				result[it] = 1;
				index++;
				it++;
				maxItCurr++;
			}
		} else
		{
			// Enough items: the center and the slots right of it are filled until the last
			// position, then slots left of it down to position 0.
			int it = realPage / 2;
			int maxItCurr = curr;
			while (maxItCurr < adapter.getCount())
			{
				if (it >= realPage)
					break;
				result[it] = 1;
				index++;
				it++;
				maxItCurr++;
			}

			// Example: 10 items, realPage 3, curr 0 → 0,1,1; curr 9 → 1,1,0.
			it = realPage / 2 - 1;
			int miniItCurr = curr - 1;
			while (it >= 0 && miniItCurr >= 0 && index < adapter.getCount())
			{
				result[it] = 1;
				index++;
				it--;
				miniItCurr--;
			}
		}
		return result;
	}

	public float getSidePagesTranslucentAlpha()
	{
		return mSidePagesAlpha;
	}

	/**
	 * 
	 * get visible Page layout
	 * 
	 * @return
	 */
	public VisiblePage getVisiblePageLayout()
	{
		return mVisiblePageLayout;
	}

	public XPageState getXPageState() throws IllegalAccessException
	{
		// The state is only stable between moves, so reads during a move throw.
		if(this.isPageAnimationing())
			throw new IllegalAccessException(
					"Page Animation is running! You can access page state in IXAnimationListener onEnd callback");
		return mPageState;
	}

	public void init() {
		// The state array is sized from realPage as it stands now; setVisiblePageLayout replaces
		// it when the size changes.
		mPageState = new XPageState(realPage);
		setKeyEventListener(this);
		setEnableActCallback(true);
	}

	/**
	 * getIsCirculation
	 * 
	 * @return
	 */
	public boolean isCirculation()
	{
		return isCirculation;
	}

	public boolean isEnableFacingCenter()
	{
		return mIsLookCenter;
	}

	/**
	 * is animationing
	 * 
	 * @return
	 */
	public boolean isPageAnimationing()
	{
		return this.mIsPageAnimationing;
	}

	/**
	 * move left
	 */
	public boolean moveLeft()
	{
		// Refused while a move is running or at the head; if the state read throws, the error is
		// printed and the move is still queued. Returns true once the move is queued, even if
		// updateLeft later finds it cannot move.
		if(isAnimationing)
			return false;
		try
		{
			if(this.getXPageState().hasMeetHead())
				return false;
		} catch(IllegalAccessException e)
		{
			e.printStackTrace();
		}
		// The move runs on the VR view's event queue.
		XUI.getInstance().getVRView().queueEvent(new Runnable() {
			@Override
			public void run() {
				updateLeft(new PageAnimationer(true));
			}
		});
		return true;
	}

	/**
	 * move right
	 */
	public boolean moveRight()
	{
		// Same rules as moveLeft, with the tail as the limit.
		if(isAnimationing)
			return false;
		try
		{
			if(this.getXPageState().hasMeetTail())
				return false;
		} catch(IllegalAccessException e)
		{
			e.printStackTrace();
		}
		XUI.getInstance().getVRView().queueEvent(new Runnable() {
			@Override
			public void run() {
				updateRight(new PageAnimationer(false));
			}
		});
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode)
	{
		switch (keyCode)
		{
			// Left
			case 21:
			{
				// Only a queued move consumes the key; up and down are never consumed.
				if(moveLeft())
					return true;
				break;
			}
			// Right
			case 22:
			{
				if(moveRight())
					return true;
				break;
			}
			// Up
			case 19:
				break;
			// Down
			case 20:
				break;
		}
		return false;
	}
    
    @Override
    public boolean onKeyUp(int keyCode)
    {
    	return false;
    }
    
    @Override
    public void onNotifyDataSetChanged()
    {
    	// An actor that is not yet created only logs the call.
    	if (!isCreated())
    	{
    		XLog.logErrorInfo("notify data set changed failed due to no created! " + this);
    		return;
    	}
		checkRecycler();
		int centerPageIndex = getCurrentShowPosition();
		// Re-lays out around the current center through the non-init path, so held items are
		// rebound, not rebuilt.
		setCurrentShowPosition(centerPageIndex, false);
    }

	public boolean onPageTrigger(XItem item)
	{
		if(item == null)
			return false;
		// With side moves off and no listener there is nothing to do, and the state is not
		// refreshed.
		if (!isSidePageTriggerMove)
		{
			if (mPageTriggerListener == null)
				return false;
		}
		// The location is taken from a fresh state, so an item just moved into a side slot is
		// placed correctly.
		refreshPageState();
		
		PAGE_LOCATION location = mPageState.getPageLocation(item);
		
		XLog.logInfo("center position: " + item.getPosition() + " location: " + location);
		if(mPageTriggerListener != null)
			mPageTriggerListener.onPageTrigger(location, item);
		
		// A left or right side page starts a move toward it and returns true, even if the move is
		// refused; the center or an unknown page returns false.
		if (isSidePageTriggerMove)
		{
			if(location == PAGE_LOCATION.LEFT)
			{
				XLog.logInfo("move right");
				moveLeft();
			}else if(location == PAGE_LOCATION.RIGHT)
			{
				XLog.logInfo("move left");
				moveRight();
			}else
				return false;
			return true;
		}else
		{
			return false;
		}
		
	}

	@Override
    public void pauseActor()
    {
		super.pauseActor();
		// Values are copied to a list first, so the loop walks a fixed set even if the map changes
		// meanwhile.
		List<XItem> list = new ArrayList<XItem>();
		if(convertPages != null)
		{
			list.addAll(convertPages.values());
			for(XItem xItem : list)
			{
				if(xItem != null && xItem.isCreated())
				xItem.onActorPause();
			}
		}
    }

	@Override
    public void pauseSD()
    {
		super.pauseSD();
		List<XItem> list = new ArrayList<XItem>();
		if(convertPages != null)
		{
			list.addAll(convertPages.values());
			for(XItem xItem : list)
			{
				if(xItem != null && xItem.isCreated())
					xItem.pauseSD();
			}
		}
    }

	public void refreshPageState()
	{
		if(mPageState == null)
			return;
		
		// count is how many pointers the native side wrote into showPagePointerArray.
		int count = XUIGetShowingPagePointer();
		int location = -1;
		XItem[] pages = mPageState.currentShowPages;
		long center = XUIgetCenter();
		// A full row maps straight onto the slots in order.
		if(count == realPage)
		{
			for(int i = 0; i < count; i++)
				pages[i] = this.getItemByPointer(showPagePointerArray[i]);
		}else
		{
			// 无法保证每一页都存在,所以寻找center,然后分别存储
			for(int i = 0; i < count; i++)
			{
				// A partial row is placed around the native center: find its index among the
				// showing pointers.
				if(showPagePointerArray[i] == center)
				{
					location = i;
					break;
				}
			}
			if(location == -1)
			{
				// Not finding the center is normal only with no pages, where all slots are
				// cleared; otherwise the slots keep their old items.
				if(getPageCount() == 0)
					for(int i = 0; i < pages.length; i++)
						pages[i] = null;
				else
					XLog.logErrorInfo("why cannot found center page pointer? page count: " + getPageCount());
				return;
			}
			
			int center_index = (int)Math.floor(realPage / 2);
			// Fills outward from the center slot. Example: realPage 5, 3 pointers, center at index
			// 0 → slot 2 gets pointer 0, slot 3 pointer 1, slot 4 pointer 2, and slots 0 and 1 are
			// null.
			for(int i = 0; i <= center_index; i++)
			{
				int left = location - i;
				int right = location + i;
				int left_o = center_index - i;
				int right_o = center_index + i;
				if(right < count && right_o < pages.length)
					pages[right_o] = this.getItemByPointer(showPagePointerArray[right]);
				else
					pages[right_o] = null;
				if(left >= 0 && left_o >= 0)
					pages[left_o] = this.getItemByPointer(showPagePointerArray[left]);
				else
					pages[left_o] = null;
			}
		}
	}

	public void resetPage()
	{
		// Only items with a positive native pointer are removed; each pointer is cleared first.
		// The maps keep their entries, so callers clear them afterwards.
		if(XUI.hasInstance())
		{ 
			for(Long key:convertPages.keySet()){
				XItem xItem = convertPages.get(key);
				if(xItem != null && xItem.getJniPointer() > 0)
				{
					xItem.clearJNIPointer();
					XUI.getInstance().removeActor(xItem);
				}
			}
			for(Integer key:recycler.keySet()){
				LinkedList<XItem> xItemList = recycler.get(key);
				if(xItemList != null){
					for(XItem xItem:xItemList){
						if(xItem != null && xItem.getJniPointer() > 0)
						{
							xItem.clearJNIPointer();
							XUI.getInstance().removeActor(xItem);
						}
					}
				}
			}
		}
	}

	/**
	 * Held items that are created are refreshed when the actor resumes.
	 */
	@Override
	public void resumeActor()
	{
		super.resumeActor();
		List<XItem> list = new ArrayList<XItem>();
		if(convertPages != null)
		{
			list.addAll(convertPages.values());
			for(XItem xItem : list)
			{
				if(xItem != null && xItem.isCreated())
				xItem.refresh();
			}
		}
	}

	@Override
	public void resumeSD()
	{
		super.resumeSD();
		List<XItem> list = new ArrayList<XItem>();
		if(convertPages != null)
		{
			list.addAll(convertPages.values());
			for(XItem xItem : list)
			{
				if(xItem != null && xItem.isCreated())
					xItem.resumeSD();
			}
		}
	}

	public void setAdapter(final XItemAdapter adapter)
	{
		// Only the first adapter is kept; later calls change nothing.
		if (this.adapter != null)
			return;
		this.adapter = adapter;
		if (adapter != null)
			this.adapter.setListener(this);
		lastSizeOfData = adapter.getCount();
		// Without a native pointer the first layout waits for setJniPointer.
		if (jniPointer > 0)
		goToPosition(0, true);
	}

	/**
	 * setIsCirculation
	 * 
	 * @param isCirculation
	 */
	public void setCirculation(final boolean isCirculation)
	{
		// Takes effect at the next layout or move; current pages are not rebuilt.
		this.isCirculation = isCirculation;
	}

	public void setControlPoints(final List<XVec3> pointlist)
	{
		XVecTofloat(pointlist);
	}

	public void setCurrentShowPosition(final int position)
	{
		this.setCurrentShowPosition(position, false);
	}
	
	private void setCurrentShowPosition(final int position, final boolean isInit)
	{
		// A linear view with items rejects positions below 0 or above the item count; circular and
		// empty views skip the check.
		if (!(isCirculation && adapter.getCount() > 1) && adapter.getCount() != 0)
		{
			if (position < 0 || position > adapter.getCount())
				return;
		}
		goToPosition(position, isInit);
	}

	public void setEnableFacingCenter(boolean isLookCenter)
	{
		this.mIsLookCenter = isLookCenter;
	}
	
	public void setEnableSidePageTriggerMove(boolean enable)
	{
		isSidePageTriggerMove = enable;
	}

	@Override
    public void setEnabled(boolean enabled)
    {
		super.setEnabled(enabled);
    }
	
	@Override
	public void setInfoFromNative(final String str, final int type,
			final String align, final boolean variable)
	{
		super.setInfoFromNative(str, type, align, variable);
		// Parsing runs on the GL thread. A missing required key throws JSONException, which is
		// printed and stops the rest of the setup.
		XUI.getInstance().runOnGLThread(
				new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject scene = new JSONObject(str).getJSONObject("SceneObject");
							boolean circulation = scene.getBoolean("Turning");
							float sidefade = (float) scene.getDouble("SideAlpha");
							scene.getInt("ViewType");
							int pagetype = scene.getInt("PageType");

							boolean isCurved = scene.optBoolean("CurveEnable");
							// optDouble gives NaN when the key is missing.
							float radius = (float) scene.optDouble("CurveRadius");
							setCurveConfig(isCurved, radius);
							isCirculation = circulation;
							mSidePagesAlpha = sidefade;
							// Page type 0 to 3 picks 1, 3, 5 or 7 slots; other values keep the
							// current layout, which is still reapplied.
							if (pagetype == 0)
								mVisiblePageLayout = VisiblePage.SINGLE;
							else if (pagetype == 1)
								mVisiblePageLayout = VisiblePage.LEFT_MIDDLE_RIGHT;
							else if (pagetype == 2)  //左左中右右
								mVisiblePageLayout = VisiblePage.LEFT2_MIDDLE_RIGHT2;
							else if (pagetype == 3) //左左左中右右右
								mVisiblePageLayout = VisiblePage.LEFT3_MIDDLE_RIGHT3;
							setVisiblePageLayout(mVisiblePageLayout);
							// isNear is set only for page types 0, 1 and 2; type 3 keeps its
							// current value.
							if (pagetype == 0) {
								isNear = true;
							} else if (pagetype == 1)
							{
								isNear = true;
							} else if (pagetype == 2) {
								isNear = false;
							}
							int opacity = scene.getInt("Opacity");
							// Opacity is a percentage: 50 gives alpha 0.5.
							alpha = opacity / 100.f;
							name = scene.getString("ID");
							if (!scene.getBoolean("Visible"))
							{
								setEnabled(false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, variable);
	}
	
	@Override
	public void setJniPointer(long aPtr)
	{
		super.setJniPointer(aPtr);
		// Each new positive pointer rebuilds the pages at position 0 when an adapter is already
		// set.
		if (aPtr > 0 && adapter != null)
		{
			goToPosition(0, true);
		}
	}
	
	public void setLastPage(long pointer)
	{
		mTempLastItem = pointer;
	}

	public void setOnPageTriggerListener(OnPageTriggerListener l)
	{
		mPageTriggerListener = l;
	}

	public void setPageAnimationListener(IXPageAnimationListener l)
	{
		mPageAnimationListener = l;
	}

	/**
	 * setter of aniamtion time
	 * 
	 * @param time
	 *            range is 50-5000 and default is 350;
	 * */
	public void setPageAnimationTime(int time)
	{
		// Clamped to 50 to 5000 ms: 20 becomes 50 and 9000 becomes 5000.
		if(time > 5000)
			time = 5000;
		else if(time < 50)
			time = 50;
		mTotalTime = time;
	}

	public void setPagesCenter(List<XVec3> tempPagesCenter)
	{
		if(tempPagesCenter == null || tempPagesCenter.size() <= 0)
			return;
		// The list is kept and reused by setVisiblePageLayout, so later changes to it affect the
		// next refit.
		this.pagesCenterPoint = tempPagesCenter;
		controllPointTransformCenterPosition(this.pagesCenterPoint);
	}

	public void setSidePagesTranslucentAlpha(float alpha)
	{
		mSidePagesAlpha = alpha;
	}

	public void setSpaceOffset(int offset)
	{
		this.tempNumPageToShow = offset;
	}

	/**
	 * set visible Page layout
	 * 
	 * @param visiblePage
	 */

	public void setVisiblePageLayout(VisiblePage visiblePage)
	{
		// Values outside the four layouts leave realPage unchanged.
		if(visiblePage == VisiblePage.SINGLE)
			realPage = 1;
		else if(visiblePage == VisiblePage.LEFT_MIDDLE_RIGHT)
			realPage = 3;
		else if (visiblePage == VisiblePage.LEFT2_MIDDLE_RIGHT2)
			realPage = 5;
		else if (visiblePage == VisiblePage.LEFT3_MIDDLE_RIGHT3)
			realPage = 7;
		mVisiblePageLayout = visiblePage;
		// realPage is always odd here, so this gives realPage / 2 + 1: 5 → 3.
		mShowLeastNumber = (realPage % 2 == 0) ? (realPage / 2) : (realPage / 2 + 1);
		// A new state drops the old slots; pages already placed are not laid out again until the
		// next layout.
		mPageState = new XPageState(realPage);
		// Stored page centers are refit for the new page count.
		if(pagesCenterPoint != null && pagesCenterPoint.size() > 0)
			controllPointTransformCenterPosition(pagesCenterPoint);
	}

	public void updateCurrent()
	{
		// Rebinds each held item at its own position, so adapter changes show without a new
		// layout.
		Collection<Long> keys = convertPages.keySet();
		for (Long key : keys)
		{
			XItem value = convertPages.get(key);
			int position = value.getPosition();
			adapter.getXItem(position, value, this);
			syncCurveConfig(value);
			value.setItemType(adapter.getXActorType(position));
			value.setPosition(position);
		}

	}

	/**
	 * knot value of a split point between pages
	 */
	public double U(int i)
	{
		// Maps a split point to a knot value: 0 → 2.001, 166 → 2.167, 832 → 2.833.
		return i * 0.001 + 2.001;
	}
	
	/**
	 * One per move: it carries the direction and runs the end steps when the native side reports
	 * its id.
	 */
	public class PageAnimationer implements IXPageInnerAnimationing
    {
		public boolean mIsUp = false;
		
		private boolean getIsUp()
    	{
    		return mIsUp;
    	}
		
        private PageAnimationer(boolean up)
        {
            mIsUp = up;
        }

        @Override
        public void onBegin()
        {
        	isAnimationing = true;
        }

        @Override
        public void onEnd()
        {
        	isAnimationing = false;
        }

        @Override
        public void onMoveEnd()
        {
        	// End order matters: pages that left are pooled before the showing list and state are
        	// read, and the animating flag is cleared before listeners see the end.
        	long[] pushToRecycle = XUIGetWhichToRecycle();
            pushToRecycle(pushToRecycle);
        	this.onEnd();
            realPages = XUIGetShowingPage();
            refreshPageState();
            mIsPageAnimationing = false;
            // The end callback is posted only when a listener is set.
            if(mPageAnimationListener != null)
            	dispatchPageAnimation(true);
        }
    }

	public static enum PageViewDefaultType {FLAT, CONVEX, CONCAVE};

	/**
	 * 
	 * 每个Page动画开始和结束的回调接口； 可以获得滚动后所有Page状态的onEnd回调
	 * 
	 * **/
	public static interface IXPageAnimationListener {

		public void onBegin();
		public void onEnd(XPageState pageState);
	}

	/**
	 * onMoveEnd is called when the native side reports the move's id, or when a relayout ends
	 * moves still pending.
	 */
	public static interface IXPageInnerAnimationing {

		public void onBegin();
		public void onEnd();
		public void onMoveEnd();
	}

	/**
	 * UNKNOWN is returned for an item not in any slot.
	 */
	public static enum PAGE_LOCATION {
		UNKNOWN, LEFT, CENTER, RIGHT
	}

	public static interface OnPageTriggerListener
	{
		public void onPageTrigger(PAGE_LOCATION location, XItem item);
	}

	public static enum VisiblePage {SINGLE, LEFT_MIDDLE_RIGHT ,LEFT2_MIDDLE_RIGHT2, LEFT3_MIDDLE_RIGHT3};

	/**
	 * 
	 * 返回当前Page状态的对象； 可以获得每个page的left,middle,right,isEnd, isHead状态
	 * 
	 * **/

	public class XPageState
	{

		/**
		 * Slots left to right; the center is at realPage / 2, and empty slots hold null.
		 */
		public XItem[] currentShowPages;

		public XPageState(final int layoutPageNum)
		{
			currentShowPages = new XItem[layoutPageNum];
		}

		/**
		 * 
		 * get currentShowCenterPage
		 * 
		 * @return
		 */
		public XItem getCenterPage()
		{
			return currentShowPages[getCenterArrayIndex()];
		}

		/**
		 * 
		 * get currentShowCenterPage position
		 * 
		 * @return
		 */
		public int getCenterPagePosition()
		{
			return getCenterPage() != null ? getCenterPage().getPosition() : -1;
		}

		/**
		 * 
		 * get currentShowEndPage
		 * 
		 * @return
		 */
		public int getEndPagePosition()
		{
			// Last non-null slot from the right, or -1 when all slots are empty.
			for(int i = realPage - 1; i >= 0; i--)
				if(currentShowPages[i] != null)
					return currentShowPages[i].getPosition();
			return -1;
		}

		public int getLayoutPageCount()
		{
			return realPage;
		}

		public int getPageCount()
		{
			return XActorPageView.this.getPageCount();
		}

		/**
		 * 
		 * getPageLocation
		 * 
		 * @param page
		 * @return
		 */
		public PAGE_LOCATION getPageLocation(final XItem page)
		{
			int center_index = getCenterArrayIndex();
			for(int i = 0; i < realPage; i++)
			{
				// Matches by identity, not by position.
				if(currentShowPages[i] == page)
				{
					if(i < center_index)
						return PAGE_LOCATION.LEFT;
					else if(i > center_index)
						return PAGE_LOCATION.RIGHT;
					else
						return PAGE_LOCATION.CENTER;
				}
			}
			return PAGE_LOCATION.UNKNOWN;
		}

		/**
		 * 
		 * get currentShowStartPage
		 * 
		 * @return
		 */
		public int getStartPagePosition()
		{
			// First non-null slot from the left, or -1.
			for(XItem page : currentShowPages)
			{
				if(page != null)
					return page.getPosition();
			}
			return -1;
		}

		/**
		 * 
		 * get position to get XPage
		 * 
		 * @param position
		 * @return
		 */
		public XItem getXItemByIndex(final int position)
		{
			// Takes a slot index, not a data position.
			if(position < 0 || position >= realPage)
				return null;
			return currentShowPages[position];
		}

		/**
		 * 
		 * if meet head
		 * 
		 * @return
		 */
		public boolean hasMeetHead()
		{
			if(isCircle())
				return false;
			// A linear view is at the head when the center shows position 0 or there is at most
			// one item; an empty center gives -1, which is not the head.
			return getCenterPagePosition() == 0 || getPageCount() <= 1;
		}

		/**
		 * 
		 * if meet tail
		 * 
		 * @return
		 */
		public boolean hasMeetTail()
		{
			if(isCircle())
				return false;
			// The tail works the same way, with the last position in place of 0.
			return getCenterPagePosition() == (getPageCount() - 1) || getPageCount() <= 1;
		}

		/**
		 * 
		 * if use Circle
		 * 
		 * @return
		 */
		public boolean isCircle()
		{
			// Reads the view's flag when called, so a state object follows later setCirculation
			// calls.
			return isCirculation;
		}

		@Override
		public String toString()
		{
			return "XPageState{" + "Start Position: " + getStartPagePosition()
					+ ", End Position: " + getEndPagePosition() + ", Center Position: "
					+ getCenterPagePosition()
					+ ", hasHead: " + hasMeetHead()
					+ ", hasTail: " + hasMeetTail()
					+ ", isCircle: " + isCircle()
					+ '}';
		}
	}
}
