/*
 * Carries one event through the dispatcher: a type string, an integer tag, a string-keyed map of
 * payload objects, and a thread mode that tells the dispatcher where to run listeners.
 */
package com.brisato.event;

import java.util.HashMap;

public class BrisatoEvent {
    public enum ThreadMode{
        POSTING,
        MAIN,
        ASYNC
    }

    public int tag;
    public String eventType;
    public HashMap<String,Object> objMap = new HashMap<>();
    /**
     * Defaults to POSTING, so listeners run on the dispatching thread unless this is changed.
     */
    public ThreadMode mThreadMode = ThreadMode.POSTING;
    public BrisatoEvent(String eventtyype){
        setEventType(eventtyype);
    }

    /**
     * The factories set tag to -1, whereas the plain constructor leaves it at 0.
     */
    public static BrisatoEvent newInstance(String eventtype){
        return newInstance(eventtype,-1);
    }
    public static BrisatoEvent newInstance(String eventtype,int tag){
        BrisatoEvent brisatoEvent = new BrisatoEvent(eventtype);
        brisatoEvent.tag = tag;
        return brisatoEvent;
    }

    public String getEventType() {
        return eventType;
    }

    public HashMap<String, Object> getObjDataMap() {
        return objMap;
    }

    public int getTag() {
        return tag;
    }

    public ThreadMode getThreadMode() {
        return mThreadMode;
    }

    public boolean isTargetEvent(String event){
        return eventType != null && eventType.equals(event);
    }

    public BrisatoEvent setEventType(String eventType) {
        this.eventType = eventType;
        return this;
    }

    /**
     * Returns this for chaining; a repeated key replaces the earlier object.
     */
    public BrisatoEvent setObjData(String type, Object obj) {
        objMap.put(type, obj);
        return this;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setThreadMode(ThreadMode mode){
        mThreadMode = mode;
    }

    @Override
    public String toString() {
        // The thread mode is printed as its ordinal, so MAIN shows as 1.
        return String.format("BrisatoEvent { tag : %d; eventtype : %s; threadmode: %d; data : %s}",tag,eventType,mThreadMode.ordinal(),objMap.toString());
    }
}
