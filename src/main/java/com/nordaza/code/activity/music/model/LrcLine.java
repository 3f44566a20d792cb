package com.nordaza.code.activity.music.model;

/**
 * One timed lyric line: start time in ms and its text.
 */
public class LrcLine {
    private long time;
    private String content;

    public LrcLine(long time, String content) {
        this.time = time;
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }
}
