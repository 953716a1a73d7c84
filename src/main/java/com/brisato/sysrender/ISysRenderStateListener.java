/*
 * Listener contract a client subclasses through Stub and passes to ISysRender.setStateListener.
 * Through it the client receives app, view, window, key-event, dialog, boundary, event and data
 * changes. Stub attaches itself under DESCRIPTOR, so queryLocalInterface on its own binder finds
 * it.
 */
package com.brisato.sysrender;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.KeyEvent;

import com.brisato.sysrender.pub.SysProtectedBoundary;

/**
 * State callbacks the system render service sends to one client (apps, views, windows, keys,
 * dialogs, boundary, events and data). Its wire contract belongs to that service and is not part of
 * this app, so asInterface reaches a listener living in this process only and gives null for any
 * other binder.
 */
public interface ISysRenderStateListener extends IInterface {

    void onAppStateChanged(AppInfo info) throws RemoteException;

    void onViewStateChanged(AppInfo info) throws RemoteException;

    void onWindowChanged(WindowInfo info) throws RemoteException;

    void onAppKeyEvent(KeyEvent event) throws RemoteException;

    void onSysUIDialogChanged(NSRDialogInfo info) throws RemoteException;

    void onProtectedBoundaryChanged(SysProtectedBoundary boundary) throws RemoteException;

    void onRevEvent(int eventId, int sourceId, int[] data) throws RemoteException;

    void onRevData(int eventId, int sourceId, Bundle data) throws RemoteException;

    /**
     * The only callback here that has a result: the int the implementation returns goes back to
     * the service's call.
     */
    int onStartOnWindow(String packageName, int windowId, int mode) throws RemoteException;

    public static abstract class Stub extends Binder implements ISysRenderStateListener {
        public static final String DESCRIPTOR = "com.brisato.sysrender.ISysRenderStateListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives null for a null binder and for any binder that does not hold a local
         * ISysRenderStateListener under DESCRIPTOR.
         */
        public static ISysRenderStateListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ISysRenderStateListener ? (ISysRenderStateListener) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
