/*
 * Turns subtitle server data into model objects: parseResponse fills a SubtitleListResponse from
 * the list JSON, and parse turns SRT or ASS/SSA text into timed lines in a caller's TreeSet. For
 * SRT, a timing line is followed by text lines up to a blank line; for ASS/SSA, each Dialogue line
 * gives one cue. Cues are first gathered in a map keyed by start time in milliseconds, so cues
 * sharing a start merge into one entry. The caller's set is then cleared and refilled.
 */
package movie.subtitle;

import android.text.TextUtils;

import com.melverel.box.androidclient.movie.model.MovieSrtItem;
import com.melverel.box.androidclient.movie.model.MovieSrtOneLine;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SRT字幕文件格式：
    1
    00:00:24,000 --> 00:00:26,723
    This is the first Subtitle.

    2
    00:00:38,234 --> 00:01:42,829
    This is the second Subtitle.

 * 5个部分：
    整个SRT字幕文件是由多个这样的5个部分的组合；
    字幕的序号；
    字幕的起始时间：终止时间(固定格式：时：分:秒,毫秒)；
    字幕内容；
    空白行。
 *
 **/
public class SrtParser {
    // 正则式 | 匹配时间（The part 2 is "00:00:24,000 --> 00:00:26,723"）
    private final String srtTimePattern = "\\d\\d:\\d\\d:\\d\\d[,\\.]\\d\\d\\d --> \\d\\d:\\d\\d:\\d\\d[,\\.]\\d\\d\\d";

    // ASS/SSA提取的正则式
    private final String newlinePattern = "(\\\\N\\{[\\S]+\\})";
    /**
     * Groups 2 and 3 capture the start and end times. Between them and the text come two free
     * comma-separated fields, three numeric fields of one to four digits and an optional !Effect
     * field.
     */
    private final String dialoguePattern = "Dialogue: (Marked=)?\\d,(\\d:\\d\\d:\\d\\d.\\d\\d)," +
            "(\\d:\\d\\d:\\d\\d.\\d\\d)," +
            "(([^,]*),){2}" +
            "[0-9]{1,4}," +
            "[0-9]{1,4}," +
            "[0-9]{1,4}," +
            "(!Effect)?,";
    /**
     * Matches one brace block containing no further opening brace; each match is deleted from
     * ASS/SSA text.
     */
    private final String styleTagPattern = "(\\{[^\\{]+\\})";

    // ASS/SSA 时间转换为毫秒：时:分:秒.小数部分-->3:49:39.12（小数部分为百分之一秒，乘以10累加）
    private int parseAssTime(String timeString) {
        // Example: "3:49:39.12" gives (3*3600 + 49*60 + 39)*1000 + 12*10 = 13779120. Input without
        // three colon-separated parts, or with a bad number, leaves 0 or only the part parsed
        // before the failure.
        int timeMilliSec = 0;
        if (timeString.contains(":")) {
            String[] hms = timeString.split(":");
            if (hms.length == 3) {
                try {
                    String[] ss = hms[2].split("\\.");
                    timeMilliSec = (Integer.parseInt(hms[0]) * 60 * 60 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(ss[0])) * 1000;
                    timeMilliSec += (ss.length >= 2) ? Integer.parseInt(ss[1]) * 10 : 0;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return timeMilliSec;
    }

    // SRT 时间转换为毫秒：时:分:秒,毫秒-->00:20:41,150、00:20:41.850
    private int parseSrtTime(String timeString) {
        // Example: "00:20:41,150" splits into "00:20:41" and "150", giving 1241000 + 150 =
        // 1241150. The fraction is added as-is, so it must already be in milliseconds; a part that
        // fails to parse adds 0 while the other part still counts.
        int timeMilliSec = 0;
        String[] times = timeString.split("[,\\.]");
        if (times.length > 0) {
            // Trimming matters because splitting on "-->" leaves a leading space on the end time.
            times[0] = times[0].trim();
            if (times[0].contains(":")) {
                String[] hms = times[0].split(":");
                if (hms.length == 3) {
                    try {
                        timeMilliSec = (Integer.parseInt(hms[0]) * 60 * 60 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2])) * 1000;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (times.length > 1) {
            times[1] = times[1].trim();
            try {
                timeMilliSec += Integer.parseInt(times[1]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return timeMilliSec;
    }

    /**
     * Header fields are copied whatever the state; items and autoload are read only when state is
     * true and data is present. Items whose build returns false are skipped. The autoload entry is
     * built against the items already collected, so the list is filled first.
     */
    public void parseResponse(String content, SubtitleListResponse response) throws JSONException {
        JSONObject jo = new JSONObject(content);
        response.setState(jo.optBoolean("state"));
        response.setError(jo.optString("error"));
        response.setErrno(jo.optInt("errNo"));
        if (response.isState()) {
            JSONObject dataJo = jo.optJSONObject("data");
            if (dataJo != null) {
                JSONArray subtListArr = dataJo.optJSONArray("list");
                if (subtListArr != null) {
                    for (int i = 0; i < subtListArr.length(); i++) {
                        // getJSONObject throws JSONException for a non-object entry, and that ends
                        // the whole parse for the caller.
                        JSONObject itemJo = subtListArr.getJSONObject(i);
                        MovieSrtItem item = new MovieSrtItem();
                        if (item.build(itemJo, null)) {
                            response.getItems().add(item);
                        }
                    }
                }

                JSONObject subtAutoloadJo = dataJo.optJSONObject("autoload");
                // An autoload entry is considered only when it has a non-null title.
                if (subtAutoloadJo != null && !subtAutoloadJo.isNull("title")) {
                    MovieSrtItem autoLoadItem = new MovieSrtItem();
                    if (autoLoadItem.build(subtAutoloadJo, response.getItems())) {
                        response.setAutoLoad(autoLoadItem);
                    }
                }
            }
        }
    }

    public void parse(TreeSet<MovieSrtOneLine> lines, String in, String srtType) throws IOException {

        Map<Integer, MovieSrtOneLine> listMap = new HashMap<>();
        // The string passes through the platform default charset both ways so
        // BufferedReader.readLine can split it on \n, \r or \r\n.
        ByteArrayInputStream instream = new ByteArrayInputStream(in.getBytes());
        Charset charset = Charset.defaultCharset();
        InputStreamReader reader = new InputStreamReader(instream, charset);
        BufferedReader bfReader = new BufferedReader(reader);

        if ("srt".equalsIgnoreCase(srtType)) {
            String currentLine;
            Pattern pattern = Pattern.compile("\\{.+?\\}");
            // Pattern.matches needs the whole line to fit srtTimePattern, so sequence numbers and
            // stray lines never start a cue.
            while ((currentLine = bfReader.readLine()) != null) {
                // 判断时间格式（The part 2 is "00:00:24,000 --> 00:00:26,723"）
                if (Pattern.matches(srtTimePattern, currentLine)) {
                    // 这一行是开始-结束时间
                    String[] startAndEndStr = currentLine.trim().split("-->");
                    // The first line after the timing line is taken as text even when blank; at
                    // end of input the text is empty.
                    currentLine = bfReader.readLine();
                    if (currentLine == null) {
                        currentLine = "";
                    }

                    String nextLine;
                    // Further lines are joined with <br/> up to a blank line or end of input. The
                    // next cue's sequence number comes after that blank line, so the outer loop
                    // skips it.
                    while (((nextLine = bfReader.readLine()) != null) && !TextUtils.isEmpty(nextLine)) {
                        currentLine += "<br/>" + nextLine;
                    }

                    // 去除{}格式标签
                    Matcher matcher = pattern.matcher(currentLine);
                    // The lazy match removes each brace block on its own, e.g. "{b}Hi{/b}" becomes
                    // "Hi".
                    if (matcher.find()) {
                        currentLine = matcher.replaceAll("");
                    }

                    int start = parseSrtTime(startAndEndStr[0]);
                    int stop = parseSrtTime(startAndEndStr[1]);
                    // A cue starting at the same millisecond is appended to the existing one and
                    // its own stop time is dropped. E.g. "A" and "B" both at 24000 become one cue
                    // "A<br/>B".
                    if (listMap.get(start) != null) {
                        MovieSrtOneLine currentLineItem = listMap.get(start);
                        currentLineItem.text += "<br/>" + currentLine;
                    } else {
                        MovieSrtOneLine item = new MovieSrtOneLine(start, stop, currentLine);
                        listMap.put(start, item);
                    }
                }
            }
        } else if ("ass".equalsIgnoreCase(srtType) || "ssa".equalsIgnoreCase(srtType)) {
            String currentLine;
            // Lines where the Dialogue pattern is not found, such as style or header lines, are
            // ignored.
            Pattern pattern = Pattern.compile(dialoguePattern);
            Matcher matcher;

            while ((currentLine = bfReader.readLine()) != null) {
                matcher = pattern.matcher(currentLine);
                if (matcher.find()) {
                    String startTime = matcher.group(2);
                    String endTime = matcher.group(3);
                    // The cue text is the rest of the line past the matched Dialogue prefix.
                    String text = currentLine.substring(matcher.group().length());

                    // When one \N marker with a brace suffix splits the text into exactly two
                    // parts, they are joined with <br/> and the marker is dropped.
                    String lineSplit[] = text.split(newlinePattern);
                    if (lineSplit != null && lineSplit.length == 2)
                        text = lineSplit[0] + "<br/>" + lineSplit[1];

                    int start = parseAssTime(startTime);
                    int stop = parseAssTime(endTime);

                    try {
                        // \N, with an optional {\r} right before it, becomes <br/> before brace
                        // blocks are stripped, so that {\r} goes away together with its break.
                        text = text.replaceAll("(\\{\\\\r\\}){0,1}(\\\\N){1}", "<br/>");
                        text = text.replaceAll(styleTagPattern, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (listMap.containsKey(start)) {
                        MovieSrtOneLine currentLineItem = listMap.get(start);
                        currentLineItem.text += "<br/>" + text;
                    } else {
                        MovieSrtOneLine item = new MovieSrtOneLine(start, stop, text);
                        listMap.put(start, item);
                    }
                }
            }
        }
        // The caller's set is cleared even when the type matched neither branch, leaving it empty.
        lines.clear();
        // Map order does not matter: the TreeSet places each line by its own ordering, and a line
        // it deems equal to one already present is not added.
        for (Map.Entry<Integer, MovieSrtOneLine> entry : listMap.entrySet()) {
            MovieSrtOneLine value = entry.getValue();
            lines.add(value);
        }
        
        listMap.clear();
    }
}
