/*
 * Sends system and custom broadcasts through the application and checks which dialog or toast
 * ReceiverUtil shows. Results are read from XDialogStackUtil's process-wide dialog stack. It also
 * checks that cleanDilog empties two stacked dialogs, run on its own thread with a time limit.
 */
package x.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.BooleanSupplier;

import x.core.XBaseXRActivity;
import x.core.XEngineHost;
import x.core.ui.XDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiverUtilTest {

    private final XEngineHost<XBaseXRActivity> host = new XEngineHost<>();

    @Before
    public void setUp() {
        host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void broadcast(Intent intent, BooleanSupplier done) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // framesUntil stops once done holds but never fails, so each call is followed by an
        // assert.
        host.framesUntil(done);
    }

    private static String currentDialog() {
        // The top dialog's name, or null when the stack is empty.
        return XDialogStackUtil.getCurrentDialog() == null ? null : XDialogStackUtil.getCurrentDialog().getName();
    }

    @Test
    public void systemBroadcastsOpenTheirDialogs() {
        broadcast(new Intent(ReceiverUtil.ACTION_POWER), () -> currentDialog() != null);
        // The power broadcast opens the long-press power dialog.
        assertEquals("longPressPowerDialog", currentDialog());

        broadcast(new Intent(ReceiverUtil.ACTION_UNIVERSAL_DIALOG_MESSAGE).putExtra("message", "hello"),
                () -> "dialog_message".equals(currentDialog()));
        assertEquals("dialog_message", currentDialog());

        // the low battery dialog goes away once the battery is above the dismiss level
        broadcast(new Intent(ReceiverUtil.ACTION_LOWBATTERY), () -> "lowBattery".equals(currentDialog()));
        assertEquals("lowBattery", currentDialog());
        // Level 50 of scale 100 is 50%. The wait ends when the dialog is gone from the stack, not
        // just hidden.
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100),
                () -> XDialogStackUtil.findDialog("lowBattery") == null);
        assertTrue(XDialogStackUtil.findDialog("lowBattery") == null);

        broadcast(new Intent(ReceiverUtil.ACTION_TOAST).putExtra("text", "saved"),
                () -> ToastUtil.getInstance().lastToast != null);
        assertEquals("saved", ToastUtil.getInstance().lastToast.text);
    }

    @Test
    public void cleaningTwoStackedDialogsEmptiesTheStack() throws Exception {
        for (String name : new String[]{"first", "second"}) {
            XDialog dialog = new XDialog("ns_internal_dialog_rectangle.png");
            dialog.setName(name);
            XDialogStackUtil.pushDialog(dialog);
        }
        host.frames(5);
        // The dialog pushed last, "second", is on top.
        assertEquals("second", currentDialog());
        // Running on its own thread lets join(5000) bound the clean.
        Thread clean = new Thread(XDialogStackUtil::cleanDilog);
        clean.start();
        clean.join(5000);
        // The size is read before the stack is cleared and asserted after, so the next test finds
        // the stack empty either way.
        int left = XDialogStackUtil.map.size();
        // a clean that never ends would loop on forever: empty the stack for it
        XDialogStackUtil.map.clear();
        assertEquals(0, left);
    }

    @Test
    public void emptyUniversalMessageOpensNothing() {
        // done is always true, so framesUntil draws only its five settling frames. The next 20
        // frames give a dialog time to appear if one were opened.
        broadcast(new Intent(ReceiverUtil.ACTION_UNIVERSAL_DIALOG_MESSAGE), () -> true);
        host.frames(20);
        assertNull(currentDialog());
    }
}
