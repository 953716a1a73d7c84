/*
 * Delivers events to registered listeners through one shared instance. Registration keeps a list
 * free of duplicates. dispatchEvent walks that list and matches each listener's declared types
 * against the event type or EVENT_ALL. It then runs handleEvent inline, on the main thread or on a
 * new thread, according to the event's thread mode.
 */
package com.brisato.event;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * use to send a event tag to ems. ems will dispatch
 * the event to all listeners who have
 * registered the event type.
 */

public class BrisatoEventManager{
    public static final String EVENT_SYNC_BUFFER_READ = "e_sbr";
    public static final String EVENT_VOLUME_UP = "e_vp";
    public static final String EVENT_VOLUME_DOWN = "e_vd";
    public static final String EVENT_CALL_BACK_PERMISSIONS = "cc_prst";
    public static final String EVENT_CAMERA_PREVIEW_SIZE_CHOOSEN = "e_cpsc";
    public static final String EVENT_CAMERA_REVIEW_SURFACETEXTURE_READY = "e_cpsr";
    public static final String EVENT_CAMERA_OPEN = "e_co";
    public static final String EVENT_CAMERA_PREVIEW_STOP = "e_cps";
    public static final String EVENT_REQUEST_PERMISSIONS = "e_rps";
    public static final String EVENT_CAMERA_STARTED_PREVIEW_MARKER = "e_cspm";
    public static final String EVENT_CAMERA_PREVIEW_READY = "e_cpr";


    /**
     * Listen to all event types.
     */
    public static final String EVENT_ALL = "e_all";

    /**
     * Holder class: the instance is created when this class is first initialized, which
     * getInstance triggers on first use.
     */
    public static class SingletonInstance{
        public static BrisatoEventManager instance = new BrisatoEventManager();
    }

    public static BrisatoEventManager getInstance(){
        return SingletonInstance.instance ;
    }

    /**
     * Copy-on-write list: dispatch iterates a snapshot, so a listener added or removed during a
     * dispatch is affected only from the next one.
     */
    public CopyOnWriteArrayList<BrisatoEventListener> eventListeners = new CopyOnWriteArrayList<>();

    /**
     * event receiver should know witch kind of event it received, and deal it.
     * @param event the event object include nessesory info to deal with.
     */
    public void dispatchEvent(final BrisatoEvent event){
        // This lock also guards the lazy creation of mainHandler; register and unregister do not
        // take it.
        synchronized (eventListeners){
            for (final BrisatoEventListener mBrisatoEventListener : eventListeners) {
                if(mBrisatoEventListener == null)
                    continue;
                // A listener's types are compared exactly with the event type.
                // EVENT_ALL among them accepts every event.
                Object[] types = mBrisatoEventListener.receivedEventTypes();
                if(types == null)
                    continue;
                // contains compares with equals, so a listener must list a string equal to the
                // event type, for example "e_vp" to receive EVENT_VOLUME_UP.
                List<?> eventtypes = Arrays.asList(types);

                // not what the receiver listened.
                if(!eventtypes.contains(event.getEventType()) && !eventtypes.contains(EVENT_ALL))
                    continue;

                switch (event.getThreadMode()){
                    case MAIN:{
                        // On the main thread MAIN has no break and falls into POSTING, so the
                        // listener runs at once. Off the main thread it is queued on the main
                        // looper, and this call returns before it runs.
                        boolean isMainThread = (Looper.getMainLooper() == Looper.myLooper());
                        if(!isMainThread){
                            if(mainHandler == null)
                                mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mBrisatoEventListener.handleEvent(event);
                                }
                            });
                            break;
                        }
                    }
                    case POSTING:mBrisatoEventListener.handleEvent(event);break;
                    case ASYNC:{
                        // ASYNC starts one new thread for each matching listener on each event,
                        // with no ordering between those threads.
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mBrisatoEventListener.handleEvent(event);
                            }
                        });
                        t.setName("event_async_"+ TimeUnit.MINUTES);
                        t.start();
                        break;
                    }

                }
            }
        }
    }

    /**
     * Created on the first MAIN dispatch made off the main thread, then reused.
     */
    public Handler mainHandler;
    public void registerEventListener(BrisatoEventListener listener){
        if(listener == null){
            return;
        }
        // Duplicates by equals are ignored, so a listener registered twice still receives each
        // event once.
        if(eventListeners.contains(listener)){
            return;
        }
        eventListeners.add(listener);
    }
    public void unregisterEventListener(BrisatoEventListener listener){
        if(listener == null)
            return;
        if(eventListeners.contains(listener))
            eventListeners.remove(listener);
    }

    private BrisatoEventManager(){}
}
