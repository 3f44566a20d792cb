package com.nordaza.code.model.XML;

import com.nordaza.code.base.KutingshuoLibrary;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A sentence of a unit's map.xml (format in UnitXML); mp3 and image relative to the unit folder. */
public class SentenceXML {

    public String id;
    public String text;
    public String mp3;
    public String image;

    /** Reads getBookPath()+dir+"/"+path, e.g. ("curriculum_8_book_69_unit_267", "map.xml"). */
    public static List<SentenceXML> getXMLSentenceData(String dir, String path) {
        List<SentenceXML> list = new ArrayList<SentenceXML>();
        NodeList nodes = UnitXML.read(new File(KutingshuoLibrary.getInstance().getBookPath() + dir, path), "sentence");
        for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            SentenceXML s = new SentenceXML();
            s.id = e.getAttribute("id");
            s.text = e.getAttribute("text");
            s.mp3 = e.getAttribute("mp3");
            s.image = e.getAttribute("image");
            list.add(s);
        }
        return list;
    }
}
