/*
 * Holds an input URL and a play URL, both starting as empty strings, so the getters return ""
 * rather than null until set.
 */
package com.brisato.creator.data;

public class NPKData {

    public String getInputUrl() {
        return inputUrl;
    }

    public void setInputUrl(String inputUrl) {
        this.inputUrl = inputUrl;
    }

    public  String inputUrl = "";

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String playUrl = "";
}
