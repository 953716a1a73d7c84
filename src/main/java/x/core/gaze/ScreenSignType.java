/*
 * getType returns the explicit int code given to each constant (0 to 2), not its ordinal.
 */
package x.core.gaze;

/**
 * What marks the selection on the screen: nothing, the gaze point or the controller's check line.
 */
public enum ScreenSignType {
    None(0),
    GazePoint(1),
    CheckLine(2);

    private final int type;

    ScreenSignType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
