/*
 * A vertical ScrollView whose single LinearLayout child holds the item views; callers set text,
 * selection and focus on those children by position. setAdapter moves an AdapterDataObserver bound
 * to this view onto the new adapter. updateSelection applies the select and unselect styling that
 * each of three known adapter types supplies.
 */
package com.melverel.box.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.movie.adapter.FocusableMovieAdapter;
import com.melverel.box.androidclient.movie.adapter.MovieGridAdapter2;
import com.melverel.box.androidclient.movie.adapter.MovieListAdapter;

public class PhotoScrollView extends ScrollView {

	private AdapterDataObserver dataSetObserver;
	Adapter adapter;
	LinearLayout container;

	public PhotoScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
	}

	public PhotoScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}
	
	public PhotoScrollView(Context context) {
		super(context);
		initLayout(context);
	}
	
	private void initLayout(Context context) {
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		// ScrollView takes only one direct child, so items live in this container rather than in
		// the scroll view itself.
		this.addView(container);
	}
	
	public Adapter getAdapter() {
		return adapter;
	}

	public void setAdapter(Adapter adapter) {
		// Unregistering first keeps the old adapter from notifying this view after it is replaced;
		// a null adapter just clears the field.
		if (this.adapter != null && dataSetObserver != null)
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		this.adapter = adapter;
		if (this.adapter != null) {
			dataSetObserver = new AdapterDataObserver(this);
			this.adapter.registerDataSetObserver(dataSetObserver);
		}
		this.requestLayout();
		
	}
	
	public void setItemText(int index, String text) {
		// The index must name an existing child, since getChildAt gives null otherwise and
		// findViewById is then called on it.
		View child = (View) container.getChildAt(index);
		BoxTextView mItem = (BoxTextView) child
				.findViewById(R.id.screen_channel_item);
		if (mItem != null) {
			mItem.setText(text);
		}
	}

	public void updateSelection(int index) {

		if (adapter instanceof FocusableMovieAdapter) {
			// Loops over the adapter's count, so children are matched one to one with adapter
			// positions. Only the child at index is selected and every other one is unselected.
			for (int i = 0; i < adapter.getCount(); i++) {
				View view = container.getChildAt(i);
				if (i != index) {
					((FocusableMovieAdapter) adapter).unselect(view);
				} else {
					((FocusableMovieAdapter) adapter).select(view);
				}
			}
		}
		
		// Separate ifs rather than else-if, so an adapter matching more than one type is styled by
		// each matching block.
		if(adapter instanceof MovieGridAdapter2) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View view = container.getChildAt(i);
				if (i != index) {
					((MovieGridAdapter2) adapter).unselect(view);
				} else {
					((MovieGridAdapter2) adapter).select(view);
				}
			}
		}
		
		if(adapter instanceof MovieListAdapter) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View view = container.getChildAt(i);
				if (i != index) {
					((MovieListAdapter) adapter).unselect(view);
				} else {
					((MovieListAdapter) adapter).select(view);
				}
			}
		}
	}

	public void requestItemFocus(int index) {
		// An index with no child is ignored.
		if(container.getChildAt(index) != null) {
			container.getChildAt(index).requestFocus();
		}
	}
}
