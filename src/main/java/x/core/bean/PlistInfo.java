/*
 * Derives a texture file name from a plist file name and records whether that texture is already
 * loaded. The constructor sets type to 0, so the text after the last dot always becomes png. It
 * then asks the XUI singleton for the texture's load state, and only SUCCESS sets hasLoaded to
 * true.
 */
package x.core.bean;

import x.core.ui.XUI;
import x.core.util.XLog;

public class PlistInfo {
    public String fileName;
    public String texName;
    public int    type;     // 0: png, 其他: ktx
    public boolean hasLoaded;


    public PlistInfo(String plistFileName){

        this.fileName = plistFileName;
        this.type     = 0;

        // 拼接texture 的名字
        String simpleName = new String(plistFileName);
        int index = simpleName.lastIndexOf(".");
        // A name without a dot, such as "atlas", gets an empty texName and skips the load-state
        // query, which leaves hasLoaded false.
        if( index < 0 ){
            XLog.logErrorInfo("plist fileName: "+ plistFileName + " index: "+ index);
            this.texName = "";
            return;
        }else{
            // For example, ui/atlas.plist becomes ui/atlas.png.
            simpleName = simpleName.substring(0, index);
            StringBuilder sb = new StringBuilder(simpleName);
            sb.append( this.type == 0 ? ".png" : ".ktx");
            this.texName = sb.toString();
        }

        // 判断加载的状态
        this.hasLoaded = false;
        XUI.TEXTURE_LOAD_STATE state = XUI.getInstance().getTextureState(this.texName);
        if( state == XUI.TEXTURE_LOAD_STATE.NO_EXIST ){
            this.hasLoaded = false;
        }else if( state == XUI.TEXTURE_LOAD_STATE.SUCCESS ){
            this.hasLoaded = true;
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PlistInfo{");
        sb.append("fileName='").append(fileName).append('\'');
        sb.append(", texName='").append(texName).append('\'');
        sb.append(", hasLoaded=").append(hasLoaded);
        sb.append('}');
        return sb.toString();
    }
}
