package com.nordaza.code.widget.listviewutils;

/**
 * Maps section labels with item counts to list positions and back.
 */
public class AlphabetIndexer {

    private final String[] sections;
    private final int[] counts;
    private final int[] starts;

    public AlphabetIndexer(String[] sections, int[] counts) {
        this.sections = sections;
        this.counts = counts;
        starts = new int[counts.length];
        int position = 0;
        for (int i = 0; i < counts.length; i++) {
            starts[i] = position;
            position += counts[i];
        }
    }

    public String[] getSections() {
        return sections;
    }

    /** First list position of the section, or -1 when it is out of range or empty. */
    public int getPositionForSection(int section) {
        if (section < 0 || section >= counts.length || counts[section] == 0) {
            return -1;
        }
        return starts[section];
    }

    /** Section holding the list position, or -1 when past the end. */
    public int getSectionForPosition(int position) {
        for (int i = 0; i < counts.length; i++) {
            if (position >= starts[i] && position < starts[i] + counts[i]) {
                return i;
            }
        }
        return -1;
    }
}
