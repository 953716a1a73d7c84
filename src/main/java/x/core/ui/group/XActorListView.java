/*
 * Scrollable list panel whose items are drawn by a native list. Items come from an XItemAdapter,
 * are attached through XUI calls, and are tracked Java-side in convertItems, keyed by native
 * pointer; items that leave the view wait in recycler, one queue per item type, until reused. Once
 * a native pointer exists (setJniPointer or setAdapter), fillList builds the first window from
 * position 0. moveUp and moveDown, and the keys mapped to them, queue work on the render view's
 * event queue: PAGE mode re-anchors the window through setStartPosition and updateData, while
 * DISTANCE mode repeats update steps that shift native items, recycle the ones that left and bind
 * new ones. computeCurrentItemPosRange then derives the visible range and the head and tail flags
 * reported to the move listener.
 */
package x.core.ui.group;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import x.core.adapter.XItemAdapter;
import x.core.listener.IXActorKeyEventListener;
import x.core.ui.XImage;
import x.core.ui.XPanel;
import x.core.ui.XUI;
import x.core.util.XLog;

public class XActorListView extends XPanel implements XItemAdapter.NotifyDataSetChangedListener, IXActorKeyEventListener
{
    public static final String TAG = "XActorListView";

    /**
     * Set by computeCurrentItemPosRange when the last shown item is the adapter's last position;
     * read through hasMeetListTail.
     */
    public boolean hasReachTail = false;
    /**
     * Starts true because the first fill always begins at position 0; recomputed together with the
     * tail flag.
     */
    public boolean hasReachHead = true;

    /**
     * When true, DISTANCE-mode moves run their steps from a Timer every 2 ms instead of all at
     * once.
     */
    public boolean isneedsmooth = false;

    /**
     * Set while a smooth DISTANCE move is running and cleared after its final step; any DISTANCE
     * move requested meanwhile returns without doing anything.
     */
    public boolean isaniming = false;
    /**
     * Receives onMoveStart before a move and onMoveEnd with the visible range after it; may be
     * null, and every call site checks.
     */
    public IXListViewItemMoveListener mListener;
    /**
     * Assigned once by setAdapter; once it is set, later setAdapter calls are ignored.
     */
    public XItemAdapter mAdapter;
    /**
     * The task body compares itself with this field and returns if they differ, so a task that has
     * been replaced or cleared does nothing.
     */
    public TimerTask taskup;

    public TimerTask taskdown;
    /**
     * A new Timer is created for each smooth move; it is cancelled and set to null on the last
     * step.
     */
    public Timer timerup;
    public Timer timerdown;


    /**
     * First and last adapter positions currently shown, taken from the native display order rather
     * than from map iteration order.
     */
    public int mStartItemPos = 0;
    public int mEndItemPos = 0;

    public enum ListViewType
    {
        Horizontal, Vertical
    }

    public enum ListViewMoveMode
    {
        DISTANCE, PAGE
    }

    /**
     * Defaults to vertical; setInfoFromNative may switch it from the scene's ListType.
     */
    public ListViewType mType = ListViewType.Vertical;
    /**
     * PAGE jumps by a window of showCount items; DISTANCE scrolls by moveDistance split into small
     * steps.
     */
    public ListViewMoveMode mMoveMode = ListViewMoveMode.PAGE;

    /**
     * Shown items keyed by their native pointer; native calls report items by that same id, so
     * lookups here turn those ids back into XItems.
     */
    public Map<Long, XItem> convertItems = new ConcurrentHashMap<Long, XItem>();
    /**
     * One queue of off-screen items per item type; a queue exists only after checkRecycler has
     * also created the native recycle pool for that type.
     */
    public Map<Integer, LinkedList<XItem>> recycler = new ConcurrentHashMap<Integer, LinkedList<XItem>>();

    /**
     * Written by checkCanMove: true when the item at position 0 is shown, false when only the last
     * item is.
     */
    public boolean isTopToBottom = true;

    //platform offset.
    public float mOffset = 0.01f;
    /**
     * Length of one DISTANCE move; divided by mOffset it gives the step count, e.g. 0.1 / 0.01 +
     * 0.5 truncates to 10 steps per move.
     */
    public float moveDistance = 0.1f; // DISTANCE

    public String mMaskTex = "blackxx.png";

    public float mMaskOffset = 0.1f;

    /**
     * update reads this right after the native move, as the room left to fill with new items;
     * written by setSpaceOffset.
     */
    public float mTempSpaceOffset = 0f;
    /**
     * Native id of the current last item; update binds new items only if this id is a key of
     * convertItems. Written by setLastItem.
     */
    public long mTempLastItem = 0;

    /**
     * Adapter count recorded at setAdapter and again after each data-change notification.
     */
    public int lastSizeOfData = 0;

    /**
     * Index 0 holds the native id of the item at position 0, index 1 that of the last position; 0
     * means that end is not shown. Rebuilt by checkOmega.
     */
    public long mOmega[] = new long[2];

    public float mBottomMaskOffset = 0.0f;
    public float mTopMaskOffset = 0.0f;
    public float mMaskLength = 0.5f;
    public int mMaskRenderOrder = 5;
    public XImage topMaskimage;
    public XImage bottonMaskimage;
    /**
     * Number of items that fit in one window; the page size for PAGE moves and the clamp used by
     * setStartPosition. 0 until a fill measures items.
     */
    public int showCount = 0;

    public XActorListView()
    {
        // A default-constructed list is vertical.
        this(ListViewType.Vertical);
    }

    public XActorListView(ListViewType type)
    {
        mType = type;

        // Registers itself so onKeyDown drives scrolling.
        setKeyEventListener(this);
    }
    /**
     * Wraps an existing native actor; the type stays at its vertical default until
     * setInfoFromNative reads ListType.
     */
    public XActorListView(long jointPointer, long[] callbackTap, long callbackBtnsPtr[], String[] baseInfo,
                       boolean isRemaveBorder) {
        super(jointPointer, callbackTap, callbackBtnsPtr, baseInfo, isRemaveBorder);

        setKeyEventListener(this);
    }

    /**
     * When neither end item is shown, returns mOffset with no native call, so a step is always
     * allowed. Otherwise it records in the field whether the head is shown and asks native how far
     * the step may go. The parameter shadows the field: native receives the requested direction,
     * not the recorded one.
     */
    private float checkCanMove(boolean isTopToBottom)
    {
        if(mOmega[0]==0 && mOmega[1]==0)
            return mOffset;
        if(mOmega[0] != 0)
            this.isTopToBottom = true;
        else this.isTopToBottom = false;
        return XUICheckCanMove(mOmega[0], mOmega[1], isTopToBottom, mOffset);
    }

    /**
     * Cleared first so an end that has scrolled away reads 0. Example: with 20 items and positions
     * 5..9 shown, both entries stay 0.
     */
    private void checkOmega()
    {
        mOmega[1] = 0;
        mOmega[0] = 0;

        for(Long i:convertItems.keySet()){
            int position = convertItems.get(i).getPosition();
            if(position == 0)
                mOmega[0] = i;
            if(position == mAdapter.getCount()-1)
                mOmega[1] = i;
        }
    }

    /**
     * Walks positions in order and creates a Java queue plus a native pool the first time each
     * item type appears. It stops as soon as the number of queues reaches getXActorTypeCount; e.g.
     * with 2 types where positions 0 and 1 share one type and position 2 has the other, the scan
     * ends when position 3 is reached.
     */
    private void checkRecycler(){
        if(mAdapter == null) return;
        int typeCount = mAdapter.getXActorTypeCount();
        for(int i = 0; i < mAdapter.getCount(); i ++){
            if(recycler.size()>=typeCount){
                i = mAdapter.getCount();
                break;
            }
            int type = mAdapter.getXActorType(i);
            if(!recycler.containsKey(type)){
                recycler.put(type , new LinkedList<XItem>());
                XUIInitRecycle(type);
            }
        }
    }

    /**
     * Clears the Java maps and binds fresh adapter items from startPos until the view's length is
     * used up. The last item may extend past the edge, because the loop continues while any space
     * remains.
     */
    private void fillList(int startPos, boolean isTopToBottom)
    {
        if(mAdapter == null) return;

        convertItems.clear();
        recycler.clear();

        float spaceRemain = 0.0f;
        float itemSize = 0.0f;

        if (mType == ListViewType.Vertical)
        {
            spaceRemain = getHeight();
        } else
        {
            spaceRemain = getWidth();
        }

        float allItemSize = 0.0f;
        int showItemCount = 0;

        // Each item uses its size plus one divider. Example: height 1.0, divider 0.1, items 0.2:
        // remaining space goes 1.0, 0.7, 0.4, 0.1, -0.2, so four items are added.
        while (spaceRemain > 1e-5f && startPos < mAdapter.getCount() && startPos >= 0)
        {
            XItem item = mAdapter.getXItem(startPos, null, this);
            int type = mAdapter.getXActorType(startPos);
            item.setItemType(type);
            item.setPosition(startPos++);
            showItemCount++;
            if (mType == ListViewType.Vertical)
            {
                spaceRemain -= (item.getHeight() + dividerHeight);
                itemSize = item.getHeight();
            } else
            {
                itemSize = item.getWidth();
                spaceRemain -= (itemSize + dividerHeight);
            }
            allItemSize += itemSize;

            // In DISTANCE mode each item's size grows once by the divider; isshowed stops a reused
            // item from growing again on a later fill.
            if(mMoveMode == ListViewMoveMode.DISTANCE){
                if(mType == ListViewType.Vertical){
                    if(!item.isshowed){
                        item.setHeight(item.getHeight() + dividerHeight);
                        item.isshowed = true;
                    }
                } else {
                    if(!item.isshowed){
                        item.setWidth(item.getWidth() + dividerHeight);
                        item.isshowed = true;
                    }
                }
            }

            // The native pointer used as the map key is read only after the item has been added to
            // the native list.
            XUIFill(item);

            long key = item.getJniPointer();
            convertItems.put(key, item);
        }
        // Guards the division when no item was added. Average size sets the page size: (1.0 + 0.1)
        // / (0.2 + 0.1) + 0.01 = 3.68, so 3, one fewer than the four items bound above.
        if(showItemCount > 0){
            if (mType == ListViewType.Vertical){
                showCount =(int) ((getHeight()+dividerHeight)/(allItemSize/showItemCount + dividerHeight)+0.01f);
            } else {
                showCount =(int) ((getWidth()+dividerHeight)/(allItemSize/showItemCount + dividerHeight)+0.01f);
            }
        }

        // Native positions are refreshed before computeCurrentItemPosRange, which depends on the
        // native sort order being current.
        XUIRefreshPosition(isTopToBottom);
        checkRecycler();

        checkOmega();
        computeCurrentItemPosRange();
    }

     /*
      * 根据移动方向，把下一个单位的listitem添加到显示的集合中，返回这些item
      */
    private XItem[] getNextToShow(int lastItemPos, float spaceOffset, boolean isTopToBottom)
    {
        // Walks one position at a time from lastItemPos in the move direction. Each item's object
        // comes from that type's recycler when possible, otherwise the adapter creates one.
        // Collection stops when spaceOffset is used up.
        List<XItem> items = new ArrayList<XItem>();

        while(spaceOffset > 1e-3f && lastItemPos < mAdapter.getCount() && lastItemPos >= 0)
        {
            if(isTopToBottom)
            {
                lastItemPos+=1;
            }
            else
            {
                lastItemPos-=1;
            }
            // A position past either end is skipped; the loop condition then fails, e.g. from last
            // position 9 of 10 the next position is 10, and the loop ends.
            if(lastItemPos > mAdapter.getCount()-1 || lastItemPos < 0){
                continue;
            }
            XItem nextItem = getXItemFromRecycler(lastItemPos);
            XItem item = null;
            if(nextItem == null)
            {
                item = mAdapter.getXItem(lastItemPos, null, this);
            } else {
                item = mAdapter.getXItem(lastItemPos, nextItem, this);
            }
            item.setPosition(lastItemPos);
            item.setItemType(mAdapter.getXActorType(lastItemPos));
            items.add(item);
            // Each bound item accounts for moveDistance in DISTANCE mode, or a whole view length
            // otherwise. Example: spaceOffset 0.25 with moveDistance 0.1 binds three items (0.25,
            // 0.15, 0.05 remain, then -0.05).
            spaceOffset -= mMoveMode == ListViewMoveMode.DISTANCE ? moveDistance : (mType == ListViewType.Vertical ? getHeight() : getWidth());
        }
        XItem result[] = new XItem[items.size()];
        items.toArray(result);

        return result;
    }

     /*
     * 根据item Id 获取type
     */
    private int getTypeOfXItem(long nativeId)
    {
        // Returns -1 for an id that is not shown; addXItemToRecycler treats -1 as nothing to
        // store.
        if(convertItems.containsKey(nativeId)){
            XItem item = convertItems.get(nativeId);
            if(item != null)
                return mAdapter.getXActorType(item.getPosition());
        }
        return -1;
    }


    private void addXItemToRecycler(int type, XItem item){
        // Also drops the item silently when no queue exists for its type.
        if(type==-1||item==null) return;

        LinkedList<XItem> list = recycler.get(type);
        if(list!=null){
            list.offer(item);
        }
    }

    /**
     * Takes the oldest recycled item of the type this position needs. Returns null when the queue
     * is empty or missing, and callers then let the adapter create an item.
     */
    private XItem getXItemFromRecycler(int positioin){
        XItem item = null;

        int type = mAdapter.getXActorType(positioin);
        if(type != -1){
            LinkedList<XItem> items = recycler.get(type);
            if(items!=null && !items.isEmpty()){
                item = items.poll();
            }
        }
        return item;
    }

    private int getmOffsetOfPage(){
        // Rounded to the nearest whole step; see moveDistance for the default worked value.
        return (int)(moveDistance/mOffset+0.5f);
    }

    /**
     * Fetches the native ids of the list's top and bottom masks and wraps each in an XImage field.
     */
    private void maskDispatchClickEvent(long nativeActor){
        long topMask = XUI.getInstance().nativeListViewgetTopMask(nativeActor);
        long bottonMask = XUI.getInstance().nativeListViewgetBottonMask(nativeActor);

        topMaskimage = new XImage(topMask);
        bottonMaskimage = new XImage(bottonMask);
    }

    /**
     * Moves every id reported by the native move out of convertItems and into its type queue. Ids
     * that are not shown, including a repeat of an id already handled, are skipped.
     */
    private void pushToRecycle(long[] ids)
    {
        for(int i = 0; i < ids.length; i++){
            long id = ids[i];
            if(convertItems.containsKey(id)){
                // the type has to be looked up while the item is still in convertItems
                int type = getTypeOfXItem(id);
                XItem item = convertItems.remove(id);
                addXItemToRecycler(type, item);
            }
        }
    }

     /*
      * 往convertItems（底层已显示集合）添加item实例
      */
    private void pushToShow(XItem[] items)
    {
        // Keys by native pointer, so registering an item that is already present just overwrites
        // its entry.
        for(int i = 0; i < items.length; i++)
        {
            XItem info = items[i];
            long objectName = info.getJniPointer();
            convertItems.put(objectName, info);
        }
    }

    /**
     * Leaves the previous range and flags untouched when native reports no items or the end ids
     * are not known here. Example: 20 items with positions 16..19 shown give tail true and head
     * false.
     */
    public void computeCurrentItemPosRange(){
        long[] items = XUIGetSortItem();

        if (items == null || items.length <= 0) return;

        long firstID = items[0];
        long lastID = items[items.length - 1];

        // Non-positive ids are treated as no item.
        if (firstID <= 0 || lastID <= 0) return;

        XItem firstItem = convertItems.get(firstID);
        XItem lastItem = convertItems.get(lastID);

        if (firstItem == null || lastItem == null) return;

        mStartItemPos = firstItem.getPosition();
        mEndItemPos = lastItem.getPosition();

        XLog.logInfo("first position: " + mStartItemPos + " lastPosition: " + mEndItemPos);

        if(mEndItemPos==mAdapter.getCount()-1) hasReachTail = true;
        else hasReachTail = false;

        if(mStartItemPos==0) hasReachHead = true;
        else hasReachHead = false;
    }

    /**
     * Callback pair around each move; onMoveEnd receives the first and last shown positions.
     */
    public interface IXListViewItemMoveListener{
        public void onMoveStart();
        public void onMoveEnd(int startPos, int endPos);
    }

     /*
      * 释放listview底层显示的资源
      */
    private void resetItem(){
        // Does nothing if XUI has not been created yet. Otherwise removes the native actor of
        // every shown and recycled item with a positive pointer. The maps themselves are cleared
        // by clearView afterwards.
        if (!XUI.hasInstance())
            return;

        for(Long key:convertItems.keySet()){
            XItem item = convertItems.get(key);
            if(item!=null && item.getJniPointer()>0){
                item.clearJNIPointer();
                XUI.getInstance().removeActor(item);
            }
        }

        // The key here is the item type used by recycler.
        for(Integer toptobottom:recycler.keySet()){

            LinkedList<XItem> temp = recycler.get(toptobottom);
            if( temp!=null){
                for(XItem r : temp){
                    if(r!=null && r.getJniPointer()>0){
                        r.clearJNIPointer();
                        XUI.getInstance().removeActor(r);
                    }
                }
            }
        }
    }

    //底层item重用时调用
    private long[] XUImoveDown(float distance,boolean moveup) {
        // Returns the ids of items that left the view during the move; update hands them to
        // pushToRecycle.
        return XUI.getInstance().nativeActorListViewMove(this, getJniPointer(), distance, moveup);
    }
    private void XUIpushToShow(XItem[] items,boolean isTopToBottom) {
        XUI.getInstance().nativeActorListViewPushToShow(getJniPointer(), items, isTopToBottom);
    }
    /**
     * Ids of shown items in native display order; index 0 is the leading item.
     */
    private long[] XUIGetSortItem() {
        return XUI.getInstance().nativeGetSortItem(getJniPointer());
    }
    private void XUIResetItem() { //释放底层显示的Item
        XUI.getInstance().nativeResetXGroupListViewItem(getJniPointer());
    }
    private float XUICheckCanMove(long top, long botton, boolean isTopToBottom, float offset) {
        // update stops on an exact 0; the isCanMove checks use a 1e-3 threshold instead.
        return XUI.getInstance().nativeCheckCanMove(getJniPointer(), top, botton, isTopToBottom, offset);
    }


    //底层初始化调用
    private void XUIFill(XItem item) {
        XUI.getInstance().addItemToListView(this, item);
    }
    private void XUIRefreshPosition(boolean isTopToBottom) {
        XUI.getInstance().nativeListViewRefreshPosition(getJniPointer(), isTopToBottom);
    }
    private void XUIInitRecycle(int type) {
        XUI.getInstance().nativeInitListViewRecycle(getJniPointer(), type);
    }
    private void XUIInitMask(String maskTex, float maskLocation,int orderIndex) {}
    private void XUISetDividerHeight(float dividerHeight) {
        XUI.getInstance().nativeSetListViewDividerHeight(getJniPointer(), dividerHeight);
    }

    private void XUIResetListView() {
        XUI.getInstance().nativeResetXActorPageViewPage(getJniPointer());
    }

    /**
     * The true direction is the one moveUp uses, toward higher adapter positions.
     */
    public boolean isCanMoveUP() {
        return checkCanMove(true) > 1e-3f;
    }

    public boolean isCanMoveDown() {
        return checkCanMove(false) > 1e-3f;
    }

    /**
     * Moves toward lower positions. All work is queued on the render view's event queue, so this
     * returns true at once whether or not anything moves.
     */
    public boolean moveDown()
    {

        XUI.getInstance().getVRView().queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                if (mMoveMode == ListViewMoveMode.PAGE)
                {
                    long[] items = XUIGetSortItem();

                    if (items == null || items.length <= 0)  return;

                    long firstID = items[0];
                    long lastID = items[items.length - 1];

                    if (firstID > 0 && lastID > 0)
                    {
                        XItem firstItem = convertItems.get(firstID);
                        XItem lastItem = convertItems.get(lastID);

                        if (firstItem == null || lastItem == null)   return;

                        if (mListener != null)
                        {
                            mListener.onMoveStart();
                        }

                        int startPos = firstItem.getPosition();

                        // Goes back one page from the first shown item, clamped at 0. Example:
                        // first position 12 with showCount 5 gives 7; first position 3 gives 0.
                        if(startPos-showCount>0){
                            setStartPosition(startPos - showCount,false);
                        } else {
                            setStartPosition(0,false);
                        }
                    }
                    //计算显示位置
                    computeCurrentItemPosRange();

                    if (mListener != null)
                    {
                        mListener.onMoveEnd(mStartItemPos, mEndItemPos);
                    }
                }
                else
                {
                    // A second DISTANCE move while a smooth one runs is dropped without calling
                    // onMoveStart.
                    if(isaniming) return;
                    if (mListener != null)
                    {
                        mListener.onMoveStart();
                    }
                    // The timer only schedules steps; each step runs on the GL thread, where sum
                    // counts them up to getmOffsetOfPage.
                    if(isneedsmooth){
                        sum=0;
                        isaniming=true;
                        timerdown=new Timer();
                        taskdown = new TimerTask() {
                            public void run() {
                                // Timer callbacks can still arrive after the task was replaced or
                                // cleared; this check makes those do nothing.
                                if(taskdown != this) return;
                                XUI.getInstance().runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        sum++;

                                        if(sum <= getmOffsetOfPage())
                                        update(false);
                                        // On the last step the timer and task are torn down and
                                        // cleared before isaniming is released, then the range is
                                        // recomputed and reported.
                                        if(sum == getmOffsetOfPage()){
                                            timerdown.cancel();
                                            timerdown = null;
                                            taskdown.cancel();
                                            taskdown = null;
                                            isaniming=false;
                                            computeCurrentItemPosRange();
                                            if (mListener != null)
                                            {
                                                mListener.onMoveEnd(mStartItemPos, mEndItemPos);
                                            }
                                        }
                                    }
                                });
                            }
                        };

                        if(timerdown!=null && taskdown!=null) timerdown.schedule(taskdown, 0, 2);
                    } else {
                        // Without smoothing, every step runs in this one event before the range is
                        // reported.
                        int offset = getmOffsetOfPage();
                        for(int i = 0 ; i < offset; i++) update(false);
                        computeCurrentItemPosRange();
                        if (mListener != null)
                        {
                            mListener.onMoveEnd(mStartItemPos, mEndItemPos);
                        }
                    }
                }
            }
        });

        return true;

    }

    /**
     * Only horizontal lists react; left maps to moveUp, i.e. toward higher positions.
     */
    public boolean moveLeft()
    {
        if (mType == ListViewType.Horizontal)
            return moveUp();
        return false;

    }

    /**
     * Only horizontal lists react; right maps to moveDown, i.e. toward lower positions.
     */
    public boolean moveRight()
    {
        if (mType == ListViewType.Horizontal)
            return moveDown();
        return false;
    }

    /**
     * Mirror of moveDown toward higher positions, with the same immediate true result and the same
     * PAGE and DISTANCE branches.
     */
    public boolean moveUp()
    {
        XUI.getInstance().getVRView().queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                if (mMoveMode == ListViewMoveMode.PAGE)
                {
                    long items[] = XUIGetSortItem();

                    if (items == null || items.length <= 0)
                        return;

                    long firstID = items[0];
                    long lastID = items[items.length - 1];

                    if (firstID > 0 && lastID > 0)
                    {
                        XItem firstItem = convertItems.get(firstID);
                        XItem lastItem = convertItems.get(lastID);
                        if (firstItem == null || lastItem == null)
                            return;

                        if (mListener != null)
                        {
                            mListener.onMoveStart();
                        }

                        firstItem.getPosition();

                        int lastPos = lastItem.getPosition();

                        // The next page starts right after the last shown item, but is pulled back
                        // so it does not run past the end. Example: 20 items, showCount 5: last 14
                        // gives 15 (19 is not over 20); last 16 gives 21, so 20 - 5 = 15.
                        if (lastPos + showCount > mAdapter.getCount())
                        {
                            setStartPosition(mAdapter.getCount() - showCount ,true);
                        } else
                        {
                            setStartPosition(lastPos + 1,true);
                        }
                    }
                    // The return value is unused; the call refreshes the isTopToBottom field.
                    checkCanMove(true);
                    //计算显示位置
                    computeCurrentItemPosRange();

                    if (mListener != null)
                    {
                        mListener.onMoveEnd(mStartItemPos, mEndItemPos);
                    }
                }
                else
                {

                    if(isaniming) return;

                    if (mListener != null)
                    {
                        mListener.onMoveStart();
                    }

                    if(isneedsmooth){
                        sum=0;
                        isaniming=true;
                        timerup=new Timer();
                        taskup = new TimerTask() {
                            public void run() {
                                if(taskup != this) return;
                                XUI.getInstance().runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        sum++;

                                        if(sum <= getmOffsetOfPage())
                                            update(true);

                                        if(sum == getmOffsetOfPage()){
                                            timerup.cancel();
                                            timerup = null;
                                            taskup.cancel();
                                            taskup = null;
                                            isaniming=false;
                                            computeCurrentItemPosRange();
                                            if (mListener != null)
                                            {
                                                mListener.onMoveEnd(mStartItemPos, mEndItemPos);
                                            }
                                        }
                                    }
                                });
                            }
                        };

                        if(timerup!=null && taskup!=null) timerup.schedule(taskup, 0, 2);
                    } else {
                        int offset = getmOffsetOfPage();
                        for(int i = 0 ; i < offset; i++) update(true);
                        computeCurrentItemPosRange();
                        if (mListener != null)
                        {
                            mListener.onMoveEnd(mStartItemPos, mEndItemPos);
                        }
                    }
                }

            }
        });
        return true;
    }

    /**
     * Both orientations end in moveUp, toward higher positions.
     */
    public void moveToNext()
    {
        if(mType==ListViewType.Horizontal)
            moveLeft();
        else
            moveUp();
    }

    /**
     * Both orientations end in moveDown, toward lower positions.
     */
    public void moveToPrevious()
    {
        if(mType==ListViewType.Horizontal)
            moveRight();
        else
            moveDown();
    }

    @Override
    public int getUIType() {
        return 33;
    }

    private void setSpaceOffset(float offset)
    {
        mTempSpaceOffset = offset;
    }

    private void setLastItem(long lastItem)
    {
        mTempLastItem = lastItem;
    }

    /**
     * Native actors are released before the maps are cleared, because resetItem finds them through
     * these maps.
     */
    public void clearView()
    {

        resetItem();
        convertItems.clear();
        recycler.clear();
    }

    /**
     * Re-binds the window starting at position. Shown items are reused in position order first,
     * then recycled items, then new adapter items. Shown items the window no longer needs are
     * disabled rather than removed.
     */
    private void updateData(int position, boolean isTopToBottom) {
        if (position < 0) position = 0;

        float spaceRemain = 0.0f;
        if (mType == ListViewType.Vertical)
        {
            // One extra divider is allowed because each item is charged its own divider. Example:
            // height 1.0, divider 0.1, items 0.2: 1.1, 0.8, 0.5, 0.2, -0.1, so four items.
            spaceRemain = getHeight() + dividerHeight;
        } else
        {
            spaceRemain = getWidth() + dividerHeight;
        }

        boolean dirty = false;
        int startPos = position;
        boolean isUpdateRanked = false;
        int offset = 0;

        List<XItem> tempSorted = new ArrayList<>();
        List<Boolean> updateFlags = new ArrayList<>();

        // shown items sorted by position
        for(XItem item:convertItems.values()){
            int index = -1;
            for(XItem temp:tempSorted){
                if(temp.getPosition()>item.getPosition()){
                    index = tempSorted.indexOf(temp);
                    break;
                }
            }
            if(index == -1){
                if(!tempSorted.contains(item))
                    tempSorted.add(item);
            } else {
                if(!tempSorted.contains(item))
                    tempSorted.add(index,item);
            }
        }

        // One flag per previously shown item, set when that item is reused in the new window.
        for(int i = 0 ; i < tempSorted.size() ; i++ ){
            updateFlags.add(i,false);
        }

        while(spaceRemain > 1e-5f && startPos < mAdapter.getCount() && startPos >= 0){
            XItem item = null;
            // The offset-th shown item, in position order, is rebound to the offset-th new
            // position.
            if(offset<tempSorted.size()){
                item =  tempSorted.get(offset);
            }

            if(offset<tempSorted.size()){
                updateFlags.set(offset, true);
            }

            // Past the shown items, a recycled item of the right type is tried; isUpdateRanked
            // records whether the latest extra item came from the recycler.
            if(item == null){
                item = getXItemFromRecycler(startPos);
                isUpdateRanked = item == null? false : true ;
            }

            // Items disabled by an earlier call are re-enabled when reused.
            if(item!=null && !item.isEnabled()){
                item.setEnabled(true);
            }

            offset++;
            XItem temp = null;

            if(item == null)
                temp = mAdapter.getXItem(startPos, null, this);
            else
                temp = mAdapter.getXItem(startPos, item, this);

            int type = mAdapter.getXActorType(startPos);
            temp.setItemType(type);
            startPos++;

            temp.setPosition(startPos-1);

            if (mType == ListViewType.Vertical)
            {
                spaceRemain -= (temp.getHeight() + dividerHeight);
            } else
            {
                spaceRemain -= (temp.getWidth() + dividerHeight);
            }

            // A zero pointer means the item has no native actor yet, so it is not keyed here.
            if(temp.getJniPointer()!=0)
                convertItems.put(temp.getJniPointer(),temp);

            // Only brand-new items are attached to the native list. The first one also sets
            // showCount if it is still 0, e.g. (1.0 + 0.1) / (0.2 + 0.1) truncates to 3.
            if(offset>tempSorted.size()&&!isUpdateRanked){
                XUIFill(temp);
                if(showCount==0){
                    if (mType == ListViewType.Vertical){
                        showCount =(int) ((getHeight()+dividerHeight)/(temp.getHeight()+dividerHeight));
                    } else {
                        showCount =(int) ((getWidth()+dividerHeight)/(temp.getWidth()+dividerHeight));
                    }
                }
                convertItems.put(temp.getJniPointer(),temp);
                dirty = true;
            }
        }

        // Unused shown items stay in convertItems but are disabled, so a later window can reuse
        // them.
        for(int i = 0 ;i < tempSorted.size() ; i++ ){
            Boolean update = updateFlags.get(i);
            if(!update){
                XItem item = tempSorted.get(i);
                item.setEnabled(false);
            }
        }

        // Native positions are refreshed only when a new item was attached.
        if(dirty) XUIRefreshPosition(true);
        checkOmega();
        computeCurrentItemPosRange();
    }

    /**
     * Clamps position into [0, count - showCount] and queues updateData on the render view.
     * Example: 20 items, showCount 5: position 18 becomes 15; with 3 items and showCount 5 it
     * becomes 0.
     */
    public void setStartPosition(final int position, final boolean isTopToBottom){

        if(position<0){
            XUI.getInstance().getVRView().queueEvent(new Runnable()
            {
                @Override
                public void run() {
                    updateData(0, isTopToBottom);
                }
            });
        }
        else if(position > mAdapter.getCount() - showCount){
            XUI.getInstance().getVRView().queueEvent(new Runnable()
            {
                @Override
                public void run() {
                    updateData(mAdapter.getCount() - showCount>0? mAdapter.getCount() - showCount : 0, isTopToBottom);
                }
            });
        }
        else{
            XUI.getInstance().getVRView().queueEvent(new Runnable()
            {
                @Override
                public void run() {
                    updateData(position, isTopToBottom);
                }
            });
        }
    }

     /*
     * 移动过程中调用, 更新底层的Adpter
     */
    private boolean update(boolean isTopToBottom)
    {
        //移动距离
        float offset = checkCanMove(isTopToBottom);
        // One step of a DISTANCE move; an exact 0 from checkCanMove means the list cannot move
        // that way.
        if (offset == 0)
            return false;

        // Items that scrolled out go into the recycler before new ones are requested, so
        // getNextToShow can reuse them in the same step.
        long[] deleteMark = XUImoveDown(offset,isTopToBottom);
        // 清除开始区域的item
        pushToRecycle(deleteMark);

        // mTempLastItem is read here, so it must name a shown item; otherwise the step ends after
        // recycling.
        if (!convertItems.containsKey(mTempLastItem))   return false;
        //返回下一个显示的item
        XItem[] items = getNextToShow(convertItems.get(mTempLastItem).getPosition(), mTempSpaceOffset,isTopToBottom);

        // Same one-time divider growth as in fillList, marked by isshowed.
        for(int i = 0; i < items.length; i++){
            XItem item = items[i];
            if(mType == ListViewType.Vertical){
                if(!item.isshowed){
                    item.setHeight(item.getHeight() + dividerHeight);
                    item.isshowed = true;
                }
            } else {
                if(!item.isshowed){
                    item.setWidth(item.getWidth() + dividerHeight);
                    item.isshowed = true;
                }
            }
            long id = item.getJniPointer();
            convertItems.put(id, item);
        }

        // Native receives the new items before they are registered here.
        if(items.length > 0){

            XUIpushToShow(items, isTopToBottom);
            pushToShow(items);
        }

        checkOmega();
        return true;
    }

    /**
     * Accepts only the first adapter. If the native actor already exists the list is filled now;
     * otherwise setJniPointer fills it once the pointer arrives.
     */
    public void setAdapter(XItemAdapter adapter)
    {
        if (this.mAdapter != null)
            return;
        this.mAdapter = adapter;
        if (this.mAdapter != null)
            this.mAdapter.setListener(this);

        lastSizeOfData = adapter.getCount();

        // fill begin
        if (jniPointer > 0)
        {
            fillList(0, true);
            XUIInitMask(mMaskTex, mMaskOffset,1);
            maskDispatchClickEvent(jniPointer);
        }
    }

    /**
     * Runs only after the native actor is created. It re-anchors the window from the smallest and
     * largest positions currently shown, then records the new count.
     */
    @Override
    public void onNotifyDataSetChanged()
    {
        if(!isCreated()){
            XLog.logErrorInfo("notify data set changed failed due to no created! " + this);
            return;
        }
        //动态添加、删除项时调用。
        checkRecycler();

        if (convertItems != null)
        {
            int minpos = Integer.MAX_VALUE;
            int maxpos = 0;

            for (Long id : convertItems.keySet())
            {
                int pos = convertItems.get(id).getPosition();

                if(pos>maxpos) maxpos = pos;
                if(pos<minpos) minpos = pos;
            }

            // The window touches or passes the new end. Example: shrinking to 12 items with
            // positions 15..19 shown gives start 0; with 8..12 shown it gives 12 - 4 - 1 = 7,
            // keeping five items ending at 11.
            if(maxpos >= mAdapter.getCount() - 1){
                if(minpos > mAdapter.getCount() - 1)
                    setStartPosition(0, true);
                else if(minpos == 0)
                    setStartPosition(mAdapter.getCount() - (maxpos - minpos) - 1, true);
                else
                    setStartPosition(mAdapter.getCount() - (maxpos - minpos) - 1, false);
            } else {
                // An empty map leaves minpos at Integer.MAX_VALUE; it restarts at 0 when the
                // adapter has items.
                if (minpos == Integer.MAX_VALUE && mAdapter.getCount() != 0)
                    minpos = 0;

                if (mMoveMode == ListViewMoveMode.PAGE){
                    setStartPosition(minpos, isTopToBottom);
                }
                else
                    setStartPosition(minpos, true);
            }
        }

        lastSizeOfData = mAdapter.getCount();
    }

    /**
     * Returns a new array on each call.
     */
    public int[] getShowItemPosRange()
    {
        return new int[]{mStartItemPos, mEndItemPos};
    }

    /**
     * Same as setStartPosition with the default direction.
     */
    public void setCurrentShowPosition(int position)
    {
        setStartPosition(position, true);
    }

    /**
     * The divider is pushed to native on every pointer change; the first fill happens only on the
     * change from 0 to a positive pointer.
     */
    @Override
    public void setJniPointer(long nativeId)
    {
        long oldptr = jniPointer;
        super.setJniPointer(nativeId);

        if(dividerHeight != 0){
            XUISetDividerHeight(dividerHeight);
        }

        // fill begin
        if (oldptr == 0 && nativeId > 0)
        {
            fillList(0, true); //设置从0位开始显示，开始不知道top还是down
            XUIInitMask(mMaskTex, mMaskOffset,1);
            maskDispatchClickEvent(nativeId);
        }
    }

    public boolean hasMeetListTail()
    {
        return hasReachTail;
    }

    public boolean hasMeetListHead()
    {
        return hasReachHead;
    }

    public void setItemMoveListener(IXListViewItemMoveListener listener){
        mListener = listener;
    }

    public ListViewType getListViewType(){
        return mType;
    }

    public int getListViewTypeInt(){
        return mType.ordinal();
    }

    public ListViewMoveMode getMoveMode(){
        return mMoveMode;
    }

    public int getListViewMoveModeInt(){
        return mMoveMode.ordinal();
    }

    public void setTopMaskOffset(float mTopMaskOffset) {
        this.mTopMaskOffset = mTopMaskOffset;
    }

    public void setBottomMaskOffset(float mBottomMaskOffset){
        this.mBottomMaskOffset = mBottomMaskOffset;
    }

    /**
     * Spacing after each item. Set directly or from the scene's Spacing, and also added once into
     * item sizes in DISTANCE mode.
     */
    public float dividerHeight =0f;

    /**
     * Applied to native at once if the actor exists; otherwise setJniPointer pushes it when the
     * pointer arrives.
     */
    public void setDividerHeight(float dividerHeight){
        this.dividerHeight = dividerHeight;

        if(getJniPointer()!=0){
            XUISetDividerHeight(this.dividerHeight);
            XUIRefreshPosition(true);
        }
    }

    public void setMaskRenderOrder(int maskRenderOrder) {
        this.mMaskRenderOrder = maskRenderOrder;
        // Applied to native at once through XUI.
        XUI.getInstance().listViewMaskSetRenderOrder(this,this.mMaskRenderOrder);

    }

    public void setMaskLength(float maskLength) {
        this.mMaskLength = maskLength;
    }

    public int getMaskRenderOrder() {
        return this.mMaskRenderOrder;
    }

    /**
     * Step counter shared by up and down smooth moves; isaniming keeps the two from running at the
     * same time.
     */
    public int sum = 0;

    public void setIsneedsmoothMove(boolean isneedsmooth){
        this.isneedsmooth = isneedsmooth;
    }

    /**
     * Ignored unless the list is already in DISTANCE mode, so setMoveMode must be called first.
     */
    public void setMoveOffset(float distance){

        if(mMoveMode == ListViewMoveMode.DISTANCE)
        this.moveDistance = distance;
    }

    public void setMaskZoffset(float zOffset) {
        this.mMaskOffset = zOffset;
    }
    public void setMoveMode(ListViewMoveMode mode){
        mMoveMode = mode;
    }

    /**
     * When false, onKeyDown consumes no keys.
     */
    public boolean isSupportKeyEvent = true;

    public void setEnableKeyEvent(boolean isSupportKeyEvent){
        this.isSupportKeyEvent = isSupportKeyEvent;
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        // Vertical: DPAD_UP goes to lower positions, DPAD_DOWN to higher. Horizontal: DPAD_LEFT
        // goes lower, DPAD_RIGHT higher. Those keys are consumed because the move methods always
        // return true.
        if(isCreated() && isSupportKeyEvent){
            if(mType==ListViewType.Vertical){
                if(keyCode==KeyEvent.KEYCODE_DPAD_UP){
                    if(moveDown())
                        return true;
                } else if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN) {
                    if(moveUp())
                        return true;
                }
            } else if(mType==ListViewType.Horizontal){
                if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT){
                    if(moveRight())
                        return true;
                } else if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if(moveLeft())
                        return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setInfoFromNative(final String info, final int locationEnumValue,final String sdcardPath , boolean isSync) {
        super.setInfoFromNative(info, locationEnumValue, sdcardPath, isSync);

        // Parsing runs on the GL thread, after the base class has handled the same info.
        XUI.getInstance().runOnGLThread(new Runnable(){
            @Override public void run(){
                try{
                    JSONObject data_received = new JSONObject(info);
                    JSONObject SceneObject = data_received.getJSONObject("SceneObject");

                    // ListType 0 makes the list horizontal and any other value vertical; Spacing
                    // becomes the divider.
                    int listDirection =  SceneObject.getInt("ListType");
                    float spacing = (float)SceneObject.getDouble("Spacing");

                    String background = SceneObject.getString("Background");

                    name = SceneObject.getString("ID");

                    // The native id is looked up by the scene ID before actorMap is released
                    // below.
                    Long nativeId = actorMap.get(name);

                    final long newBackgroud = XUI.getInstance().nativeGetBackgroud(nativeId);

                    // A Plists background is set by its file name only, the part after the last
                    // slash; other backgrounds are prefixed with sdcardPath when the location is
                    // SDCARD.
                    if(background.contains("Plists")){
                        int index = background.lastIndexOf("/");
                        if(index>0)
                        setBackGround(newBackgroud, background.substring(index+1));
                    } else {
                        setBackGround(newBackgroud, XUI.Location.values()[locationEnumValue]== XUI.Location.SDCARD ?sdcardPath + background:background, XUI.Location.values()[locationEnumValue] == XUI.Location.SDCARD ? XUI.Location.SDCARD : XUI.Location.ASSETS);
                    }

                    if(listDirection==0){
                        mType = ListViewType.Horizontal;
                    } else{
                        mType = ListViewType.Vertical;
                    }

                    dividerHeight =  spacing;

                    int opacity = SceneObject.getInt("Opacity");
                    // Opacity is a percentage, e.g. 50 gives alpha 0.5.
                    alpha = opacity/100.0f;

                    boolean visible = SceneObject.getBoolean("Visible");

                    // Only hides; a visible flag does not re-enable an already disabled list.
                    if(!visible)
                        setEnabled(false);

                    // Both lookup maps are cleared and set to null after parsing, so any later
                    // lookup here needs them to be rebuilt first.
                    if(childrenIDMap != null){
                        childrenIDMap.clear();
                        childrenIDMap = null;
                    }
                    if(actorMap != null){
                        actorMap.clear();
                        actorMap = null;
                    }

                }catch(JSONException e){
                    // A missing or malformed key stops parsing at that point; the fields set
                    // before it keep their new values.
                    e.printStackTrace();
                }

            }
        },isSync);
    }
}
