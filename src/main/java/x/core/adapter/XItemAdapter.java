/*
 * Abstract adapter that supplies item data, a count and XItem views for a container, and holds one
 * change listener. Subclasses implement getObject, getCount and getXItem. By default every
 * position reports view type 0, out of one type.
 */
package x.core.adapter;

import x.core.ui.XActor;
import x.core.ui.group.XItem;

public abstract class XItemAdapter<T> {

    public NotifyDataSetChangedListener listener;
    public T instance;

	/**获取数据*/
    public abstract Object getObject(int index);
	
	public int getXActorTypeCount(){
		return 1;
	}
	
	public int getXActorType(int position){
		return 0;
	}
	
	/**获取个数*/
    public abstract int getCount();

    /**获取视图*/
    public abstract XItem getXItem(int index, XItem item, XActor xParentAcotr);


    public void notifyDataSetChanged(){
        // The field is read once into a local, so a listener cleared between the null check and
        // the call cannot cause a NullPointerException.
        NotifyDataSetChangedListener listener = this.listener;
        if( listener != null ){
            listener.onNotifyDataSetChanged();
        }
    }

    public void setListener(NotifyDataSetChangedListener listener){
        this.listener = listener;
    }

    public NotifyDataSetChangedListener getListener(){
        return this.listener;
    }

    public void setInstance(T instance){
        this.instance = instance;
    }

    public T getInstance(){
        return this.instance;
    }


    public interface NotifyDataSetChangedListener{
       void onNotifyDataSetChanged();
    }

}
