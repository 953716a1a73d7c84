/*
 * Begins loading a named layout into a scene by starting a countdown timer. The timer and its tick
 * task later read these final fields to apply the layout and call the listener.
 */
package x.core.ui;

public class XUILoadLayoutTask implements Runnable {
    public final String layoutName;
    public final XUI.Location location;
    public final XBaseScene scene;
    public final XUI.LoadContentLayoutListener callback;
    public final XUI xui;

    public XUILoadLayoutTask(XUI xui, XBaseScene scene, String layoutName, XUI.Location location, XUI.LoadContentLayoutListener callback) {
        //bind variable
        this.xui = xui;
        this.scene = scene;
        this.layoutName = layoutName;
        this.location = location;
        this.callback = callback;
    }

    /**
     * The timer runs 600000 ms with a tick every 100 ms. Its callbacks cancel through
     * xui.countdown, so they act on whichever timer that field holds at that moment.
     */
    @Override
    public void run() {
        //create count down timer to load layout
        xui.countdown = new XUILoadLayoutTimer(this, 600000, 100).start();
    }
}
