package app.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a fixed list of fragments. A fresh screen adds them with addFragment; a
 * recreated screen calls restoreFragments instead and gets back the instances that the fragment
 * manager restored (saved under getBundleKeyPrefix() + position).
 */
public abstract class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

    private final FragmentManager fragmentManager;
    private final List<Fragment> fragments = new ArrayList<>();

    public BaseFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
    }

    /** The number of pages this adapter holds once filled. */
    protected abstract int getFragmentCount();

    /** Prefix of the keys under which the pages are saved. */
    protected abstract String getBundleKeyPrefix();

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
        notifyDataSetChanged();
    }

    /**
     * Makes room for the getFragmentCount() restored pages; each is filled in as the pager or its
     * saved state hands it back.
     */
    public void restoreFragments(Bundle savedInstanceState) {
        fragments.clear();
        for (int i = 0; i < getFragmentCount(); i++) {
            Fragment f = savedInstanceState == null ? null
                    : findSaved(savedInstanceState, i);
            fragments.add(f);
        }
    }

    private Fragment findSaved(Bundle state, int position) {
        String key = getBundleKeyPrefix() + position;
        try {
            return state.containsKey(key) ? fragmentManager.getFragment(state, key) : null;
        } catch (IllegalStateException e) {
            return null;
        }
    }

    public Fragment getFragment(int position) {
        return position >= 0 && position < fragments.size() ? fragments.get(position) : null;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment && position < fragments.size()) {
            fragments.set(position, (Fragment) item);
        }
        return item;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = new Bundle();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (f != null && f.isAdded()) {
                fragmentManager.putFragment(state, getBundleKeyPrefix() + i, f);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (!(state instanceof Bundle)) {
            return;
        }
        Bundle bundle = (Bundle) state;
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = findSaved(bundle, i);
            if (f != null) {
                fragments.set(i, f);
            }
        }
    }
}
