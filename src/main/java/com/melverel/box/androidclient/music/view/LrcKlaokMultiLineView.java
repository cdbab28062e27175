/*
 * Draws karaoke-style lyrics: the current line as a left-to-right color fill, two dimmed lines
 * above it and three below. The run loop on animThread widens the highlight one pixel at a time
 * while runState is 1, and otherwise waits in pauseTask until resumeTask notifies it. updateLine
 * picks the line for a play time, drops the current bitmaps, starts a smooth scroll of one
 * LINE_SPACING, and starts scrollRunnable to animate the text sizes and x positions. When the
 * scroll ends, computeScroll calls setLrcContent to rebuild the neighbour lines and bitmaps and
 * moves baseY down by the scroll offset. paintLock guards the paints and positions shared by the
 * UI thread and the animation threads.
 */
package com.melverel.box.androidclient.music.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.OverScroller;

import com.melverel.box.androidclient.music.lyric.LrcData;
import com.melverel.box.androidclient.music.lyric.LrcLine;
import com.melverel.box.util.LogUtil;

import java.util.concurrent.TimeUnit;

/**
 * 定制Klaok类型的歌词视图
 */
public final class LrcKlaokMultiLineView extends View implements Runnable {

	/**
	 * The next line grows from the small size to the large one while a line change animates, and
	 * the outgoing line shrinks from large to small.
	 */
	private final int SMALL_TEXT_SIZE = 36;
	private final int LARGE_TEXT_SIZE = 42;
	private final int COLOR_WHITE = Color.WHITE;
	/**
	 * Color drawn into redBitmap.
	 */
	private final int COLOR_HIGHLIGHT = 0xff00ff99;
	private final int COLOR_SHADOW = Color.BLACK;

	private LrcData lrcData;
	LrcLine currentLine;

	/**
	 * Earliest time updateLine accepts: the end (start plus duration) of the last line taken, 0
	 * after setLrcInfo, or a rounded value from syncLineTimeTo.
	 */
	private int nextLineTime = 0;
	/**
	 * LINE_HEIGHT is the height of the line bitmaps; LINE_SPACING is the vertical step between
	 * lines and also the scroll distance for each new line.
	 */
	private final int LINE_HEIGHT = 54;
	private final int LINE_SPACING = 74;
	/**
	 * Top of the current line's row in the view's content coordinates; computeScroll adds the
	 * scroll offset so the row stays still on screen.
	 */
	private int baseY = 0;

	/**
	 * The same text drawn in two colors, lineWidth by LINE_HEIGHT; when they are null, onDraw
	 * draws the current text with focusPaint instead.
	 */
	private Bitmap whiteBitmap = null;
	private Bitmap redBitmap = null;

	/** 文字总长度,单位为像素 */
	private int lineWidth = 0;
	/** 每个像素移动的时间间隔，单位为毫秒 */
	private int scrollDelay = 100;
	/** 滚动条到左边的距离，单位为像素 */
	private int highlightProgress = 0;
	/**
	 * textX is the current line's x; targetX is where the line change animation moves it.
	 */
	int textX = 0;
	int targetX = 0;
	private Thread animThread = null;
	/** Guards the paints and line positions shared by the UI and animation threads. */
	private final Object paintLock = new Object();
	/** The line change animation thread that is allowed to keep running. */
	private volatile Thread scrollThread = null;

	/**
	 * Value 1 lets run advance the highlight; any other value makes the thread wait in pauseTask.
	 * running false ends the loop.
	 */
	private int runState = 0;
	private boolean running = true;

	/** 获取第1行歌词的相关内容 */
	String currentText = "";
	/** 获取第-2行歌词的相关内容 */
	String twoLinesAbove = "";
	/** 获取第-1行歌词的相关内容, 即前一行歌词 */
	String previousLine = "";
	/** 获取第2行歌词的相关内容 即后一行歌词 */
	String nextLine = "";
	/** 获取第3行歌词的相关内容 */
	String twoLinesBelow = "";
	/** 获取第4行歌词的相关内容 */
	String threeLinesBelow = "";

	/**
	 * x positions of the neighbour lines, centered at the dim size and clamped to at least 0.
	 */
	int previousLineX = 0;
	int twoLinesAboveX = 0;
	int nextLineX = 0;
	int twoLinesBelowX = 0;
	int threeLinesBelowX = 0;

	/** 歌词滚动行的目标x值 */
	int nextLineTargetX = 0;

	/**
	 * 是否是较宽的歌词,如果是,则需要向左滚动
	 */
	private boolean isWideLine = false;

	/**
	 * Every 6 ms, under paintLock, grows centerPaint and shrinks focusPaint by 0.2, and moves
	 * nextLineX left and textX right by a thirtieth of the gap (at least 1 px). It stops once
	 * either paint reaches its limit: 36 to 42 in 0.2 steps is about 30 steps, or roughly 180 ms
	 * plus drawing time.
	 */
	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			boolean animation = true;
			while (animation) {
				synchronized (paintLock) {
					// Starting a new scrollThread makes an older animation exit at its next step.
					if (Thread.currentThread() != scrollThread) {
						break;
					}
					float centerSize = centerPaint.getTextSize();
					if (centerPaint.getTextSize() >= LARGE_TEXT_SIZE) {
						centerPaint.setTextSize(LARGE_TEXT_SIZE);
						animation = false;
					} else {
						centerPaint.setTextSize(centerSize + 0.2f);
					}
					// Example: nextLineX 300 and target 240 give a step of 2; once the gap is
					// under 60, it moves 1 px per step.
					if (nextLineX > nextLineTargetX) {
						int distance = (nextLineX - nextLineTargetX) / 30;
						nextLineX -= (distance <= 1 ? 1 : distance);
					}

					float paintSize = focusPaint.getTextSize();
					if (focusPaint.getTextSize() <= SMALL_TEXT_SIZE) {
						focusPaint.setTextSize(SMALL_TEXT_SIZE);
						animation = false;
					} else {
						focusPaint.setTextSize(paintSize - 0.2f);
					}
					if (textX < targetX) {
						int distance = (targetX - textX) / 30;
						textX += (distance <= 1 ? 1 : distance);
					}
				}
				// Called outside the lock; postInvalidate can be called from this non-UI thread.
				postInvalidate();
				if (animation) {
					try {
						TimeUnit.MILLISECONDS.sleep(6);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
	};

	private OverScroller scroller;

	/**
	 * Starts animThread right away; it waits in pauseTask until startLyricScroll sets runState to
	 * 1 and notifies.
	 */
	public LrcKlaokMultiLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new OverScroller(context);

		focusPaint = new Paint();
		focusPaint.setTextSize(LARGE_TEXT_SIZE);
		focusPaint.setAntiAlias(true);
		focusPaint.setFilterBitmap(true);
		focusPaint.setShadowLayer(1, 0, 1, 0xff000000);

		dimPaint = new Paint();
		dimPaint.setTextSize(SMALL_TEXT_SIZE);
		dimPaint.setColor(0xdcffffff);
		dimPaint.setAntiAlias(true);
		dimPaint.setFilterBitmap(true);
		dimPaint.setShadowLayer(1, 0, 1, 0xff000000);

		centerPaint = new Paint();
		centerPaint.setTextSize(SMALL_TEXT_SIZE);
		centerPaint.setColor(0xdcffffff);
		centerPaint.setAntiAlias(true);
		centerPaint.setFilterBitmap(true);
		centerPaint.setShadowLayer(1, 0, 1, 0xff000000);

		animThread = new Thread(this);
		animThread.start();
	}

	final Paint focusPaint;

	private final Paint dimPaint;

	final Paint centerPaint;

	@Override
	public void onDraw(Canvas canvas) {
		synchronized (paintLock) {
			// Lines above are drawn 30 px above baseY and then another LINE_SPACING higher, with
			// dimPaint.
			int firstLineY = baseY - 30;
			if (redBitmap != null) {
				// The white copy is drawn at full width, then the red copy clipped to
				// highlightProgress is drawn over it, which gives the left-to-right fill.
				drawClippedBitmap(canvas, whiteBitmap, textX, baseY + 10, lineWidth, LINE_HEIGHT, 0, 0);
				/** 画高亮移动色彩 */
				drawClippedBitmap(canvas, redBitmap, textX, baseY + 10, highlightProgress, LINE_HEIGHT, 0, 0);
			} else {
				canvas.drawText(currentText, textX, baseY + LARGE_TEXT_SIZE, focusPaint);
			}
			canvas.drawText(twoLinesAbove, twoLinesAboveX, firstLineY - LINE_SPACING, dimPaint);
			canvas.drawText(previousLine, previousLineX, firstLineY, dimPaint);
			// Lines below sit one, two and three LINE_SPACING below the current row; the next line
			// uses centerPaint so its growing size shows.
			canvas.drawText(nextLine, nextLineX, baseY + LINE_HEIGHT + LINE_SPACING, centerPaint);
			canvas.drawText(twoLinesBelow, twoLinesBelowX, baseY + LINE_HEIGHT + LINE_SPACING * 2, dimPaint);
			canvas.drawText(threeLinesBelow, threeLinesBelowX, baseY + LINE_HEIGHT + LINE_SPACING * 3, dimPaint);
		}
	}

	/**
	 * Moves the highlight one pixel every scrollDelay ms. For a wide line, once past half, it also
	 * shifts textX left 4 px per step until the hidden part is shown. Example: lineWidth 900 and
	 * width 600 stop the shift at textX -300, which aligns the right edge.
	 */
	@Override
	public void run() {
		while (running) {
			try {
				if (runState == 1) {
					if (highlightProgress < lineWidth) {
						highlightProgress++;
						if (isWideLine && highlightProgress > lineWidth / 2 && lineWidth - getWidth() > -textX) {
							textX -= 4;
						}
					}
					Thread.sleep(scrollDelay);
				} else {
					pauseTask();
				}
			} catch (Exception e) {
				e.printStackTrace();
				running = false;
			}
			postInvalidate();
		}
	}

	/**
	 * Waits on this view's monitor, the same one resumeTask notifies. runState is checked inside
	 * the monitor, so a resume that set runState first skips the wait.
	 */
	private synchronized void pauseTask() throws InterruptedException {
		try {
			LogUtil.debug("Lrc", "===run===pauseTaskRun()===wait...begin...");
			if (runState != 1) {
				wait();
			}
			LogUtil.debug("Lrc", "===run===pauseTaskRun()===wait...end...");
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.sleep(200);
		}
	}

	private synchronized void resumeTask() {
		LogUtil.debug("Lrc", "===run===resumeTaskRun()===notify...");
		notify();
	}

	/**
	 * Copies a w by h region from (clipX, clipY) of the bitmap to (x, y) without scaling; with w
	 * set to highlightProgress, only the left part is drawn.
	 */
	public void drawClippedBitmap(Canvas canvas, Bitmap bmp, int x, int y, int w, int h, int clipX, int clipY) {
		Rect src = new Rect();
		Rect dst = new Rect();
		src.left = clipX;
		src.top = clipY;
		src.right = clipX + w;
		src.bottom = clipY + h;
		dst.left = x;
		dst.top = y;
		dst.right = x + w;
		dst.bottom = y + h;
		canvas.drawBitmap(bmp, src, dst, focusPaint);
	}

	/**
	 * Callers hold paintLock. It resets all neighbours, then follows previousTime links two lines
	 * back and nextTime links three lines forward; a missing neighbour stops the walk in that
	 * direction and leaves its text empty.
	 */
	private void setLrcContent(String text, int lineTime, LrcLine lrcLine) {
		LogUtil.debug("Lrc", "=====setlrcContent=====" + text + "," + lineTime);
		previousLine = "";
		twoLinesAbove = "";
		nextLine = "";
		twoLinesBelow = "";
		threeLinesBelow = "";

		previousLineX = 0;
		twoLinesAboveX = 0;
		nextLineX = 0;
		twoLinesBelowX = 0;
		threeLinesBelowX = 0;

		int viewWidth = getWidth();

		if (lrcLine != null && hasLrc()) {
			// 获取第-1行歌词的相关内容
			final LrcLine previousLrcLine = (LrcLine) lrcData.getLines().get(lrcLine.previousTime);
			if (previousLrcLine != null) {
				previousLine = previousLrcLine.text;
				// Centering example: viewWidth 1280 and a 400 px line give x 440; a line wider
				// than the view is pinned to 0.
				previousLineX = (viewWidth - (int) dimPaint.measureText(previousLine)) / 2;
				if (previousLineX < 0) {
					previousLineX = 0;
				}
				// 获取第-2行歌词的相关内容
				final LrcLine twoLineAboveLrcLine = (LrcLine) lrcData.getLines().get(previousLrcLine.previousTime);
				if (twoLineAboveLrcLine != null) {
					twoLinesAbove = twoLineAboveLrcLine.text;
					twoLinesAboveX = (viewWidth - (int) dimPaint.measureText(twoLinesAbove)) / 2;
					if (twoLinesAboveX < 0) {
						twoLinesAboveX = 0;
					}
				}
			}
			// 获取第2行歌词的相关内容
			final LrcLine nextLrcLine = (LrcLine) lrcData.getLines().get(lrcLine.nextTime());
			if (nextLrcLine != null) {
				nextLine = nextLrcLine.text;
				nextLineX = (viewWidth - (int) dimPaint.measureText(nextLine)) / 2;
				if (nextLineX < 0) {
					nextLineX = 0;
				}
				final LrcLine twoNextLrcLine = (LrcLine) lrcData.getLines().get(nextLrcLine.nextTime());
				// 获取第3行歌词的相关内容
				if (twoNextLrcLine != null) {
					twoLinesBelow = twoNextLrcLine.text;
					twoLinesBelowX = (viewWidth - (int) dimPaint.measureText(twoLinesBelow)) / 2;
					if (twoLinesBelowX < 0) {
						twoLinesBelowX = 0;
					}
					// 获取第4行歌词的相关内容
					final LrcLine threeNextLrcLine = (LrcLine) lrcData.getLines().get(twoNextLrcLine.nextTime());
					if (threeNextLrcLine != null) {
						threeLinesBelow = threeNextLrcLine.text;
						threeLinesBelowX = (viewWidth - (int) dimPaint.measureText(threeLinesBelow)) / 2;
						if (threeLinesBelowX < 0) {
							threeLinesBelowX = 0;
						}
					}
				}
			}
		}

		// An empty line becomes a single space, so the bitmaps and scrollDelay below are based on
		// a measured space rather than on empty text.
		if (TextUtils.isEmpty(text)) {
			text = " ";
		}

		/** 获取第1行歌词的相关内容 */
		currentText = text;
		highlightProgress = 0;
		// The line change animation leaves focusPaint small, so it is reset to the large size
		// before measuring and drawing the bitmaps.
		focusPaint.setTextSize(LARGE_TEXT_SIZE);
		lineWidth = (int) focusPaint.measureText(text);
		// 每个像素移动的时间间隔，单位为毫秒
		if (lineTime > 0) {
			// Milliseconds per highlight pixel, so the fill ends about when the line does: 3000 ms
			// over 600 px gives 5. Integer division truncates. A lineTime of 0 or less uses 1000.
			scrollDelay = lineTime / lineWidth;
		} else {
			scrollDelay = 1000;
		}
		whiteBitmap = Bitmap.createBitmap(lineWidth, LINE_HEIGHT, Bitmap.Config.ARGB_8888);
		redBitmap = Bitmap.createBitmap(lineWidth, LINE_HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvasRed = new Canvas(redBitmap);
		Canvas canvasWhite = new Canvas(whiteBitmap);
		focusPaint.setColor(COLOR_HIGHLIGHT);
		// Text starts 2 px in, with its baseline at LARGE_TEXT_SIZE inside the bitmap. The color
		// change leaves focusPaint white.
		canvasRed.drawText(text, (float) 2, (float) (LINE_HEIGHT - (LINE_HEIGHT - LARGE_TEXT_SIZE)), focusPaint);
		focusPaint.setColor(COLOR_WHITE);
		canvasWhite.drawText(text, (float) 2, (float) (LINE_HEIGHT - (LINE_HEIGHT - LARGE_TEXT_SIZE)), focusPaint);

		// A line wider than the view starts at the left edge, and run scrolls it later.
		textX = (viewWidth - lineWidth) / 2;
		if (getWidth() < lineWidth) {
			textX = 0;
			isWideLine = true;
		} else {
			isWideLine = false;
		}
		// Centered at the small dim size; during the next line change, textX moves right toward it
		// as focusPaint shrinks, which keeps the outgoing line centered.
		targetX = (viewWidth - (int) dimPaint.measureText(currentText)) / 2;
		if (targetX < 0) {
			targetX = 0;
		}

		/** 获取第2行歌词的相关内容 即后一行歌词 */
		if (!TextUtils.isEmpty(nextLine)) {
			// Measured with focusPaint at the large size, because the next line grows to that size
			// while it moves.
			nextLineTargetX = (viewWidth - (int) focusPaint.measureText(nextLine)) / 2;
			if (nextLineTargetX < 0) {
				nextLineTargetX = 0;
			}
		}
	}

	/**
	 * Only with lyrics loaded: it starts a new animation thread if none is alive, then sets
	 * runState before notifying, so the woken thread sees 1.
	 */
	public void startLyricScroll() {
		if (hasLrc()) {
			if (animThread == null || !animThread.isAlive()) {
				running = true;
				animThread = new Thread(this);
				animThread.start();
			}
			runState = 1;
			resumeTask();
		} else {
			runState = 0;
		}
	}

	/**
	 * The thread finishes its current sleep, then waits in pauseTask.
	 */
	public void pauseLyricScroll() {
		runState = 0;
	}

	/**
	 * Notifies after clearing running, so a waiting thread wakes and leaves its loop.
	 */
	public void release() {
		LogUtil.debug("Lrc", "=======lrcview======destroy...");
		running = false;
		resumeTask();
	}

	public void setLrcInfo(LrcData lrcData) {
		this.lrcData = lrcData;
		this.nextLineTime = 0;
		// A nextLineTime of 0 lets the first updateLine accept any line that exists. baseY goes
		// back to the same starting row that computeScroll adds the scroll offset to.
		baseY = 148;// 第一行即现在的位置
	}

	public boolean hasLrc() {
		return this.lrcData != null && this.lrcData.getLines() != null;
	}

	public boolean hasLineAt(int lineTime) {
		return hasLrc() && this.lrcData.getLines().get(lineTime) != null;
	}

	/**
	 * Takes the line that starts exactly at lineTime, or else the one at lineTime - 100. Example:
	 * a line at 12300 lasting 2500 sets nextLineTime to 14800, and later calls before that time
	 * are ignored.
	 */
	public void updateLine(int lineTime) {
		if (lineTime >= nextLineTime) {
			if (hasLineAt(lineTime)) {
				this.currentLine = (LrcLine) this.lrcData.getLines().get(lineTime);
				nextLineTime = currentLine.startTime + currentLine.duration;
				highlightProgress = 0;
				// With the bitmaps cleared, onDraw draws the outgoing text with focusPaint, so its
				// shrink animation shows.
				redBitmap = null;
				whiteBitmap = null;
				invalidate();
				smoothScroll(0, LINE_SPACING);
				scrollThread = new Thread(scrollRunnable);
				scrollThread.start();
			} else if (nextLineTime >= 100 && hasLineAt(lineTime - 100)) {
				this.currentLine = (LrcLine) this.lrcData.getLines().get(lineTime - 100);
				nextLineTime = currentLine.startTime + currentLine.duration;
				highlightProgress = 0;
				redBitmap = null;
				whiteBitmap = null;
				invalidate();
				smoothScroll(0, LINE_SPACING);
				scrollThread = new Thread(scrollRunnable);
				scrollThread.start();
			}
		}
	}

	public void syncLineTimeTo(int progress) {
		// Rounds down to a multiple of 100, for example 12345 becomes 12300.
		nextLineTime = progress / 100 * 100;// 第一行时间
	}

	/** 清除歌词 */
	public void clearLyric() {
		// Shows a blank line with no neighbours; a lineTime of 0 gives a scrollDelay of 1000.
		synchronized (paintLock) {
			setLrcContent(" ", 0, null);
		}
		invalidate();
	}

	public void smoothScroll(int dx, int dy) {
		// Starts from the scroller's final position, so back-to-back calls add up: two line
		// changes scroll 148 px in total, each over 200 ms.
		scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), dx, dy, 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// While scrolling, this only moves the content. After the scroll ends, a pending line is
		// rebuilt once, with lineTime set to its duration minus 100, and currentLine is then
		// cleared.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		} else if (currentLine != null) {
			synchronized (paintLock) {
				this.centerPaint.setTextSize(SMALL_TEXT_SIZE);
				setLrcContent(currentLine.text, currentLine.duration - 100, currentLine);
			}
			// Example: after one line, currY is 74 and baseY becomes 222, so the current row stays
			// 148 px from the top of the screen.
			baseY = scroller.getCurrY() + 148;
			postInvalidate();
			this.currentLine = null;
		}
		super.computeScroll();
	}
}
