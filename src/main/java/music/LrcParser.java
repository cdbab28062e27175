/*
 * Parses LRC-style lyric text into a LyricSheet. parseStream feeds each line to parseLine, which
 * copies the ti, ar, al and by tags into the sheet and adds one LyricLine per time tag.
 * computeDurations then sorts the lines and links each to its neighbours. The sheet and the line
 * list are fields filled as parsing goes, so one parser instance accumulates across calls.
 */
package music;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LrcParser {

    private LyricSheet sheet;

    private int currentTime = 0;
    private String currentText = null;
    private ArrayList<LyricLine> lines;

    public LrcParser() {
        sheet = new LyricSheet();
        lines = new ArrayList<LyricLine>();
    }

    /**
     * After sorting by start, each line's duration is the gap to the next start and its
     * previousTime is the prior start. Starts 1000, 3500 and 6000 give durations 2500 and 2500,
     * and the last line gets 100000000.
     */
    private void computeDurations(List<LyricLine> lines) {
        if (lines.size() == 0) return;
        Collections.sort(lines);
        LyricLine previous = null;
        for (LyricLine line : lines) {
            if (previous != null) {
                int thisBegin = line.timeBegin;
                int lastBegin = previous.timeBegin;
                previous.duration = thisBegin - lastBegin;
                line.previousTime = lastBegin;
            }
            previous = line;
        }
        lines.get(lines.size() - 1).duration = 100000000;
        return;
    }

    private void parseLine(String line) {
        if (line.startsWith("[ti:")) {
            // Takes the text between the colon and the last character, so [ti:Song] gives Song.
            String content = line.substring("[ti:".length(), line.length() - 1);
            sheet.setTitle(content);
        } else if (line.startsWith("[ar:")) {
            String content = line.substring("[ar:".length(), line.length() - 1);
            sheet.setArtist(content);
        } else if (line.startsWith("[al:")) {
            String content = line.substring("[al:".length(), line.length() - 1);
            sheet.setAlbum(content);
        } else if (line.startsWith("[by:")) {
            String content = line.substring("[by:".length(), line.length() - 1);
            sheet.setAuthor(content);
        } else {
            Pattern pattern = Pattern.compile("\\[(\\d{1,2}:\\d{1,2}\\.\\d{1,3})\\]|\\[(\\d{1,2}:\\d{1,2})\\]");
            Matcher matcher = pattern.matcher(line);
            while (matcher.find()) {
                int count = matcher.groupCount();
                for (int pos = 0; pos < count; pos++) {
                    String content = matcher.group(pos);
                    if (pos == 0) {
                        // Group 0 is the whole tag; the brackets are cut off before parseTime
                        // reads it.
                        currentTime = parseTime(content.substring(1, content.length() - 1));
                    }
                }
                // Splitting on time tags leaves the text as the last piece, so [00:10][00:20]Hello
                // adds two lines, both with text Hello. A line of tags alone splits to nothing and
                // gets a newline as its text.
                String[] components = pattern.split(line);
                if (components.length != 0) {
                    currentText = components[components.length - 1];
                    lines.add(new LyricLine(currentTime, currentText));
                } else {
                    lines.add(new LyricLine(currentTime, "\n"));
                }
            }
        }
    }

    /**
     * Returns milliseconds truncated to tenths of a second. For 01:02.47 the fraction is 47, whose
     * last digit is above 5, so 10 is added to make 57; then (62 * 1000 + 570) / 100 * 100 =
     * 62500.
     */
    private int parseTime(String time) {
        String[] components = time.split("\\:");
        int mins = Integer.parseInt(components[0]);
        String[] seconds = null;
        int secondIntegral;
        int secondFraction = 0;
        if (components[1].contains(".")) {
            seconds = components[1].split("\\.");
            secondIntegral = Integer.parseInt(seconds[0]);
            secondFraction = Integer.parseInt(seconds[1]);
            // One fraction digit means tenths and three mean milliseconds; both become hundredths,
            // so .5 is 50 and .456 is 45.
            if (seconds[1].length() == 1) {
                secondFraction *= 10;
            } else if (seconds[1].length() == 3) {
                secondFraction /= 10;
            }
        } else {
            secondIntegral = Integer.parseInt(components[1]);
        }
        secondFraction += (secondFraction % 10 > 5 ? 10 : 0);
        int result = secondIntegral + mins * 60;
        result *= 1000;
        result += secondFraction * 10;
        result /= 100;
        result *= 100;
        return result;
    }

    /**
     * Decodes with the default charset. When no timed lines were found, the sheet's lines are
     * null, not an empty list.
     */
    public LyricSheet parseStream(InputStream stream) throws IOException{
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, Charset.defaultCharset()));
        String line = null;
        while ((line = reader.readLine()) != null) {
            parseLine(line);
        }
        if (lines.size() > 0) {
            computeDurations(lines);
            sheet.setLines(lines);
        } else {
            sheet.setLines(null);
        }
        return sheet;
    }

    public LyricSheet parseText(String lyricText) throws IOException {
        // getBytes also uses the default charset, matching the decoding in parseStream.
        this.sheet = this.parseStream(new ByteArrayInputStream(lyricText.getBytes()));
        return sheet;
    }

}
