/*
 * Runs one resumable HTTP download for a DownloadTask2 record on a pool thread. It appends to the
 * target file, starting from the record's downloaded size through a Range request. download()
 * makes up to four attempts with growing timeouts, writes through a 1 MiB buffer, and reports
 * progress and outcome through DownloadCallback events, ending every run with
 * EVENT_FINISH_CONNECTING. start() and pause() coordinate with the loop through the running,
 * active and restart flags. pause() only clears running, and the loop notices this between reads.
 * A start() that arrives during that wind-down is queued and resubmitted when the run ends.
 */
package app.download2;

import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

import app.files2.ThreadPools;
import app.http.HttpClient;
import app.http.TlsConfig;
import app.util2.LogFileWriter;
import app.util3.NetworkUtil;

@SuppressWarnings({"TryFinallyCanBeTryWithResources", "FieldCanBeLocal"})
class DownloadTask {

    // Cleared by pause() to stop the loop. It is checked only between reads and attempts, so
    // stopping is not immediate, especially during a retry sleep.
    protected final AtomicBoolean running = new AtomicBoolean(false);
    protected int status = STATUS_NONE;
    protected DownloadTask2 info = null;
    protected DownloadCallback callback = null;
    // Starting at RETRY=4 gives four attempts: the counter drops to 3, 2, 1 and 0 before each one,
    // and the fifth decrement to -1 ends the loop.
    protected int retryCount = RETRY;
    protected boolean partial = false;
    protected long startTime = 0;

    private Runnable taskRunnable = () -> download();
    // True from submission until the end of download(), so the same runner never has two runs at
    // once.
    private boolean active = false;
    // Set when start() arrives while a paused run is still winding down. It is volatile because
    // isRunning reads it without the lock.
    private volatile boolean restart = false;

    protected DownloadTask(DownloadTask2 info, DownloadCallback callback) {
        this.info = info;
        this.callback = callback;
    }

    private static final int RETRY = 4;

    public static final int STATUS_NONE = 0;
    public static final int STATUS_URL_ERROR = 101;// URL_ERROR
    public static final int STATUS_OPEN_URL_ERROR = 102;// OPEN_URL_ERROR
    public static final int STATUS_FILE_NOT_FOUND_ERROR = 104;// FILE_NOT_FOUND_ERROR
    public static final int STATUS_FILE_WRITE_ERROR = 105;// FILE_WRITE_ERROR
    public static final int STATUS_NOTENOUGH_SPACE = 107;// NOTENOUGH_SPACE
    public static final int STATUS_NETWORK_UNAVAILABLE = 100;// NETWORK_UNAVAILABLE

    public static final int EVENT_BEGIN_CONNECTING = 100000001;
    public static final int EVENT_FINISH_CONNECTING = 100000002;
    public static final int EVENT_ONGING = 100000003;
    public static final int EVENT_ERROR = 100000004;
    public static final int EVENT_RESUME = 100000005;
    public static final int EVENT_UPDATE_DOWNLOAD_SIZE = 100000007;

    // Keeps a 10 MiB reserve. For example, with 50 MiB free an append of 45 MiB fails, because 40
    // is not greater than 45. If StatFs throws, the check passes.
    private boolean hasEnoughSpace(long appendSize) {
        boolean result = true;
        try {
            StatFs fs = new StatFs(info.getFilePath());
            result = (fs.getAvailableBytes() - 10 * 1024 * 1024) > appendSize;
        } catch (Exception e) {
        }
        return result;
    }

    // The file name defaults once to the last URL path segment. Mode "rwd" writes each content
    // update to storage synchronously, so bytes counted in downloadSize are on disk.
    private RandomAccessFile openFile(String urlName) throws FileNotFoundException {
        if (TextUtils.isEmpty(info.getFileName())) {
            info.setFileName(urlName);
        }
        return new RandomAccessFile(new File(info.getFilePath(), info.getFileName()), "rwd");
    }

    private void download() {
        RandomAccessFile randomAccessFile = null;
        this.startTime = System.currentTimeMillis();
        // 初始化变量
        this.status = 0;
        // Each run resets the status, the retry budget and the deleted flag, so a pause in an
        // earlier run does not suppress this run's errors.
        this.retryCount = RETRY;
        this.info.setDeleted(false);
        // The manager adds the record to its in-flight list on this event.
        callback.onEvent(EVENT_BEGIN_CONNECTING, this);
        InputStream in = null;
        HttpURLConnection conn = null;
        int timeout = 0;

        while (running.get()) {
            retryCount--;
            if (!running.get()) {
                break;
            }
            if (retryCount < 0) {
                break;
            }
            in = null;
            conn = null;
            try {
                URL url = new URL(info.getUrl());
                conn = HttpClient.openConnection(url);
                if (conn instanceof HttpsURLConnection) {
                    TlsConfig.configureTls((HttpsURLConnection)conn);
                }
                // 连接和读取的timeout每次重试增加5秒，最长20秒
                timeout = timeout + 1000 * 5;
                if (timeout > 1000 * 20) {
                    timeout = 1000 * 20;
                }
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Accept-Encoding", "identity");
                // Requests only the bytes after those already written. The server may ignore the
                // range and answer 200 with the whole file.
                conn.setRequestProperty("Range", "bytes=" + info.getDownloadSize() + "-");
                RequestHeaders.applyHeaders(conn);
                int code = conn.getResponseCode();
                if (code >= 200 && code < 300) {
                    this.status = 0;
                    long newSize = conn.getContentLengthLong();
                    // If the server omits the length, getContentLengthLong returns -1, which also
                    // shifts this total.
                    long totalSize = newSize + info.getDownloadSize();// 网络原始文件大小
                    this.partial = conn.getResponseCode() == 206;
                    long currentSize = info.getFileSize();
                    // A size mismatch means the remote file changed or the range was ignored. For
                    // example, with a stored size of 1000 and 400 downloaded, a 206 of 600 gives
                    // 1000 and the download continues. A 200 of 1000 gives 1400, so the record is
                    // reset and the attempt retried, which uses up one retry.
                    if (currentSize > 0) {
                        if (this.info.getFileSize() != totalSize) {
                            this.info.reset();
                            IoUtils.disconnect(conn);
                            IoUtils.closeQuietly(in);
                            continue;
                        }
                    }
                    // Only the bytes still to fetch are checked; a shortfall ends the run without
                    // retrying.
                    if (!hasEnoughSpace(newSize)) {
                        this.status = STATUS_NOTENOUGH_SPACE;
                        break;// 空间不足直接停止下载
                    }
                    // Without a 206 the body starts at byte 0, so writing restarts at the
                    // beginning of the file.
                    if (!partial) {
                        this.info.setDownloadSize(0);
                    }
                    info.setFileSize(info.getDownloadSize() + newSize);
                    in = conn.getInputStream();
                    // The file is opened once per run; after an exception, the next attempt reuses
                    // the file that is still open.
                    if (randomAccessFile == null) {
                        String urlName = conn.getURL().getPath();
                        if (urlName != null) {
                            urlName = urlName.substring(urlName.lastIndexOf('/') + 1);
                        } else {
                            urlName = this.info.getTaskId();
                        }
                        LogFileWriter.writeLog(2,"DownloadImpl getFileWriter begin");
                        randomAccessFile = openFile(urlName);
                        LogFileWriter.writeLog(2,"DownloadImpl getFileWriter end");
                    }

                    // 设置文件存储位置
                    byte[] readCache = new byte[1024 * 1024];
                    long offSet = this.info.getDownloadSize();
                    randomAccessFile.seek(offSet);
                    int readLength = 0;
                    int read;
                    // 缓存满 1MB 时写入文件
                    while ((read = in.read(readCache, readLength, readCache.length - readLength)) != -1 && running.get()) {
                        readLength += read;
                        // lastDownloadSize counts received bytes, including unwritten ones.
                        // downloadSize advances only after a write, so the size saved on
                        // EVENT_UPDATE_DOWNLOAD_SIZE never exceeds the file contents.
                        info.setLastDownloadSize(info.getDownloadSize() + readLength);
                        if (readLength == readCache.length) {
                            randomAccessFile.write(readCache, 0, readLength);
                            info.setDownloadSize(info.getDownloadSize() + readLength);
                            readLength = 0;
                            callback.onEvent(EVENT_UPDATE_DOWNLOAD_SIZE, this);
                        }
                        callback.onEvent(EVENT_ONGING, this);
                    }
                    // Flushes the partly filled buffer at end of stream or on pause, so a later
                    // resume starts right after the last kept byte.
                    if (readLength > 0) {
                        randomAccessFile.write(readCache, 0, readLength);
                        info.setLastDownloadSize(info.getDownloadSize() + readLength);
                        info.setDownloadSize(info.getDownloadSize() + readLength);
                        callback.onEvent(EVENT_UPDATE_DOWNLOAD_SIZE, this);
                    }
                    randomAccessFile.close();
                    randomAccessFile = null;
                    // A paused run also reaches this point but skips RESUME; the event marks a
                    // stream that ended while still running.
                    if (running.get()) {
                        info.markResumed();
                        callback.onEvent(EVENT_RESUME, this);
                    }
                    this.status = STATUS_NONE;
                    break;
                } else {
                    IoUtils.disconnect(conn);
                    this.status = STATUS_NETWORK_UNAVAILABLE;
                    if (code == HttpURLConnection.HTTP_UNAVAILABLE || code == HttpURLConnection.HTTP_FORBIDDEN) {
                        SystemClock.sleep(10 * 1000L);
                    } else {
                        SystemClock.sleep(3000L);
                    }
                }
            } catch (MalformedURLException e) {
                this.status = STATUS_URL_ERROR;
            } catch (FileNotFoundException e) {
                this.status = STATUS_FILE_NOT_FOUND_ERROR;
                LogFileWriter.writeLog(2,"DownloadImpl FileNotFoundException e=" + e.getMessage());
            } catch (SocketTimeoutException e) {
                this.status = STATUS_OPEN_URL_ERROR;
            } catch (IOException e) {
                // 未拿到输入流时视为打开链接失败
                this.status = in == null ? STATUS_OPEN_URL_ERROR : STATUS_FILE_WRITE_ERROR;
            } finally {
                // Runs on every path, including continue and break, so each attempt's connection
                // and stream are released.
                IoUtils.closeQuietly(in);
                IoUtils.disconnect(conn);
            }
        }
        // Closes a file left open when retries ran out after an exception.
        if (randomAccessFile != null) {
            try {
                randomAccessFile.close();
            } catch (IOException e) {
            }
        }
        // A paused run reports no error, only the finish event.
        if (this.info.isDeleted()) {
            this.status = 0;
        }
        if (this.status != STATUS_NONE) {
            // URL and open failures are reported as network unavailable when
            // NetworkUtil.isHostReachable() returns false.
            if ((this.status == STATUS_URL_ERROR || this.status == STATUS_OPEN_URL_ERROR) && !NetworkUtil.isHostReachable()) {
                this.status = STATUS_NETWORK_UNAVAILABLE;
            }
            callback.onEvent(EVENT_ERROR, this);
        }
        // Always sent, so the manager can free the slot and start another pending task.
        callback.onEvent(EVENT_FINISH_CONNECTING, this);
        // active is cleared last, so start() cannot submit a second run until the finish event
        // has been sent; a start() that came in meanwhile submits its run here.
        synchronized (this) {
            // A queued restart for a record that is now complete is dropped, since start() would
            // refuse it too.
            if (restart && this.info.isComplete(true)) {
                restart = false;
            }
            running.set(restart);
            active = restart;
            if (restart) {
                restart = false;
                ThreadPools.submit("DownloadImpl." + this.info.getTaskId(), taskRunnable);
            }
        }
    }

    synchronized void start() {
        // Does nothing for a complete task or while a run is active; after a pause it waits for
        // the old run to end. synchronized orders this against pause().
        if (this.info.isComplete(true)) {
            return;
        }
        if (running.get()) {
            return;
        }
        if (active) {
            restart = true;
            return;
        }
        // Both flags are set under the lock before submission, so a second start() returns early.
        active = true;
        running.set(true);
        ThreadPools.submit("DownloadImpl." + this.info.getTaskId(), taskRunnable);
    }

    synchronized void pause() {
        // Clears any queued restart, so this pause wins over an earlier start() that is still
        // waiting on the old run.
        restart = false;
        if (!running.get()) {
            return;
        }
        // The deleted flag makes the ending run suppress its error and stops the manager saving
        // its size updates.
        this.info.setDeleted(true);
        running.set(false);
    }

    public int getStatus() {
        return status;
    }

    public DownloadTask2 getInfo() {
        return info;
    }

    public boolean isRunning() {
        // Also true while a restart is queued, so the manager's pause and cancel still reach
        // pause(), which clears it.
        return running.get() || restart;
    }

    public interface DownloadCallback {
        void onEvent(int event, DownloadTask task);
    }
}
