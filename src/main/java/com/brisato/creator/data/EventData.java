/*
 * Holds one event entry as a mutable bean with public fields and matching getters and setters.
 * Nothing here validates values, so startTime and endTime may be in any order or unit the caller
 * uses. Because the fields are public, direct writes and setter calls may be mixed freely.
 */
package com.brisato.creator.data;

/**
 * An event of a video scene put on the event stack: which scene it leads to (id), its kind and the play position to come back to.
 */
public class EventData {
    public int id;
    public int type;
    public int position;
    public long startTime;
    public long endTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
