/*
 * Renders a horizontal carousel of photos into an off-screen bitmap that becomes the view's
 * background, with the current photo centred and up to two smaller neighbours on each side.
 * layoutSlots turns the view size, shadow padding and width rate into fixed slot rectangles;
 * updateCells assigns item positions to the cells around current and, for a move, the slot each
 * cell heads toward. moveTo either jumps at once or runs a ValueAnimator whose 0 to 255 value,
 * held in alpha, moves every cell between its two slots on each redraw. Listeners hear event 1
 * before a move and event 2 once current has changed.
 */
package com.melverel.box.androidclient.music.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

import app.util2.ResourceUtil;

public class PhotoFlowView extends ImageView {
	ArrayList<Photo> items = new ArrayList<>();
	int imageWidth, imageHeight;
	private int lastWidth, lastHeight, lastCount;
	private Slot[] slots;
	private int previous = -1;
	/**
	 * target is the index being animated toward and is -1 whenever no animation is running.
	 */
	private int current = 0, target = -1;
	private NinePatchDrawable shadow;
	private Rect shadowPadding = new Rect(0, 0, 0, 0);
	private float imageWidthRate = 1.2698413f;
	private int duration = 250;
	/**
	 * Animation progress from 0 to 255, where 255 means idle; it is also the paint alpha for
	 * fading cells.
	 */
	private int alpha = 255;
	private ValueAnimator animator = null;
	private OnChangedListener listener;
	/**
	 * Cell centerIndex (3) shows current, and cells centerIndex-i and centerIndex+i show the i-th
	 * neighbour on each side; the outermost pair shows only while one of them slides in or out.
	 */
	private Cell[] cells = new Cell[7];
	final int centerIndex = cells.length / 2;
	private Paint fadePaint;
	private boolean forward = true;
	private int sideCount;

	public static class Photo {
		/**
		 * 该方法用来获取真实的图片
		 */
		public Bitmap getBitmap() {
			return bitmap;
		}

		protected Bitmap bitmap;
	}

	public interface OnChangedListener {
		void onPageChanged(int previous, int current, int event);
	}

	/**
	 * @param listener
	 *            the listener to set
	 */
	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * A negative previous or current falls back to the stored field, so callers pass -1 to report
	 * the present state.
	 */
	private void notifyListener(int event, int previous, int current) {
		if (listener != null) {
			listener.onPageChanged(previous < 0 ? this.previous : previous,
					current < 0 ? this.current : current, event);
		}
	}

	private class Slot {
		private final int level;
		private final Rect rect;
		final int width;

		Slot(int level, Rect rect, int width) {
			this.level = level;
			this.rect = new Rect(rect);
			this.width = width;
		}

		/**
		 * Keeps only the visible strip of a side slot: left slots keep their left edge and right
		 * slots their right edge, and width is the strip width rather than the image width. Level
		 * 0 takes the else branch, where width equals imageWidth, so the centre rect comes back
		 * unchanged.
		 */
		Rect getAdjustedRect() {
			Rect r = new Rect(rect);

			if (level < 0) {
				r.right = r.left + width;
			} else {
				r.left = r.right - width;
			}

			return r;
		}

		@Override
		public String toString() {
			return String.format("LEVEL=%d, RECT=%s", level, rect.toString());
		}
	}

	public PhotoFlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCells();
	}

	public void setShadow(NinePatchDrawable shadow) {
		this.shadow = shadow;
		shadowPadding = new Rect(0, 0, 0, 0);

		if (this.shadow == null) {
			return;
		}

		// getPadding returns false when the nine-patch has no padding, and the rect is then zeroed
		// so layout gives the shadow no room.
		if (!this.shadow.getPadding(shadowPadding)) {
			shadowPadding.set(0, 0, 0, 0);
		}
	}

	public PhotoFlowView.Photo getItem(int index) {
		if (index >= 0 && index < items.size()) {
			return items.get(index);
		}

		return null;
	}

	/**
	 * An out-of-range index, including -1, appends at the end instead of throwing.
	 */
	public void addItem(int index, Photo item) {
		if (index >= 0 && index < items.size()) {
			items.add(index, item);
		} else {
			items.add(item);
		}
	}

	public void clearItems() {
		items.clear();
		// current becomes -1, so the event-2 notification reports the old index as previous and -1
		// as current.
		previous = current;
		current = -1;
		redraw();
		notifyListener(2, -1, -1);
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setImageWidthRate(float rate) {
		this.imageWidthRate = rate;
	}

	public int getCount() {
		return items.size();
	}

	public int getCurrent() {
		// While an animation runs, callers see the destination index rather than the one still
		// centred.
		return target < 0 ? current : target;
	}

	public Photo getCurrentItem() {
		return getItem(getCurrent());
	}

	public void selectItem(int pos) {
		moveTo(pos, 0);
	}

	public void scrollBy(int offset) {
		if (getCount() == 0) {
			return;
		}

		// Wraps the result into 0..count-1. For example, with 5 items, current 1 and offset -3,
		// cur is -2, becomes 3 after adding 5, and 3 % 5 stays 3.
		int cur = current + offset;
		if (cur < 0) {
			// 复原到有效的开始地址
			cur += getCount();
		}

		cur = (cur % getCount());
		if (cur < 0) {
			// 复原到有效的开始地址
			cur += getCount();
		}

		// The offset is negated, so scrolling forward passes a negative offset to moveTo, which
		// makes the cells slide toward the left slots.
		moveTo(cur, 0 - offset);
	}

	public boolean isAnimating() {
		return alpha != 255;
	}

	public void moveTo(final int index, final int rawOffset) {
		if (index < 0 || index >= items.size()) {
			return;
		}

		// Requests that arrive mid-animation are dropped rather than queued.
		if (isAnimating()) {
			return;
		}

		forward = index < current;

		int offset = rawOffset;

		target = -1;
		notifyListener(1, current, index);
		// Cells are built while current still holds the old index, so each cell's nextSlot is the
		// slot it must reach once the new index is centred.
		updateCells(offset);

		if (offset != 0) {
			target = index;

			animator = ValueAnimator.ofInt(0, 255);
			animator.setDuration(duration);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					int interpolator = (Integer) valueAnimator.getAnimatedValue();
					if (interpolator != alpha) {
						// At the final frame the move is committed: current takes the new index,
						// cells are rebuilt without motion, and the animator is released. alpha is
						// then set to 255, which ends isAnimating.
						if (interpolator == 255) {
							previous = current;
							current = index;
							target = -1;

							updateCells(0);
							notifyListener(2, -1, -1);
							animator.cancel();
							animator = null;
						}

						alpha = interpolator;
						redraw();
					}
				}
			});
			animator.start();
		} else {
			// With offset 0 there is no animation and the index switches at once. Because pos then
			// equals current, refreshIfVisible always rebuilds the cells and redraws.
			previous = current;
			current = index;

			if (animator != null) {
				animator.cancel();
				alpha = 255;
			}

			refreshIfVisible(current);
			notifyListener(2, -1, -1);
		}
	}

	private void initCells() {
		for (int i = 0; i < cells.length; i++) {
			cells[i] = new Cell(i);
		}
	}

	/**
	 * Returns the first strip width so that strips shrinking by 0.9 each time exactly fill
	 * sideWidth. For example, two side slots give a total of 1 + 0.9 = 1.9, so a sideWidth of 190
	 * yields a spacing of 100 and strips of 100 and 90.
	 */
	private int computeSpacing(int sideSlots, int sideWidth) {
		double total = 0;
		for (int i = 1; i <= sideSlots; i++) {
			total += Math.pow(0.9f, i - 1);
		}
		int spacing = (int) (sideWidth / total);
		return spacing;
	}

	private void updateCells(int offset) {
		final int c = items.size();
		if (c == 0) {
			return;
		}
		
		if (c <= 2) {
			// 加载失败, 或者只有一张图片, 就不必了
			return;
		}
		
		layoutSlots();
		
		for (Cell cell : cells) {
			cell.position = -1;
			cell.slot = null;
			cell.nextSlot = null;
		}

		int w = getWidth();
		int h = getHeight();

		Cell centerCell = cells[centerIndex];
		centerCell.position = current;
		centerCell.slot = findSlot(0);

		// 以下是对中心图片两侧的Cell进行填补
		for (int i = 1; i <= sideCount + 1; i++) {
			int neg = current - i;
			// An index wraps around the list only while i is less than the item count, so with few
			// items a wrapped neighbour never repeats the centred photo. For example, with 3 items
			// and current 0, left i=1 gives 2 and left i=2 gives 1.
			if (neg >= 0 || (neg + c > current)) {
				if (neg < 0) {
					neg += c;
				}
				Cell cell = (cells[centerIndex - i]);
				cell.position = neg;
				cell.slot = findSlot(0 - i);
			}

			int pos = current + i;
			if (pos < c || (pos - c < current)) {
				if (pos >= c) {
					pos -= c;
				}
				Cell cell = (cells[centerIndex + i]);
				cell.position = pos;
				cell.slot = findSlot(i);
			}
		}

		final Cell leftOuter = cells[centerIndex - sideCount - 1];
		final Cell rightOuter = cells[centerIndex + sideCount + 1];

		// Offset 0 hides both outer cells. A positive offset keeps the left outer cell so it can
		// fade in, hides the right one, and sends every cell to its right neighbour's slot; a
		// negative offset mirrors this.
		if (offset == 0) {
			leftOuter.position = -1;
			rightOuter.position = -1;
		} else if (offset > 0) {
			rightOuter.position = -1;

			for (int i = leftOuter.index; i < rightOuter.index; i++) {
				cells[i].nextSlot = cells[i + 1].slot;
			}

		} else if (offset < 0) {
			leftOuter.position = -1;

			for (int i = rightOuter.index; i > leftOuter.index; i--) {
				cells[i].nextSlot = cells[i - 1].slot;
			}
		}
	}

	private boolean layoutSlots() {
		int c = getCount();
		if (c == 0) {
			return false;
		}

		int w = getWidth();
		int h = getHeight();

		// Slots are recomputed only when the size or item count changes; otherwise the cached
		// slots are reused and false is returned.
		if (slots == null || w != lastWidth || h != lastHeight || c != lastCount) {

			lastWidth = w;
			lastHeight = h;
			lastCount = c;

			imageHeight = h - shadowPadding.top - shadowPadding.bottom;
			imageWidth = (int) (imageHeight * imageWidthRate);

			int top = (shadowPadding.top + h - shadowPadding.bottom - imageHeight) / 2;
			int left = (shadowPadding.left + w - shadowPadding.right - imageWidth) / 2;
			int right = left + imageWidth;
			int bottom = top + imageHeight;

			Rect centerRect = new Rect(left, top, right, bottom);

			if (c == 1) {
				// 只有一张图片..不做右边与左边的调整
				slots = new Slot[1];
				slots[0] = new Slot(0, centerRect, imageWidth);
				return true;
			}

			// There are at most two visible neighbours per side, and fewer for small lists. One
			// extra slot per side serves as the point where cells enter and leave.
			sideCount = Math.min(2, c / 2);
			int rightSlots = sideCount + 1;

			// 每张图片之间的间距
			int sidePadding = (w - imageWidth - shadowPadding.left - shadowPadding.right) / 2;
			int spacing = computeSpacing(sideCount, sidePadding);
			int rightSum = 2 * rightSlots;
			slots = new Slot[rightSum + 1];

			float ratio = 1f;
			int current = -1;

			// Each left slot is 0.86 times the height of the one nearer the centre, and its rect
			// starts one strip left of the previous strip. The images therefore overlap, and only
			// a strip of leftSpacing width shows beside each inner neighbour.
			int lastPosition = left - spacing;
			int leftSpacing = spacing;
			int startIndex = slots.length / 2 - 1;
			for (int i = startIndex; i > 0; i--) {
				ratio *= 0.86f;
				int height = (int) (imageHeight * ratio);
				int width = (int) (height * imageWidthRate);
				int t = (shadowPadding.top + h - shadowPadding.bottom - height) / 2;

				int l = lastPosition;

				slots[i] = new Slot(current, new Rect(l, t, l + width, t + height), leftSpacing);

				leftSpacing *= 0.9f;
				lastPosition -= leftSpacing;

				current--;
			}

			current = 1;

			lastPosition = right + spacing;

			ratio = 1f;
			for (int i = slots.length / 2 + 1; i < slots.length - 1; i++) {
				ratio *= 0.86f;
				int height = (int) (imageHeight * ratio);
				int width = (int) (height * imageWidthRate);
				int t = (shadowPadding.top + h - shadowPadding.bottom - height) / 2;
				int r = lastPosition;
				int l = lastPosition - width;
				// Right slots mirror the left ones but are anchored by their right edge. spacing
				// is shrunk in place here, which is why the left loop needed its own copy.
				slots[i] = new Slot(current, new Rect(l, t, r, t + height), spacing);

				spacing *= 0.9f;
				lastPosition += spacing;

				current++;
			}

			slots[slots.length / 2] = new Slot(0, centerRect, imageWidth);

			{
				// The outer slots are zero-width rects at the view edges, one 0.86 step smaller
				// than the last side slot, so entering or leaving cells grow from or shrink into
				// an edge.
				int outerHeight = (int) (imageHeight * Math.pow(0.86f, rightSlots));
				int outerTop = (shadowPadding.top + h - shadowPadding.bottom - outerHeight) / 2;
				int outerBottom = outerHeight + outerTop;

				// 左底图顶点考虑阴影的过渡宽度
				slots[0] = new Slot(0 - rightSlots,
						new Rect(shadowPadding.left, outerTop, shadowPadding.left, outerBottom), 0);

				// 右底图顶点
				slots[slots.length - 1] = new Slot(rightSlots,
						new Rect(w - shadowPadding.right, outerTop, w - shadowPadding.right, outerBottom), 0);
			}

			fadePaint = new Paint();

			// start is the fraction of the width to the left of the centred image. The gradient is
			// translucent black at both edges and clear across the span of the centre image.
			float start = (w * 1f - imageWidth) / 2 / w;
			float middle = h / 2;
			Shader shader = new LinearGradient(0, middle, w, middle,
					new int[] { 0x50000000, 0x00000000, 0x00000000, 0x50000000 },
					new float[] { 0, start, imageWidth * 1f / w + start, imageWidth * 1f / w + start + start },
					Shader.TileMode.CLAMP);
			fadePaint.setShader(shader);

			return true;
		}

		return false;
	}
	
	/**
	 * Returns the first active cell in array order, so when a position is duplicated by wrapping,
	 * the lower index wins. A position of -1 matches nothing because inactive cells are skipped.
	 */
	private Cell findCellAt(int position) {
		for (Cell cell : cells) {
			if (cell.isActive() && cell.position == position) {
				return cell;
			}
		}
		return null;
	}
	
	private Slot findSlot(int level) {
		if (slots == null) {
			return null;
		}
		for (Slot slot : slots) {
			if (slot != null && slot.level == level) {
				return slot;
			}
		}
		return null;
	}

	class Cell {
		final int index;
		int position;
		Slot slot;

		Slot nextSlot;

		Cell(int index) {
			this.index = index;
		}

		/**
		 * Interpolates the visible strip between the current and next slot; this rect serves as
		 * the clip for side cells.
		 */
		final Rect getInterpolatedRect(int alpha) {
			if (nextSlot == null) {
				return slot.getAdjustedRect();
			}

			Rect now = slot.getAdjustedRect();
			Rect next = nextSlot.getAdjustedRect();

			Rect r = new Rect();
			r.left = lerp(now.left, next.left, alpha);
			r.top = lerp(now.top, next.top, alpha);
			r.right = lerp(now.right, next.right, alpha);
			r.bottom = lerp(now.bottom, next.bottom, alpha);

			return r;
		}

		final Rect getInterpolatedBounds(int alpha) {
			if (nextSlot == null) {
				return slot.rect;
			}

			Rect now = slot.rect;
			Rect next = nextSlot.rect;

			Rect r = new Rect();
			r.left = lerp(now.left, next.left, alpha);
			r.top = lerp(now.top, next.top, alpha);
			r.right = lerp(now.right, next.right, alpha);
			r.bottom = lerp(now.bottom, next.bottom, alpha);

			return r;
		}

		/**
		 * Unlike getInterpolatedBounds, this recomputes the width from the interpolated height and
		 * anchors it to the outer edge for side slots, giving the image's own footprint.
		 */
		final Rect getDrawRect(int alpha) {
			final Rect r = getInterpolatedBounds(alpha);
			final int newWidth = (int) (r.height() * imageWidthRate);

			if (slot.level > 0) {
				r.left = r.right - newWidth;
			} else if (slot.level < 0) {
				r.right = r.left + newWidth;
			}

			return r;
		}

		/**
		 * t runs from 0 to 255. For example, lerp(100, 200, 128) gives 100 + 100 * 128 / 255 = 150
		 * in integer arithmetic.
		 */
		private int lerp(int v0, int v1, int t) {
			return v0 + (v1 - v0) * t / 255;
		}

		int getPosition() {
			return position;
		}

		/**
		 * A cell fades out while heading to an outer slot and fades in while leaving one.
		 */
		boolean isFadingOut() {
			return nextSlot != null && Math.abs(nextSlot.level) > sideCount;
		}

		boolean isFadingIn() {
			return Math.abs(slot.level) > sideCount;
		}

		boolean isActive() {
			return position >= 0 && slot != null;
		}
	}

	/**
	 * 该方法在判断该图片是否需要去重新加载
	 * 
	 * @param pos
	 */
	public void refreshIfVisible(int pos) {
		// True when pos is within sideCount of current, or close to it across the wrap. For
		// example, with 10 items, sideCount 2 and current 0, pos 9 gives a distance of 9, which is
		// at least 10 - 2, so the view refreshes.
		if ((pos >= current - sideCount && pos <= current + sideCount)
				|| Math.abs(pos - current) >= getCount() - sideCount) {
			updateCells(0);
			redraw();
		}

	}

	private void redraw() {
		render();
	}

	private void render() {
		int w = getWidth();
		int h = getHeight();

		if (w == 0 || h == 0)
			return;

		// A fresh bitmap is drawn on each call and then replaces the background.
		Bitmap bitmap = ResourceUtil.createBitmap(w, h);
		Canvas c = new Canvas(bitmap);
		final Paint paint = new Paint();

		final Path path = new Path();
		c.save();

		final Cell now = findCellAt(current);
		final Cell next = findCellAt(target);

		// Side cells are painted from the outermost inward on each side and the centre is painted
		// last, so nearer images cover the farther ones they overlap.
		for (int i = 0; i < centerIndex; i++) {
			Cell d = cells[i];
			if (d.isActive()) {
				drawCell(c, d, path, paint);
			}
		}
		for (int i = cells.length - 1; i > centerIndex; i--) {
			Cell d = cells[i];
			if (d.isActive()) {
				drawCell(c, d, path, paint);
			}
		}

		// Render the middle.
		drawCell(c, cells[centerIndex], path, paint);

		/* Render the current image on top of all others. */
		if (now != null && next != null) {
			// During a move, the incoming image is painted with the animation alpha inside the
			// part of the outgoing centre's footprint that it overlaps. It therefore fades in over
			// the centre image instead of staying hidden beneath it.
			Rect src, dst, clip;
			// 这个录像是用于在切换中心图片的时候会有一部分需要重绘出来的

			clip = new Rect(now.getDrawRect(alpha));
			dst = new Rect(next.getInterpolatedBounds(alpha));
			if (clip.intersect(dst)) {
				Bitmap b = (items.get(next.getPosition())).getBitmap();
				next.getInterpolatedBounds(alpha);
				src = new Rect(0, 0, b.getWidth(), b.getHeight());
				c.save();
				c.clipRect(clip);
				paint.setAlpha(alpha);
				c.drawBitmap(b, src, dst, paint);
				c.restore();
			}
		}

		// The edge-darkening gradient is clipped to the rects collected in path, so only the
		// photos are shaded and the empty background is not.
		if (fadePaint != null) {
			c.save();
			c.clipPath(path);
			c.drawPaint(fadePaint);
			c.restore();
		}

		c.restore();

		setBackground(new BitmapDrawable(bitmap));
		invalidate();
	}

	private void drawCell(Canvas c, Cell d, Path path, Paint paint) {
		if (!d.isActive()) {
			return;
		}

		// Skips positions left behind after items were removed.
		if (d.getPosition() >= getCount()) { // 重新加载的不收入图片
			return;
		}

		Bitmap b = (items.get(d.getPosition())).getBitmap();
		Rect src, dst, clip;

		src = new Rect(0, 0, b.getWidth(), b.getHeight());

		dst = d.getInterpolatedBounds(alpha);

		// Side cells are clipped to their visible strip, while the centred cell shows its whole
		// rect.
		if (d.position != current) {
			clip = new Rect(d.getInterpolatedRect(alpha));
		} else {
			clip = new Rect(dst);
		}

		path.addRect(clip.left, clip.top, clip.right, clip.bottom, Path.Direction.CW);

		// No shadow is drawn for a cell that is fading out. The shadow fills dst grown by the
		// nine-patch padding.
		if (shadow != null && !d.isFadingOut()) {
			Rect shadowRect = new Rect(dst);
			shadowRect.left -= shadowPadding.left;
			shadowRect.top -= shadowPadding.top;
			shadowRect.right += shadowPadding.right;
			shadowRect.bottom += shadowPadding.bottom;
			c.save();
			c.clipRect(shadowRect);

			shadow.setBounds(shadowRect);
			shadow.draw(c);

			c.restore();
		}

		c.save();

		c.clipRect(clip);

		// Only fading cells use the shared paint's alpha, which rises with the animation for cells
		// coming in and falls for cells going out. Other cells draw fully opaque with a null
		// paint.
		if (d.isFadingIn() || d.isFadingOut()) {
			paint.setAlpha(d.isFadingIn() ? alpha : 255 - alpha);
		}
		c.drawBitmap(b, src, dst, (d.isFadingIn() || d.isFadingOut()) ? paint : null);
		c.restore();
	}
}
