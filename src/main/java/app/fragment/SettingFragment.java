/*
 * Settings tab that holds a single PersonalFragment page with its tab indicator hidden, and passes
 * every key event to that page.
 */
package app.fragment;

import android.view.KeyEvent;
import android.view.View;

import app.disk.browse.BaseTabFragment;

import com.melverel.box.androidclient.R;
import com.melverel.box.leanback.fragment.setting.PersonalFragment;

import app.module.ModuleType;

public class SettingFragment extends BaseTabFragment {

	private PersonalFragment personalFragment;

	@Override
	protected void initPages() {
		// Only one page is added, so the indicator is hidden.
		tabIndicator.setVisibility(View.GONE);
		personalFragment = new PersonalFragment();
		pagerAdapter.addFragment(personalFragment);
	}

	public SettingFragment() {
		super(ModuleType.SETTING, R.layout.frag_of_viewpager_container);
	}

	@Override
	public boolean onKey2(KeyEvent event, boolean isdown) {
		// personalFragment is set in initPages, so this needs initPages to have run first.
		return personalFragment.onKey2(event, isdown);
	}
}
