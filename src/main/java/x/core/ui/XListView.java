/*
 * Builds a list of XListViewItem rows from an adapter and relays list-wide work to those rows.
 * setAdapter accepts one adapter, whose views are collected into listViewItems and parented to the
 * list. Private getters read item count, names, ratios, backgrounds and elements by index without
 * range checks. Language changes, clearing, name lookup, gaze state and gaze triggers fan out to
 * each item, while paging and texture changes are handed to XUI.
 */
package x.core.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import x.core.gaze.SelectedInfo;
import x.core.util.XLog;

@Deprecated
public class XListView extends XActor{
	/**
	 * getCounter gives the row count and getView(i, null) builds row i; each returned view must be
	 * an XListViewItem or the cast in initListView fails.
	 */
	public interface IXListViewAdapter{
		int getCounter();
		XListViewItem getView(int Counter,XListViewItem view);
	}

	public String backGroundTexName = "black.png";
	public IXListViewAdapter adapter = null;
	
	public List<XListViewItem> listViewItems = new ArrayList<XListViewItem>();
	
	public String getBackGroundTexture(){
		return backGroundTexName;
	}
	
	public void setBackGroundTexture(String backGroundTexName){
		XLog.logInfo("XXListView:" + " java: " + "setBackGroundTexture");
	
		this.backGroundTexName = backGroundTexName;
		XUI.getInstance().listViewChangeTexture(this);
	}
	
	public XListViewItem getListViewItem(int index){
		// Out-of-range indexes, including negative ones, return null instead of throwing.
		if(index > -1 && index < listViewItems.size()){
			return listViewItems.get(index);
		}else{
			return null;
		}
	}
	
	public XListViewItem getListViewItem(String name){
		for (int i = 0; i < listViewItems.size(); i++) {
			// First item whose name matches wins; an item with a null name would throw
			// NullPointerException here.
			if(listViewItems.get(i).getName().equals(name)){
				return listViewItems.get(i);
			}
		}
		
		return null;
	}
	
	public void setAdapter(IXListViewAdapter adapter){
		// The adapter can be set only once: later calls and null are ignored, so rows are never
		// rebuilt.
		if(this.adapter == null && adapter != null){
			this.adapter = adapter;
			initListView();
		}
	}
	
	private void initListView(){
		mSDPriority = XUI.SD_Priority.PN;
		
		// getCounter is asked again on each pass, and every view is parented to this list before
		// it is stored.
		for (int i = 0; i < adapter.getCounter(); i++) {
			XActor itemView = adapter.getView(i, null);
			itemView.setParent(this);
			listViewItems.add((XListViewItem) itemView);
		}
	}
	
	/**
	 * These index getters do no range check, so a bad index throws IndexOutOfBoundsException.
	 */
	private XListViewItem getItem(int index){
        return listViewItems.get(index);
	}
	
	
	private int getItemElementType(int index,int ElementIndex){
		return listViewItems.get(index).getElementsType(ElementIndex);
	}
	
	private XActor getItemElement(int index,int ElementIndex){
		return listViewItems.get(index).getItemElement(ElementIndex);
	}
	
	private String getItemBackground(int index){
		return listViewItems.get(index).getBackground();
	}
	
	private float getItemRatio(int index){
		return listViewItems.get(index).getItemRatio();
	}
	
	private String getItemName(int index){
		return listViewItems.get(index).getName();
	}
	
	private int getItemElementNum(int index){
		return listViewItems.get(index).getElementsNum();
	}
	
	private int getItemNum(){
		return listViewItems.size();
	}
	
	public XListView(String backGoundTexture){
		super();

		backGroundTexName = backGoundTexture;
		
		mSDPriority = XUI.SD_Priority.PN;
	}
	
	public void PageUp(){	
		XUI.getInstance().listViewPageUp(this);
	}	
	
	public void PageDown(){
		XUI.getInstance().listViewPageDown(this);
		
	}
	
	@Override
	public void localLanguageChanged() {
		super.localLanguageChanged();
		for (int i = 0; i < listViewItems.size(); i++) {
			listViewItems.get(i).localLanguageChanged();
		}
	}
	
	public void clearChildren() {

        // Each row first clears its own elements, then has its native pointer zeroed.
        for (int i = 0; i < listViewItems.size(); i++) {
            listViewItems.get(i).clearChildren();
            listViewItems.get(i).setJniPointer(0);
        }
		
	}
	
	/**
	 * Sets the native pointer and parent of the row at index.
	 */
	public void setItemJniPointer(int index , long jinPointer){

        XLog.logInfo("xlistviewjni: setItemJniPointer");

		for (int i = 0; i < listViewItems.size(); i++) {
			listViewItems.get(index).setJniPointer(jinPointer);
			listViewItems.get(index).setParent(this);
		}
	}

	public void dispatchSelectedActorInfos(
			Map<Long, SelectedInfo> stateInfoMap) {
		for (XListViewItem item:listViewItems) {
			item.dispatchSelectedActorInfos(stateInfoMap);
		}
	}

	/**
	 * Each row's own name is checked before its elements, so the first row in list order that
	 * matches, or holds a match, is returned.
	 */
	public XActor findXActor(String targetName) {
		for (int i = 0; i < listViewItems.size(); i++) {
			if(listViewItems.get(i).getName().equals(targetName)){
				return listViewItems.get(i);
			}else{
				XActor itemElement = listViewItems.get(i).findXActor(targetName);
				if(itemElement != null){
					return itemElement;
				}
			}
		}
		
		return null;
	}
	
	
	@Override
	public void handleGazeEventState(SelectedInfo stateInfo) {
		super.handleGazeEventState(stateInfo);
	}
	
	@Override
	public boolean handleGazeTrigger() {
		// The first row that consumes the trigger stops the search; only when none does is the
		// list's own handling used.
		for (XListViewItem item:listViewItems) {
			if(item.handleGazeTrigger())
				return true;
		}
		
		return super.handleGazeTrigger();
	}

	@Override
	public int getUIType() {
		return 14;
	}
	
}
