package x.core.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * An old-style image text item that holds a set of scene actors.
 */
@Deprecated
public class XAreaOldImageText extends XOldImageText {
	
	/**
	 * 保存当前场景中包含的所有场景物体
	 */
	public List<XActor> actors = new ArrayList<XActor>();
	
	/**
	 * 创建一个不包含场景物体的菜单项
	 */
	public XAreaOldImageText(){
		super();
	}
	
	/**
	 * 设置当前菜单项包含的场景物体
	 * @param xActors 要添加的场景物体集合
	 */
	public XAreaOldImageText(List<XActor> xActors) {
		// Only the local list is filled here. Unlike pushXActor, the actors are not passed to XUI.
		actors.addAll(xActors);
	}
	
	/**
	 * 为当前场景动态添加一个场景物体 
	 * @param xActor 要添加的对象
	 */
	public void pushXActor(XActor xActor){
		XActor[] xActorList = new XActor[]{xActor};
		// XUI is told first, then the local list is updated. Both push methods follow this order.
		XUI.getInstance().pushXActorToDialogItem(this, xActorList);
		actors.add(xActor);
	}
	
	/**
	 * 为当前场景动态添加一些场景物体 
	 * @param xActorList 场景物体集合
	 */
	public void pushXActor(List<XActor> xActorList){
		XActor[] xActorArray = new XActor[xActorList.size()];
		xActorList.toArray(xActorArray);
		XUI.getInstance().pushXActorToDialogItem(this, xActorArray);
		actors.addAll(xActorList);
	}
	
	/**
	 * 为当前场景删除一个场景物体 
	 * @param xActor 要删除的对象
	 */
	public void removeXActor(XActor xActor){
		List<XActor> xActorList = new ArrayList<XActor>(1);
		xActorList.add(xActor);
		this.removeXActor(xActorList);
	}
	
	/**
	 * 为当前场景动态删除一些场景物体 
	 * @param xActorList 场景物体集合
	 */
	public void removeXActor(List<XActor> xActorList){
		XActor[] xActorArray = new XActor[xActorList.size()];
		xActorList.toArray(xActorArray);
		XUI.getInstance().removeXActorFromDialogItem(this, xActorArray);
		// removeAll drops every occurrence of each given actor from the local list.
		actors.removeAll(xActorList);
	}
	
	/**
	 * 按名称查找当前场景中的场景物体
	 * @return 找到的场景物体，没有则返回null
	 */
	public XActor findXActor(String name){
		for(int i=0; i<actors.size(); i++){
			// Returns the first actor whose name matches.
			if(actors.get(i).getName().equals(name)){
				return actors.get(i);
			}
		}
		return null;
	}
	
	/**
	 * 检查某个场景物体是否属于当前场景
	 * @return 某个场景物体是否属于当前场景
	 */
	public boolean hasXActor(XActor xActor){
		return actors.contains(xActor);
	}
	
	/**
	 * 获取当前场景中已有场景物体
	 * @return 当前场景中已有场景物体
	 */
	public List<XActor> getActorsList() {
		// This is the live list, so changes made through it do not go through XUI.
		return actors;
	}
	
	/**
	 * 获取当前场景中已有场景物体(数组形式)
	 * @return 当前场景中已有场景物体
	 */
	public XActor[] getActorsArray() {
		// A copy: changing the array leaves the list untouched.
		XActor[] xActorArray = new XActor[actors.size()];
		actors.toArray(xActorArray);
		return xActorArray;
	}

	@Override
	public int getUIType() {
		return 22;
	}
}
