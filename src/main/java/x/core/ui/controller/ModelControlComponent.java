/*
 * Wraps a static model actor with an editable wireframe box. The constructor adds the model as a
 * child and hooks up the event, key and act callbacks. createbox then builds the box from the
 * model's axis-aligned bounds, shifting the eight corners by the inherited centerX, centerY and
 * centerZ. It gives each corner a gray scale handle, puts rotate handles at the midpoints of four
 * edges, and joins the corners with a white line actor along twelve edges. The box, handles and
 * line actor share one child group at the origin, and the corner array is kept in the inherited
 * vetexts field.
 */
package x.core.ui.controller;

import android.graphics.Color;

import com.google.vrtoolkit.cardboard.sensors.internal.Vector3d;

import x.core.ui.XActorGroup;
import x.core.ui.XGeometryActor;
import x.core.ui.XStaticModelActor;

public class ModelControlComponent extends ControlComponent {
    public XStaticModelActor mStaticModelActor;
    /**
     * Bounds as last read from the model; createbox reads indices 1 to 6 as two opposite corners,
     * x, y, z each, and builds nothing while index 0 is zero.
     */
    public float[] aabBox;

    public ModelControlComponent(XStaticModelActor mStaticModelActor) {
        this.mStaticModelActor = mStaticModelActor;
        this.addChild(mStaticModelActor);
        this.setEventListener(listener);
        this.setKeyEventListener(this);
        this.setEnableActCallback(true);
    }

    /**
     * Returns the new group, or null when there is no model, no bounds, or aabBox[0] is zero; each
     * successful call adds another group as a child, so calling it twice leaves two boxes.
     */
    public XActorGroup createbox() {
        if (mStaticModelActor == null)
            return null;

        aabBox = mStaticModelActor.getAABBox();
        if (aabBox == null)
            return null;

        if (aabBox[0] != 0) {

            XActorGroup xActorGroup = new XActorGroup();
            xActorGroup.setSize(0.1f, 0.1f);
            xActorGroup.setLayoutParam(new XActorGroup.LayoutParam(0f, 0f, 0f));
            this.addChild(xActorGroup);

            // Vertex k sits at offsets 3k to 3k+2; vertices 0 to 3 take their second coordinate
            // from aabBox[5] and 4 to 7 from aabBox[2], so each group of four is one face of the
            // box.
            vetexts = new float[8 * 3];
            vetexts[0] = aabBox[4] - centerX;
            vetexts[1] = aabBox[5] - centerY;
            vetexts[2] = aabBox[6] - centerZ;

            vetexts[3] = aabBox[4] - centerX;
            vetexts[4] = aabBox[5] - centerY;
            vetexts[5] = aabBox[3] - centerZ;

            vetexts[6] = aabBox[1] - centerX;
            vetexts[7] = aabBox[5] - centerY;
            vetexts[8] = aabBox[3] - centerZ;

            vetexts[9] = aabBox[1] - centerX;
            vetexts[10] = aabBox[5] - centerY;
            vetexts[11] = aabBox[6] - centerZ;

            vetexts[12] = aabBox[4] - centerX;
            vetexts[13] = aabBox[2] - centerY;
            vetexts[14] = aabBox[3] - centerZ;

            vetexts[15] = aabBox[4] - centerX;
            vetexts[16] = aabBox[2] - centerY;
            vetexts[17] = aabBox[6] - centerZ;

            vetexts[18] = aabBox[1] - centerX;
            vetexts[19] = aabBox[2] - centerY;
            vetexts[20] = aabBox[6] - centerZ;

            vetexts[21] = aabBox[1] - centerX;
            vetexts[22] = aabBox[2] - centerY;
            vetexts[23] = aabBox[3] - centerZ;
            // The center is the midpoint of the two corners, e.g. aabBox[1]=1 and aabBox[4]=3 give
            // m_X=2; unlike the vertices it is not shifted by centerX.
            modelCenter.m_X = (aabBox[1] + aabBox[4]) / 2;
            modelCenter.m_Y = (aabBox[2] + aabBox[5]) / 2;
            modelCenter.m_Z = (aabBox[3] + aabBox[6]) / 2;

            // Each pair is one line segment between two vertex numbers; pairs 4 to 7, namely
            // (0,5), (1,4), (2,7) and (3,6), each join a vertex on the aabBox[5] face with one on
            // the aabBox[2] face.
            int[] indexs = {
                    0, 1,//1
                    5, 4,//2
                    3, 2,//3
                    6, 7,//4
                    0, 5,//5
                    1, 4,//6
                    2, 7,//7
                    3, 6,//8
                    0, 3,//9
                    5, 6,//10
                    1, 2,//11
                    4, 7,//12

            };
            int pointnum = vetexts.length / 3;
            for (int i = 0; i < pointnum; i++) {
                generateController(xActorGroup, vetexts[3 * i], vetexts[3 * i + 1], vetexts[3 * i + 2], getName() + "scaleController_" + i, Color.GRAY);
            }

            int linecount = indexs.length / 2;
            for (int i = 0; i < linecount; i++) {
                // Rotate handles go on the edge midpoints that isRange selects for indices 4 to 7;
                // e.g. vertices (1,2,3) and (1,0,3) give a handle at (1,1,3).
                if (isRange(i, 4, 7)) {
                    Vector3d v1 = new Vector3d(vetexts[indexs[2 * i] * 3], vetexts[indexs[2 * i] * 3 + 1], vetexts[indexs[2 * i] * 3 + 2]);
                    Vector3d v2 = new Vector3d(vetexts[indexs[2 * i + 1] * 3], vetexts[indexs[2 * i + 1] * 3 + 1], vetexts[indexs[2 * i + 1] * 3 + 2]);
                    Vector3d ver = new Vector3d();
                    Vector3d.add(v1, v2, ver);
                    ver.scale(0.5);
                    generateController(xActorGroup, (float) ver.x, (float) ver.y, (float) ver.z, getName() + "rotateController_" + i, Color.GRAY);
                }
            }

            box = new XGeometryActor(XGeometryActor.DrawType.TYPE_LINES);
            // The line actor draws straight from vetexts and indexs, so handle positions and drawn
            // corners come from the same numbers.
            box.setDataArray(vetexts, indexs);
            box.setGeometryColor(Color.WHITE);
            box.setEventListener(listener);
            box.setName(getName() + "modelBox");
            box.setLayoutParam(new XActorGroup.LayoutParam(0f, 0f, 0f));
            xActorGroup.addChild(box);

            return xActorGroup;
        }

        return null;
    }

}
