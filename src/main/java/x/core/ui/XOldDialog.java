/*
 * Shows a background image dialog that holds a list of child actors. Pushing or removing actors
 * first passes them to XUI as an array and then updates children. Language changes, act(), name
 * lookup, gaze state and gaze triggers are passed on to the children, with the dialog's own
 * handling after them.
 */
package x.core.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import x.core.gaze.SelectedInfo;

@Deprecated
public class XOldDialog extends XImage {
	public static enum GroundType{
		SubSphere, 
		SubPlane,
		SubCylinder
	};

	public GroundType backGroundType = GroundType.SubPlane;

    public List<XActor> children = new ArrayList<XActor>();
    
    public XOldDialog(String backGroundTexture ){
        super(backGroundTexture);

    }
    
    /**
     * Copies the given actors into children without telling XUI.
     */
    public XOldDialog(String backGroundTexture,List<XActor> group ){
        super(backGroundTexture);
        children.addAll(group);    
    }  
    
    public void pushXActor(List<XActor> group){
        XActor[] ActorGroup = new XActor[group.size()];
        group.toArray(ActorGroup);
        XUI.getInstance().pushXActorToDialog(this,ActorGroup);

        children.addAll(group);
    } 
    
    public void removeXActor(List<XActor> group){
        XActor[] ActorGroup = new XActor[group.size()];
        group.toArray(ActorGroup);
        XUI.getInstance().removeXActorFromDialog(this,ActorGroup);

        children.removeAll(group);      
    }    
    
    public void pushXActor(XActor group){
        XActor[] ActorGroup = new XActor[]{group};
        XUI.getInstance().pushXActorToDialog(this,ActorGroup);

        children.add(group);      
    }
    
    /**
     * Wraps one actor in a list so it goes through the same XUI removal path.
     */
    public void removeXActor(XActor group){
    	List<XActor> ActorGroup = new ArrayList<XActor>(1);
    	ActorGroup.add(group);
		removeXActor(ActorGroup);
    }
    
    public boolean hasXActor(XActor target){
        return children.contains(target);
    }
    
    public List<XActor> getActorsList(){
        // Returns the live list, so caller changes alter children without XUI being told.
        return children;
    }
    
    public XActor[] getActorsArray(){
        // Returns a new array, so changing it leaves children unchanged.
        XActor[] return_Actors = new XActor[children.size()];
        children.toArray(return_Actors);
        return return_Actors;
    }

	@Override
	public void localLanguageChanged() {
		super.localLanguageChanged();
		for (int i = 0; i < children.size(); i++) {
			children.get(i).localLanguageChanged();
		}
	}

    @Override
    public boolean act(float delta) {

        // Children act before the dialog, and their return values are ignored.
        for (int i = 0; i < children.size(); i++) {
            children.get(i).act(delta);
        }

        return super.act(delta);
    }


    public XActor findXActor(String targetName) {
        for (int i = 0; i < children.size(); i++) {
            if(children.get(i).getName().equals(targetName)){
                return children.get(i);
            }
        }
        return null;
    }

	public void dispatchSelectedActorInfos(
			Map<Long, SelectedInfo> stateInfoMap) {


		for (XActor actor:children) {
            // Groups pass state to their own children and then also read their own entry.
            if(actor instanceof XActorGroup)
                ((XActorGroup)actor).dispatchSelectedActorInfos(stateInfoMap);
			actor.handleGazeEventState(stateInfoMap.get(actor.getJniPointer()));
		}


	}

	@Override
	public boolean handleGazeTrigger() {
		for (XActor actor:children) {
            // Only children under the gaze are offered the trigger, in list order.
            if(actor.isGazeInner()){
                if(actor.handleGazeTrigger())
                    return true;
            }

		}

		return super.handleGazeTrigger();
	}


	@Override
	public int getUIType() {
		return 21;
	}

}
