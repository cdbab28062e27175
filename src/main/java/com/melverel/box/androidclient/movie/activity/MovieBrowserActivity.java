/*
 * Shows a ListView of movie categories beside a MovieListFragment that is replaced whenever an
 * entry is picked. Intent extras supply the channel, an all-channel flag and a category index. In
 * all-channel mode the rows are subtypes and the first one is shown at once. Otherwise
 * MovieDataLoader loads genres for the indexed category and reports back through the handler,
 * which opens the first genre. The MENU key is forwarded to a listener that another component
 * registers.
 */
package com.melverel.box.androidclient.movie.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melverel.box.androidclient.R;
import app.files2.ActivityStack;
import com.melverel.box.androidclient.movie.fragment.MovieListFragment;
import com.melverel.box.androidclient.movie.loader.MovieDataLoader;
import com.melverel.box.androidclient.movie.model.MovieCategory;
import com.melverel.box.androidclient.movie.model.MovieChannel;
import com.melverel.box.remote.listener.RemoteKeyListener;
import app.util2.ToastUtil;

public class MovieBrowserActivity extends FragmentActivity implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    MovieCategoryAdapter adapter;
    MovieChannel channelData = null;
    boolean allChannel = false;
    private int channelCode;
    /**
     * The handler is created on the main thread, so loader results are handled on the UI thread.
     * For code 2 it checks the same channelData object given to loadGenres: when loaded, it
     * highlights row 0 and shows the first genre (nothing if there are none), and otherwise it
     * toasts msg.obj. Code -126 only toasts.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    if (MovieBrowserActivity.this.channelData.isLoaded()) {
                        MovieBrowserActivity.this.adapter.setSelectedPosition(0);
                        if (MovieBrowserActivity.this.channelData.getGenres().size() > 0) {
                            // Genre ids are strings, and parseInt throws NumberFormatException on
                            // a non-numeric id.
                            MovieBrowserActivity.this.showGenreFragment(Integer.parseInt(MovieBrowserActivity.this.channelData.getGenres().get(0).getId()));
                            return;
                        }
                        return;
                    }
                    MovieBrowserActivity.this.showToast((String) msg.obj);
                    return;
                case -126:
                    MovieBrowserActivity.this.showToast((String) msg.obj);
                    return;
                default:
                    return;
            }
        }
    };
    private MovieDataLoader dataLoader;
    private ListView channelList;
    private MovieListFragment fragment = null;
    /**
     * The first selection event while focused resets the highlight to row 0 instead of moving
     * focus to the reported row.
     */
    private boolean firstSelection = true;
    private RemoteKeyListener keyListener;
    private String TAG = "MovieBrowserActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.addActivity(this);
        setContentView(R.layout.layout_of_movie_browser);
        initData();
        findViews();
        setupList();
    }

    private void initData() {
        // The channel extra must be present, because setupList dereferences channelData right
        // away.
        this.channelData = (MovieChannel) getIntent().getSerializableExtra("channel_data");
        this.allChannel = getIntent().getBooleanExtra("allChannel", false);
        // The default of 0 selects the first category when the extra is missing.
        this.channelCode = getIntent().getIntExtra("channelCode", 0);
    }

    public boolean isAllChannel() {
        return this.allChannel;
    }

    public MovieChannel getChannelData() {
        return this.channelData;
    }

    public MovieCategoryAdapter getAdapter() {
        return this.adapter;
    }

    private void findViews() {
        this.channelList = (ListView) findViewById(R.id.all_channelList);
    }

    private void setupList() {
        this.adapter = new MovieCategoryAdapter(this);
        if (this.allChannel) {
            this.adapter.notifyDataSetChanged();
        }
        this.channelList.setAdapter(this.adapter);
        this.channelList.setOnItemClickListener(this);
        this.channelList.setOnItemSelectedListener(this);
        this.channelList.setOnFocusChangeListener(this);
        this.dataLoader = new MovieDataLoader(this.handler);
        if (this.allChannel) {
            // All-channel mode needs no loading. It shows the first category's subtype
            // immediately, so an empty category list throws IndexOutOfBoundsException.
            showSubtypeFragment(Integer.parseInt(this.channelData.getCategories().get(0).getId()));
        } else {
            // The index picks one category. For example, channelCode 2 loads genres for the third
            // category, and the handler later opens its first genre.
            this.dataLoader.loadGenres(this.channelData, this.channelData.getCategories().get(this.channelCode).getId());
        }
    }


    private void showToast(String msg) {
        ToastUtil.showToastOnce(this, msg, 4660);
    }

    public void onClick(View v) {
        System.out.println(String.valueOf(this.TAG) + ",onclick" + v.getId());
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        System.out.println(String.valueOf(this.TAG) + ",onItemClick======" + position);
        MovieCategory category = (MovieCategory) parent.getAdapter().getItem(position);
        this.adapter.setSelectedPosition(position);
        // The mode decides what the clicked id means: a subtype in all-channel mode, or a genre
        // under the fixed channelCode category otherwise.
        if (this.allChannel) {
            showSubtypeFragment(Integer.parseInt(category.getId()));
        } else {
            showGenreFragment(Integer.parseInt(category.getId()));
        }
    }

    private void showSubtypeFragment(int id) {
        this.fragment = new MovieListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("subtype", id);
        this.fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_content, this.fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // A plain commit is used here because this runs from onCreate or a click, when the state
        // has not been saved.
        transaction.commit();
    }

    private void showGenreFragment(int genreId) {
        // This path can be reached from the handler after an asynchronous load, so it returns
        // early if the fragment manager is destroyed. It also uses commitAllowingStateLoss so that
        // committing after state is saved does not throw IllegalStateException.
        if (getSupportFragmentManager().isDestroyed()) {
            return;
        }
        this.fragment = new MovieListFragment();
        Bundle bundle = new Bundle();
        // The subtype always comes from the channelCode category, whichever genre is shown.
        bundle.putInt("subtype", Integer.parseInt(this.channelData.getCategories().get(this.channelCode).getId()));
        bundle.putInt("genre", genreId);
        this.fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_content, this.fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commitAllowingStateLoss();
    }

    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        MovieCategory category = (MovieCategory) parent.getAdapter().getItem(position);
        // Selection is tracked only while the list has focus, as during d-pad navigation.
        // Selection events fired without focus leave the adapter untouched.
        if (this.channelList.hasFocus()) {
            if (this.firstSelection) {
                this.firstSelection = false;
                this.adapter.setSelectedPosition(0);
            } else {
                this.adapter.setFocusPosition(position);
            }
        }
    }

    public void onNothingSelected(AdapterView parent) {
    }

    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus clears the highlight, and the adapter's clearSelection decides what stays
        // visible.
        if (!hasFocus) {
            this.adapter.clearSelection();
        }
    }

    public void setKeyListener(RemoteKeyListener listener) {
        this.keyListener = listener;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // MENU is consumed only when a listener is registered. Every other key, and MENU
                // without a listener, goes to the default handling.
                if (this.keyListener != null) {
                    this.keyListener.onKey(keyCode);
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.removeActivity(this);
        // Pending loader messages are dropped so the handler cannot run fragment transactions or
        // toasts for a destroyed activity.
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
