package com.nordaza.code.activity.music.model;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an LRC file (UTF-8): "[mm:ss.xx]text", with one or more time tags at the start of a line.
 * Lines without a time tag (e.g. [ti:...]) are skipped. The result is sorted by time.
 */
public class LyricParser {
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d{1,3}))?\\]");
    private List<LrcLine> lines = new ArrayList<LrcLine>();

    public void parse(String path) {
        lines = new ArrayList<LrcLine>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int end = line.startsWith("\uFEFF") ? 1 : 0;
                Matcher m = TIME_TAG.matcher(line).region(end, line.length());
                List<Long> times = new ArrayList<Long>();
                while (m.lookingAt()) {
                    times.add(toMillis(m.group(1), m.group(2), m.group(3)));
                    end = m.end();
                    m.region(end, line.length());
                }
                String text = line.substring(end).trim();
                for (Long time : times) {
                    lines.add(new LrcLine(time, text));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Collections.sort(lines, new Comparator<LrcLine>() {
            @Override
            public int compare(LrcLine a, LrcLine b) {
                return a.getTime() < b.getTime() ? -1 : (a.getTime() == b.getTime() ? 0 : 1);
            }
        });
    }

    // "xx" is hundredths, "x" tenths, "xxx" thousandths of a second
    private static long toMillis(String min, String sec, String fraction) {
        long ms = (Long.parseLong(min) * 60 + Long.parseLong(sec)) * 1000;
        if (fraction != null) {
            ms += Long.parseLong((fraction + "00").substring(0, 3));
        }
        return ms;
    }

    public List<LrcLine> getLines() {
        return lines;
    }
}
