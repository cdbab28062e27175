/*
 * Shows an on-screen character grid that types into a search field, with buttons for the system
 * keyboard, backspace and clear, and forwards every text change to the host activity if it
 * implements SearchListener. Setup runs in onActivityCreated: views are looked up from the
 * inflated layout, the grid gets its characters, and then listeners are attached, in that order
 * because each step uses fields set by the one before. Pressing D-pad right on the last key of a
 * row hands focus to the search results in the activity.
 */
package app.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.files2.MediaUtil;
import app.ui4.SearchKeyboardAdapter;

import com.melverel.box.androidclient.R;
import com.melverel.box.view.KeyboardGridView;

import java.util.ArrayList;
import java.util.Arrays;

public class SearchKeyboardFragment extends Fragment implements View.OnClickListener{

    private KeyboardGridView keyboardGrid;
    private EditText searchEdit;
    private View systemKeyboardButton;
    private View backButton;
    private View clearButton;

    private SearchKeyboardAdapter keyboardAdapter;
    /**
     * This is the same list the adapter holds; a key's position indexes into it to find the
     * character to type.
     */
    private ArrayList<String> charList;
    /**
     * Null when the activity does not implement SearchListener; text changes are then not
     * reported.
     */
    private SearchListener listener;

    public interface SearchListener {
        void onSearchTextChanged(CharSequence text);
    }

    private void initViews() {
        keyboardGrid = getView().findViewById(R.id.search_gv);
        searchEdit = getView().findViewById(R.id.search_edt);
        systemKeyboardButton = getView().findViewById(R.id.keyword_system);
        backButton = getView().findViewById(R.id.keyword_back);
        clearButton = getView().findViewById(R.id.keyword_clear);
    }

    private void initKeyboard() {
        keyboardAdapter = new SearchKeyboardAdapter(getActivity());
        String[] alphabets = getActivity().getResources().getStringArray(R.array.keyboard_char);
        charList = new ArrayList<>();
        // The adapter first gets the empty list, then the characters are added and the same list
        // is set again, so the grid shows the full keyboard.
        keyboardAdapter.setItems(charList);
        keyboardGrid.setAdapter(keyboardAdapter);
        charList.addAll(Arrays.asList(alphabets));
        keyboardAdapter.setItems(charList);
    }

    private void onSearchFocusChanged(View v, boolean hasFocus) {
        // Losing focus disables the field unless MediaUtil.isTouchFocusEnabled() is true; the
        // system keyboard button re-enables it.
        if (!hasFocus && !MediaUtil.isTouchFocusEnabled()) {
            searchEdit.setEnabled(false);
        }
    }

    /**
     * Returns true only if focus actually moved; the visible list is tried first, then the visible
     * result container.
     */
    private boolean moveFocusToResult() {
        if (getActivity() == null) {
            return false;
        }

        View list = getActivity().findViewById(R.id.list);
        if (list != null && list.getVisibility() == View.VISIBLE) {
            if (list.requestFocus()) {
                return true;
            }
        }

        View fragmentResult = getActivity().findViewById(R.id.fragment_result);
        if (fragmentResult != null && fragmentResult.getVisibility() == View.VISIBLE) {
            if (fragmentResult instanceof ViewGroup) {
                ViewGroup resultGroup = (ViewGroup) fragmentResult;
                // Inside the result container, a child that already holds focus is preferred, else
                // the next focusable view found downward, before falling back to the container
                // itself.
                View focusedChild = resultGroup.findFocus();
                if (focusedChild == null) {
                    focusedChild = resultGroup.focusSearch(View.FOCUS_DOWN);
                }
                if (focusedChild != null) {
                    return focusedChild.requestFocus();
                }
            }
            return fragmentResult.requestFocus();
        }

        return false;
    }

    private void setupListeners() {
        // EditText文本变化监听
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    listener.onSearchTextChanged(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                s.length();
            }
        });

        // EditText焦点监听
        searchEdit.setOnFocusChangeListener((v, hasFocus) -> {
            onSearchFocusChanged(v, hasFocus);
        });

        // 键盘点击监听
        keyboardAdapter.setKeyClickListener(new SearchKeyboardAdapter.OnKeyClickListener() {
            @Override
            public void onKeyClick(int position, View convertView) {
                String charAt = charList.get(position);
                // Appends at the end, not at the cursor, and keeps focus on the pressed key so
                // D-pad navigation continues from it.
                searchEdit.getText().append(charAt);
                convertView.requestFocus();
            }
        });

        // 系统键盘按钮监听
        systemKeyboardButton.setOnClickListener(this);

        // 退格按钮监听
        backButton.setOnClickListener(this);

        // 清空按钮监听
        clearButton.setOnClickListener(this);

        // 键盘按键事件处理
        setupKeyListener();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initKeyboard();
        setupListeners();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            if (activity instanceof SearchListener) {
                this.listener = (SearchListener) activity;
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_of_movie_search, container, false);
    }

    public void deleteLastChar() {
        if (searchEdit.getText().length() > 0) {
            // Removes one char from the end; an empty field is left as is.
            searchEdit.getText().delete(searchEdit.length() - 1, searchEdit.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.keyword_system:
                // Enables and focuses the field before asking for the soft keyboard; if
                // showSoftInput reports failure, toggleSoftInput is tried instead.
                InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    searchEdit.setEnabled(true);
                    searchEdit.setFocusable(true);
                    MediaUtil.setViewsFocusable(true, searchEdit);
                    searchEdit.requestFocus();
                    if (!imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT)) {
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                break;
            case R.id.keyword_back:
                deleteLastChar();
                break;
            case R.id.keyword_clear:
                searchEdit.getText().clear();
                break;
        }
    }

    private void setupKeyListener() {
        keyboardGrid.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down events are handled; other actions and keys return false so default
                // focus handling proceeds.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    View focusedView = getActivity().getCurrentFocus();
                    if (focusedView != null && focusedView.getParent() != null) {
                        ViewGroup parent = (ViewGroup) focusedView.getParent();
                        int index = parent.indexOfChild(focusedView);
                        // Treats the grid as six columns: index 5 gives (5+1)%6 == 0, the right
                        // edge of the first row, and the last key also counts when its row is
                        // short.
                        if ((index + 1) % 6 == 0 || index == parent.getChildCount() - 1) {
                            // The event is consumed only when focus moved; otherwise D-pad right
                            // falls through to the grid.
                            if (moveFocusToResult()) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        });
    }
}
