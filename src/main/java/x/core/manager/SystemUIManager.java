/*
 * Areas are built on demand in a caller's scene and recorded in one list that resume, pause and
 * destroy walk. Shared areas are also keyed by type, so later requests reuse them. All methods
 * lock on the manager.
 */
package x.core.manager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import x.core.XBaseStereoRenderer;
import x.core.ui.XBaseScene;
import x.core.ui.surface.XSurfaceArea;
import x.core.ui.surface.XSurfaceConfig;
import x.core.util.XVec2;
import x.core.util.XVec3;

/**
 * The planes that show the system's status bar and notification panel in a scene. A shared
 * plane is made once per type and handed to every scene that asks for it; the planes are shown
 * while the activity runs and hidden while it is paused.
 */
public class SystemUIManager {

    public enum SYS_UI_TYPE {
        STATUS,
        NOTIFICATION
    }

    /**
     * At most one area per type, and only for areas made with share set.
     */
    private final Map<SYS_UI_TYPE, XSurfaceArea> mSharedUI = new EnumMap<SYS_UI_TYPE, XSurfaceArea>(SYS_UI_TYPE.class);
    /**
     * Every area created, shared or not; this is what resume, pause and destroy act on.
     */
    private final List<XSurfaceArea> mSystemUI = new ArrayList<XSurfaceArea>();

    public SystemUIManager(XBaseStereoRenderer renderer) {
    }

    /**
     * Must run on the GL thread (an XSurfaceArea is made there).
     */
    public synchronized XSurfaceArea createSystemUI(SYS_UI_TYPE type, XBaseScene scene, XVec3 position, XVec2 size, boolean share) {
        // A repeated shared request returns the first area even when scene, position or size
        // differ. A request without share always builds a new area.
        if (share && mSharedUI.containsKey(type)) {
            return mSharedUI.get(type);
        }
        XSurfaceArea area = new XSurfaceArea.Builder(scene, XSurfaceConfig.Mode.MODE_2D, XSurfaceConfig.Format.TYPE_PLANE)
                .setCenter(position)
                .setSize(size.m_X, size.m_Y)
                .build();
        // For example "SystemUI_STATUS".
        area.setName("SystemUI_" + type.name());
        scene.addActor(area);
        mSystemUI.add(area);
        if (share) {
            mSharedUI.put(type, area);
        }
        return area;
    }

    public synchronized void notificationOnResume() {
        for (XSurfaceArea area : mSystemUI) {
            area.setEnabled(true);
        }
    }

    public synchronized void notificationOnPause() {
        for (XSurfaceArea area : mSystemUI) {
            area.setEnabled(false);
        }
    }

    public synchronized void destroy() {
        for (XSurfaceArea area : mSystemUI) {
            area.requestRemove();
        }
        // Both collections are emptied, so a later shared request builds a fresh area.
        mSystemUI.clear();
        mSharedUI.clear();
    }
}
