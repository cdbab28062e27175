package com.melverel.box.androidclient.photogallery.request;

import com.melverel.box.androidclient.disk.model.DiskMediaBaseList;
import com.melverel.box.androidclient.disk.model.RemoteFile;

/**
 * 网盘获取文件的数据集合
 */
public class DiskMediaImageList extends DiskMediaBaseList<RemoteFile> {
}
