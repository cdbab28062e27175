/*
 * RecyclerView that shows lyrics as one text row per line and keeps the row for the current
 * playback time centred and enlarged. setLrcInfo builds two parallel lists: row texts for the
 * adapter and start times in lrcTimes. Both are padded with blank rows at each end, so the first
 * and last real lines can reach the middle. updateProgress maps a time to a row through lrcTimes,
 * scrolls that row toward the centre and restyles the visible rows.
 */
package com.melverel.box.androidclient.music.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;

import java.util.ArrayList;

import music.LyricLine;
import music.LyricSheet;

public class MusicLrcView extends RecyclerView {

    private LayoutInflater inflater;
    /**
     * Start time in ms of each adapter row, in the same order and length as the row texts; head
     * pads hold 0 and tail pads hold 16777215.
     */
    private ArrayList<Integer> lrcTimes = new ArrayList<>();
    private int defaultLineCount = 5;
    /**
     * Blank rows added before and after the lyrics. This shifts every lyric's row index, so with 5
     * pads the first lyric is row 5.
     */
    private int blankLineCount = 5;
    private int itemLayoutId = R.layout.music_play_lrc_item;

    protected LyricSheet lrcInfo;
    protected LrcAdapter adapter;
    protected Context context;
    protected MusicLrcLayoutManager layoutManager;
    /**
     * Pixel sizes; the constructor overwrites these defaults from the x38 and x34 dimensions.
     */
    protected int highlightTextSize = 38;
    protected int normalTextSize = 34;

    public MusicLrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        setFocusable(false);

        normalTextSize = (int) getResources().getDimension(R.dimen.x34);
        highlightTextSize = (int) getResources().getDimension(R.dimen.x38);
        adapter = new LrcAdapter();
        layoutManager = new MusicLrcLayoutManager(this.context);

        setAdapter(adapter);
        setLayoutManager(layoutManager);
        setVerticalFadingEdgeEnabled(true);
        // Fading edges dim the rows near the top and bottom over the x150 dimension's length.
        setFadingEdgeLength((int) getResources().getDimension(R.dimen.x150));
    }

    private void updateLyricList(final ArrayList lyrics) {
        adapter.setLines(lyrics);
        adapter.notifyDataSetChanged();
    }

    /**
     * Linear scan that returns i - 1 for the first row i starting later than currentTime, i.e. the
     * last row already begun. Example with 5 zero pads, lyrics at 1000 and 4000 ms, then tail
     * pads: 2500 first fails at row 6, giving 5, the first lyric. 500 gives 4, the last head pad.
     * If no later row exists, or there are fewer than two rows, it returns -1.
     */
    protected int findLineIndex(int currentTime) {
        for (int i = 1; i < lrcTimes.size(); i++) {
            if (currentTime < lrcTimes.get(i)) {
                return i - 1;
            }
            if (i >= lrcTimes.size()) {
                return lrcTimes.size() - 1;
            }

        }
        return -1;
    }

    /**
     * Scrolls so the row at index lands in the vertical centre, taking the first visible child's
     * height for every row. Does nothing while no children are laid out.
     */
    protected void scrollToLine(RecyclerView recyclerView, int index) {

        if (recyclerView != null && recyclerView.getChildCount() > 0) {
            // 当前RecyclerView显示区域的高度
            int containerViewHeight = recyclerView.getMeasuredHeight();
            // 条目高度，取第一个子View的高度
            int itemHeight = recyclerView.getChildAt(0).getMeasuredHeight();
            int firstIndex = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
            int lastIndex = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));

            if (index <= lastIndex && index >= firstIndex) {
                // A visible target is found by its offset from the first visible position, and d
                // is its centre minus the container centre. Example: top 300, row height 60 and
                // container 400 give 300 + 30 - 200 = 130 px down.
                int top = recyclerView.getChildAt(index - firstIndex).getTop();
                // 目标条目中心与显示区域中心的距离
                int d = top + itemHeight / 2 - containerViewHeight / 2;
                // 滚动使目标条目居中
                recyclerView.smoothScrollBy(0, d);
            } else if (index < firstIndex) {
                // Target above the screen: its top is estimated as the first child's top minus
                // offset, and d is how far up to scroll so its centre sits mid-screen. Example: 2
                // rows of 60 above, first top -20, container 400 gives 120 + 20 + 200 - 30 = 310
                // px up.
                int offset = (firstIndex - index) * itemHeight;
                int firstT = recyclerView.getChildAt(0).getTop();
                int d = offset - firstT + containerViewHeight / 2 - itemHeight / 2;
                recyclerView.smoothScrollBy(0, -d);
            } else if (index > lastIndex) {
                // Target below the screen: its bottom is estimated as the last child's bottom plus
                // offset, and d scrolls its centre to mid-screen.
                int offset = (index - lastIndex) * itemHeight;
                int bottom = recyclerView.getChildAt(recyclerView.getChildCount() - 1).getBottom();
                int d = bottom - recyclerView.getMeasuredHeight() + offset;
                d = d + (containerViewHeight / 2) - itemHeight / 2;
                recyclerView.smoothScrollBy(0, d);
            }
        }
    }

    /**
     * Does nothing before a sheet is set. It scrolls only when the index changes, but restyles
     * every visible child on each call, because onBindViewHolder sets only the text and recycled
     * rows keep their old style.
     */
    public void highlightLine(int progressMs) {
        if (lrcInfo == null) return;

        int index = findLineIndex(progressMs);
        if (index != adapter.getCurrentIndex()) {
            scrollToLine(this, index);
            adapter.setCurrentIndex(index);
        }

        // firstP + i is child i's adapter position, so only the child at index is highlighted;
        // with index -1 no child matches and all get the normal style.
        int firstP = getChildAdapterPosition(getChildAt(0));
        for (int i = 0; i < getChildCount(); i++) {
            TextView text = (TextView) getChildAt(i).findViewById(R.id.music_play_lrc_item);
            if (firstP + i == index) {
                // Highlighted row: a glow in the highlight colour, the larger size and marquee
                // ellipsizing; the others get a small black shadow and END ellipsizing.
                text.setShadowLayer(25, 0, 0, context.getResources().getColor(R.color.music_playing_high_light));
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, highlightTextSize);
                text.setSingleLine(true);
                text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            } else {
                text.setShadowLayer(1, 1, 1, context.getResources().getColor(R.color.black));
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
                text.setSingleLine(true);
                text.setEllipsize(TextUtils.TruncateAt.END);
            }
        }

    }

    public void setLrcInfo(LyricSheet lrcInfo) {
        // Passing the same sheet object again is ignored, so callers can set it on every update; a
        // null sheet or one without lines empties both lists and the adapter.
        if (lrcInfo == this.lrcInfo) {
            return;
        }

        this.lrcInfo = lrcInfo;
        if (lrcInfo == null || lrcInfo.getLines() == null) {
            lrcTimes.clear();
            adapter.clearLyrics();
            adapter.notifyDataSetChanged();
            int scrollY = (int) getScaleY();
            scrollBy(0, -scrollY);
            return;
        }
        ArrayList<String> lrcTexts = new ArrayList<>();
        lrcTimes.clear();
        // Pads go into both lists in the same order, so a row index means the same in each; 3
        // lyric lines give 13 rows, with the lyrics at rows 5 to 7.
        for (int i = 0; i < blankLineCount; i++) {
            lrcTexts.add("");
            lrcTimes.add(0);
        }
        for (LyricLine line : lrcInfo.getLines()) {
            lrcTexts.add(line.text);
            lrcTimes.add(line.timeBegin);
        }
        for (int i = 0; i < blankLineCount; i++) {
            lrcTexts.add("");
            lrcTimes.add(16777215);
        }

        // The adapter is emptied now and refilled in a posted runnable, so the new rows are bound
        // on a later pass after the clear. A sheet set in between wins over this one.
        adapter.clearLyrics();
        adapter.notifyDataSetChanged();

        post(() -> {
            if (this.lrcInfo == lrcInfo) {
                updateLyricList(lrcTexts);
            }
        });
    }

    public boolean hasLrc() {
        return lrcInfo != null;
    }

    /**
     * Entry point for the playback time in ms; it only delegates to highlightLine.
     */
    public void updateProgress(int progressMs) {
        highlightLine(progressMs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            default:
                return true;
        }
    }

    protected class LrcViewHolder extends RecyclerView.ViewHolder {
        TextView lyricText;

        public LrcViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class LrcAdapter extends RecyclerView.Adapter<LrcViewHolder> {

        private ArrayList<String> lines = new ArrayList<>();//歌词行
        private int currentIndex = -1;////当前高亮行位置

        protected LrcAdapter() {
        }

        /**
         * Also resets the highlight to -1 and asks for a scroll to row 0, which does nothing while
         * no rows are laid out.
         */
        public void clearLyrics() {
            if (lines != null) {
                lines.clear();
            }
            currentIndex = -1;
            scrollToLine(MusicLrcView.this, 0);
        }

        @Override
        public LrcViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = inflater.inflate(itemLayoutId, parent, false);
            LrcViewHolder holder = new LrcViewHolder(item);
            holder.lyricText = (TextView) item.findViewById(R.id.music_play_lrc_item);
            return holder;
        }

        @Override
        public void onBindViewHolder(final LrcViewHolder holder, final int position) {
            holder.lyricText.setText(lines.get(position));
        }

        @Override
        public int getItemCount() {
            return lines != null ? lines.size() : 0;
        }

        public void setCurrentIndex(int index) {
            if (index != currentIndex) {
                currentIndex = index;

            }
        }

        /**
         * Swaps lists only when the contents differ, and then puts the highlight at row 0; the
         * adapter keeps the caller's list object itself. Callers must notify the change, as
         * updateLyricList does, and null clears everything.
         */
        public void setLines(ArrayList<String> lyricLines) {

            if (lyricLines != null) {
                if (!lines.equals(lyricLines)) {
                    lines = lyricLines;
                    currentIndex = 0;
                }
            } else {
                clearLyrics();
            }

        }

        public int getCurrentIndex() {
            return currentIndex;
        }


    }

    /**
     * onCreateViewHolder reads this, so it affects only rows created afterwards; the layout must
     * still contain a TextView with id music_play_lrc_item.
     */
    public void setItemLayoutId(int itemLayoutId) {
        this.itemLayoutId = itemLayoutId;
    }

    protected class MusicLrcLayoutManager extends LinearLayoutManager {

        public MusicLrcLayoutManager(Context context) {
            super(context, VERTICAL, false);
        }

    }

}
