/*
 * Parses a practice unit's map.xml into sentences that carry question stubs. UnitXML.read parses
 * the file and returns the sentence elements, and each element's id, text and mp3, plus its
 * question children, become objects. A question gets only id, type and its sentence's id; the
 * answer fields keep their defaults for later filling.
 */
package com.nordaza.code.model.XML;

import com.nordaza.code.base.KutingshuoLibrary;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A sentence of a practice unit's map.xml (format in UnitXML) with its questions. */
public class PracticeSentenceXML {

    public String id;
    public String text;
    public String mp3;
    public List<PracticeQuestionXML> practiceQuestionXMLs = new ArrayList<PracticeQuestionXML>();

    /** Reads getBookPath()+dir+"/"+path, e.g. ("curriculum_8_book_69_exercise_unit_267/", "map.xml"). */
    public static List<PracticeSentenceXML> getXMLSentenceData(String dir, String path) {
        List<PracticeSentenceXML> list = new ArrayList<PracticeSentenceXML>();
        // read returns null when the file is missing or malformed, and the loop guard then yields
        // an empty list.
        NodeList nodes = UnitXML.read(new File(KutingshuoLibrary.getInstance().getBookPath() + dir, path), "sentence");
        for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            PracticeSentenceXML s = new PracticeSentenceXML();
            s.id = e.getAttribute("id");
            s.text = e.getAttribute("text");
            s.mp3 = e.getAttribute("mp3");
            // getElementsByTagName searches only this sentence's descendants. For example,
            // sentence id="1" with two question children yields two questions whose sentenceId is
            // "1".
            NodeList questions = e.getElementsByTagName("question");
            for (int j = 0; j < questions.getLength(); j++) {
                PracticeQuestionXML q = new PracticeQuestionXML();
                q.id = ((Element) questions.item(j)).getAttribute("id");
                q.type = ((Element) questions.item(j)).getAttribute("type");
                q.sentenceId = s.id;
                s.practiceQuestionXMLs.add(q);
            }
            list.add(s);
        }
        return list;
    }

    public List<PracticeQuestionXML> getPracticeQuestionXMLs() {
        return practiceQuestionXMLs;
    }
}
