/*
 * Maps file extensions, video definition names and folder kinds to drawable resource IDs, using
 * three static maps filled once when the class loads. getFileIcon lowercases the extension and
 * tries the exact map first. On a miss it falls back by category through four whole-string regex
 * tests, in the order video, music, image, code, and finally returns the unknown icon. The folder
 * and definition lookups lowercase their name and fall back to a fixed default on a miss. Nothing
 * writes to the maps after loading, so lookups only read them.
 */
package app.files2;

import com.melverel.box.androidclient.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FileIcons {
    
    // 扩展名到图标的映射
    private static final Map<String, Integer> extensionIcons = new HashMap<>();

    // 清晰度图标映射
    private static final Map<String, Integer> definitionIcons = new HashMap<>();

    // 文件夹图标映射
    private static final Map<String, Integer> folderIcons = new HashMap<>();
    
    static {
        // 音频类型
        extensionIcons.put("mp3", R.drawable.mp3);
        // Keys must be bare lowercase extensions: getFileIcon lowercases its argument before
        // lookup, so a key containing capitals could never match.
        extensionIcons.put("mp2", R.drawable.mp2);
        extensionIcons.put("mp1", R.drawable.mp1);
        extensionIcons.put("m4a", R.drawable.m4a);
        extensionIcons.put("aac", R.drawable.aac);
        extensionIcons.put("wav", R.drawable.wav);
        extensionIcons.put("wma", R.drawable.wma);
        extensionIcons.put("ogg", R.drawable.ogg);
        extensionIcons.put("flac", R.drawable.flac);
        extensionIcons.put("ape", R.drawable.ape);
        extensionIcons.put("amr", R.drawable.amr);
        extensionIcons.put("aif", R.drawable.aif);
        extensionIcons.put("aiff", R.drawable.aiff);
        extensionIcons.put("au", R.drawable.au);
        extensionIcons.put("caf", R.drawable.caf);
        extensionIcons.put("cda", R.drawable.cda);
        extensionIcons.put("cue", R.drawable.cue);
        extensionIcons.put("dsf", R.drawable.dsf);
        extensionIcons.put("dts", R.drawable.dts);
        extensionIcons.put("it", R.drawable.it);
        extensionIcons.put("m3u", R.drawable.m3u);
        extensionIcons.put("m3u8", R.drawable.m3u8);
        extensionIcons.put("mid", R.drawable.mid);
        extensionIcons.put("midi", R.drawable.midi);
        extensionIcons.put("mpa", R.drawable.mpa);
        extensionIcons.put("mpc", R.drawable.mpc);
        extensionIcons.put("oplx", R.drawable.oplx);
        extensionIcons.put("ra", R.drawable.ra);
        extensionIcons.put("ram", R.drawable.ram);
        extensionIcons.put("rmi", R.drawable.rmi);
        extensionIcons.put("s3m", R.drawable.s3m);
        extensionIcons.put("snd", R.drawable.snd);
        extensionIcons.put("stm", R.drawable.stm);
        extensionIcons.put("tak", R.drawable.tak);
        extensionIcons.put("tta", R.drawable.tta);
        extensionIcons.put("voc", R.drawable.voc);
        extensionIcons.put("vqf", R.drawable.vqf);
        extensionIcons.put("xm", R.drawable.xm);

        // 视频类型
        extensionIcons.put("mp4", R.drawable.mp4);
        extensionIcons.put("avi", R.drawable.avi);
        extensionIcons.put("mkv", R.drawable.mkv);
        extensionIcons.put("mov", R.drawable.mov);
        extensionIcons.put("wmv", R.drawable.wmv);
        extensionIcons.put("flv", R.drawable.flv);
        extensionIcons.put("f4v", R.drawable.f4v);
        extensionIcons.put("webm", R.drawable.webm);
        extensionIcons.put("m4v", R.drawable.m4v);
        // The key stays "3gp" while the resource field starts with an underscore, since a Java
        // identifier cannot begin with a digit.
        extensionIcons.put("3gp", R.drawable._3gp);
        extensionIcons.put("mpg", R.drawable.mpg);
        extensionIcons.put("mpeg", R.drawable.mpeg);
        extensionIcons.put("mpg4", R.drawable.mpg4);
        extensionIcons.put("mpe", R.drawable.mpe);
        extensionIcons.put("vob", R.drawable.vob);
        // "ts" is put again in the code block below, and HashMap.put replaces the value. This
        // video icon is therefore overwritten, and getFileIcon("ts") returns other_code.
        extensionIcons.put("ts", R.drawable.ts);
        extensionIcons.put("m2ts", R.drawable.m2ts);
        extensionIcons.put("mts", R.drawable.mts);
        extensionIcons.put("rm", R.drawable.rm);
        extensionIcons.put("rmvb", R.drawable.rmvb);
        extensionIcons.put("asf", R.drawable.asf);
        extensionIcons.put("wmx", R.drawable.wmx);
        extensionIcons.put("wvx", R.drawable.wvx);
        extensionIcons.put("divx", R.drawable.divx);
        extensionIcons.put("dvix", R.drawable.dvix);
        extensionIcons.put("dv", R.drawable.dv);
        extensionIcons.put("flc", R.drawable.flc);
        extensionIcons.put("fli", R.drawable.fli);
        extensionIcons.put("mod", R.drawable.mod);
        extensionIcons.put("qt", R.drawable.qt);
        extensionIcons.put("rp", R.drawable.rp);

        // 图片类型
        extensionIcons.put("jpg", R.drawable.jpg);
        extensionIcons.put("jpeg", R.drawable.jpeg);
        extensionIcons.put("png", R.drawable.png);
        extensionIcons.put("gif", R.drawable.gif);
        extensionIcons.put("bmp", R.drawable.bmp);
        extensionIcons.put("webp", R.drawable.webp);
        extensionIcons.put("svg", R.drawable.svg);
        extensionIcons.put("heic", R.drawable.heic);
        extensionIcons.put("tif", R.drawable.tif);
        extensionIcons.put("tiff", R.drawable.tiff);
        extensionIcons.put("raw", R.drawable.raw);
        extensionIcons.put("psd", R.drawable.psd);
        extensionIcons.put("psb", R.drawable.psb);
        extensionIcons.put("ai", R.drawable.ai);
        extensionIcons.put("cdr", R.drawable.cdr);
        extensionIcons.put("sketch", R.drawable.sketch);
        extensionIcons.put("xd", R.drawable.xd);

        // 文档类型
        extensionIcons.put("doc", R.drawable.doc);
        extensionIcons.put("docx", R.drawable.docx);
        extensionIcons.put("xls", R.drawable.xls);
        extensionIcons.put("xlsx", R.drawable.xlsx);
        extensionIcons.put("xlsb", R.drawable.xlsb);
        extensionIcons.put("xlam", R.drawable.xlam);
        extensionIcons.put("xltm", R.drawable.xltm);
        extensionIcons.put("ppt", R.drawable.ppt);
        extensionIcons.put("pps", R.drawable.pps);
        extensionIcons.put("ppsx", R.drawable.ppsx);
        extensionIcons.put("pot", R.drawable.pot);
        extensionIcons.put("ppa", R.drawable.ppa);
        extensionIcons.put("pdf", R.drawable.pdf);
        extensionIcons.put("txt", R.drawable.txt);
        extensionIcons.put("rtf", R.drawable.rtf);
        extensionIcons.put("wps", R.drawable.wps);
        extensionIcons.put("et", R.drawable.et);
        extensionIcons.put("dps", R.drawable.dps);
        extensionIcons.put("csv", R.drawable.csv);
        extensionIcons.put("json", R.drawable.json);
        // xml shares the generic files drawable with zip, 7z, tar and gz below rather than having
        // an icon of its own.
        extensionIcons.put("xml", R.drawable.files);
        extensionIcons.put("html", R.drawable.html);
        extensionIcons.put("htm", R.drawable.htm);
        extensionIcons.put("chm", R.drawable.chm);
        extensionIcons.put("mdb", R.drawable.mdb);
        extensionIcons.put("mpp", R.drawable.mpp);
        extensionIcons.put("vsd", R.drawable.vsd);
        extensionIcons.put("wri", R.drawable.wri);
        extensionIcons.put("odt", R.drawable.odt);
        extensionIcons.put("ods", R.drawable.ods);
        extensionIcons.put("odp", R.drawable.odp);
        extensionIcons.put("pages", R.drawable.pages);
        extensionIcons.put("numbers", R.drawable.numbers);
        extensionIcons.put("keynote", R.drawable.keynote);
        extensionIcons.put("umd", R.drawable.umd);
        extensionIcons.put("xmind", R.drawable.xmind);

        // 压缩包、镜像和安装包类型
        extensionIcons.put("rar", R.drawable.rar);
        extensionIcons.put("zip", R.drawable.files);
        extensionIcons.put("7z", R.drawable.files);
        extensionIcons.put("tar", R.drawable.files);
        extensionIcons.put("gz", R.drawable.files);
        extensionIcons.put("iso", R.drawable.iso);
        extensionIcons.put("img", R.drawable.img);
        extensionIcons.put("dmg", R.drawable.dmg);
        extensionIcons.put("pkg", R.drawable.pkg);
        extensionIcons.put("deb", R.drawable.deb);
        extensionIcons.put("mdf", R.drawable.mdf);
        extensionIcons.put("msi", R.drawable.msi);
        extensionIcons.put("apk", R.drawable.apk);
        extensionIcons.put("ipa", R.drawable.ipa);
        extensionIcons.put("exe", R.drawable.exe);
        extensionIcons.put("jar", R.drawable.jar);
        extensionIcons.put("crx", R.drawable.crx);
        extensionIcons.put("sis", R.drawable.sis);

        // 代码类型
        extensionIcons.put("java", R.drawable.other_code);
        extensionIcons.put("kt", R.drawable.other_code);
        extensionIcons.put("cpp", R.drawable.other_code);
        extensionIcons.put("c", R.drawable.other_code);
        extensionIcons.put("h", R.drawable.other_code);
        extensionIcons.put("py", R.drawable.other_code);
        extensionIcons.put("js", R.drawable.other_code);
        // The second put for "ts" runs later in the static block, so this entry wins over the
        // video one.
        extensionIcons.put("ts", R.drawable.other_code);
        extensionIcons.put("php", R.drawable.other_code);
        extensionIcons.put("rb", R.drawable.other_code);
        extensionIcons.put("go", R.drawable.other_code);
        extensionIcons.put("swift", R.drawable.other_code);
        extensionIcons.put("rs", R.drawable.other_code);

        // 字幕和歌词类型
        extensionIcons.put("srt", R.drawable.srt);
        extensionIcons.put("ass", R.drawable.ass);
        extensionIcons.put("ssa", R.drawable.ssa);
        extensionIcons.put("sub", R.drawable.sub);
        extensionIcons.put("idx", R.drawable.idx);
        extensionIcons.put("lrc", R.drawable.lrc);

        // 其他类型
        extensionIcons.put("bat", R.drawable.bat);
        extensionIcons.put("reg", R.drawable.reg);
        extensionIcons.put("ini", R.drawable.ini);
        extensionIcons.put("dat", R.drawable.dat);
        extensionIcons.put("aep", R.drawable.aep);
        extensionIcons.put("cad", R.drawable.cad);
        extensionIcons.put("dwg", R.drawable.dwg);
        extensionIcons.put("bt", R.drawable.bt);
        extensionIcons.put("ttpl", R.drawable.ttpl);
        extensionIcons.put("ttbl", R.drawable.ttbl);
        extensionIcons.put("fla", R.drawable.fla);
        extensionIcons.put("pxl", R.drawable.pxl);
        extensionIcons.put("mac", R.drawable.mac);
        extensionIcons.put("cpk", R.drawable.cpk);
        extensionIcons.put("far", R.drawable.far);
        extensionIcons.put("fat", R.drawable.fat);
        extensionIcons.put("ntfs", R.drawable.ntfs);

        // 初始化清晰度图标映射
        definitionIcons.put("standard", R.drawable.icon_video_definition_standard);
        definitionIcons.put("high", R.drawable.icon_video_definition_high);
        definitionIcons.put("ultra", R.drawable.icon_video_definition_ultra);
        definitionIcons.put("1080p", R.drawable.icon_video_definition_1080p);
        // Definition lookups lowercase their input, so "4K" and "4k" both reach this entry.
        definitionIcons.put("4k", R.drawable.icon_video_definition_4k);
        definitionIcons.put("original", R.drawable.icon_video_definition_original);

        // 初始化文件夹图标映射
        folderIcons.put("normal", R.drawable.folder);
        // Any name missing from this map falls back to R.drawable.folder in getFolderIcon, the
        // same drawable as "normal".
        folderIcons.put("backup", R.drawable.folder_backup);
        folderIcons.put("collect", R.drawable.folder_collect);
        folderIcons.put("favorite", R.drawable.folder_favorite_time);
        folderIcons.put("shared", R.drawable.folder_shared);
        folderIcons.put("gongxiang", R.drawable.folder_obtazo);
        folderIcons.put("invisible", R.drawable.folder_invisible);
        folderIcons.put("lock", R.drawable.folder_lock);
        folderIcons.put("offline", R.drawable.folder_offline);
        folderIcons.put("photo", R.drawable.folder_photo);
        folderIcons.put("receive", R.drawable.folder_receive);
    }
    
    /**
     * 获取文件夹图标
     * @param iconName 文件夹图标名称
     * @return 对应的文件夹图标资源ID
     */
    public static int getFolderIcon(String iconName) {
        // A null name is treated as "normal", which gives the same drawable as the miss fallback
        // below.
        if (iconName == null) iconName = "normal";
        // Lowercases with the device's default locale, while getFileIcon uses Locale.ROOT.
        Integer icon = folderIcons.get(iconName.toLowerCase());
        return icon != null ? icon : R.drawable.folder; // 默认文件夹图标
    }
    
    /**
     * 获取文件图标
     * @param extension 文件扩展名
     * @return 对应的图标资源ID
     */
    public static int getFileIcon(String extension) {
        // The argument is a bare extension such as "mp4". A leading dot, as in ".mp4", misses the
        // map and every regex and also ends at the unknown icon.
        if (extension == null || extension.isEmpty()) {
            return R.drawable.unknow;
        }
        
        // Locale.ROOT keeps the lowercasing independent of the device language setting.
        extension = extension.toLowerCase(Locale.ROOT);
        
        // 1. 检查精确匹配
        Integer icon = extensionIcons.get(extension);
        // Exact map hits win over the category regexes. "MKV" becomes "mkv" and returns
        // R.drawable.mkv without reaching isVideo.
        if (icon != null) {
            return icon;
        }
        
        // 2. 按类型分类匹配
        if (isVideo(extension)) {
            // Categories are tried in the order video, music, image, code, so an extension listed
            // in two regexes takes the earlier one. "m4p" appears in both isVideo and isMusic and
            // gets other_video. "ogv", absent from the map, also lands here.
            return R.drawable.other_video;
        } else if (isMusic(extension)) {
            // Reached by extensions in the music list but not in the map or video list, for
            // example "opus" or "ac3".
            return R.drawable.other_music;
        } else if (isImage(extension)) {
            // "dng" or "cr2" reach this branch. "raw" and "psd" are caught earlier by the map.
            return R.drawable.other_image;
        } else if (isCode(extension)) {
            // "scss" or "jsx" reach this branch. Code extensions already in the map, such as
            // "java", never get this far.
            return R.drawable.other_code;
        }
        
        // 3. 默认图标
        return R.drawable.unknow;
    }
    
    /**
     * 获取清晰度图标
     * @param definitionName 清晰度名称
     * @return 对应的清晰度图标资源ID
     */
    public static int getDefinitionIcon(String definitionName) {
        // Null and unrecognized names both give the standard definition icon.
        if (definitionName == null) {
            return R.drawable.icon_video_definition_standard; // 默认标准清晰度
        }
        
        // Lowercased with the default locale, so "1080P" matches the "1080p" key.
        Integer icon = definitionIcons.get(definitionName.toLowerCase());
        return icon != null ? icon : R.drawable.icon_video_definition_standard; // 默认标准清晰度
    }
    
    // 判断是否为音频文件
    private static boolean isMusic(String ext) {
        // String.matches must cover the whole string, so each alternative is an exact-extension
        // test: "mp3" matches but "mp3x" does not. Entries such as mp3 and flac already have map
        // entries, so for them this test is never reached.
        return ext.matches("mp3|m4a|aac|ogg|oga|flac|wav|wma|ape|mpc|wv|tta|tak|opus|dts|ac3|aiff|aif|aifc|amr|au|awb|dct|dss|dvf|gsm|iklax|ivs|m4p|mmf|mpc|msv|nmf|nsf|ra|raw|sln|vox");
    }
    
    // 判断是否为代码文件
    private static boolean isCode(String ext) {
        // Whole-string matching means "m" and "r" match only a single-letter extension, not every
        // extension starting with those letters. Names like html, htm and java are found in the
        // map before this test runs.
        return ext.matches("java|kt|kts|groovy|scala|clj|py|rb|js|ts|jsx|tsx|vue|html|htm|css|scss|sass|less|php|asp|jsp|c|cpp|cxx|cc|h|hpp|hxx|cs|vb|fs|ml|rs|go|dart|swift|m|mm|pl|pm|r|lua|tcl|coffee|jade|pug|haml|slim|ejs|twig|hbs|mustache|dust|apib|ascx|ashx|aspx|axd|asmx|ascx|ashx|ashtm|axd|browser|cshtml|cshtm|master|resx|sitemap|vbhtml|vbhtm|webinfo|xoml");
    }
    
    // 判断是否为图片文件
    private static boolean isImage(String ext) {
        // Only consulted after isVideo and isMusic fail. Extensions such as "nef" or "arw", which
        // have no map entry, end here with other_image.
        return ext.matches("jpg|jpeg|png|gif|bmp|webp|svg|ico|tif|tiff|psd|raw|arw|cr2|nrw|k25|dng|nef|orf|sr2|srf|srw|rw2|pef|raf|mrw|iiq|3fr|dcr|cs1|erf|mef|mos|rwl|x3f|ptx|pxn|bay|panasonic|ndd|rwz|kdc|dcs|drf|dsc|cap|tg4|gpr|mpo");
    }
    
    // 判断是否为视频文件
    private static boolean isVideo(String ext) {
        // This test runs first among the categories, so any extension it shares with another regex
        // resolves to other_video. "dvr-ms" matches literally, since '-' is not special outside a
        // character class.
        return ext.matches("mpg|mpe|mpeg|m1v|m2v|mpv2|mp2v|ts|tp|tpr|trp|vob|ifo|ogm|ogv|mp4|m4v|m4p|m4b|3gp|3gpp|3g2|3gpp2|mkv|rm|ram|rmvb|rpm|flv|swf|f4v|f4p|f4a|f4b|webm|mov|qt|wmv|wm|asf|asx|avi|dat|mpe|mpeg|mpg|m2ts|mts|vro|divx|xvid|dv|dvr-ms|wtv|h264|h265|hevc");
    }
}
