/*
 * Base class for one subtitle entry, holding its begin time, end time and text in public fields
 * with plain getters and setters. Each subclass reports its format through getType as one of the
 * TYPE constants; Srt, for example, returns TYPE_SRT. toString prints the three fields for
 * logging.
 */
package com.brisato.creator.subtitle.format;

/**
 * 字幕格式超类
 */
public abstract class SubtitleFormat {

    /**
     * ass字幕格式
     */
    public static final int TYPE_ASS = 1;
    /**
     * srt字幕格式
     */
    public static final int TYPE_SRT = 0;
    /**
     * lrc字幕格式
     */
    public static final int TYPE_LRC = 2;

    /**
     * 获取字幕格式枚举
     * TYPE_SRT TYPE_ASS ...
     */
    public abstract int getType();

    /**
     * 字幕出现时间
     */
    public int beginTime;
    /**
     * 字幕消失时间
     */
    public int endTime;
    /**
     * 字幕内容
     */
    public String body;

    /**
     * 获取字幕出现时间
     */
    public int getBeginTime() {
        return beginTime;
    }
    /**
     * 获取字幕消失时间
     */
    public int getEndTime() {
        return endTime;
    }
    /**
     * 获取字幕文本内容
     * @return text
     */
    public String getBody() {
        return body;
    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public String toString() {
        // The subclass name is not printed; body appears inside single quotes, and a null body
        // prints as null.
        final StringBuilder sb = new StringBuilder("SubtitleFormat{");
        sb.append("beginTime=").append(beginTime);
        sb.append(", endTime=").append(endTime);
        sb.append(", body='").append(body).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
