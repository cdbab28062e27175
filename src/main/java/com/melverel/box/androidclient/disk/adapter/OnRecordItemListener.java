package com.melverel.box.androidclient.disk.adapter;

import android.view.View;

import com.melverel.box.androidclient.disk.model.ReceiveRecord;
import com.melverel.box.androidclient.disk.model.RemoteFile;

/**
 * Told what the user does with a row of the receive records list.
 */
public interface OnRecordItemListener {

    /** OK on a row outside select mode: the row's file */
    void onClick(View v, RemoteFile data, int position);

    /** OK on a row in select mode */
    void onItemCheck(ReceiveRecord file, int position);

    /** a long press on a row; select mode has started before it is told */
    boolean onItemLongClick(ReceiveRecord item, int position);
}
