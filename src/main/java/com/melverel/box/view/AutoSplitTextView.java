/*
 * A TextView that inserts line breaks by measured character width so that no line is wider than
 * the content area. On an exact-size measure pass, once the view already has a size, onMeasure
 * rewrites the text through splitText before measuring. setAutoSplitEnabled turns this rewriting
 * off.
 */
package com.melverel.box.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

// TextView 根据字符长度自动拆行
public class AutoSplitTextView extends TextView {
    private boolean autoSplit = true;

    public AutoSplitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private String splitText(TextView textView) {
        String text = textView.getText().toString();
        Paint textPaint = textView.getPaint();
        // The available width excludes horizontal padding, and the text is measured with the
        // view's own Paint.
        float textViewWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        // Carriage returns are dropped, and each existing line is handled on its own.
        String[] oldTextLines = text.replaceAll("\r", "").split("\n");
        StringBuilder newText = new StringBuilder();
        for (String line : oldTextLines) {
            if (textPaint.measureText(line) <= textViewWidth) {
                newText.append(line);
            }
            else {
                // 在最后一个字符与第一个字符之间插入换行
                float lineWidth = 0;
                // Example: with width 100 and characters 30 wide, "abcd" reaches 120 at 'd'. A
                // break is appended, the width resets and i steps back, so 'd' starts the next
                // line and the result is "abc\nd".
                for (int i = 0; i != line.length(); ++i) {
                    char c = line.charAt(i);
                    float charWidth = textPaint.measureText(String.valueOf(c));
                    lineWidth += charWidth;
                    // A character that starts a line is always kept, even when it is wider than the line.
                    if (lineWidth <= textViewWidth || lineWidth == charWidth) {
                        newText.append(c);
                    }
                    else {
                        newText.append("\n");
                        lineWidth = 0;
                        --i;
                    }
                }
            }
            // Every line gets a trailing break, and the last one is removed below unless the text
            // already ended with a newline.
            newText.append("\n");
        }
        // Empty text becomes "\n" and then "", which onMeasure does not set.
        if (!text.endsWith("\n")) {
            newText.deleteCharAt(newText.length() - 1);
        }
        return newText.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Only exact sizes on both axes, and a width and height already set by an earlier layout,
        // allow the split.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            if (getWidth() > 0 & getHeight() > 0) {
                if (autoSplit) {
                    String newText = splitText(this);
                    if (!TextUtils.isEmpty(newText)) {
                        setText(newText);
                    }
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAutoSplitEnabled(boolean enabled) {
        autoSplit = enabled;
    }
}
