/*
 * Carries one runtime permission name across a Parcel, together with the resource ids of its name,
 * description, title and rationale texts. The public constructor sets every field except
 * specialDeclaration. The Parcel constructor reads back exactly the fields that writeToParcel
 * writes, in the same order.
 */
package permission;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One permission to ask for, with the string resources that explain it. Sent to
 * TedPermissionActivity as the parcelable list "permissions".
 */
public class PermissionInfo implements Parcelable {

    private String permission;
    private int nameRes;
    private int descRes;
    private int rationaleDescRes;
    private int titleRes;
    private int rationaleTitleRes;
    /**
     * The public constructor never sets this, so it is null unless a value arrived through a
     * Parcel.
     */
    private String specialDeclaration;

    public PermissionInfo(String permission, int nameRes, int descRes, int rationaleDescRes, int titleRes, int rationaleTitleRes) {
        this.permission = permission;
        this.nameRes = nameRes;
        this.descRes = descRes;
        this.rationaleDescRes = rationaleDescRes;
        this.titleRes = titleRes;
        this.rationaleTitleRes = rationaleTitleRes;
    }

    protected PermissionInfo(Parcel in) {
        // Reads must keep the order and types of writeToParcel; moving or adding a field on only
        // one side shifts every later value and corrupts the object.
        permission = in.readString();
        nameRes = in.readInt();
        descRes = in.readInt();
        rationaleDescRes = in.readInt();
        titleRes = in.readInt();
        rationaleTitleRes = in.readInt();
        specialDeclaration = in.readString();
    }

    public static final Creator<PermissionInfo> CREATOR = new Creator<PermissionInfo>() {
        @Override
        public PermissionInfo createFromParcel(Parcel in) {
            return new PermissionInfo(in);
        }

        @Override
        public PermissionInfo[] newArray(int size) {
            return new PermissionInfo[size];
        }
    };

    public String getPermission() {
        return permission;
    }

    /**
     * Permissions shown under the same name (read and write storage) share one code, so a dialog
     * lists them once; 0 means no texts.
     */
    public int getCode() {
        return nameRes;
    }

    /**
     * Returns the same value as getCode, since both return nameRes.
     */
    public int getName() {
        return nameRes;
    }

    public int getDescRes() {
        return descRes;
    }

    public int getRationaleDescRes() {
        return rationaleDescRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getRationaleTitleRes() {
        return rationaleTitleRes;
    }

    public String getSpecialDeclaration() {
        return specialDeclaration;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(permission);
        dest.writeInt(nameRes);
        dest.writeInt(descRes);
        dest.writeInt(rationaleDescRes);
        dest.writeInt(titleRes);
        dest.writeInt(rationaleTitleRes);
        // Written last and read last by the Parcel constructor; writeString accepts null.
        dest.writeString(specialDeclaration);
    }
}
