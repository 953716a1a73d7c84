/*
 * Sets up an actor group with child selection synchronization turned on, and passes its curve
 * selection move distance to each child before the base class prepares that child for adding.
 */
package x.core.ui;

public class XCurveActorGroup extends XActorGroup {

    public XCurveActorGroup() {
        super();
        init();
        // The name joins the UI type and the creation time in milliseconds, so groups created in
        // different milliseconds get different names.
        this.setName("XCurveActorGroup" +
                     "_" +
                     this.getUIType() +
                     "_" +
                     System.currentTimeMillis());
    }

    private void init() {
        this.setEnableChildSelectionSynchronize(true);
    }

    public void prepareAddChildToGroup(XActor child) {
        child.setCurveSelectionMoveDistance(this.
            getCurveSelectionMoveDistance());
        super.prepareAddChildToGroup(child, null);
    }

    @Override
    public void setCurveConfig(boolean enable, float curveSelectMoveDistance) {
        super.setCurveConfig(enable, curveSelectMoveDistance);
    }

    public XCurveActorGroup(long nativePointer) {
        super(nativePointer);
        init();
    }

}
