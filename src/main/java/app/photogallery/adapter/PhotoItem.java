/*
 * Holds one gallery cell's type, date text, record and remote file, and picks the preview URL to
 * show for it.
 */
package app.photogallery.adapter;

import android.text.TextUtils;

import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.androidclient.photogallery.model.OneTimeRecord;

public class PhotoItem
{
	public int type;
	public String text;
	private OneTimeRecord record;

	RemoteFile remoteFile;

	/**
	 * Falls back from the size-matched thumbnail to the generic thumbnail, then to the source URL.
	 * With no remote file it returns an empty string.
	 */
	public String getPreviewUrl()
	{
		if (remoteFile == null)
		{
			return "";
		}
		// type 3 is the small item and uses the smaller thumbnail
		String url = type == 3 ? remoteFile.getThumbUrl480() : remoteFile.getThumbUrl800();
		if (TextUtils.isEmpty(url))
			url = remoteFile.getThumbUrl();
		if (TextUtils.isEmpty(url)){
			url = remoteFile.getSourcesUrl();
		}
		return url;
	}

	public RemoteFile getRemoteFile()
	{
		return remoteFile;
	}

	public OneTimeRecord getRecord()
	{
		return record;
	}

	public int getType()
	{
		return type;
	}

	public boolean isTransferable()
	{
		// record and its tr must be non-null. The method returns false only when tr is "9" or
		// "10".
		return record.tr.equals("9") || record.tr.equals("10") ? false : true;
	}

	public boolean isExpired()
	{
		// A missing remote file counts as expired.
		return remoteFile == null || remoteFile.isExpired();
	}

	public void setRemoteFile(RemoteFile remoteFile)
	{
		this.remoteFile = remoteFile;
	}

	public void setRecord(OneTimeRecord record)
	{
		this.record = record;
	}
}
