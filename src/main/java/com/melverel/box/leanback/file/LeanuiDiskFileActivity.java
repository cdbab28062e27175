/*
 * Shows a disk file browser with a clock, using a FileFragment declared in the layout rather than
 * added in code. start packs optional extras into the launching intent. onCreate reads them back
 * and passes the target folder id, file type, category and open-in-place flag to the fragment,
 * keeping the fragment's own defaults for any value that is absent. The clock runs only between
 * onResume and onPause, and each resume also calls forceLoaded on the fragment.
 */
package com.melverel.box.leanback.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import com.melverel.box.androidclient.R;
import com.melverel.box.diskfile.FileAid;
import com.melverel.box.diskfile.FileCategory;
import com.melverel.box.leanback.fragment.file.FileFragment;
import com.melverel.box.leanback.view.DirPathIndicator;

import disk.action.PlayIntentExtras;
import app.files2.ClockTextUpdater;
import app.ui.BaseActivity;

public class LeanuiDiskFileActivity extends BaseActivity {
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.dir_indicator)
    DirPathIndicator dirIndicator;
    FileFragment fileFragment;

    private ClockTextUpdater timeHelper;

    public static void start(Context context, PlayIntentExtras extras) {
        Intent intent = new Intent(context, LeanuiDiskFileActivity.class);
        if (extras != null) {
            extras.applyTo(intent);
        }
        // 非 Activity 环境需要 NEW_TASK
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When restartIfRecreated returns false, setup stops here, so no layout, clock or fragment
        // exists for this instance.
        if (!restartIfRecreated(savedInstanceState)) {
            return;
        }

        setContentView(R.layout.activity_leanui_disk_file);

        timeHelper = new ClockTextUpdater(tvTime);
        // The fragment comes from the inflated layout under R.id.fragment, so it exists right
        // after setContentView; the listener and extras below rely on it being non-null.
        fileFragment = (FileFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);

        dirIndicator.initViews();
        dirIndicator.setAlwaysShow(true);
        dirIndicator.setJsonPathMode(true);
        fileFragment.setDirectoryListener(dirIndicator);

        Intent intent = getIntent();
        String to_cid = null;
        FileAid fileAid = null;
        // The folder id and file type are read only as a pair: if either extra is missing, both
        // are ignored.
        if (intent.hasExtra("to_aid") && intent.hasExtra("to_cid")) {
            String to_aid = intent.getStringExtra("to_aid");
            to_cid = intent.getStringExtra("to_cid");
            fileAid = FileAid.fromString(to_aid);
        }
        FileCategory fileCategory = null;
        if (intent.hasExtra("filter_type")) {
            // filter_type is stored as a string and parsed here; a null or non-numeric value makes
            // Integer.parseInt throw NumberFormatException and onCreate fails.
            fileCategory = FileCategory.fromValue(Integer.parseInt(intent.getStringExtra("filter_type")));
        }
        // Defaults to false when absent, and unlike the other values it is always passed to the
        // fragment.
        boolean openInPlace = intent.getBooleanExtra("use_diskfile_list", false);
        fileFragment.setOpenInPlace(openInPlace);
        if (to_cid != null) {
            fileFragment.setCurrentCid(to_cid);
        }
        if (fileAid != null) {
            fileFragment.setFileType(fileAid);
        }
        if (fileCategory != null) {
            fileFragment.setCategoryType(fileCategory);
        }
    }

    @Override
    protected void onPause() {
        // Null only if onCreate returned early, so the check avoids stopping a clock that was
        // never created.
        if (timeHelper != null) {
            timeHelper.stop();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        timeHelper.start();
        fileFragment.forceLoaded();
    }
}
