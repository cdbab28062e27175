/*
 * Holds the coded constants used when listing and sorting disk files: verification mode, display
 * mode, source, filter, kind, sort order and key, category, origin, media type and preview type.
 * Each constant keeps a private code. Most enums add a static lookup that scans values() and
 * returns a fixed default for an unmatched code, so these lookups do not return null.
 * SortKeyDeserializer plugs into fastjson and turns a JSON value into SORT_KEY or SORT_ORDER
 * through those same lookups.
 */
package com.melverel.box.diskfile;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.melverel.box.androidclient.R;
import com.melverel.box.base.json.IFastJson;
import app.util2.ResourceUtil;

import java.lang.reflect.Type;

/**
 * 文件夹常量
 * 
 */
public class Attribute {
    
    public static enum VALID_TYPE implements IFastJson {
        CLOSE(0), PASSWORD(1), SMS(2);
        private int code;

        private VALID_TYPE(int code) {
            this.code = code;
        }

        /**
         * Scans values() in order; any code other than 0, 1 or 2 returns CLOSE, e.g. fromCode(5)
         * gives CLOSE.
         */
        public static VALID_TYPE fromCode(int code) {
            for (VALID_TYPE i : VALID_TYPE.values()) {
                if (i.code == code)
                    return i;
            }
            return CLOSE;
        }

    };

    /**
     * Only the code is stored here; no accessor or lookup is defined for it.
     */
    public static enum SHOW_MODE implements IFastJson {
        STANDARD(0), SHOW_HIDDEN(1);

        private int code;

        private SHOW_MODE(int code) {
            this.code = code;
        }
    }

    public enum SourceType {
        NONE(-1), RECEIVE(0), PHONEGALLERY(1), OFFLINE(2), RECORD(3), COLLECT(10);
        private int code;

        private SourceType(int code) {
            this.code = code;
        }

        /**
         * Returns the code as decimal text, so NONE gives "-1" and COLLECT gives "10".
         */
        public String getCode() {
            return Integer.toString(code);
        }
    };

    /**
     * 获取数据时区分网盘中文件、网盘中星标文件、离线文件、我的接收文件；在创建文件夹时，无需参数
     * 
     */
    public enum FileFilterType {
        ALL(0), RECEIVE(1), OFFLINE(2), LOOKED(3), UPLOAD(4);

        private int code;

        private FileFilterType(int code) {
            this.code = code;
        }

        /**
         * Gives the code as text, "0" for ALL through "4" for UPLOAD.
         */
        public String getCode() {
            return Integer.toString(code);
        }
    }

    /**
     * 文件类型
     */
    public enum FileKind {
        FOLDER(0), FILE(1), MULTI_FILE(2);
        private int code;

        private FileKind(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * An unmatched code maps to FOLDER, e.g. fromCode(7) gives FOLDER, so such an item is
         * treated as a folder.
         */
        public static FileKind fromCode(int code) {
            for (FileKind i : FileKind.values()) {
                if (i.code == code)
                    return i;
            }
            return FOLDER;
        }
    }

    /**
     * 排序
     */
    public enum SORT_ORDER implements IFastJson {
        /**
         * ASC carries 1 and DESC 0, the reverse of declaration order, so ordinal() and getCode()
         * differ; store getCode() rather than the ordinal.
         */
        ASC(1), DESC(0);
        private int code;

        private SORT_ORDER(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * An unmatched code, e.g. 2, returns ASC.
         */
        public static SORT_ORDER fromCode(int code) {
            for (SORT_ORDER i : SORT_ORDER.values()) {
                if (i.code == code)
                    return i;
            }
            return ASC;
        }
    }

    public enum SORT_KEY implements IFastJson {
        /**
         * Each key carries a column name, which fromColumn matches against.
         */
        NAME("file_name"), SIZE("file_size"), PTIME("user_ptime");
        private String column;

        private SORT_KEY(String column) {
            this.column = column;
        }

        public String getColumn() {
            return column;
        }

        /**
         * Uses i.column.equals(column), so a null argument matches nothing and returns PTIME;
         * matching is case sensitive, so "FILE_NAME" also gives PTIME.
         */
        public static SORT_KEY fromColumn(String column) {
            for (SORT_KEY i : SORT_KEY.values()) {
                if (i.column.equals(column))
                    return i;
            }
            return PTIME;
        }
    }

    /**
     * 文件分类
     */
    public static enum FileCategory {
        /**
         * Codes 8 to 12 are unused; ALLMP3 carries 13.
         */
        ALL(0), DOCUMENT(1), PICTURE(2), MUSIC(3), VIDEO(4), ZIPFILE(5), APPLICATION(6), FAVORITE(7),ALLMP3(13);
        private int code;

        private FileCategory(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public String getLabel() {
            // Codes are distinct, so fromCode(code) returns this same constant and the switch
            // branches on it.
            switch (fromCode(code)) {
                case DOCUMENT:
                    return ResourceUtil.getString(R.string.file_doc);
                case PICTURE:
                    return ResourceUtil.getString(R.string.file_image);
                case MUSIC:
                    return ResourceUtil.getString(R.string.music_music);
                case VIDEO:
                    return ResourceUtil.getString(R.string.file_video);
                case ZIPFILE:
                    return ResourceUtil.getString(R.string.activity_DiskFileActivity_compress_package);
                case APPLICATION:
                    return ResourceUtil.getString(R.string.file_app);
                case FAVORITE:
                    return ResourceUtil.getString(R.string.file_favorite);
            }
            // ALL and ALLMP3 have no case above and get an empty label.
            return "";
        }

        public static FileCategory fromCode(int code) {
            for (FileCategory i : FileCategory.values()) {
                if (i.code == code)
                    return i;
            }
            return ALL;
        }
        
            
    }

  

    public enum FileOrigin {
        DEFAULT(0),RECEIVE(1),GIFT(2),OFFLINE(3),PHOTO(4),BACKUP(5),USERSHARE(6),
        YUNSHOUCANG(7),SHIGUANGJILU(8);
        private int code;
        
        private FileOrigin(int code) {
            this.code = code;
        }
        
        public int getCode(){
            return this.code;
        }
        
        /**
         * Linear scan; an unmatched code such as 9 returns DEFAULT.
         */
        public static FileOrigin fromCode(int code){
            for (FileOrigin item : FileOrigin.values()) {
                if(item.code == code){
                    return item;
                }
            }
            return DEFAULT;
        }
        
    }
    
    /**
     * One deserializer serves two target types and picks the parse by the requested Type.
     */
    public static class SortKeyDeserializer implements ObjectDeserializer {
        @Override
        public <T> T deserialze(DefaultJSONParser parser, Type type, Object arg1) {
            // SORT_KEY is read as a column-name string and SORT_ORDER as an int, each through its
            // fallback lookup; any other type yields null.
            if (type.equals(SORT_KEY.class))
                return (T) SORT_KEY.fromColumn(parser.parseObject(String.class));
            else if (type.equals(SORT_ORDER.class))
                return (T) SORT_ORDER.fromCode(parser.parseObject(int.class).intValue());
            else
                return null;
        }

        @Override
        public int getFastMatchToken() {
            // Reports the integer literal as the token this deserializer expects at the start of a
            // value.
            return JSONToken.LITERAL_INT;
        }

    }
    
    public enum MediaType {
        FILE(1), DOCUMENT(2), PHOTO(3), MUSIC(4), VIDEO(9);
        private int code;

        private MediaType(int code) {
            this.code = code;
        }

        /**
         * Returns the code as text, e.g. VIDEO gives "9".
         */
        public String getCode() {
            return Integer.toString(code);
        }

        public static MediaType fromCode(int code) {
            for (MediaType i : MediaType.values()) {
                if (i.code == code)
                    return i;
            }
            return FILE;
        }

        /**
         * Parses the text as an int and reuses fromCode.
         */
        public static MediaType fromString(String s) {
            try {
                int code = Integer.parseInt(s);
                return fromCode(code);
            } catch (Exception e) {

            }
            // A parse failure, such as null or "abc", returns FILE; "5" parses but matches no
            // constant, so fromCode also returns FILE.
            return FILE;

        }
    };
    
    public enum PreviewType{
        /**
         * Codes are strings rather than ints, and UNPREVIEW carries "99".
         */
        ALL("0"),VIDEO("1"),DOCUMENT("2"), PICTURE("3"), MUSIC("4"), ZIP("5"),UNPREVIEW("99");
        
        private String code;

        private PreviewType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}
