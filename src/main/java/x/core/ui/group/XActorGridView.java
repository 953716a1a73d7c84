/*
 * Shows a flat item adapter as pages of row-by-column grids on top of the page view it extends.
 * setAdapter keeps the caller's adapter and splits its indexes into inclusive [first, last] ranges
 * per page. It also works out a center point for every cell slot and hands the superclass an inner
 * page adapter whose items are whole pages. That inner adapter fills each page view by asking the
 * caller's adapter for the items in the page's range and placing them at the slot points.
 * getAdapter still returns the caller's adapter, and data changes rebuild ranges and slot points
 * while keeping the same inner adapter.
 */
package x.core.ui.group;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import x.core.adapter.XItemAdapter;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XUI;
import x.core.util.XLog;

public class XActorGridView extends XActorPageView {
    public int row;
    public int column;
    public float pageWidth;
    public float pageHeight;
    public String pageBackGroundName;
    public XItemAdapter adapter;
    public XItemAdapter pageAdapter;
    /**
     * Kept equal to row times column by setRow and setColumn, so it stays zero until both are
     * nonzero.
     */
    public int pageItemCount;
    public int pageNum;
    public float pageBackGroundAlpha = 1.0f;

    public enum GridViewType {
        Horizontal,
        Vertical
    }

    public GridViewType mType = GridViewType.Horizontal;

    /**
     * One inclusive [first, last] adapter index range per page, in page order.
     */
    public List<int[]> pageItemArray = new ArrayList<int[]>();

    /**
     * Center of each cell slot within a page as {x, y}, listed in the order slots are filled.
     */
    public List<float[]> itemCoordinate = new ArrayList<float[]>();

    public final Object mActorLock = new Object();

    public XActorGridView(long handle) {
        super(handle);
    }

    public XActorGridView(PageViewDefaultType type, float pageWidth, float pageHeight, int row, int column) {
        super(type);
        setPageSize(pageWidth, pageHeight);
        setRow(row);
        setColumn(column);
    }

    public XActorGridView(float pageWidth, float pageHeight, int row, int column) {
        this(PageViewDefaultType.CONVEX, pageWidth, pageHeight, row, column);
    }

    public void setPageBackGroundName(String mPageBackGroundName) {
        this.pageBackGroundName = mPageBackGroundName;
    }

    public void setPageSize(float pageWidth, float pageHeight) {
        setPageWidth(pageWidth);
        setPageHeight(pageHeight);
    }

    public void setRow(int rows) {
        this.row = rows;
        this.pageItemCount = this.row * column;
    }

    public void setColumn(int columns) {
        this.column = columns;
        this.pageItemCount = this.column * row;
    }

    public void setPageWidth(float width) {
        this.pageWidth = width;
    }

    public void setPageHeight(float height) {
        this.pageHeight = height;
    }

    /**
     * Returns the range of the page the superclass reports as centered, or null when that position
     * has no range.
     */
    public int[] getCenterPageItemPosRange() throws IllegalAccessException {
        int centerpos = getCenterPagePosition();
        if (centerpos >= 0 && this.pageItemArray != null && centerpos < this.pageItemArray.size()) {
            return this.pageItemArray.get(centerpos);
        } else {
            return null;
        }
    }

    public int getPageItemCount() {
        return pageItemCount;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public float getPageWidth() {
        return pageWidth;
    }

    public float getPageHeight() {
        return pageHeight;
    }

    public String getPageBackGroundName() {
        return this.pageBackGroundName;
    }

    /**
     * Sets the order in which items are laid out on a page.
     *
     * @param mType row by row ({@link GridViewType#Horizontal}) or column by column ({@link GridViewType#Vertical})
     */
    public void setGridViewType(GridViewType mType) {
        this.mType = mType;
    }

    public GridViewType getGridViewType() {
        return this.mType;
    }

    /**
     * Integer division already rounds down for non-negative positions, e.g. position 7 with 6
     * items a page is page 1; a pageItemCount of zero throws ArithmeticException.
     */
    public int getPagePositionByGridPosition(int pos) {
        return (int) Math.floor(pos / pageItemCount);
    }

    public void setCurrentShowGridPosition(int pos) {
        int currentPagePos = getPagePositionByGridPosition(pos);
        XLog.logInfo("set current grid position: " + pos + " page position: " + currentPagePos);
        if (currentPagePos >= 0)
            setCurrentShowPosition(currentPagePos);

    }

    @Override
    public void onNotifyDataSetChanged() {
        // Ranges and slot points are rebuilt before the superclass reacts, so it reads the new
        // ones; the inner adapter is reused, not replaced.
        initGridViewInfo(false);
        super.onNotifyDataSetChanged();
    }

    private float[] getXArrays() {
        // itemWidth is half a cell, so centers sit at odd multiples of it from zero: 4 columns
        // over width 8 give -3, -1, 1, 3, and 3 columns over width 6 give -2, 0, 2.
        float itemWidth = pageWidth / (column * 2);
        float[] xArrays = new float[column];
        if (column % 2 == 0) {
            for (int i = column / 2 - 1; i >= 0; --i) {
                if (i == column / 2 - 1) {
                    xArrays[i] = -itemWidth;
                } else {
                    xArrays[i] = xArrays[i + 1] - itemWidth * 2;
                }
            }
            for (int i = column / 2; i < column; ++i) {
                if (i == column / 2) {
                    xArrays[i] = itemWidth;
                } else {
                    xArrays[i] = xArrays[i - 1] + 2 * itemWidth;
                }
            }
        } else {
            for (int i = column / 2; i >= 0; --i) {
                if (i == column / 2) {
                    xArrays[i] = 0;
                } else {
                    xArrays[i] = xArrays[i + 1] - itemWidth * 2;
                }
            }
            for (int i = column / 2 + 1; i < column; ++i) {
                xArrays[i] = xArrays[i - 1] + 2 * itemWidth;
            }
        }
        return xArrays;
    }

    private float[] getYArrays() {
        // Rows run from the top down, index 0 having the highest y: 2 rows over height 4 give 1,
        // -1, and 3 rows over height 6 give 2, 0, -2.
        float itemHeight = pageHeight / (row * 2);
        float[] yArrays = new float[row];
        if (row % 2 == 0) {
            for (int i = row / 2; i < row; ++i) {
                if (i == row / 2) {
                    yArrays[i] = -itemHeight;
                } else {
                    yArrays[i] = yArrays[i - 1] - itemHeight * 2;
                }
            }
            for (int i = row / 2 - 1; i >= 0; --i) {
                if (i == row / 2 - 1) {
                    yArrays[i] = itemHeight;
                } else {
                    yArrays[i] = yArrays[i + 1] + 2 * itemHeight;
                }
            }
        } else {
            for (int i = row / 2; i < row; ++i) {
                if (i == row / 2) {
                    yArrays[i] = 0;
                } else {
                    yArrays[i] = yArrays[i - 1] - itemHeight * 2;
                }
            }
            for (int i = row / 2 - 1; i >= 0; --i) {
                yArrays[i] = yArrays[i + 1] + 2 * itemHeight;
            }
        }
        return yArrays;
    }

    private void initItemCoordinate() {
        itemCoordinate.clear();
        float[] xArrays = getXArrays();
        float[] yArrays = getYArrays();
        // Horizontal fills a page row by row and Vertical column by column; with 2 rows and 3
        // columns, slot 4 is row 1, column 1 when Horizontal, and column 2, row 0 when Vertical.
        if (mType == GridViewType.Horizontal) {
            for (int j = 0; j < yArrays.length; ++j) {
                for (int i = 0; i < xArrays.length; ++i) {
                    float[] itemPosition = {xArrays[i], yArrays[j]};
                    itemCoordinate.add(itemPosition);
                }
            }
        } else {
            for (int j = 0; j < xArrays.length; ++j) {
                for (int i = 0; i < yArrays.length; ++i) {
                    float[] itemPosition = {xArrays[j], yArrays[i]};
                    itemCoordinate.add(itemPosition);
                }
            }
        }
    }

    private void initGridViewInfo(boolean createPageAdapter) {
        // initPageNum runs before the new ranges are built and only once an inner adapter exists;
        // the inner adapter is created last, after ranges and slot points are set.
        initPageNum();
        initPagination();
        initItemCoordinate();
        if (createPageAdapter) {
            initPageAdapter();
        }
    }

    private void initPageAdapter() {

        pageAdapter = new XItemAdapter() {
            @Override
            public Object getObject(int position) {
                return null;
            }

            @Override
            public int getCount() {
                // Page count is the item count divided by pageItemCount, rounded up: 13 items at 6
                // a page give 13/6 = 2 with remainder 1, so 3 pages; no items or a zero
                // pageItemCount give 0.
                if (adapter != null && adapter.getCount() > 0 && pageItemCount != 0) {
                    if (adapter.getCount() <= pageItemCount) {
                        return 1;
                    } else {
                        if (adapter.getCount() % pageItemCount == 0) {
                            return adapter.getCount() / pageItemCount;
                        } else {
                            return (adapter.getCount() / pageItemCount) + 1;
                        }
                    }
                } else {
                    return 0;
                }
            }

            @Override
            public XItem getXItem(int position, XItem convertView, XActor parent) {
                // The range comes from pageItemArray, so position must be below the number of
                // ranges initPagination built.
                int[] itemRange = pageItemArray.get(position);
                int mPageStart = itemRange[0];
                int mPageEnd = itemRange[1];
                // With a single item type a page view is reused and its slots rebound; with more
                // types a fresh page view is built every time.
                if (adapter.getXActorTypeCount() == 1) {
                    // Slots are added when there is no view, no children, or the range size plus
                    // one exceeds the child count; for range [6,11] that means 7 >
                    // getChildCount().
                    if (convertView == null || convertView.getChildCount() == 0 || (mPageEnd - mPageStart + 2) > convertView.getChildCount()) {
                        // Only a page view created here gets the background and its alpha.
                        boolean initPage = convertView == null;
                        if (convertView == null) {
                            convertView = new XItem();
                            convertView.setSize(pageWidth, pageHeight);
                        }
                        int item_index = 0;
                        for (int index = mPageStart; index <= mPageEnd && index < adapter.getCount(); ++index) {
                            XActor child = convertView.getChild(item_index);
                            // Re-enables a slot the reuse branch may have disabled while showing a
                            // shorter page.
                            if (child != null) {
                                child.setEnabled(true);
                            }
                            if (child instanceof XItem) {
                                XItem item = (XItem) child;
                                adapter.getXItem(index, item, convertView);
                            } else {
                                // A missing slot is created at its cell point at depth 0.02; once
                                // slots run past the cell points the loop stops.
                                if (item_index < itemCoordinate.size()) {
                                    float[] coordinate = itemCoordinate.get(item_index);
                                    XActorGroup.LayoutParam param = new XActorGroup.LayoutParam(coordinate[0], coordinate[1], 0.02f);
                                    convertView.addChild(item_index, adapter.getXItem(index, null, convertView), param, null);
                                } else {
                                    break;
                                }
                            }
                            item_index++;
                        }
                        if (!TextUtils.isEmpty(pageBackGroundName) && initPage) {
                            convertView.setBackGround(pageBackGroundName);
                            convertView.setBackGroundAlpha(pageBackGroundAlpha);
                        }

                    } else {
                        int item_index = 0;
                        for (int index = mPageStart; index <= mPageEnd && index < adapter.getCount(); ++index) {
                            XActor child = convertView.getChild(item_index);
                            if (child != null) {
                                child.setEnabled(true);
                            }
                            if (child instanceof XItem) {
                                XItem item = (XItem) child;
                                adapter.getXItem(index, item, convertView);
                            }
                            item_index++;
                        }
                        // Slots beyond the range are disabled: range [12,12] on a view with 7
                        // children disables XItem children 6 down to 1.
                        if ((mPageEnd - mPageStart) <= (convertView.getChildCount() - 2)) {
                            for (int i = convertView.getChildCount() - 1; i > (mPageEnd - mPageStart); --i) {
                                XActor child = convertView.getChild(i);
                                if (child != null && child instanceof XItem) {
                                    child.setEnabled(false);
                                }
                            }
                        }
                    }

                } else {
                    convertView = new XItem();
                    convertView.setSize(pageWidth, pageHeight);
                    int item_index = 0;
                    // The loop stops at whichever runs out first: the range, the adapter's items
                    // or the cell points.
                    for (int index = mPageStart; index <= mPageEnd && index < adapter.getCount() && item_index < itemCoordinate.size(); ++index, ++item_index) {
                        float[] coordinate = itemCoordinate.get(item_index);
                        XActorGroup.LayoutParam param = new XActorGroup.LayoutParam(coordinate[0], coordinate[1], 0.02f);
                        convertView.addChild(item_index, adapter.getXItem(index, null, convertView), param, null);
                    }
                    if (!TextUtils.isEmpty(pageBackGroundName)) {
                        convertView.setBackGround(pageBackGroundName);
                    }
                }
                return convertView;
            }

        };
    }

    @Override
    public void setAdapter(XItemAdapter adapter) {
        // Registers this view as the adapter's listener, then builds ranges and the inner adapter
        // before the superclass is handed pageAdapter rather than the caller's adapter; a null
        // adapter still yields an inner adapter that reports 0 pages.
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.setListener(this);
        }
        initGridViewInfo(true);
        super.setAdapter(this.pageAdapter);
    }

    @Override
    public XItemAdapter getAdapter() {
        return this.adapter;
    }

    private void initPageNum() {
        if (pageAdapter != null) {
            pageNum = getPageCount();
        }
    }


    private void initPagination() {
        // Splits the item count into runs of pageItemCount: 13 items at 6 a page give [0,5],
        // [6,11], [12,12]; with no adapter, no items or a zero pageItemCount the existing ranges
        // are left as they are.
        if (adapter != null && adapter.getCount() != 0 && pageItemCount != 0) {
            pageItemArray.clear();
            int pages = adapter.getCount();
            int mPageStart = 0;
            int mPageEnd = 0;
            while (mPageStart < pages) {
                int itemarray[] = new int[2];
                itemarray[0] = mPageStart;
                if ((mPageStart + pageItemCount - 1) < (pages - 1)) {
                    mPageEnd = mPageStart + pageItemCount - 1;
                    itemarray[1] = mPageEnd;
                    mPageStart = mPageEnd + 1;
                } else {
                    mPageEnd = pages - 1;
                    itemarray[1] = mPageEnd;
                    mPageStart = pages;
                }
                pageItemArray.add(itemarray);
            }
        }
    }

    /**
     * The alpha is applied only when a page view is first created for a single-type adapter.
     */
    public void setBackGroundAlpha(float mPageBackGroundAlpha) {
        this.pageBackGroundAlpha = mPageBackGroundAlpha;
    }

    @Override
    public void setInfoFromNative(final String info, final int param, final String path, boolean runOnGLThread) {
        // The superclass handles the same info first; the grid settings are then read in a task
        // passed to XUI's runOnGLThread together with the runOnGLThread flag.
        super.setInfoFromNative(info, param, path, runOnGLThread);
        XUI.getInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reads GridPageRows, GridPageCols, ItemSize and Background from the
                    // SceneObject entry; a missing key throws JSONException, which is printed, and
                    // row and column then keep their old values since they are set last.
                    JSONObject json = new JSONObject(info);
                    JSONObject left_json = json.getJSONObject("SceneObject");
                    int row = left_json.getInt("GridPageRows");
                    int col = left_json.getInt("GridPageCols");
                    JSONArray bkgSize = left_json.getJSONArray("ItemSize");
                    String bkg = left_json.getString("Background");
                    // A Plists background keeps only the text after its last slash, e.g.
                    // "a/Plists/bg.png" becomes "bg.png"; other backgrounds get path prefixed when
                    // param indexes the SDCARD location.
                    if (bkg.contains("Plists")) {
                        int i = bkg.lastIndexOf("/");
                        if (i > 0) {
                            pageBackGroundName = bkg.substring(i + 1);
                        }
                    } else {
                        pageBackGroundName = XUI.Location.values()[param] == XUI.Location.SDCARD ? path + bkg : bkg;
                    }
                    if (bkgSize != null) {
                        // ItemSize sets the whole page size, width first and height second.
                        pageWidth = (float) bkgSize.getDouble(0);
                        pageHeight = (float) bkgSize.getDouble(1);
                    }
                    // setRow then setColumn leave pageItemCount at row times col; ranges and slot
                    // points are not rebuilt here.
                    setRow(row);
                    setColumn(col);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, runOnGLThread);
    }

}
