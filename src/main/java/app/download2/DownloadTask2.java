/*
 * Holds one download's identity (user, task id, URL, target folder and name), its progress
 * counters and timestamps, and a flags word. A fileSize of -1 means the size is unknown. reset
 * returns progress to that state, and isComplete compares fileSize with downloadSize, optionally
 * also checking expectedMd5 against the file's SHA-1. Hashes come from FileHashUtils and are
 * cached in fields, then recomputed only while the cached value is empty. Equality is by task id,
 * and a plain String equal to the id also counts as equal.
 */
package app.download2;

import android.text.TextUtils;

import java.io.File;

public class DownloadTask2
{
    private long createTime;
    private long fileSize;
    private long downloadSize;
    private long lastDownloadSize;
    private long updateTime;
    private long finishTime;
    private String userId;
    private String taskId;
    private String url;
    private String filePath;
    private String fileName;
    //文件SHA-1的缓存, 空表示需要计算
    private String fileSha1;
    //期望的SHA-1，空表示不校验
    private String expectedMd5 = "";
    //URL的MD5, 空表示需要计算
    private String fileMd5;

    /**
     * Bit 24 lies outside the low 16 bits that getFlags returns and setFlags can add, so it
     * changes only through setDeleted, or through markResumed, which zeroes every flag.
     */
    public static final int FLAG_DELETED = 1 << 24;

    //删除、未删除
    private int flags = 0;

    DownloadTask2(String userID, String taskID, String url, String filePath)
    {
        this.userId = userID;
        this.taskId = taskID;
        this.url = url;
        this.filePath = filePath;
        createTime = System.currentTimeMillis();
        reset();
    }

    void setDeleted(boolean deleted)
    {
        if(deleted) {
            flags |= FLAG_DELETED;
        } else {
            flags &= ~FLAG_DELETED;
        }
    }

    //文件不存在?重置, 返回最新的标志
    int ensureFileReady()
    {
        int f = 0;

        //文件不存在, 自动重置
        if(!fileExists()) {
            reset();
            // This bit only reports that a reset happened; the flags field is left unchanged.
            f |= 0x2000000;
        }

        return f;
    }

    void markResumed()
    {
        //大小未知时以已下载大小为准
        if(fileSize == -1)
        {
            fileSize = downloadSize;
        }

        finishTime = System.currentTimeMillis();
        flags = 0;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == null)
        {
            return false;
        }

        if (o == this)
        {
            return true;
        }

        if (o instanceof DownloadTask2)
        {
            return getTaskId().equals(((DownloadTask2) o).getTaskId());
        }

        if(o instanceof String)
        {
            return getTaskId().equals((String)o);
        }

        return false;
    }

    public String getFileSha1()
    {
        // The field is set to "" before hashing, so an unfinished file caches nothing and is
        // hashed again on a later call; a null from a failed hash is likewise recomputed.
        if(TextUtils.isEmpty(fileSha1))
        {
            fileSha1 = "";
            if(isComplete(false)) {
                fileSha1 = FileHashUtils.sha1OfFile(getFullPath());
            }
        }
        return fileSha1;
    }

    public String getUrlHash()
    {
        if(TextUtils.isEmpty(fileMd5))
        {
            fileMd5 = FileHashUtils.md5Hex(url);
        }
        return fileMd5;
    }

    /**
     * 判断整个任务是否已完成
     *
     * @return true=完成, false=未完成
     */
    public boolean isComplete(boolean checkHash)
    {
        // After reset, fileSize -1 never equals downloadSize 0, so a fresh task counts as
        // unfinished until its size is set.
        boolean finished = fileSize == downloadSize;

        if(!finished)
        {
            return false;
        }

        // The expected value is compared, case-sensitively, with the lowercase SHA-1 hex of the
        // file; an empty expectation skips the check.
        if(checkHash && !TextUtils.isEmpty(expectedMd5))
        {
            return expectedMd5.equals(getFileSha1());
        }

        return finished;
    }


    public boolean fileExists()
    {
        try
        {
            File f = new File(getFullPath());

            return f.isFile() && f.exists();
        }
        catch (Exception e)
        {
            return false;
        }
    }

    void reset()
    {
        updateTime = System.currentTimeMillis();
        finishTime = 0;
        fileSize = -1;
        downloadSize = 0;
    }

    /**
     * Getter and setter
     */
    void setFileSha1(String fileSha1)
    {
        this.fileSha1 = fileSha1;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    void setFileSize(long fileSize)
    {
        this.fileSize = fileSize;
    }

    void setLastDownloadSize(long lastDownloadSize)
    {
        this.lastDownloadSize = lastDownloadSize;
    }

    void setUpdateTime(long updateTime)
    {
        this.updateTime = updateTime;
    }

    public void setExpectedMd5(String expectedMd5)
    {
        this.expectedMd5 = expectedMd5;
    }

    public void setFileMd5(String fileMd5)
    {
        this.fileMd5 = fileMd5;
    }

    /**
     * Getter and Setter
     */
    public long getCreateTime()
    {
        return createTime;
    }

    void setCreateTime(long createTime)
    {
        this.createTime = createTime;
    }

    public int getFlags()
    {
        // Only the low 16 bits are exposed, which hides FLAG_DELETED.
        return flags & 0xFFFF;
    }

    void setFlags(int flags)
    {
        // ORs bits in and never clears any; only the low 16 bits of the argument are used.
        this.flags |= (flags & 0xFFFF);
    }

    public long getDownloadSize()
    {
        return downloadSize;
    }

    void setDownloadSize(long downloadSize)
    {
        this.downloadSize = downloadSize;
    }

    public long getFinishTime()
    {
        return finishTime;
    }

    void setFinishTime(long finishTime)
    {
        this.finishTime = finishTime;
    }

    public String getFileName()
    {
        return this.fileName;
    }

    public String getFilePath()
    {
        return this.filePath;
    }

    public long getFileSize()
    {
        return this.fileSize;
    }

    public String getFullPath()
    {
        return filePath + "/" + fileName;
    }

    public long getLastDownloadSize()
    {
        return this.lastDownloadSize;
    }

    public long getUpdateTime()
    {
        return updateTime;
    }

    public String getExpectedMd5()
    {
        return expectedMd5;
    }

    public String getTaskId()
    {
        return this.taskId;
    }

    public String getUrl()
    {
        return this.url;
    }

    public String getUserId()
    {
        return this.userId;
    }


    @Override
    public String toString()
    {
        return "userID=" + userId + ";taskID=" + taskId + ";url=" + url + ";filePath=" + filePath + ";fileName=" + fileName + ";fileSize=" + fileSize + ";downloadSize=" + downloadSize;
    }

    public boolean isDeleted()
    {
        return (flags & FLAG_DELETED) != 0;
    }
}
