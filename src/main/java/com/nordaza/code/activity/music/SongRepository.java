/*
 * Loads the device's audio library once into a shared in-memory list. getInstance stores the given
 * ContentResolver in a static field and then runs the private constructor, which queries the
 * external audio table, turns every row into a SongInfo and appends it to the static songs list.
 * Callers then read that list through getSongs and build a playable content URI for a song id with
 * getSongUri.
 */
package com.nordaza.code.activity.music;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.nordaza.code.activity.music.model.SongInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地音乐资源管理
 */
public class SongRepository {
    private static SongRepository instance;
    /**
     * Read by the constructor, so getInstance assigns it before creating the instance.
     */
    private static ContentResolver resolver;
    /**
     * Filled once by the constructor and never cleared here, so later changes to the media library
     * do not appear.
     */
    private static List<SongInfo> songs = new ArrayList<SongInfo>();
    private Uri contentUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    private String[] projection = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.SIZE};

    private SongRepository() {
        Cursor cursor = resolver.query(
                contentUri,
                null,
                null,
                null,
                null);

        // An empty library or a null cursor skips the loop and leaves songs empty.
        if (cursor != null && cursor.moveToFirst()) {
            int titleColumn = cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE);
            int albumColumn = cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM);
            int idColumn = cursor.getColumnIndex(android.provider.MediaStore.Audio.Media._ID);
            int durationColumn = cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DURATION);
            int sizeColumn = cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.SIZE);
            int artistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int pathColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            do {
                String currentTitle = cursor.getString(titleColumn);
                String currentAlbum = cursor.getString(albumColumn);
                long currentSongId = cursor.getLong(idColumn);
                int currentDuration = cursor.getInt(durationColumn);
                long currentSize = cursor.getLong(sizeColumn);
                String currentArtist = cursor.getString(artistColumn);
                String currentPath = cursor.getString(pathColumn);
                //添加到数据源
                SongInfo song = new SongInfo(currentSongId, currentTitle);
                song.setAlbum(currentAlbum);
                song.setDuration(currentDuration);
                song.setSize(currentSize);
                song.setPath(currentPath);
                songs.add(song);
            }
            while (cursor.moveToNext());
        }
        // Closed also when the cursor had no rows, since a failed moveToFirst still leaves it
        // open.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * cr is used only on the first call; later calls return the existing instance and ignore their
     * argument.
     */
    public static SongRepository getInstance(ContentResolver cr) {
        if (instance == null) {
            resolver = cr;
            instance = new SongRepository();
        }

        return instance;
    }

    public List<SongInfo> getSongs() {
        // Returns the static list itself, so changes made by a caller are seen by every other
        // caller.
        return songs;
    }

    public Uri getSongUri(long id) {
        // Appends the id as the last path segment, so id 42 gives the external audio URI followed
        // by /42.
        return ContentUris.withAppendedId(contentUri, id);
    }
}
