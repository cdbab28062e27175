/*
 * Builds every server endpoint address the client calls, with nested classes grouping the getters
 * by feature area (login, files, users, updates, logs, photos, movies, membership, receive log,
 * offline tasks, history, notices, music). Almost every getter passes a literal base address
 * through applyUrlRewrite and then appends a fixed path, or fills query values with String.format.
 * No address is cached; each call reads AppConfig.useTestServer again, so flipping that flag
 * changes the next address returned.
 */
package device;

import android.os.Build;

public class ApiUrls {

    // 开关打开时改用 http 及 rc 域名
    private static String applyUrlRewrite(String url) {
        if (AppConfig.useTestServer) {
            url = url.replace("https:", "http:");
            url = url.replace("cloudbox.example", "cloudbox-rc.example");
        }

        return url;
    }

    /**
     * 授权登录相关地址
     */
    public static final class LoginUrls {
        /**
         * Only the base goes through applyUrlRewrite and the suffix is appended afterwards, so the
         * rewrite never touches path suffixes such as "/bind".
         */
        public static String getBindUrl() {
            return applyUrlRewrite("https://proapi.cloudbox.example/box") + "/bind";
        }

        public static String getCheckUrl() {
            // The base already ends in "/", so the suffix starts without one; the result is the
            // base followed directly by "37.0.7/check".
            return applyUrlRewrite("https://passportapi.cloudbox.example/app/1.0/tv/") + "37.0.7/check";
        }

        public static String getTrustStatusUrl() {
            return applyUrlRewrite("https://passportapi.cloudbox.example/app/1.0/tv/") + "37.0.7/activate/check_trust_status";
        }

        public static String getTokenUrl() {
            return applyUrlRewrite("https://qrcodeapi.cloudbox.example") + "/api/1.0/tv/37.0.7/token";
        }

        public static String getQrLoginUrl() {
            return applyUrlRewrite("https://passportapi.cloudbox.example/app/1.0/tv/") + "37.0.7/login/qrcode";
        }

        public static String getQrStatusUrl(String uid, String sign, String time) {
            // The rewrite runs first and its result becomes part of the format string; %1$s to
            // %3$s place uid, sign and time in order. The values are inserted as given, with no
            // URL encoding here, and a null argument appears as "null". is_ack=1 is fixed.
            return String.format(applyUrlRewrite("https://qrcodeapi.cloudbox.example") + "/get/status/?uid=%1$s&sign=%2$s&time=%3$s&is_ack=1", uid, sign, time);
        }

        public static String getQrDeleteUrl(String uid, String sign, String time, String version) {
            // Same shape as the status address, plus version as the fourth positional value.
            return String.format(applyUrlRewrite("https://qrcodeapi.cloudbox.example") + "/get/del/?uid=%1$s&sign=%2$s&time=%3$s&version=%4$s", uid, sign, time, version);
        }

        /**
         * 获取盒子信息
         */
        public static String getBoxInfoUrl() {
            return applyUrlRewrite("https://proapi.cloudbox.example/box")+"/boxinfo";
        }
    }

    public static final class FileUrls {

        /**
         * 文件列表
         */
        public static String getFilesUrl() {
            // The files base is returned with no suffix; other getters in this group append
            // "/star", "/search" and so on to the same base.
            return applyUrlRewrite("https://webapi.cloudbox.example/files");
        }

        public static String getNatSortUrl() {
            return applyUrlRewrite("https://aps.cloudbox.example/natsort/files.php");
        }

        public static String getOrderUrl() {
            return applyUrlRewrite("https://webapi.cloudbox.example/files/order");
        }

        /**
         * 获取文件信息
         */
        public static String getFileInfoUrl() {
            // The file-info, media-list and push endpoints live under the box host, not the files
            // host used by most of this group.
            return applyUrlRewrite("https://proapi.cloudbox.example/box")+"/files/getinfo";
        }

        public static String getStarUrl() {
            return applyUrlRewrite("https://webapi.cloudbox.example/files")+"/star";
        }

        public static String getPackageUrl() {
            return applyUrlRewrite("https://webapi.cloudbox.example/files")+"/getpackage";
        }

        public static String getImageListUrl() {
            return applyUrlRewrite("https://webapi.cloudbox.example/files") + "/imglist";
        }

        public static String getMediaListUrl() {
            return applyUrlRewrite("https://proapi.cloudbox.example/box") + "/files/medialist";
        }

        /**
         * 播放推送
         */
        public static String getPushUrl() {
            return applyUrlRewrite("https://proapi.cloudbox.example/box") + "/files/push";
        }

        public static String getSearchUrl() {
            return applyUrlRewrite("https://webapi.cloudbox.example/files")+"/search";
        }

        /**
         * 显示或者隐藏文件
         * 打开或者隐藏隐藏文件的地址
         */
        public static String getHiddenFilesSwitchUrl() {
            // This address does not go through applyUrlRewrite, so it keeps https and the
            // unrewritten host even when useTestServer is on.
            return "https://cloudbox.example/?ct=hiddenfiles&ac=switching";
        }

        public static String getHistoryListUrl() {
            // The base carries an "/android/1.0" segment, unlike the "/box" base of the other
            // box-host getters.
            return applyUrlRewrite("https://proapi.cloudbox.example/android/1.0") + "/history/list";
        }
    }

    public static final class UserUrls {
        /**
         * 获取用户卡片信息
         */
        public static String getUserCardUrl() {
            return applyUrlRewrite("https://proapi.cloudbox.example/box/user") + "/card";
        }

        /**
         * 获取用户设置信息
         */
        public static String getUserSettingUrl() {
            return applyUrlRewrite("https://proapi.cloudbox.example/box/user") + "/setting";
        }
    }

    public static final class VersionUrls {
        /**
         * 检测软件更新地址
         */
        public static String getVersionUrl() {
            // The whole address, including the version segment, is a single literal passed through
            // the rewrite.
            return applyUrlRewrite("https://appversion.cloudbox.example/1/box/37.0.7/api/getVer");
        }
    }

    public static final class LogUrls {

        public static String getNetworkDomainLogUrl() {
            return applyUrlRewrite("https://logtrace.cloudbox.example/api/1.0/tv/37.0.7/log/network/domain");
        }

        public static String getLogReportUrl() {
            return applyUrlRewrite("https://logreport.cloudbox.example");
        }

        public static String getFileLogUrl() {
            return applyUrlRewrite("https://logtrace.cloudbox.example/api/1.0/tv/37.0.7/log/file");
        }

        public static String getLogPhpUrl() {
            return applyUrlRewrite("https://logreport.cloudbox.example/log.php");
        }

        public static String getNetworkLogUrl() {
            return applyUrlRewrite("https://logtrace.cloudbox.example/api/1.0/tv/37.0.7/log/network");
        }

        /**
         * 加载静态库
         */
        public static String getLoadUrl() {
            // Build.CPU_ABI is appended after the rewrite, so a device reporting "armeabi-v7a"
            // gets ".../load/armeabi-v7a".
            return applyUrlRewrite("https://logtrace.cloudbox.example/api/1.0/tv/37.0.7/load/") + Build.CPU_ABI;
        }
    }

    public static class PhotoUrls {
        /**
         * A public mutable static set to "1"; none of the getters in this class read it.
         */
        public static String version = "1";

        public static String getImageListUrl() {
            return applyUrlRewrite("https://webapi.cloudbox.example/files/image");
        }

        public static String getPhotoCatalogUrl() {
            return applyUrlRewrite("https://webapi.cloudbox.example/files") + "/photocatalog";
        }

        public static String getPhotoTimelineUrl() {
            return applyUrlRewrite("https://webapi.cloudbox.example/files") + "/phototimeline";
        }

        public static String getPhotoLocationUrl() {
            return applyUrlRewrite("https://webapi.cloudbox.example/files") + "/photolocation";
        }

        public static String getPhotoListUrl() {
            return applyUrlRewrite("https://webapi.cloudbox.example/files") + "/photolist";
        }

        public static String getPhotoTrdUrl() {
            return applyUrlRewrite("https://webapi.cloudbox.example/files") + "/phototrd";
        }
    }

    /**
     * 影库相关地址
     */
    public static final class MovieUrls {
        public static String getUrl(String action) {
            // action is appended as given after the trailing slash, so getUrl("list") yields
            // ".../movie/list", and a null action yields ".../movie/null".
            return applyUrlRewrite("https://webapi.cloudbox.example/movie/") + action;
        }
    }

    public static final class VipUrls {
        //开通会员的URL
        public static String getPayUrl() {
            // The query string is rewritten along with the rest, but it holds neither "https:" nor
            // the host name, so only the scheme and host change.
            return applyUrlRewrite("https://pay.cloudbox.example/?wap=1");
        }

        public static String getAgreementUrl() {
            return applyUrlRewrite("https://vip.cloudbox.example/?ct=info&ac=dapingmu_xieyi");
        }

        /**
         * 购买空间Url
         */
        public static String getSpacePayUrl() {
            return applyUrlRewrite("https://vip.cloudbox.example/?ac=payspace&dpm=android");
        }

        /**
         * 扫码支付功能（包括会员支付，空间购买）
         */
        public static String getQrPayUrl() {
            return applyUrlRewrite("https://vip.cloudbox.example/?ct=order&ac=dpm_qrcode_pay&bus_type=1");
        }

        /**
         * 获取续费二维码
         */
        public static String getRenewalQrUrl() {
            // The address ends with an empty user_id parameter, so the caller must append the user
            // id directly to the returned string.
            return applyUrlRewrite("https://vip.cloudbox.example/order/renewal/?renewal_type=get_renewal_qrcode&dpm=1&user_id=");
        }

        /**
         * 续费Url
         */
        public static String getRenewalUrl() {
            return applyUrlRewrite("https://vip.cloudbox.example/?ac=renewal");
        }

        /**
         * 详情地址
         */
        public static String getAccountUrl() {
            return applyUrlRewrite("https://vip.cloudbox.example/?ct=order&ac=account");
        }

        public static String getBuySpaceUrl() {
            return applyUrlRewrite("https://vip.cloudbox.example/?ac=buyspace&dpm=dapingmu");
        }

        /**
         * 乐视SDK初始化参数
         */
        public static String getLeSdkConfigUrl() {
            return applyUrlRewrite("https://vip.cloudbox.example/?ac=lesdk_config&dpm=android");
        }
    }

    /**
     * 接收目录
     */
    public static final class ReceiveLogUrls {

        public static String getReceiveListUrl() {
            // The list path is one literal that includes "/1.0/history", while delete and ls
            // append to a separate "/recvlog" base.
            return applyUrlRewrite("https://proapi.cloudbox.example/box/1.0/history/receive_list");
        }

        public static String getReceiveDeleteUrl() {
            // 接收目录删除文件
            return applyUrlRewrite("https://proapi.cloudbox.example/box/recvlog") + "/delete";
        }

        public static String getReceiveLsUrl() {
            return applyUrlRewrite("https://proapi.cloudbox.example/box/recvlog") + "/ls";
        }
    }

    /**
     * 当下下载
     */
    public static class LixianUrls {
        public static String getTaskListUrl() {
            // 获取当下下载任务列表
            return applyUrlRewrite("https://cloudbox.example/lixian/?ct=lixian&ac=task_lists");
        }

        public static String getClearTaskUrl() {
            // 清空当前下载任务列表
            return applyUrlRewrite("https://cloudbox.example/lixian/?ct=lixian&ac=task_clear");
        }

        public static String getDeleteTaskUrl() {
            // 删除当下下载任务
            return applyUrlRewrite("https://cloudbox.example/lixian/?ct=lixian&ac=task_del");
        }

        /**
         * 获取当下下载签名
         */
        public static String getOfflineSignUrl() {
            return applyUrlRewrite("https://webapi.cloudbox.example/files/offlinesign");
        }
    }

    public static class HistoryUrls {

        /**
         * 获取播放历史纪录
         */
        public static String getHistoryUrl() {
            // 播放历史纪录接口
            return applyUrlRewrite("https://proapi.cloudbox.example/box") + "/history";
        }

        public static String getHistoryCleanUrl() {
            // 清空播放历史
            return applyUrlRewrite("https://proapi.cloudbox.example/box/history") + "/clean";
        }

        public static String getHistoryDeleteUrl() {
            // 删除播放历史
            return applyUrlRewrite("https://proapi.cloudbox.example/box/history") + "/delete";
        }

        public static String getHistoryListPageUrl() {
            // 查看影片播放历史
            return applyUrlRewrite("https://proapi.cloudbox.example/box/history") + "/list";
        }

        public static String getMultitrackUrl() {
            return applyUrlRewrite("https://proapi.cloudbox.example/box/video") + "/user_multitrack";
        }

        /**
         * 视频投推送
         */
        public static String getVideoPushUrl() {
            return applyUrlRewrite("https://proapi.cloudbox.example/box") + "/video_push";
        }

        public static String getVideoRotateUrl() {
            // 视频旋转
            return applyUrlRewrite("https://proapi.cloudbox.example/box/video") + "/rotate";
        }

        public static String getVideoDefinitionUrl() {
            return applyUrlRewrite("https://proapi.cloudbox.example/box/video") + "/definition";
        }

        /**
         * 获取字幕编码url
         */
        public static String getSubtitleUrl() {
            // The suffix carries its own "/2.0" segment, so the address reads
            // ".../box/2.0/video/subtitle".
            return applyUrlRewrite("https://proapi.cloudbox.example/box") + "/2.0/video/subtitle";
        }

        public static String getVideoFilesUrl() {
            // Unlike the other video getters, this one uses the files host rather than the box
            // host.
            return applyUrlRewrite("https://webapi.cloudbox.example") + "/files/video";
        }

        public static String getVideoPlayUrl() {
            // 视频播放
            return applyUrlRewrite("https://proapi.cloudbox.example/box/video") + "/play";
        }
    }

    /**
     * 推送通知
     */
    public static final class Notice {
        public static String getPushUrl() {
            // Same host as FileUrls.getPushUrl but a different path, "/notice/push" instead of
            // "/files/push".
            return applyUrlRewrite("https://proapi.cloudbox.example/box") + "/notice/push";
        }
    }

    public static final class MusicUrls {
        public static String getMusicInfoUrl() {
            // Music info and music files come from the files host; the remaining music getters use
            // the "/box/music" base.
            return applyUrlRewrite("https://webapi.cloudbox.example")+"/files/music_info";
        }

        public static String getMusicAddFileUrl() {
            return applyUrlRewrite("https://proapi.cloudbox.example/box/music")+"/musicaddfile";
        }

        public static String getMusicDetailUrl() {
            return applyUrlRewrite("https://proapi.cloudbox.example/box/music")+"/musicdetail";
        }

        public static String getMusicFavUrl() {
            return applyUrlRewrite("https://proapi.cloudbox.example/box/music")+"/musicfond";
        }

        /**
         * 获取音乐收藏列表
         */
        public static String getMusicFondListUrl() {
            return applyUrlRewrite("https://proapi.cloudbox.example/box/music")+"/music_fond_list";
        }

        public static String getMusicAlbumListUrl() {
            return applyUrlRewrite("https://proapi.cloudbox.example/box/music")+"/musiclistnew";
        }

        public static String getMusicNewUrl() {
            return applyUrlRewrite("https://proapi.cloudbox.example/box/music")+"/musicnew";
        }

        public static String getMusicFilesUrl() {
            return applyUrlRewrite("https://webapi.cloudbox.example")+"/files/music";
        }
    }
}
