/*
 * An SRT subtitle entry, identified by returning TYPE_SRT.
 */
package com.brisato.creator.subtitle.format;

/**
 * srt字幕格式。
 */
public class Srt extends SubtitleFormat {

    @Override
    public int getType() {
        return SubtitleFormat.TYPE_SRT;
    }

}
