/*
 * Detailed file record whose fields are all read as strings under their exact JSON keys, plus a
 * nested SourceUrl object. toRemoteFile copies a subset of these fields into a caller-supplied
 * RemoteFile and returns that same instance. Numbers are parsed during the copy. A file_category
 * that is not an integer makes Integer.parseInt throw out of toRemoteFile after the earlier fields
 * are already set, while a size that fails to parse is ignored.
 */
package com.melverel.box.androidclient.disk.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.base.json.IFastJson;

public class RemoteFileInfo extends BaseJson {

    @JSONField(name = "file_id")
    public String file_id;

    @JSONField(name = "pick_code")
    public String pick_code;

    @JSONField(name = "file_name")
    public String file_name;

    @JSONField(name = "file_size")
    public String file_size;

    @JSONField(name = "")
    public String file_status;

    @JSONField(name = "file_category")
    public String file_category;

    @JSONField(name = "file_type")
    public String file_type;

    @JSONField(name = "sha1")
    public String sha1;

    @JSONField(name = "parent_id")
    public String parent_id;


    @JSONField(name = "area_id")
    public String area_id;

    @JSONField(name = "is_share")
    public String is_share;

    @JSONField(name = "user_id")
    public String user_id;

    @JSONField(name = "user_ptime")
    public String user_ptime;

    @JSONField(name = "user_utime")
    public String user_utime;

    @JSONField(name = "user_ip")
    public String user_ip;

    @JSONField(name = "user_etime")
    public String user_etime;

    @JSONField(name = "is_mark")
    public String is_mark;

    @JSONField(name = "file_tag")
    public String file_tag;

    @JSONField(name = "thumd_url")
    public String thumd_url;

    @JSONField(name = "thumd_url_800")
    public String thumd_url_800;

    @JSONField(name = "file_cover")
    public String file_cover;

    @JSONField(name = "pick_code_old")
    public String pick_code_old;

    @JSONField(name = "file_eda")
    public String file_eda;

    @JSONField(name = "parents")
    public String parents;

    @JSONField(name = "is_collect")
    public String is_collect;

    @JSONField(name = "file_count")
    public String file_count;

    @JSONField(name = "file_dcount")
    public String file_dcount;

    @JSONField(name = "file_name_ansi")
    public String file_name_ansi;

    @JSONField(name = "file_name_sort")
    public String file_name_sort;

    @JSONField(name = "file_name_py")
    public String file_name_py;

    @JSONField(name = "file_description")
    public String file_description;

    @JSONField(name = "cid")
    public String cid;

    @JSONField(name = "mid_url")
    public String mid_url;

    @JSONField(name = "is_private")
    public String is_private;

    @JSONField(name = "pick_time")
    public String pick_time;

    @JSONField(name = "file_question")
    public String file_question;

    @JSONField(name = "file_answer")
    public String file_answer;

    @JSONField(name = "file_label")
    public String file_label;

    @JSONField(name = "source_url")
    public SourceUrl source_url;

    @JSONField(name = "a_int")
    public String a_int;

    @JSONField(name = "b_int")
    public String b_int;

    @JSONField(name = "c_bigint")
    public String c_bigint;

    @JSONField(name = "d_varchar")
    public String d_varchar;

    @JSONField(name = "e_varchar")
    public String e_varchar;

    @JSONField(name = "f_varchar")
    public String f_varchar;

    @JSONField(name = "g_int")
    public String g_int;

    @JSONField(name = "h_int")
    public String h_int;

    @JSONField(name = "i_bigint")
    public String i_bigint;

    @JSONField(name = "j_varchar")
    public String j_varchar;

    @JSONField(name = "k_varchar")
    public String k_varchar;

    @JSONField(name = "m_varchar")
    public String m_varchar;

    @JSONField(name = "n_varchar")
    public String n_varchar;

    /**
     * Of these fields, only url is read by toRemoteFile, which copies it into the target's
     * sourcesUrl.
     */
    public static class SourceUrl implements IFastJson {
        // 视频地址
        @JSONField(name = "url")
        public String url;

        // 客户端类型
        @JSONField(name = "client")
        public String client;

        // 运营商
        @JSONField(name = "isp")
        public String isp;

        @JSONField(name = "desc")
        public String desc;
    }

    public RemoteFile toRemoteFile(RemoteFile remoteFile) {
        // Setters are used so RemoteFile's side effects apply: setFileName normalises the name and
        // setFileSize refreshes the cached size text.
        remoteFile.setSha1(sha1);
        remoteFile.setFileName(file_name);
        remoteFile.setPickCode(pick_code);

        remoteFile.setFileId(file_id);
        // parent_id goes into categoryId, not parentId, so the target's getCategoryId reports it
        // when it is non-empty.
        remoteFile.setCategoryId(parent_id);

        // A null or non-numeric file_category throws NumberFormatException here, and the fields
        // after this point are never copied.
        remoteFile.setType(Integer.parseInt(file_category));

        remoteFile.setAreaId(area_id);
        remoteFile.setThumbUrl(thumd_url);
        remoteFile.setThumbUrl800(thumd_url_800);

        if (!TextUtils.isEmpty(file_name)) {
            // The icon is the text after the last dot: "a.tar.gz" gives "gz" and "a." gives "". A
            // name with no dot leaves the target's icon unchanged.
            int index = file_name.lastIndexOf(".");
            if (index >= 0) {
                remoteFile.setIco(file_name.substring(index + 1));
            }
        }

        // Without a source_url object, the target's sourcesUrl is left as it was.
        if (source_url != null) {
            remoteFile.setSourcesUrl(source_url.url);
        }

        // A null or non-numeric file_size is swallowed, so the target keeps its previous size and
        // size text.
        try {
            remoteFile.setFileSize(Long.parseLong(file_size));
        } catch (Exception ex) {

        }

        // The same instance passed in is returned, now updated.
        return remoteFile;
    }
}
