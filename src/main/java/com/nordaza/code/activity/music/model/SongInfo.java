/*
 * Holds one device song, with id and title fixed at construction and album, duration, size and
 * path set afterwards.
 */
package com.nordaza.code.activity.music.model;

/**
 * A song on the device, read from MediaStore.
 */
public class SongInfo {
    private long id;
    private String title;
    private String album;
    private int duration;
    private long size;
    /**
     * Stays null until setPath is called.
     */
    private String path;

    public SongInfo(long id, String title) {
        this.id = id;
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
