/*
 * Builds an editable flat rectangle centered on the origin in the z=0 plane, sized by the
 * inherited width and height: four gray scale handles at the corners, one dragging handle at the
 * middle of the top edge, and a white line outline, all in one child group.
 */
package x.core.ui.controller;

import android.graphics.Color;

import x.core.ui.XActorGroup;
import x.core.ui.XGeometryActor;

public class PlaneControlComponent extends ControlComponent {
    public PlaneControlComponent() {
        this.setEventListener(listener);
        this.setKeyEventListener(this);
        this.setEnableActCallback(true);
    }

    public XActorGroup createbox() {
        XActorGroup xActorGroup = new XActorGroup();
        xActorGroup.setLayoutParam(new XActorGroup.LayoutParam(0f, 0f, 0f));
        this.addChild(xActorGroup);

        // Corner order is top-left, bottom-left, top-right, bottom-right; with width 2 and height
        // 1 they are (-1,0.5), (-1,-0.5), (1,0.5), (1,-0.5).
        vetexts = new float[4 * 3];
        vetexts[0] = -width / 2;
        vetexts[1] = height / 2;
        vetexts[2] = 0f;

        vetexts[3] = -width / 2;
        vetexts[4] = -height / 2;
        vetexts[5] = 0f;

        vetexts[6] = width / 2;
        vetexts[7] = height / 2;
        vetexts[8] = 0f;

        vetexts[9] = width / 2;
        vetexts[10] = -height / 2;
        vetexts[11] = 0f;

        modelCenter.m_X = centerX;
        modelCenter.m_Y = centerY;
        modelCenter.m_Z = centerZ;

        // The pairs walk the outline 0-1-3-2-0, so the diagonal corners 0 and 3 are never joined.
        int[] indexs = {
                0, 1,
                1, 3,
                3, 2,
                2, 0,
        };
        int pointnum = vetexts.length / 3;
        for (int i = 0; i < pointnum; i++) {
            generateController(xActorGroup, vetexts[3 * i], vetexts[3 * i + 1], vetexts[3 * i + 2], getName() + "scaleController_" + i, Color.GRAY);
        }
        // With height 1 the dragging handle lands at (0,0.5), on the top edge halfway between
        // corners 0 and 2.
        generateController(xActorGroup, 0f, height / 2, 0f, getName() + "draggingController_0", Color.GRAY);

        box = new XGeometryActor(XGeometryActor.DrawType.TYPE_LINES);
        box.setDataArray(vetexts, indexs);
        box.setName("lineBox");
        box.setGeometryColor(Color.WHITE);
        box.setSize(width, height);
        box.setLayoutParam(new XActorGroup.LayoutParam(0f, 0f, 0f));
        xActorGroup.addChild(box);
        return xActorGroup;
    }


}
