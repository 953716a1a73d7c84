/*
 * Wraps one LiveData in a field named live; toString nests that record's own toString, printing
 * live=null when unset.
 */
package com.brisato.creator.data;

public class LiveResponseData {

     public LiveData live;

    public LiveData getLive() {
        return live;
    }

    public void setLive(LiveData live) {
        this.live = live;
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("LiveResponseData{");
        sb.append("live=").append(live);
        sb.append('}');
        return sb.toString();
    }
}
