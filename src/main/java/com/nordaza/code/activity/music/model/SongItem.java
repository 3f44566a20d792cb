/*
 * Mutable holder for one playlist entry: its ids, title, the paths of its music, lyric and image
 * files, and the flags the playlist keeps for selection, the current entry and play state.
 */
package com.nordaza.code.activity.music.model;

/**
 * One playlist item of a book's map.xml. Each pair of names reads one value:
 * getPath/getMusicPath, isPlayable/isSelected.
 */
public class SongItem {
    private String id;
    private String unitId;
    private String bookId;
    private String title;
    private String musicPath;
    private String lyricPath;
    private String imagePath;
    /**
     * Backs both isSelected and isPlayable, so a selected item counts as playable and clearing the
     * selection makes it unplayable.
     */
    private boolean selected;
    private boolean current;
    // 0 stopped, 1 playing, 2 paused
    private int playState;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMusicPath() {
        return musicPath;
    }

    /**
     * Reads the same field as getMusicPath; both change only through setMusicPath.
     */
    public String getPath() {
        return musicPath;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public void setLyricPath(String lyricPath) {
        this.lyricPath = lyricPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isPlayable() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public int getPlayState() {
        return playState;
    }

    /**
     * No range check: values other than 0, 1 and 2 are stored as given.
     */
    public void setPlayState(int playState) {
        this.playState = playState;
    }
}
