/*
 * Pairs an image name with its asynchronous-load listener, and records the creation time in
 * System.nanoTime units.
 */
package x.core.bean;

import x.core.manager.ResourceAsyncLoader;

public class ResourceUnit{
    public String imageName;
    public ResourceAsyncLoader.IResourceAsyncListener listener;
    public long   startTime;

    public ResourceUnit(String texName, ResourceAsyncLoader.IResourceAsyncListener listener){
        this.imageName = texName;
        this.listener  = listener;
        this.startTime = System.nanoTime();
    }

}
