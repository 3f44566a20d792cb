package com.nordaza.code.model.XML;

import com.nordaza.code.activity.music.model.SongItem;
import com.nordaza.code.base.KutingshuoLibrary;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the map.xml at the root of every unzipped folder. Root element map; paths are relative
 * to the folder; missing attributes read as "".
 * <pre>
 * appid_&lt;appId&gt;_bookid_&lt;bookId&gt;/map.xml (listening):
 *   &lt;map&gt;&lt;song id="1" unitId="1" bookId="3" title="Unit 1" music="1.mp3" lyric="1.lrc" image="1.jpg"/&gt;...&lt;/map&gt;
 * curriculum_&lt;c&gt;_book_&lt;b&gt;_unit_&lt;u&gt;/map.xml (book unit, read book):
 *   &lt;map&gt;&lt;sentence id="1" text="Hello!" mp3="1.mp3" image="1.jpg"/&gt;...&lt;/map&gt;
 * curriculum_&lt;c&gt;_book_&lt;b&gt;_exercise_unit_&lt;u&gt;/map.xml (practice):
 *   &lt;map&gt;&lt;sentence id="1" text="Hello!" mp3="1.mp3"&gt;&lt;question id="1" type="1"/&gt;...&lt;/sentence&gt;...&lt;/map&gt;
 * </pre>
 */
public class UnitXML {

    /** mapXmlPath is relative to the sdcard folder, e.g. "appid_256_bookid_3/map.xml". */
    public static List<SongItem> getMusicXmlData(String mapXmlPath) {
        List<SongItem> list = new ArrayList<SongItem>();
        NodeList songs = read(new File(KutingshuoLibrary.getInstance().getSdcardPath() + mapXmlPath), "song");
        for (int i = 0; songs != null && i < songs.getLength(); i++) {
            Element e = (Element) songs.item(i);
            SongItem song = new SongItem();
            song.setId(e.getAttribute("id"));
            song.setUnitId(e.getAttribute("unitId"));
            song.setBookId(e.getAttribute("bookId"));
            song.setTitle(e.getAttribute("title"));
            song.setMusicPath(e.getAttribute("music"));
            song.setLyricPath(e.getAttribute("lyric"));
            song.setImagePath(e.getAttribute("image"));
            list.add(song);
        }
        return list;
    }

    /** The elements named tag in file, or null when it cannot be read. */
    static NodeList read(File file, String tag) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName(tag);
        } catch (Exception e) {
            return null;
        }
    }
}
