/*
 * Maps file names to a category string and a MIME type, picks list icons, and classifies
 * extensions. A static block fills two maps keyed by a lower-case extension with its leading dot.
 * getMimeType and getCategory cut the text from the last dot of a path, lower-case it and look it
 * up. The other checks and getIconResId take a bare extension without the dot, such as
 * getExtension returns, so callers must pass the right form to each method. Folder-style icons
 * come from a file's category mark instead of its name.
 */
package app.util2;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.RemoteFile;

import app.music2.MusicPlayerController;

import java.util.HashMap;
import java.util.Locale;

public class FileTypes {
    /**
     * Bare extensions, without dots, that isTextExtension accepts. This list is broader than the
     * text category and takes in office formats and pdf, so docx counts as text here while
     * getCategory gives doc for it.
     */
    private static String[] textExtensions = new String[]{"txt", "html", "htm", "log", "srt", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf"};
    /**
     * Both maps are filled only through register, so each key carries a leading dot and is
     * lower-case, matching what the lookups build. A key added without the dot or with capitals is
     * never found.
     */
    private static HashMap<String, String> extensionToCategory = new HashMap<>();
    private static HashMap<String, String> extensionToMime = new HashMap<>();

    static {
        // This block runs after the two maps above are created, because static initializers run in
        // text order; moving it above those fields would make register hit a null map.
        register(".3gp", "video", "video/3gpp");
        register(".7z", "zip", "application/x-7z-compressed");
        register(".aac", "audio", "audio/aac");
        register(".ac3", "audio", "audio/ac3");
        register(".amr", "audio", "audio/amr");
        register(".ape", "audio", "audio/x-ape");
        register(".apk", "apk", "application/vnd.android.package-archive");
        register(".asf", "video", "video/x-ms-asf");
        register(".avi", "video", "video/x-msvideo");
        register(".bin", "octet", "application/octet-stream");
        register(".bmp", "image", "image/bmp");
        register(".c", "code", "text/plain");
        register(".class", "octet", "application/octet-stream");
        register(".conf", "text", "text/plain");
        register(".cpp", "code", "text/plain");
        register(".doc", "doc", "application/msword");
        register(".docm", "doc", "application/vnd.ms-word.document.macroEnabled.12");
        register(".docx", "doc", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        register(".dot", "doc", "application/msword");
        register(".dotm", "doc", "application/vnd.ms-word.template.macroEnabled.12");
        register(".dotx", "doc", "application/vnd.openxmlformats-officedocument.wordprocessingml.template");
        register(".exe", "exe", "application/octet-stream");
        register(".flac", "audio", "audio/flac");
        register(".flv", "video", "video/x-flv");
        register(".gif", "image", "image/gif");
        register(".gtar", "zip", "application/x-gtar");
        register(".gz", "zip", "application/x-gzip");
        register(".h", "code", "text/plain");
        register(".htm", "html", "text/html");
        register(".html", "html", "text/html");
        register(".jar", "zip", "application/java-archive");
        register(".java", "code", "text/plain");
        register(".jpeg", "image", "image/jpeg");
        register(".jpg", "image", "image/jpeg");
        register(".livp", "image", "image/jpeg");
        register(".js", "code", "application/x-javascript");
        register(".log", "text", "text/plain");
        register(".m3u", "audio", "audio/x-mpegurl");
        register(".m4a", "audio", "audio/mp4a-latm");
        register(".m4b", "audio", "audio/mp4a-latm");
        register(".m4p", "audio", "audio/mp4a-latm");
        register(".m4u", "video", "video/vnd.mpegurl");
        register(".m4v", "video", "video/x-m4v");
        register(".mkv", "video", "video/x-matroska");
        register(".mov", "video", "video/quicktime");
        register(".mp2", "audio", "audio/x-mpeg");
        register(".mp3", "audio", "audio/x-mpeg");
        register(".mp4", "video", "video/mp4");
        register(".mpe", "video", "video/mpeg");
        register(".mpeg", "video", "video/mpeg");
        register(".mpg", "video", "video/mpeg");
        register(".mpg4", "video", "video/mp4");
        register(".mpga", "audio", "audio/mpeg");
        register(".ogg", "audio", "audio/ogg");
        register(".pdf", "pdf", "application/pdf");
        register(".png", "image", "image/png");
        register(".heic", "image", "image/heic");
        register(".webp", "image", "image/webp");
        register(".svg", "image", "image/svg+xml");
        register(".dng", "image", "image/x-adobe-dng");
        register(".tif", "image", "image/tiff");
        register(".tiff", "image", "image/tiff");
        register(".raw", "image", "image/x-raw");
        register(".ico", "image", "image/x-icon");
        register(".pot", "ppt", "application/vnd.ms-powerpoint");
        register(".potm", "ppt", "application/vnd.ms-powerpoint.template.macroEnabled.12");
        register(".pptx", "ppt", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        register(".potx", "ppt", "application/vnd.openxmlformats-officedocument.presentationml.template");
        register(".ppa", "ppt", "application/vnd.ms-powerpoint");
        register(".ppam", "ppt", "application/vnd.ms-powerpoint.addin.macroEnabled.12");
        register(".pps", "ppt", "application/vnd.ms-powerpoint");
        register(".ppsm", "ppt", "application/vnd.ms-powerpoint.slideshow.macroEnabled.12");
        register(".ppsx", "ppt", "application/vnd.openxmlformats-officedocument.presentationml.slideshow");
        register(".ppt", "ppt", "application/vnd.ms-powerpoint");
        register(".pptm", "ppt", "application/vnd.ms-powerpoint.presentation.macroEnabled.12");
        register(".prop", "text", "text/plain");
        register(".rar", "zip", "application/x-rar-compressed");
        register(".rm", "video", "video/x-pn-realvideo");
        register(".rmvb", "video", "video/x-pn-realvideo");
        register(".rtf", "text", "application/rtf");
        register(".sh", "code", "text/plain");
        register(".tar", "zip", "application/x-tar");
        register(".tgz", "zip", "application/x-compressed");
        register(".txt", "text", "text/plain");
        register(".wav", "audio", "audio/x-wav");
        register(".wma", "audio", "audio/x-ms-wma");
        register(".wmv", "video", "video/x-ms-wmv");
        register(".wps", "doc", "application/vnd.ms-works");
        register(".xml", "text", "text/xml");
        register(".xls", "xls", "application/vnd.ms-excel");
        register(".xlt", "xls", "application/vnd.ms-excel");
        register(".xlsx", "xls", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        register(".xltx", "xls", "application/vnd.openxmlformats-officedocument.spreadsheetml.template");
        register(".xlsm", "xls", "application/vnd.ms-excel.sheet.macroEnabled.12");
        register(".xltm", "xls", "application/vnd.ms-excel.template.macroEnabled.12");
        register(".xlam", "xls", "application/vnd.ms-excel.addin.macroEnabled.12");
        register(".xlsb", "xls", "application/vnd.ms-excel.sheet.binary.macroEnabled.12");
        register(".z", "zip", "application/x-compress");
        register(".zip", "zip", "application/zip");
        register(".vob", "video", "video/mpeg");
        register(".f4v", "video", "application/octet-stream");
        register(".ts", "video", "application/x-troll-ts");
        register(".divx", "video", "video/mpeg");
        register(".dat", "video", "video/mpeg");
        register(".m2ts", "video", "video/mpeg");
        register(".mod", "video", "video/mpeg");
    }

    /**
     * A later call for an extension already present replaces both its category and its MIME type,
     * since both maps are written under the same key.
     */
    public static void register(String ext, String category, String mime) {
        extensionToCategory.put(ext, category);
        extensionToMime.put(ext, mime);
    }

    public static String getMimeType(String filePath) {
        String result = "";
        // Lookup uses the last dot anywhere in the path, and the slice keeps the dot: Song.MP3
        // gives .mp3 and then audio/x-mpeg, while dir.v2/readme gives .v2/readme, which matches
        // nothing. A null path throws NullPointerException.
        int index = filePath.lastIndexOf(".");
        if (index < 0) {
            return "";
        }
        String ext = filePath.substring(index, filePath.length()).toLowerCase(Locale.ROOT);
        // A path ending in a dot looks up the dot alone, finds no entry and yields an empty
        // string, as does any unregistered extension.
        if (ext != null && !"".equals(ext)) {
            result = extensionToMime.get(ext);
            if (result == null) {
                result = "";
            }
        }
        return result;
    }

    /**
     * Returns the bare, lower-case text after the last dot; for example, Photo.JPG gives jpg.
     * Null, empty, dotless and dot-final paths all give an empty string. The output suits the
     * bare-extension methods below, not the dotted map keys.
     */
    public static String getExtension(String path) {
        if (path != null && !"".equals(path)) {
            int lastDotIndex = path.lastIndexOf(".");
            if (lastDotIndex != -1 && lastDotIndex != path.length() - 1) {
                return path.substring(lastDotIndex + 1, path.length()).toLowerCase(Locale.ROOT);
            }
        }
        return "";
    }

    /**
     * Uses the same slicing as getMimeType, so .mp4 gives video. An unknown or missing extension
     * gives an empty string rather than null, which lets isAudio, isImage and isVideo call string
     * methods on the result.
     */
    public static String getCategory(String filePath) {
        String result = "";
        int index = filePath.lastIndexOf(".");
        if (index < 0) {
            return "";
        }
        String ext = filePath.substring(index, filePath.length()).toLowerCase(Locale.ROOT);
        if ("".equals(ext)) {
            return "";
        }
        result = extensionToCategory.get(ext);
        return result == null ? "" : result;
    }

    /**
     * Linear table from a bare extension, or a category name such as code or audio, to an icon
     * resource. Several keys share one icon; doc and docx are one example.
     */
    private static final IconEntry[] iconEntries = new IconEntry[]{new IconEntry("zip", R.mipmap.box_file_zip), new IconEntry("xls", R.mipmap.box_file_xls), new IconEntry("xlsx", R.mipmap.box_file_xls), new IconEntry("wmv", R.mipmap.box_file_wmv), new IconEntry("wma", R.mipmap.box_file_wma), new IconEntry("txt", R.mipmap.box_file_txt), new IconEntry("swf", R.mipmap.box_file_swf), new IconEntry("svg", R.mipmap.box_file_svg), new IconEntry("ssa", R.mipmap.box_file_ssa), new IconEntry("srt", R.mipmap.box_file_srt), new IconEntry("rmvb", R.mipmap.box_file_rmvb), new IconEntry("rm", R.mipmap.box_file_rm), new IconEntry("raw", R.mipmap.box_file_raw), new IconEntry("rar", R.mipmap.box_file_rar), new IconEntry("psd", R.mipmap.box_file_psd), new IconEntry("ppt", R.mipmap.box_file_ppt), new IconEntry("pptx", R.mipmap.box_file_ppt), new IconEntry("png", R.mipmap.box_file_png), new IconEntry("pdf", R.mipmap.box_file_pdf), new IconEntry("page", R.mipmap.box_file_page), new IconEntry("num", R.mipmap.box_file_num), new IconEntry("msi", R.mipmap.box_file_msi), new IconEntry("mp4", R.mipmap.box_file_mp4), new IconEntry("mp3", R.mipmap.box_file_mp3), new IconEntry("mov", R.mipmap.box_file_mov), new IconEntry("mkv", R.mipmap.box_file_mkv), new IconEntry("log", R.mipmap.box_file_log), new IconEntry("key", R.mipmap.box_file_key), new IconEntry("jpg", R.mipmap.box_file_jpg), new IconEntry("jpeg", R.mipmap.box_file_jpeg), new IconEntry("dmg", R.mipmap.box_file_iso), new IconEntry("img", R.mipmap.box_file_img), new IconEntry("html", R.mipmap.box_file_html), new IconEntry("htm", R.mipmap.box_file_html), new IconEntry("gif", R.mipmap.box_file_gif), new IconEntry("flv", R.mipmap.box_file_flv), new IconEntry("fla", R.mipmap.box_file_fla), new IconEntry("bat", R.mipmap.box_file_exe), new IconEntry("doc", R.mipmap.box_file_doc), new IconEntry("docx", R.mipmap.box_file_doc), new IconEntry("css", R.mipmap.box_file_css), new IconEntry("code", R.mipmap.box_file_code), new IconEntry("chm", R.mipmap.box_file_chm), new IconEntry("cab", R.mipmap.box_file_cab), new IconEntry("bt", R.mipmap.box_file_bt), new IconEntry("torrent", R.mipmap.box_file_bt), new IconEntry("avi", R.mipmap.box_file_avi), new IconEntry("audio", R.mipmap.box_file_audio), new IconEntry("ass", R.mipmap.box_file_ass), new IconEntry("apk", R.mipmap.box_file_apk), new IconEntry("ape", R.mipmap.box_file_ape), new IconEntry("ai", R.mipmap.box_file_ai), new IconEntry("7z", R.mipmap.box_file_7z), new IconEntry("3gp", R.mipmap.box_file_3gp)};

    /**
     * Lower-cases the argument and returns the icon of the first matching entry, or -1 when
     * nothing matches, so callers must check for -1 before using the result as a resource id. A
     * null argument throws NullPointerException.
     */
    public static int getIconResId(String ext) {
        ext = ext.toLowerCase(Locale.ROOT);
        IconEntry[] entries = iconEntries;
        int count = entries.length;

        for (int i = 0; i < count; ++i) {
            IconEntry entry = entries[i];
            if (ext.equals(entry.extension)) {
                return entry.iconResId;
            }
        }

        return -1;
    }

    public static int getFileIconResId(RemoteFile file) {
        // Picks an icon from the file's category mark. Any mark not listed falls to the default,
        // which chooses between two icons by isPrivate. Switching on a null mark throws
        // NullPointerException.
        switch (file.getCateMark()) {
            case RECEIVE:
                return R.mipmap.box_file_wodejieshou;
            case GIFT:
                return R.mipmap.box_file_libao;
            case OFFLINE:
                return R.mipmap.box_file_yunxiazai;
            case PHOTO:
                return R.mipmap.box_file_gerengongxiang;
            case BACKUP:
                return R.mipmap.box_file_yunpan;
            case YUNSHOUCANG:
                return R.mipmap.box_file_yunshouchang;
            case SHIGUANGJILU:
                return R.mipmap.box_file_shiguang;
            default:
                return !file.isPrivate() ? R.mipmap.box_file_file : R.mipmap.box_file_yincang;
        }
    }

    /**
     * Exact, case-sensitive match on a bare extension, so pass a lower-case value such as
     * getExtension returns; EXE gives false.
     */
    public static boolean isExecutable(String ext) {
        return "apk".equals(ext) || "exe".equals(ext) || "bat".equals(ext) || "pxl".equals(ext) || "sis".equals(ext) || "ipa".equals(ext) || "deb".equals(ext);
    }

    /**
     * Takes a full path, not an extension. No other registered category starts with audio, so the
     * prefix test matches exactly the audio category.
     */
    public static boolean isAudio(String filePath) {
        return getCategory(filePath).startsWith("audio", 0);
    }

    /**
     * Case-sensitive, with no null check; a null extension throws NullPointerException.
     */
    public static boolean isTorrent(String ext) {
        return ext.equals("bt") || ext.equals("torrent");
    }

    /**
     * Lower-cases first, so TXT and txt both match; a dotted value such as .txt does not.
     */
    public static boolean isTextExtension(String ext) {
        ext = ext.toLowerCase(Locale.ROOT);
        String[] types = textExtensions;
        int count = types.length;

        for (int i = 0; i < count; ++i) {
            String textType = types[i];
            if (textType.equals(ext)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Takes a full path; an unknown extension gives an empty category and so false.
     */
    public static boolean isImage(String filePath) {
        return "image".equals(getCategory(filePath));
    }

    /**
     * The result depends only on MusicPlayerController.isSupportedAudio applied to the file's
     * getIco value.
     */
    public static boolean hasCustomIcon(RemoteFile file) {
        return MusicPlayerController.isSupportedAudio(file.getIco());
    }

    @Deprecated
    public static boolean isVideo(String filePath) {
        return getCategory(filePath).startsWith("video", 0);
    }

    /**
     * Exact, case-sensitive match like isExecutable. This set differs from the zip category: gz
     * and jar are zip there but false here, while bz and bz2 are true here but absent from the
     * maps.
     */
    public static boolean isArchive(String ext) {
        return "tar".equals(ext) || "zip".equals(ext) || "rar".equals(ext) || "7z".equals(ext) || "bz".equals(ext) || "bz2".equals(ext) || "tgz".equals(ext);
    }

    /**
     * Pairs one bare lookup key with the icon resource returned for it; both fields are fixed at
     * construction.
     */
    private static class IconEntry {
        private final String extension;
        private final int iconResId;

        private IconEntry(String extension, int iconResId) {
            this.extension = extension;
            this.iconResId = iconResId;
        }
    }
}
