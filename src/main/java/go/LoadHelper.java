/*
 * Fetches, verifies and loads a native library, uses it to probe a comma-separated domain list,
 * and posts diagnostic reports. In doNetworkTest, downloadLoad asks the server for the library's
 * URL and SHA-1, then either reuses a matching copy in the cache directory or downloads one
 * through downloadFile, and loads it via load. isRunning is shared by cancel and the download
 * loop. The static NETWORK_TEST_LOADED lets later instances skip the step after a successful
 * download-and-load. checkLoad separately copies a library from a given path into the cache
 * directory and loads it.
 */
package go;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.bugreport.ReportResult;
import com.melverel.box.base.json.JsonHelper;
import com.melverel.box.user.Account;

import device.ApiUrls;
import device.AppConfig;

import app.http.HttpClient;
import app.settings.PublicSettings;
import app.util2.DigestUtil;
import app.util2.NetworkUtils;
import app.util3.MemoryCache;

import go.httptrace.Httptrace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

public class LoadHelper {

    public static final int ERROR_SUCCESS = 0;
    public static final int ERROR_PARAM = -1;    //参数错误
    public static final int ERROR_SRC_NOTFOUND = -2; //原文件不存在
    public static final int ERROR_ACCESS = -3;   //访问不到文件
    public static final int ERROR_DOWNLOAD = -4; //下载出错
    public static final int ERROR_JSONPARSE = -5;    //服务端返回异常
    public static final int ERROR_USERCANCEL = -6;   //用户取消
    public static final int ERROR_SERVER_STATE = -5;
    public static final int ERROR_HTTP503 = -7;
    public static final int ERROR_LOADLIB = -8;

    /**
     * Starts true and only cancel() changes it, so after a cancel every later download on this
     * instance stops at once.
     */
    private final AtomicBoolean isRunning = new AtomicBoolean(true);
    private final static String KEY_DOMAIN = "network_test_domain";


    /**
     * Static, so shared by all instances; set only after a downloaded library loads successfully.
     */
    private static boolean NETWORK_TEST_LOADED = false;

    private final Context context;

    public LoadHelper(Context context) {
        this.context = context;
    }

    /**
     * Appends moreDomain after a comma unless it is null or empty; for example "a,b" and "c" give
     * "a,b,c".
     */
    private String addDomain(String domain, String moreDomain) {
        if (!TextUtils.isEmpty(moreDomain)) {
            domain = domain + "," + moreDomain;
        }
        return domain;
    }

    private static boolean copyFile(File srcFile, File dstFile) {

        // An existing destination counts as success and is left as it is; checkLoad deletes it
        // first when it must be replaced.
        if (dstFile.exists()) {
            return true;
        }

        if (!srcFile.isFile()) {
            return false;
        }

        try {
            InputStream inStream = new FileInputStream(srcFile);
            FileOutputStream outStream = new FileOutputStream(dstFile);
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, bytesRead);
            }
            inStream.close();
            outStream.close();
        } catch (IOException ex) {
            return false;
        }

        return true;
    }

    /**
     * Downloads strUrl into filePath in up to five attempts, resuming from bytes already written;
     * ERROR_ACCESS if the file cannot be opened, ERROR_DOWNLOAD if no attempt finishes.
     */
    private int downloadFile(String strUrl, String filePath) {

        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(filePath, "rwd");
        } catch (FileNotFoundException e) {
        }

        if (file == null) {
            return ERROR_ACCESS;
        }

        boolean bRet = false;

        int maxRetryCount = 5;
        long downloadSize = 0l;


        while (isRunning.get()) {
            // Decrementing before the test lets values 4 down to 0 run, which gives five attempts;
            // the sixth pass breaks.
            maxRetryCount--;
            if (maxRetryCount < 0) {
                break;
            }
            URL url = null;
            HttpURLConnection conn = null;
            InputStream inStream = null;

            try {
                url = new URL(strUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(201000);
                conn.setReadTimeout(20000);
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Accept-Encoding", "identity");
                // Requests only bytes not yet stored: "bytes=0-" at first, "bytes=300000-" after
                // 300000 bytes were written.
                conn.setRequestProperty("Range", "bytes=" + downloadSize + "-");
                int responseCode = conn.getResponseCode();
                // A non-2xx status uses up an attempt, waiting ten seconds after a 503 and one
                // second otherwise.
                if (responseCode < 200 || responseCode >= 300) {
                    if (responseCode == 503) {
                        SystemClock.sleep(10000);
                    } else {
                        SystemClock.sleep(1000);
                    }
                    continue;
                }
                conn.getContentLength();
                boolean isPartial = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
                // Any 2xx other than 206 means the whole body is coming, so writing restarts at
                // offset 0.
                if (!isPartial) {
                    downloadSize = 0;
                }

                // Truncating to downloadSize drops bytes past the resume point before the body is
                // appended there.
                file.setLength(downloadSize);
                file.seek(downloadSize);
                inStream = conn.getInputStream();
                byte[] buffer = new byte[1024 * 1024];
                int bytesRead = 0;
                // The loop also ends when cancel() clears isRunning.
                while (((bytesRead = inStream.read(buffer, 0, buffer.length)) != -1) && isRunning.get()) {
                    file.write(buffer, 0, bytesRead);
                    downloadSize += bytesRead;
                }
                if (bytesRead > 0) {
                    file.write(buffer, 0, bytesRead);
                    downloadSize += bytesRead;
                }

                file.close();
                bRet = true;
                break;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inStream != null) {
                        inStream.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (Exception e2) {
                }
            }
        }
        if (!bRet) {
            return ERROR_DOWNLOAD;
        }
        return ERROR_SUCCESS;
    }

    private File getDstPathName(String fileName) {
        File cacheDir = context.getCacheDir();
        if (cacheDir != null && cacheDir.exists()) {
            File dstFile = new File(cacheDir, fileName);
            return dstFile;
        }
        return null;
    }

    /**
     * Missing file gives ERROR_ACCESS; any Throwable from System.load, such as
     * UnsatisfiedLinkError, gives ERROR_LOADLIB.
     */
    private int load(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return ERROR_ACCESS;
        }
        if (!file.canExecute()) {
            file.setExecutable(true);
        }
        int errCode = 0;
        try {
            System.load(path);
        } catch (Throwable e) {
            errCode = ERROR_LOADLIB;
        }
        return errCode;
    }

    /**
     * Copies the library at strPath into the cache directory under its own file name and loads the
     * copy; strPath must exist and contain a '/'.
     */
    public int checkLoad(String strPath, boolean forceReload) {

        if (TextUtils.isEmpty(strPath)) {
            return ERROR_PARAM;
        }

        File file = new File(strPath);
        if (!file.exists()) {
            return ERROR_SRC_NOTFOUND;
        }

        File cacheDir = context.getCacheDir();
        if (cacheDir != null && cacheDir.exists()) {
            int nIndex = strPath.lastIndexOf('/');
            if (nIndex < 0) {
                return ERROR_PARAM;
            }
            String libName = strPath.substring(nIndex + 1);
            File dstFile = new File(cacheDir, libName);
            if (dstFile.exists()) {
                // Without forceReload, an executable cached copy returns success at once, with
                // nothing copied or loaded here.
                if (!forceReload) {
                    if (dstFile.canExecute()) {
                        return ERROR_SUCCESS;
                    }
                }

                // Otherwise the old copy is removed first, because copyFile keeps an existing
                // destination.
                if (!dstFile.delete()) {
                    return ERROR_ACCESS;
                }
            }

            if (!copyFile(file, dstFile)) {
                return ERROR_ACCESS;
            } else {
                dstFile.setExecutable(true);
                System.load(dstFile.getAbsolutePath());
                return ERROR_SUCCESS;
            }
        }
        return ERROR_ACCESS;
    }

    /**
     * Returns Httptrace.doMuilt's result, or null if the library step fails; any Throwable is
     * swallowed, so a later failure returns whatever domain held then.
     */
    public String doNetworkTest() {
        String domain = null;
        String moreDomain = null;
        try {
            int ret = downloadLoad("libgojni");
            if (ret == ERROR_SUCCESS) {
                domain = getTestDomainList();
                // Entries 1 and 2 are cast to String and extend the list only when non-empty.
                moreDomain = (String) MemoryCache.getById(1);
                domain = addDomain(domain, moreDomain);
                moreDomain = (String) MemoryCache.getById(2);
                domain = addDomain(domain, moreDomain);
                domain = Httptrace.doMuilt(domain);
            }
        } catch (Throwable e) {
        }
        return domain;
    }

    /**
     * libName becomes the file name in the cache directory.
     */
    public int downloadLoad(String libName) {
        if (NETWORK_TEST_LOADED)
            return ERROR_SUCCESS;

        String strUrl = ApiUrls.LogUrls.getLoadUrl();
        try {
            HttpClient.RequestBuilder builder = new HttpClient.RequestBuilder(strUrl);
            LibInfo libInfo = LibInfo.fromJson(HttpClient.executeForString(builder));
            // A status other than 1, or no data.full, is reported as ERROR_JSONPARSE.
            if (!libInfo.isState()) {
                return ERROR_JSONPARSE;
            }

            if (libInfo.getFullVersion() == null) {
                return ERROR_JSONPARSE;
            }

            File dstFile = getDstPathName(libName);
            // A cached file whose SHA-1 matches, ignoring case, is loaded without downloading;
            // this path leaves NETWORK_TEST_LOADED unchanged.
            if (dstFile.exists()) {
                String fileSHA1 = DigestUtil.fileDigest(dstFile.getAbsolutePath(), DigestUtil.HashAlgorithm.SHA1);
                if (!TextUtils.isEmpty(fileSHA1)) {
                    if (fileSHA1.compareToIgnoreCase(libInfo.getFullVersion().getSha1()) == 0) {
                        return load(dstFile.getAbsolutePath());
                    }
                }
            }

            dstFile.delete();

            int ret = downloadFile(libInfo.getFullVersion().getUrl(), dstFile.getAbsolutePath());
            if (ret == ERROR_SUCCESS) {
                String downloadedSHA1 = DigestUtil.fileDigest(dstFile.getAbsolutePath(), DigestUtil.HashAlgorithm.SHA1);
                String expectedSHA1 = libInfo.getFullVersion().getSha1();
                // The download is kept only when both digests are non-empty and equal ignoring
                // case; otherwise it is deleted.
                if (TextUtils.isEmpty(downloadedSHA1) || TextUtils.isEmpty(expectedSHA1)
                        || downloadedSHA1.compareToIgnoreCase(expectedSHA1) != 0) {
                    dstFile.delete();
                    return ERROR_DOWNLOAD;
                }
                ret = load(dstFile.getAbsolutePath());
                NETWORK_TEST_LOADED = (ret == ERROR_SUCCESS);
            }
            return ret;
        } catch (Exception e) {
            // executeForString rethrows IOException undeclared
            return e instanceof JSONException ? ERROR_JSONPARSE : ERROR_DOWNLOAD;
        }
    }

    /**
     * Uses the server's domain list, else the list last saved under KEY_DOMAIN, else a fixed
     * three-URL list; a non-empty server list is saved.
     */
    public String getTestDomainList() {
        String domain = null;
        try {
            HttpClient.RequestBuilder builder = new HttpClient.RequestBuilder(ApiUrls.LogUrls.getNetworkDomainLogUrl());
            // Any failure, or a status other than 1 leaving domain null, falls through to the
            // saved value.
            DomainInfo domainInfo = DomainInfo.fromJson(HttpClient.executeForString(builder));
            domain = domainInfo.getDomain();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(domain)) {
            domain = PublicSettings.getInstance().getString(KEY_DOMAIN, "");
        } else {
            PublicSettings.getInstance().putString(KEY_DOMAIN, domain);
        }

        if (TextUtils.isEmpty(domain)) {
            return "https://proapi.cloud.example,https://webapi.cloud.example,https://cloud.example";
        }

        return domain;
    }

    /**
     * Posts data with device details, time and network type and returns the parsed ReportResult,
     * or the fresh one on failure.
     */
    public ReportResult report(String data) {
        // Both time fields are whole seconds: 12345678 ms is sent as "12345".
        Long current = System.currentTimeMillis();

        HttpClient.RequestBuilder requestBuilder = new HttpClient.RequestBuilder(ApiUrls.LogUrls.getFileLogUrl());
        requestBuilder.addParam("event_time", Long.toString(current / 1000))
                .addParam("report_time", Long.toString(current / 1000))
                .addParam("device_name", Build.DEVICE)
                .addParam("device_arch", Build.CPU_ABI)
                .addParam("device_os", Build.VERSION.RELEASE)
                .addParam("device_rom", Build.MANUFACTURER);
        Account account = DiskApplication.getInstance().getAccount();
        if (account != null) {
            requestBuilder.addParam("user_id", account.getUserId());
        }
        requestBuilder.addParam("network", NetworkUtils.getNetworkType());
        requestBuilder.addParam("data", data);
        ReportResult result = new ReportResult();
        String errorMessage = null;
        try {
            String content = HttpClient.executeSync(requestBuilder);
            result = JsonHelper.parseBaseJson(content, ReportResult.class);
        } catch (Exception e) {
            // parseBaseJson rethrows JSONException undeclared
            errorMessage = e instanceof JSONException ? AppConfig.jsonErrorMessage : AppConfig.networkErrorMessage;
        }
        // Only a failed result with no error of its own gets the message; after success
        // errorMessage is null.
        if (!result.isState() && TextUtils.isEmpty(result.getError())) {
            result.setError(errorMessage);
        }
        return result;
    }

    public void cancel() {
        isRunning.set(false);
    }
}
