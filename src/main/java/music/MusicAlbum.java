/*
 * Models an album with its song list, id, name, count, cover image and sort code, built from a
 * JSON object or an Android Parcel. The JSON constructor goes through the setters, so the cover
 * check in setCoverImageUrl applies there too. writeToParcel and the Parcel constructor must keep
 * the same field order. fondTime is not parcelled, so it returns to "0" after a round trip.
 * Equality and hashing use id, name, total and cover image.
 */
package music;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The type Music album.
 *
 */
public class MusicAlbum implements Parcelable {
    /**
     * 创建者
     */
    public static final Creator<MusicAlbum> CREATOR = new Creator<MusicAlbum>() {
        @Override
        public MusicAlbum createFromParcel(Parcel in) {
            return new MusicAlbum(in);
        }

        @Override
        public MusicAlbum[] newArray(int size) {
            return new MusicAlbum[size];
        }
    };

    /**
     * The Music list.
     * 音乐列表
     */
    private ArrayList<Song> musicList;
    /**
     * The Id.
     */
    private String id = "";
    /**
     * The Name.
     * 专辑名称
     */
    private String name = "";
    /**
     * The Total.
     * 专辑内的音乐数量
     */
    private int total = 0;
    /**
     * The Cover image url.
     * 封面图像地址
     */
    private String coverImageUrl = "";
    /**
     * The Topic sort.
     * 专辑类别
     */
    private String topicSort;
    /**
     * The Uid.
     * 用户id
     */
    private String uid;
    /**
     * The Alias.
     * 别名
     */
    private String alias;

    /**
     * The type of album
     * 专辑类型
     */
    private String type;
    /**
     * Defaults to "0", which is also the fallback when the JSON has no fond_time key.
     */
    private String fondTime = "0";

    public boolean isIdTwo() {
        return getId().equals("2");
    }

    public boolean isIdOne() {
        return getId().equals("1");
    }

    public boolean isIdMinusOne() {
        return getId().equals("-1");
    }

    /**
     * True when the id is "2", "1" or "-1", or when the sort code is "999".
     */
    public boolean isSpecial() {
        return isIdTwo() || isIdOne() || isIdMinusOne() || isPrivateSort();
    }

    /**
     * Is canonical sort boolean.
     * 判断排序值是否有效
     *
     * @param sort the sort
     * @return the boolean
     */
    public static boolean isKnownSort(String sort) {
        // A null or empty sort code is never known; otherwise only these four exact strings pass.
        if (TextUtils.isEmpty(sort)) return false;
        return sort.equals("999")
                || sort.equals("1200")
                || sort.equals("1100")
                || sort.equals("1000");
    }

    /**
     * Is official sort boolean.
     *
     * @return the boolean
     */
    public boolean isOfficialSort() {
        return "1000".equals(this.topicSort);
    }

    /**
     * Is private sort boolean.
     *
     * @return the boolean
     */
    public boolean isPrivateSort() {
        return "999".equals(this.topicSort);
    }

    /**
     * Sets cover image url.
     * 设置专辑封面
     *
     * @param coverImageUrl the cover image url
     */
    public void setCoverImageUrl(String coverImageUrl) {
        // One fixed image address is treated as no cover and stored as an empty string, so
        // getCoverImageUrl returns "" for it.
        if ("http://music.example/static/thumb/music_new.png".equals(coverImageUrl)) {
            this.coverImageUrl = "";
        } else {
            this.coverImageUrl = coverImageUrl;
        }
    }

    /**
     * Sets music list.
     * 设置歌曲列表
     *
     * @param list the list
     */
    public void setMusicList(ArrayList<Song> list) {
        // The list is created on first use and then refilled in place with the given elements, so
        // a caller holding the list from getMusicList sees the new contents. A null argument just
        // empties it.
        if (this.musicList == null) this.musicList = new ArrayList<>();
        this.musicList.clear();
        if (list != null) {
            this.musicList.addAll(list);
        }
    }

    /**
     * MusicAlbum是否相同，id,name,total,CoverImageUrl决定
     */
    @Override
    public boolean equals(Object anObject) {
        if (!(anObject instanceof MusicAlbum)) return false;
        MusicAlbum objectAlbum = (MusicAlbum) anObject;
        // Calls equals on this album's id, name and coverImageUrl, so these must be non-null here.
        // hashCode uses the same four fields, so equal albums hash alike.
        return this.id.equals(objectAlbum.getId()) && this.name.equals(objectAlbum.getName())
                && this.total == objectAlbum.getTotal()
                && this.coverImageUrl.equals(objectAlbum.getCoverImageUrl());
    }

    @Override
    public int hashCode() {
        // A null field hashes as 0, and each field is folded in with the multiply-by-31 step.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + total;
        result = 31 * result + (coverImageUrl != null ? coverImageUrl.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in MusicAlbum(Parcel): songs, id, name, total,
        // cover, sort, uid, alias, type.
        dest.writeTypedList(musicList);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(total);
        dest.writeString(coverImageUrl);
        dest.writeString(topicSort);
        dest.writeString(uid);
        dest.writeString(alias);
        dest.writeString(type);
    }

    public MusicAlbum() {

    }

    /**
     * Instantiates a new Music album.
     *
     * @param jsonObject the jsonobject
     */
    public MusicAlbum(JSONObject jsonObject) {
        // optString gives an empty string for a missing key, except topic_sort, which falls back
        // to null, and fond_time, which falls back to "0". A missing music_count becomes 0.
        setId(jsonObject.optString("topic_id"));
        setName(jsonObject.optString("topic_name"));
        setTotal(jsonObject.optInt("music_count"));
        setCoverImageUrl(jsonObject.optString("pic"));
        setUid(jsonObject.optString("user_id"));
        setTopicSort(jsonObject.optString("topic_sort", null));
        setFondTime(jsonObject.optString("fond_time", "0"));
    }

    public int getTotal() {
        return total;
    }

    public String getUid() {
        return uid;
    }

    protected MusicAlbum(Parcel in) {
        // Songs are rebuilt through Song.CREATOR before the scalar fields, mirroring
        // writeToParcel.
        musicList = in.createTypedArrayList(Song.CREATOR);
        id = in.readString();
        name = in.readString();
        total = in.readInt();
        coverImageUrl = in.readString();
        topicSort = in.readString();
        uid = in.readString();
        alias = in.readString();
        type = in.readString();
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setFondTime(String fond_time) {
        this.fondTime = fond_time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "MusicAlbum{" +
                "musicList=" + musicList +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", total=" + total +
                ", coverImageUrl='" + coverImageUrl + '\'' +
                ", topicSort='" + topicSort + '\'' +
                ", uid='" + uid + '\'' +
                ", alias='" + alias + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    public ArrayList<Song> getMusicList() {
        return musicList;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public String getTopicSort() {
        return topicSort;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTopicSort(String topicSort) {
        this.topicSort = topicSort;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFondTime() {
        return fondTime;
    }
}
