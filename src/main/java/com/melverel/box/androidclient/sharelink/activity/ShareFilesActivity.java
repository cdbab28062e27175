/*
 * Opens a shared folder by reusing DiskFileActivity. It rewrites the launch intent so the share's
 * folder id becomes the target folder and share mode is switched on.
 */
package com.melverel.box.androidclient.sharelink.activity;

import android.content.Intent;
import android.os.Bundle;

import com.melverel.box.androidclient.disk.activity.DiskFileActivity;

public class ShareFilesActivity extends DiskFileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are rewritten before super.onCreate, so anything the parent reads from
        // getIntent() during its own creation already sees the share-mode values.
        Intent intent = getIntent();
        String shareId = intent.getStringExtra("share_id");
        String shareFid = intent.getStringExtra("share_fid");
        String shareName = intent.getStringExtra("share_name");
        intent.putExtra("to_aid", "1");
        intent.putExtra("to_cid", shareFid);
        intent.putExtra("share_id", shareId);
        intent.putExtra("is_share_mode", true);
        intent.putExtra("name", shareName);
        setIntent(intent);
        super.onCreate(savedInstanceState);
    }
}
