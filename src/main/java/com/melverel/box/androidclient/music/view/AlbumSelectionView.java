/*
 * Shows albums in a RecyclerView laid out by AlbumLayoutManager, with a SelectionBar that marks
 * the chosen album. selectItem records the new and previous positions, flips the selected state on
 * whichever of those two rows are attached, then calls scrollToItem. When the target is among the
 * attached rows, scrollToItem works out how far it sticks out past the padded edges, passes that
 * to recyclerView.a, moves the bar under the row and runs the callback at once. Otherwise it
 * passes a whole-row distance and hands the callback to a ScrollEndListener. A child index is a
 * position minus the value recyclerView.c returns for child 0.
 */
package com.melverel.box.androidclient.music.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.music.adapter.AlbumAdapter;
import com.melverel.box.androidclient.music.model.Album;

/**
 * Horizontal album selection list with a selection bar.
 */
public class AlbumSelectionView extends LinearLayout {

	Context context;
	LayoutInflater inflater;
	AlbumAdapter adapter;

	AlbumLayoutManager layoutManager;
	RecyclerView recyclerView;
	SelectionBar selectionBar;
    AdapterView.OnItemSelectedListener itemSelectedListener;

	/**
	 * Starts at -1 for nothing chosen; previousSelection then falls back to 0 on the first
	 * selectItem call.
	 */
	int selection = -1;
	int previousSelection = -1;
	public AlbumSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
        this.setOrientation(VERTICAL);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rootView = inflater.inflate(R.layout.music_album_select, this, true);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.album_list);
        selectionBar = (SelectionBar) rootView.findViewById(R.id.album_top_line);
        layoutManager = new AlbumLayoutManager(this, context);
        recyclerView.setLayoutManager(layoutManager);

    }

    public int getItemCount() {
        // Counts attached child views, not adapter items; -1 means the list is not set up.
        return recyclerView == null ? -1 : recyclerView.getChildCount();
    }

    public void setAdapter(AlbumAdapter adapter) {
		this.adapter = adapter;
        recyclerView.setAdapter(adapter);
	}

    public AlbumAdapter getAdapter(){
        return adapter;
    }

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		itemSelectedListener = listener;
	}

	public void selectItem(int position, SelectionCallback callback) {
		if (position <= -1 || position > adapter.getItemCount() - 1) {
			return;
		}
        // Example: the first call with position 3 sets previousSelection to 0 and selection to 3;
        // with first equal to 0 and five rows attached, row 0 is deselected and row 3 selected.
        previousSelection = selection >= 0 ? selection : 0;
		selection = position;

		int first = recyclerView.c(recyclerView.getChildAt(0));
		int last = recyclerView.c(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
        // The previous item is deselected only if it differs from the current one and is still attached,
		// i.e. "previousSelection - first >= 0 && previousSelection - first <= recyclerView.getChildCount()-1".
		// The current item is selected only if it is visible on the screen, i.e.
		// "selection >= first && selection <= recyclerView.getChildCount() + first - 1"
        if (previousSelection != selection && previousSelection - first >= 0 && previousSelection - first <= recyclerView.getChildCount() - 1) {
            recyclerView.getChildAt(previousSelection - first).setSelected(false);
        }
        if (selection >= first && selection <= recyclerView.getChildCount() + first - 1) {
            recyclerView.getChildAt(selection - first).setSelected(true);
        }
        scrollToItem(selection, callback);

	}

	public void setSelection(int position) {
		selectItem(position, new SelectionCallback(this));
	}

	final void updateBarPosition() {

		int first = recyclerView.c(recyclerView.getChildAt(0));
		int last = recyclerView.c(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
		// A selection at or before the first attached row, or at or after the last, pins the bar
		// to that edge row. Child 0's width stands for every row's width: a row at left 200 with
		// width 120 puts the bar at 200 + 60 = 260.
		if (selection <= first) {
			selectionBar.setPosition(recyclerView.getChildAt(0).getLeft() + (recyclerView.getChildAt(0).getMeasuredWidth() >> 1));
		} else if (selection >= last) {
			selectionBar.setPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1).getLeft()
					+ (recyclerView.getChildAt(0).getMeasuredWidth() >> 1));
		} else {
			selectionBar.setPosition(recyclerView.getChildAt(selection - first).getLeft()
					+ (recyclerView.getChildAt(0).getMeasuredWidth() >> 1));
		}
	}

	public int getSelection() {
		return selection;
	}

	public Album getSelectedAlbum() {
		return adapter.getAlbum(selection);
	}

	public void scrollToItem(int position, SelectionCallback callback) {
		if (position < 0 || position > adapter.getItemCount() - 1) {
			return;
		}
		int firstPosition = recyclerView.c(recyclerView.getChildAt(0));
		int lastPosition = recyclerView.c(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
		// A target outside the attached range is reached in whole row widths. Example:
		// firstPosition 4, position 2 and row width 100 give scrollPx = (2 - 4) * 100 = -200.
		if (position < firstPosition || position > lastPosition) {
			recyclerView.getWidth();
			int itemWidth = recyclerView.getChildAt(0).getWidth();
			int paddingLeft = recyclerView.getPaddingLeft();
			int paddingRight = recyclerView.getPaddingRight();

			int scrollPx = 0;
			if (position < firstPosition) {
				scrollPx = (position - firstPosition) * itemWidth;
			} else if (position > lastPosition) {
				scrollPx = (position - lastPosition) * itemWidth;
			} else {
				View view = layoutManager.findViewByPosition(position);
				if (view != null) {
					int left = view.getLeft();
					int right = view.getRight();
					if (left < -paddingLeft) {
						scrollPx = paddingLeft - left;
					} else if (right > recyclerView.getWidth() - paddingRight) {
						scrollPx = right - recyclerView.getWidth() + paddingLeft;
					}
				}
			}
            recyclerView.a(scrollPx, 0);
            // The callback is not run here; it goes to the ScrollEndListener.
            recyclerView.a(new ScrollEndListener(this, callback));
		} else {

            View view = layoutManager.findViewByPosition(position);
			// If findViewByPosition returns null, neither the bar nor the callback is touched.
			if (view != null) {
				int left = view.getLeft();
				int right = view.getRight();
				// scrollPx is how far the row sticks out past the padded left edge (negative) or
				// right edge (positive), and zero when it fits.
				int scrollPx = 0;
				if (left < recyclerView.getPaddingLeft()) {
					scrollPx = left - recyclerView.getPaddingLeft();
				} else if (right > recyclerView.getWidth() - recyclerView.getPaddingRight()) {
					scrollPx = right - recyclerView.getWidth() + recyclerView.getPaddingRight();
				}
				if (scrollPx != 0) {
                    recyclerView.a(scrollPx, 0);
                    // The bar goes to the row's centre minus scrollPx: a row at left 10 with left
                    // padding 20 gives scrollPx = -10, so the bar sits 10 px right of the row's
                    // current centre, where that centre lands once the row starts at the padding.
                    selectionBar.setPosition(view.getLeft() + (view.getMeasuredWidth() >> 1) - scrollPx);
				} else {
					updateBarPosition();
				}
				if (callback != null) {
					callback.setView(view);
					callback.onSelected();
				}
			}

		}
	}
}
