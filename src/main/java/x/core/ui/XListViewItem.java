/*
 * Holds the actors of one list row, together with its height ratio and background texture name.
 * Adding an actor parents it to the row; public removal tells XUI first and then drops it from
 * itemElemets. Gaze state arrives as a map keyed by native pointer, and each element, group or row
 * reads its own entry. Lookups, language updates and gaze triggers go through the elements in list
 * order.
 */
package x.core.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import x.core.gaze.SelectedInfo;

@Deprecated
public class XListViewItem extends XActor{
	/**
	 * Share of height used by this row, 0.1 unless given, returned by getItemRatio.
	 */
	public float heightRatio = 0.1f;
	public List<XActor> itemElemets = new ArrayList<XActor>();
	public String background = "blue.png";
	
	public XListViewItem(float heightRatio){
		super();
		this.heightRatio = heightRatio;
		
		mSDPriority = XUI.SD_Priority.PN;
	}
	
	public XListViewItem(float heightRatio,String background){
		super();
		this.heightRatio = heightRatio;
		this.background = background;
		
		mSDPriority = XUI.SD_Priority.PN;
	}
	
	public XActor getXActor(String name){
		for (int i = 0; i < itemElemets.size(); i++) {
			// Returns the first element with that name; none gives null.
			if(itemElemets.get(i).getName().equals(name)){
				return itemElemets.get(i);
			}
		}
		
		return null;
	}
	
	public XActor getXActor(int index){
		if(index > -1 && index < itemElemets.size()){
			return itemElemets.get(index);
		}else{
			return null;
		}
	}
	
	public void pushXActor(XActor target){
		
		itemElemets.add(target);
		
		target.setParent(this);
		
		mSDPriority = XUI.SD_Priority.PN;

	}
	
	public boolean hasXActor(XActor target){
		return itemElemets.contains(target);
	}
	
	/**
	 * XUI is told only when the target is held, but the target's parent is cleared either way; the
	 * name-based overload leaves the parent set.
	 */
	public void removeXActor(XActor target){
		if(hasXActor(target)){
			XUI.getInstance().listViewItemRemoveXActor(this,target);
			itemElemets.remove(target);
		}
		
		target.setParent(null);
	}
	
	/**
	 * Drops the element without telling XUI.
	 */
	private void removeXActorJNI(XActor target){
		itemElemets.remove(target);
		target.setParent(null);
	}
	
	public void removeXActor(String name){
		
		XActor target = getXActor(name);
		
		if(target != null){
			XUI.getInstance().listViewItemRemoveXActor(this,target);
			itemElemets.remove(target);
		}

		
	}
	
	public String getBackground(){
		return background;
	}
	
	public void setBackground(String Background){
		this.background = Background;
		XUI.getInstance().listViewItemChangeTexture(this);
	}
	
	public float getItemRatio(){
		return heightRatio;
	}
	
	public int getElementsNum(){
		return itemElemets.size();
	}
	
	public XActor getItemElement(int index){	
		return itemElemets.get(index);
	}
	
	public int getElementsType(int index){
		return itemElemets.get(index).getUIType() ;
	}

	@Override
	public void localLanguageChanged() {
		super.localLanguageChanged();
		
		for (int i = 0; i < itemElemets.size(); i++) {
			XActor xActor = itemElemets.get(i);
			// Only labels and old image texts are told about a language change.
			if (xActor != null
					&& (xActor instanceof XLabel || xActor instanceof XOldImageText)) {
				xActor.localLanguageChanged();
			}
		}
	}
	
	public void clearChildren() {

        // Groups empty their own children before every element's native pointer is zeroed.
        for (int i = 0; i < itemElemets.size(); i++) {
            // 25 is the UI type of XActorGroup
            if(itemElemets.get(i).getUIType() == 25){
                ((XActorGroup)itemElemets.get(i)).clearChildren();
            }

            itemElemets.get(i).setJniPointer(0);
        }
		
	}

	@Override
	public int getUIType() {
		return 26;
	}

	public void dispatchSelectedActorInfos(
			Map<Long, SelectedInfo> stateInfoMap) {
		for (XActor actor:itemElemets) {
            // Groups hand out state to their own children and skip the direct lookup; other
            // elements get their map entry, which is null when their pointer is absent.
            if(actor instanceof XActorGroup) {
                ((XActorGroup)actor).dispatchSelectedActorInfos(stateInfoMap);
                continue;
            }
			actor.handleGazeEventState(stateInfoMap.get(actor.getJniPointer()));
		}
		
		// The row reads its own state after all its elements.
		handleGazeEventState(stateInfoMap.get(getJniPointer()));
	}

	public XActor findXActor(String targetName) {
		for (int i = 0; i < itemElemets.size(); i++) {
			if(itemElemets.get(i).getName().equals(targetName)){
				return itemElemets.get(i);
			}
		}
		
		return null;
	}
	
	@Override
	public boolean handleGazeTrigger() {
		// The first element that consumes the trigger stops the loop; otherwise the row handles it
		// itself.
		for (XActor item:itemElemets) {
			if(item.handleGazeTrigger())
				return true;
		}
		
		return super.handleGazeTrigger();
	}

}
