/*
 * List footer that wraps an inflated layout holding a progress bar and text, centered and filling
 * its parent; callers can hide it, restyle its background, attach a click listener and read its
 * state.
 */
package app.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melverel.box.androidclient.R;

/**
 * 列表页脚footer view
 *
 */
public class FooterView extends LinearLayout {
	public static enum FooterState {
		RESET, LOADING, HIDE
	}

	/**
	 * Null until hide is called; no method here ever sets RESET or LOADING.
	 */
	private FooterState state; // 标识是否正在加载
	private ProgressBar progressBar;
	private View footerView;
	private TextView progressText;

	public FooterView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// Inflated without a parent, then added below with MATCH_PARENT params so the layout fills
		// this view.
		footerView = LayoutInflater.from(context).inflate(R.layout.load_data_footer, null);
		progressBar = (ProgressBar) footerView.findViewById(R.id.progress_more);
		progressText = (TextView) footerView.findViewById(R.id.progress_text);
		setGravity(Gravity.CENTER);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(footerView, params);
	}

	public void hide() {
		footerView.setVisibility(View.GONE);
		// Also made unclickable so a hidden footer does not take clicks.
		footerView.setClickable(false);
		state = FooterState.HIDE;
	}

	public FooterState getCurrentState() {
		return state;
	}

	public void setFooterViewBackground(int resId) {
		footerView.setBackgroundResource(resId);
	}

	public void setFooterViewOnClickListener(OnClickListener clickListener) {
		footerView.setOnClickListener(clickListener);
	}
}
