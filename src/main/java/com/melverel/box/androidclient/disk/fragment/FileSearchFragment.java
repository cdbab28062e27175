/*
 * Search screen over the disk files. onActivityCreated reads the target aid and cid from the
 * fragment arguments, or from the activity intent when there are no arguments, and reads the
 * category and the useDiskFileList flag from the intent. It then builds a DiskFileRequest bound to
 * a DiskFileListAdapter and starts the first load. onQueryChanged runs for each new query text: it
 * updates the shared highlight keyword and passes the query to the loader, or clears the results.
 * onLoaded adds a total-count line to the base handling and shows or hides the result header and
 * the list together.
 */
package com.melverel.box.androidclient.disk.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;

import app.shortcut.DiskFileListAdapter;
import app.util2.ResourceUtil;
import app.util2.SpanUtil;
import app.util2.SpanUtil.HighlightConfig;
import app.util2.ToastUtil;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.adapter.DiskFileListView;
import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.diskfile.DiskFileRequest;
import com.melverel.box.diskfile.FileAid;
import com.melverel.box.diskfile.FileCategory;
import com.melverel.box.diskfile.PagedFileRequest;

/**
 * 搜索界面
 */
public class FileSearchFragment extends BaseFileListFragment<DiskFileListView, DiskFileListAdapter> {

    // 搜索文件
    public FileSearchFragment() {
        super(R.layout.frag_of_disk_file_search);
        // Field initializers run right after super(), so highlightStyle already exists here even
        // though it is declared below.
        highlightStyle.color = ResourceUtil.getColor(R.color.search_result_name_span);
    }

    /**
     * Shared by the adapter's filter and the empty-tip text; onQueryChanged updates its keyword in
     * place.
     */
    HighlightConfig highlightStyle = new HighlightConfig();
    /**
     * Length of the previous query, compared with the new one in onQueryChanged.
     */
    private int queryLength = 0;

    @BindView(R.id.search_result)
    TextView search_result;

    @BindView(R.id.search_result_layout)
    View search_result_layout;

    private DiskFileRequest searchLoader;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FileAid aid = FileAid.FILE;
        FileCategory category = FileCategory.ALL;

        final Bundle args = getArguments();
        Intent intent = getActivity().getIntent();
        // Stays "0" when neither source supplies a cid.
        String cid = "0";

        // When arguments exist, the intent's aid and cid are ignored even if the arguments lack
        // those keys.
        if (args != null) {
            if (args.containsKey("to_aid")) {
                aid = FileAid.fromAid(args.getString("to_aid"));
            }
            if (args.containsKey("to_cid")) {
                cid = args.getString("to_cid");
            }
        } else {

            if (intent.hasExtra("to_aid")) {
                aid = FileAid.fromAid(intent.getStringExtra("to_aid"));
            }
            if (intent.hasExtra("to_cid")) {
                cid = intent.getStringExtra("to_cid");
            }
        }

        if (intent.hasExtra("filter_type")) {
            // The category always comes from the intent as a string; a non-numeric value makes
            // Integer.parseInt throw NumberFormatException.
            category = FileCategory.fromValue(Integer.parseInt(intent.getStringExtra("filter_type")));
        }

        useDiskFileList = intent.getBooleanExtra("use_diskfile_list", false);

        adapter = new DiskFileListAdapter(getActivity(), this, R.layout.file_search_list_item, 0);

        adapter.setFilter(highlightStyle, false);
        // The adapter is created first because the loader is built around it, and both then refer
        // to each other.
        searchLoader = new DiskFileRequest(null, adapter);
        // The same cid value serves as both the share code and the cid.
        searchLoader.setShareCode(cid);
        searchLoader.setCid(cid);
        searchLoader.setAid(aid);
        searchLoader.setType(category);
        searchLoader.setHasMore(false);
        adapter.setCallback(this);
        adapter.setRequestData(searchLoader);

        listView.setAdapter(adapter);
        // Forces list mode without saving it to the user settings.
        setGridMode(false, false);
        searchLoader.loadNext();
        // This search-specific icon replaces the generic one the base class assigns in onCreateView.
        emptyIcon = R.mipmap.listempty_search_no;

        setupListView();
    }

    /**
     * Sets up d-pad focus: the list is focusable outside touch mode, LEFT moves to
     * fragment_keyboard, and the first item is selected when the list gains focus with nothing
     * selected.
     */
    private void setupListView() {
        if (listView != null) {
            listView.setFocusable(true);
            listView.setFocusableInTouchMode(false);
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            listView.setVerticalScrollBarEnabled(true);
            listView.setScrollbarFadingEnabled(false);
            listView.setNextFocusLeftId(R.id.fragment_keyboard);
            listView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        if (adapter != null && adapter.getCount() > 0 && listView.getSelectedItemPosition() < 0) {
                            listView.setSelection(0);
                        }
                    }
                }
            });
            // Posted so the check runs after layout, selecting the first item only if the adapter
            // has rows by then.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    if (listView.getSelectedItemPosition() < 0 && adapter != null && adapter.getCount() > 0) {
                        listView.setSelection(0);
                    }
                }
            });
        }
    }

    public void onQueryChanged(String query) {
        int oldQueryLength = queryLength;
        highlightStyle.keyword = query;
        queryLength = query == null ? 0 : query.length();

        if (!TextUtils.isEmpty(query)) {
            // Non-VIP accounts only: moving from 0 to 1 character returns without searching, and
            // moving from 2 to 1 clears results and shows a toast. Any other path to one
            // character, such as 3 to 1, still searches.
            if (queryLength == 1 && !DiskApplication.getInstance().ensureAccount().isVipLogin()) {
                if (oldQueryLength == 0) {
                    return;
                } else if (oldQueryLength == 2) {
                    hideEmptyView();
                    emptyTip = null;
                    resetSearchState(true);
                    ToastUtil.showToast(getContext(), ResourceUtil.getString(R.string.file_search_2chars_no_vip));
                    return;
                }
            }
            // This tip, with the query highlighted, is what the base onLoaded shows when a search
            // finds nothing.
            emptyTip = SpanUtil.highlightByConfig(String.format(getString(R.string.file_search_empty_tips), query),
                    highlightStyle);
            // Handing the keyword to the loader is the only search step here; this method makes no
            // loadNext call.
            searchLoader.setKeyword(query);
        } else {
            // A null or empty query clears the list, the header and the empty tip.
            hideEmptyView();
            emptyTip = null;
            resetSearchState(true);
        }
    }

    private void resetSearchState(boolean clear) {
        if (clear == true) {
            // Resetting the loader and then notifying the adapter redraws the list empty before
            // both views are hidden.
            searchLoader.reset();
            adapter.notifyDataSetChanged();
            search_result_layout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaded(PagedFileRequest request) {
        // The base class handles the dialog and the empty or error view first; here only the
        // header and the list are adjusted.
        super.onLoaded(request);
        boolean isVisible = request.isSuccessful() && request.getItemCount() > 0;
        if (request.isSuccessful() && request.getItemCount() > 0) {
            // Uses getTotalCount rather than getItemCount, and the same string is passed both into
            // the message and as the text to colour.
            String itemCount = Integer.toString(request.getTotalCount());

            String countMessage = String.format(ResourceUtil.getString(R.string.file_search_count), itemCount);

            search_result.setText(SpanUtil.highlightFirst(countMessage, itemCount,
                    ResourceUtil.getColor(R.color.search_result_span)));
        }
        // On failure or zero results, the header and the list are hidden together.
        search_result_layout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        listView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (adapter != null && adapter.getRequest() != null) {
            adapter.getRequest().cancel();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getItemAtPosition(position);
        // The instanceof test already rejects null.
        if (obj != null && obj instanceof RemoteFile) {
            RemoteFile fileInfo = (RemoteFile) obj;
            super.onFileSelected(fileInfo);
        }
    }

}
