/*
 * Shows a breadcrumb for the current directory plus an icon and label for the file category,
 * updating itself when the directory-change callback arrives. initViews must run after the child
 * views exist and before the first callback, because the callback uses the views and the pathStyle
 * that initViews creates. The path is built either from the full segment list (jsonPathMode, the
 * default) or from the fragment title followed by the shorter segment list. The last segment is
 * highlighted, and taps on the path go to a PathClickListener when one is set.
 */
package com.melverel.box.leanback.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melverel.box.androidclient.R;
import com.melverel.box.diskfile.FileCategory;

import app.disk.browse.DirectoryChangeNotifier;
import app.ui.BaseFragment;
import app.util2.ResourceUtil;
import app.util2.SpanUtil;

import java.util.ArrayList;
import java.util.List;

public class DirPathIndicator extends LinearLayout implements DirectoryChangeNotifier.OnDirectoryChangeListener {

    /**
     * When true, the view stays visible even at the top level of ALL or FAVORITE.
     */
    boolean alwaysShow = false;
    boolean jsonPathMode = true;

    ImageView typeIcon;
    TextView typeName;
    TextView pathView;
    View aboveSplit;
    View bottomSplit;
    private SpanUtil.HighlightConfig pathStyle;
    PathClickListener pathClickListener;

    public interface PathClickListener {
        void onPathClick(View v);
    }

    public DirPathIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void onPathClick(View v) {
        if (pathClickListener != null) {
            pathClickListener.onPathClick(v);
        }
    }

    @Override
    public void onDirectoryChanged(BaseFragment fragment, List<String> fullPathSegments, List<String> pathSegments, FileCategory category) {
        // The view is hidden for ALL or FAVORITE when there is at most one segment, unless
        // alwaysShow is set. A null list counts as empty here.
        if (!alwaysShow && (category == FileCategory.ALL || category == FileCategory.FAVORITE) && (pathSegments == null || pathSegments.size() <= 1)) {
            setVisibility(GONE);
            return;
        }

        List<String> segments = new ArrayList<>();
        if (jsonPathMode) {
            if (fullPathSegments != null) {
                segments.addAll(fullPathSegments);
            }
        } else {
            // A non-empty title replaces segment 0: title "Docs" with segments root, a, b gives
            // Docs, a, b. With an empty title, all segments are kept. pathSegments must be
            // non-null on this branch.
            int startIndex = 0;
            if (!TextUtils.isEmpty(fragment.getTitle())) {
                segments.add(fragment.getTitle());
                startIndex = 1;
            }
            for (; startIndex < pathSegments.size(); startIndex++) {
                segments.add(pathSegments.get(startIndex));
            }
        }

        // Both the text and the highlight keyword are cleared, so nothing from the previous
        // directory remains.
        if (segments.isEmpty()) {
            pathStyle.keyword = "";
            pathView.setText("");
        } else {
            final int lastIndex = segments.size() - 1;
            // Segments are joined with " > ", so a, b, c becomes "a > b > c", and the last
            // segment, c, is passed to highlightByConfig as the keyword.
            StringBuilder builder = new StringBuilder(512);
            for (int i = 0; i < segments.size(); i++) {
                builder.append(segments.get(i));
                if (i + 1 < segments.size()) {
                    builder.append(" > ");
                }
            }
            pathStyle.keyword = segments.get(lastIndex);
            pathView.setText(SpanUtil.highlightByConfig(builder.toString(), pathStyle));
        }

        int typeImage = 0;
        int typeImageName = 0;

        // Only these five categories have an icon and a label. Any other category, ALL and
        // FAVORITE included, leaves both ids at 0 and hides both views below.
        switch (category) {
            case DOCUMENT:
                typeImage = R.mipmap.box_file_work;
                typeImageName = R.string.file_doc2;
                break;
            case PICTURE:
                typeImage = R.mipmap.box_file_pic;
                typeImageName = R.string.file_image2;
                break;
            case MUSIC:
                typeImage = R.mipmap.box_file_music;
                typeImageName = R.string.music_music2;
                break;
            case VIDEO:
                typeImage = R.mipmap.box_file_shiping;
                typeImageName = R.string.file_video2;
                break;
            case APPLICATION:
                typeImage = R.mipmap.box_file_app;
                typeImageName = R.string.file_app2;
                break;
        }

        if (typeImage != 0) {
            typeIcon.setBackgroundResource(typeImage);
        }
        typeIcon.setVisibility(typeImage == 0 ? GONE : VISIBLE);
        // When the id is 0, the old text stays in place but the view is hidden.
        if (typeImageName != 0) {
            typeName.setText(ResourceUtil.getString(typeImageName));
        }
        typeName.setVisibility(typeImageName == 0 ? GONE : VISIBLE);
        // The view is shown again here because an earlier call may have hidden it.
        setVisibility(VISIBLE);
    }

    public void initViews() {
        typeIcon = (ImageView) findViewById(R.id.image_type);
        typeName = (TextView) findViewById(R.id.name_type);
        pathView = (TextView) findViewById(R.id.tv_path);
        pathView.setOnClickListener(v -> onPathClick(v));
        aboveSplit = findViewById(R.id.split_above);
        bottomSplit = findViewById(R.id.split_bottom);

        // The highlight colour is white, and searchLast is set on the config that
        // highlightByConfig later receives.
        pathStyle = new SpanUtil.HighlightConfig();
        pathStyle.color = ResourceUtil.getColor(R.color.white);
        pathStyle.searchLast = true;
    }

    /**
     * This setter and setBottomSplitVisibility need initViews to have run, because they use the
     * views it finds.
     */
    public void setAboveSplitVisibility(boolean visibility) {
        aboveSplit.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setAlwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
    }

    public void setBottomSplitVisibility(boolean visibility) {
        bottomSplit.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setJsonPathMode(boolean jsonPathMode) {
        this.jsonPathMode = jsonPathMode;
    }

    public void setOnPathClickListener(PathClickListener pathClickListener) {
        this.pathClickListener = pathClickListener;
    }

}
