package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** Builds the zip packages (map.xml plus its files, in the format UnitXML documents), PNGs, MP3s and LRC texts. */
final class Content {

    private Content() {
    }

    /** A book unit or a read book: &lt;sentence id text mp3 image/&gt; per sentence. */
    static byte[] unitZip(JsonArray sentences) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<map>\n");
        for (int i = 1; i <= sentences.size(); i++) {
            xml.append(String.format("  <sentence id=\"%d\" text=\"%s\" mp3=\"%1$d.mp3\" image=\"%1$d.png\"/>%n",
                    i, esc(sentences.get(i - 1).getAsString())));
            files.put(i + ".mp3", mp3());
            files.put(i + ".png", png("sentence" + i));
        }
        return zip(xml.append("</map>\n"), files);
    }

    /** A practice unit: sentences [{text, questions:[type...]}] with their questions. */
    static byte[] exerciseZip(JsonArray sentences) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<map>\n");
        int question = 0;
        for (int i = 1; i <= sentences.size(); i++) {
            JsonObject s = sentences.get(i - 1).getAsJsonObject();
            xml.append(String.format("  <sentence id=\"%d\" text=\"%s\" mp3=\"%1$d.mp3\">%n", i, esc(s.get("text").getAsString())));
            for (JsonElement type : s.getAsJsonArray("questions")) {
                xml.append(String.format("    <question id=\"%d\" type=\"%s\"/>%n", ++question, esc(type.getAsString())));
            }
            xml.append("  </sentence>\n");
            files.put(i + ".mp3", mp3());
        }
        return zip(xml.append("</map>\n"), files);
    }

    /** A listening book: &lt;song id unitId bookId title music lyric image/&gt; per song. */
    static byte[] musicZip(Iterable<JsonObject> songs) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<map>\n");
        for (JsonObject s : songs) {
            String id = s.get("id").getAsString();
            xml.append(String.format("  <song id=\"%s\" unitId=\"%s\" bookId=\"%s\" title=\"%s\" music=\"%1$s.mp3\" lyric=\"%1$s.lrc\" image=\"%1$s.png\"/>%n",
                    esc(id), esc(s.get("unitId").getAsString()), esc(s.get("bookId").getAsString()), esc(s.get("title").getAsString())));
            files.put(id + ".mp3", mp3());
            files.put(id + ".lrc", lrc(s.get("title").getAsString(), s.getAsJsonArray("lyrics")));
            files.put(id + ".png", png("song" + id));
        }
        return zip(xml.append("</map>\n"), files);
    }

    /** LRC text: the title tag, then one line every 3 seconds. */
    static byte[] lrc(String title, JsonArray lines) {
        StringBuilder sb = new StringBuilder("[ti:").append(title).append("]\n");
        for (int i = 0; i < lines.size(); i++) {
            sb.append(String.format("[%02d:%02d.00]%s\n", i * 3 / 60, i * 3 % 60, lines.get(i).getAsString()));
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A 32x32 PNG of one colour taken from name. */
    static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[32 * 32];
        Arrays.fill(pixels, Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f));
        image.setRGB(0, 0, 32, 32, pixels, 0, 32);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** About a quarter second of silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz). */
    static byte[] mp3() {
        byte[] data = new byte[417 * 10];
        for (int i = 0; i < data.length; i += 417) {
            data[i] = (byte) 0xFF;
            data[i + 1] = (byte) 0xFB;
            data[i + 2] = (byte) 0x90;
            data[i + 3] = (byte) 0x64;
        }
        return data;
    }

    private static byte[] zip(StringBuilder mapXml, Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("map.xml"));
        zip.write(mapXml.toString().getBytes(StandardCharsets.UTF_8));
        for (Map.Entry<String, byte[]> e : files.entrySet()) {
            zip.putNextEntry(new ZipEntry(e.getKey()));
            zip.write(e.getValue());
        }
        zip.close();
        return bytes.toByteArray();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
