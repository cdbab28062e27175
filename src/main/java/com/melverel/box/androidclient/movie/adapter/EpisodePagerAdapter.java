/*
 * Splits the episode list into pages of PAGE_SIZE, each shown as a five-column grid whose clicks
 * go to the listener set on the adapter. Each grid is kept in pages under its page number while
 * the pager holds it, so setSelection can reach a page that exists. The array is sized from the
 * episode count at construction, so the page count stays as it was then.
 */
package com.melverel.box.androidclient.movie.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.melverel.box.androidclient.movie.model.Episode;

import java.util.List;

import app.ui.ItemListAdapter;

/**
 * The episodes of a movie in pages of PAGE_SIZE, each page a grid of episode names titled by the
 * range it holds.
 */
public class EpisodePagerAdapter extends PagerAdapter {
    static final int PAGE_SIZE = 20;

    private final Context context;
    private final List<Episode> episodes;
    private final GridView[] pages;
    private OnEpisodeClickListener listener;

    public EpisodePagerAdapter(Context context, List<Episode> episodes) {
        this.context = context;
        this.episodes = episodes;
        this.pages = new GridView[getCount()];
    }

    public void setOnEpisodeClickListener(OnEpisodeClickListener listener) {
        this.listener = listener;
    }

    /** The page and index of the episode with this id, the first episode when there is none. */
    public EpisodePosition findPosition(String episodeId) {
        // The id is compared as text, so a null episodeId never matches and gives page 0, index 0;
        // a match at i = 43 gives page 2, index 3.
        for (int i = 0; i < episodes.size(); i++) {
            if (String.valueOf(episodes.get(i).getId()).equals(episodeId)) {
                return new EpisodePosition(i / PAGE_SIZE, i % PAGE_SIZE);
            }
        }
        return new EpisodePosition(0, 0);
    }

    public void setSelection(int page, int index) {
        // A page the pager has not built yet, or has destroyed, is ignored.
        if (page >= 0 && page < pages.length && pages[page] != null) {
            pages[page].setSelection(index);
        }
    }

    @Override
    public int getCount() {
        // Rounds up: 45 episodes give (45 + 19) / 20 = 3 pages, and an empty list gives 0.
        return (episodes.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The page's range counted from 1, cut at the end of the list: the third page of 45
        // episodes is 41-45.
        return (position * PAGE_SIZE + 1) + "-" + Math.min(episodes.size(), (position + 1) * PAGE_SIZE);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Uses the same bounds as the title, so the last page may hold fewer than PAGE_SIZE
        // episodes.
        List<Episode> page = episodes.subList(position * PAGE_SIZE, Math.min(episodes.size(), (position + 1) * PAGE_SIZE));
        GridView grid = new GridView(context);
        grid.setNumColumns(5);
        ItemListAdapter<Episode> names = new ItemListAdapter<Episode>(context) {
            @Override
            public View getView(int i, View view, ViewGroup parent) {
                TextView name = view == null ? new TextView(context) : (TextView) view;
                name.setText(getItem(i).getName());
                name.setTextColor(0xFFFFFFFF);
                name.setPadding(12, 12, 12, 12);
                return name;
            }
        };
        names.setItems(page);
        grid.setAdapter(names);
        // The listener is read at click time, so one set after the page was built still gets the
        // click; i is the index on this page, not in the whole list.
        grid.setOnItemClickListener((parent, view, i, id) -> {
            if (listener != null) {
                listener.onEpisodeClick(parent, view, i, id);
            }
        });
        pages[position] = grid;
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        pages[position] = null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
