package pager;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.melverel.box.androidclient.bugreport.BugReportReasonFragment;

import app.ui.BaseFragmentPagerAdapter;
import app.ui2.AccountFragment;
import app.ui2.BaseFragment;
import app.ui2.SettingsFragment;

/**
 * The pages of the personal pager (MePagerActivity), in tab order: account, settings, feedback.
 */
public class LoginDebugLog extends BaseFragmentPagerAdapter {

    public LoginDebugLog(FragmentManager fm) {
        super(fm);
    }

    public void initialize() {
        addFragment(new AccountFragment());
        addFragment(new SettingsFragment());
        addFragment(new BugReportReasonFragment());
    }

    /** a recreated screen gets back the pages the fragment manager restored */
    public void restoreState(Bundle savedInstanceState) {
        restoreFragments(savedInstanceState);
    }

    @Override
    public BaseFragment getItem(int position) {
        return (BaseFragment) super.getItem(position);
    }

    @Override
    protected int getFragmentCount() {
        return 3;
    }

    @Override
    protected String getBundleKeyPrefix() {
        return "MePager";
    }
}
