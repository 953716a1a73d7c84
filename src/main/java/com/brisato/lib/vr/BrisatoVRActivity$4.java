/*
 * Listens for three event types and turns each into a Runnable posted to the activity's UI thread:
 * "e_vp" raises the media volume, "e_vd" lowers it, and "e_rps" asks for permissions. The activity
 * registers it in onCreate and onResume. It removes it in onPause or onStop, depending on its task
 * type.
 */
package com.brisato.lib.vr;

import com.brisato.event.BrisatoEvent;
import com.brisato.event.BrisatoEventListener;

public final class BrisatoVRActivity$4 implements BrisatoEventListener {
    public final BrisatoVRActivity activity;
    public String[] eventTypes;

    public BrisatoVRActivity$4(BrisatoVRActivity brisatoVRActivity) {
        this.activity = brisatoVRActivity;
        this.eventTypes = new String[]{"e_vd", "e_vp", "e_rps"};
    }

    @Override
    public final void handleEvent(BrisatoEvent brisatoEvent) {
        Runnable brisatoVRActivity$2;
        BrisatoVR.logDebug("handleEvent_" + brisatoEvent.getEventType());
        // Other event types are ignored. For "e_rps", the code expects a String[] under the
        // "names" key of the event's object data map.
        switch (brisatoEvent.getEventType()) {
            case "e_vd":
                brisatoVRActivity$2 = new BrisatoVRActivity$3(this.activity);
                this.activity.runOnUiThread(brisatoVRActivity$2);
                return;
            case "e_rps":
                brisatoVRActivity$2 = new BrisatoVRActivity$4$1(this, (String[]) brisatoEvent.getObjDataMap().get("names"));
                this.activity.runOnUiThread(brisatoVRActivity$2);
                return;
            case "e_vp":
                brisatoVRActivity$2 = new BrisatoVRActivity$2(this.activity);
                this.activity.runOnUiThread(brisatoVRActivity$2);
                return;
            default:
                return;
        }
    }

    @Override
    public final String[] receivedEventTypes() {
        return this.eventTypes;
    }
}
