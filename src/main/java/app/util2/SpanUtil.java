/*
 * Colors one case-insensitive occurrence of a keyword inside a text and returns the result as a
 * SpannableString. highlightFirst marks the first match and highlightLast the last, and
 * highlightByConfig picks between them from a HighlightConfig.
 */
package app.util2;

import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

public class SpanUtil {

    public static SpannableString highlightFirst(String text, String keyword, int color) {
        SpannableString spannableString = new SpannableString(text);
        // An empty or null keyword returns the text unstyled.
        if (TextUtils.isEmpty(keyword)) {
            return spannableString;
        }

        // Both strings are lowercased before the search, so keyword "ab" matches "xAbx" with start
        // 1 and end 3. When nothing matches, start is -1 and no span is set.
        int start = text.toLowerCase().indexOf(keyword.toLowerCase());
        int end = start + keyword.length();

        if (start > -1) {
            spannableString.setSpan(new ForegroundColorSpan(color), start, end,
                    0);
        }
        return spannableString;
    }

    public static SpannableString highlightByConfig(String text, HighlightConfig config) {
        // A null config returns the text with no span.
        if (config == null) {
            return new SpannableString(text);
        }
        if (config.searchLast) {
            return highlightLast(text, config.keyword, config.color);
        } else {
            return highlightFirst(text, config.keyword, config.color);
        }
    }

    public static SpannableString highlightLast(String text, String keyword, int color) {
        SpannableString spannableString = new SpannableString(text);
        if (TextUtils.isEmpty(keyword)) {
            return spannableString;
        }

        // Same as highlightFirst but searches from the end, so in "ab AB" the keyword "ab" colors
        // index 3 to 5.
        int start = text.toLowerCase().lastIndexOf(keyword.toLowerCase());
        int end = start + keyword.length();

        if (start > -1) {
            spannableString.setSpan(new ForegroundColorSpan(color), start, end,
                    0);
        }
        return spannableString;
    }

    public static class HighlightConfig {
        public String keyword;
        public int color;
        public boolean searchLast;
    }

}
