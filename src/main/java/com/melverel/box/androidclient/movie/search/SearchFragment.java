/*
 * Wires the input box's editor action to a search that trims the text and forwards it. Blank input
 * is skipped, and so is a host that is not a SearchListener.
 */
package com.melverel.box.androidclient.movie.search;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.melverel.box.androidclient.R;

/**
 * Search box of the movie search page. Confirming the words (OK or the keyboard's search key)
 * hands them to the hosting activity, which is a SearchListener; MENU clears the box.
 */
public class SearchFragment extends Fragment {
    private EditText searchInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_movie_search_input, container, false);
        searchInput = view.findViewById(R.id.search_input);
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            // A search action from the keyboard, or a key-down of Enter or D-pad center, counts;
            // key-up events don't, so one press searches once.
            boolean confirm = actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                    && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER));
            if (confirm) {
                search();
            }
            // Returns true only when confirmed, which consumes the event; other actions keep their
            // default handling.
            return confirm;
        });
        return view;
    }

    /**
     * Returns null until onCreateView has run.
     */
    public EditText getSearchInput() {
        return searchInput;
    }

    private void search() {
        CharSequence words = searchInput.getText().toString().trim();
        if (words.length() > 0 && getActivity() instanceof SearchListener) {
            ((SearchListener) getActivity()).onSearch(words);
        }
    }

    public void onMenuKey() {
        // Needs the view to exist already; focus returns to the box so typing can start again at
        // once.
        searchInput.setText("");
        searchInput.requestFocus();
    }
}
