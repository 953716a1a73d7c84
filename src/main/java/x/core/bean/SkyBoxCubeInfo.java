/*
 * Cube-shaped skybox description that keeps its face image paths in a string-to-string map. It
 * reuses the inherited name and default flag. getImagePath returns the map entry under "right"
 * instead of imagePath, or null when that key is absent.
 */
package x.core.bean;

import android.util.ArrayMap;

/**
 * <p>
 *
 * 1.天空盒为方块
 *
 * </p>
 */
public class SkyBoxCubeInfo extends SkyBoxSphereInfo{

    public ArrayMap<String, String> mCubeMap;

    public SkyBoxCubeInfo(){
        super();
        mCubeMap = new ArrayMap<>();
    }
    public ArrayMap<String, String> getCube() {
        return mCubeMap;
    }

    @Override
    public String getImagePath(){
        String res = mCubeMap.get("right");
        if( res ==null ){
            return null;
        }
        return res;
    }

    public void setCube(ArrayMap<String, String> cube) {
        this.mCubeMap = cube;
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("[ name = ");
        sb.append(name);
        sb.append(", isDefault = ");
        sb.append(isDefault);
        sb.append(", cube = ");
        sb.append(mCubeMap.toString() );
        sb.append(" ]");
        return sb.toString();
    }
}
