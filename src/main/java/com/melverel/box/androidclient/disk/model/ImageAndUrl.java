/*
 * Pairs an image address with a file name so the pair can travel between Android components as a
 * Parcelable, written by writeToParcel and rebuilt by CREATOR.
 */
package com.melverel.box.androidclient.disk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 简单的模型 记录 地址和名字
 * 
 */
public class ImageAndUrl implements Parcelable {

    private String imageUrl;

    private String fileName;

    public ImageAndUrl(String imgUrl, String fileName) {
        this.imageUrl = imgUrl;
        this.fileName = fileName;
    }

    // 实现Parcelable接口
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Both strings are written in a fixed order, and createFromParcel must read them back in
        // this same order or the two values swap.
        parcel.writeString(imageUrl);
        parcel.writeString(fileName);
    }

    public static final Parcelable.Creator<ImageAndUrl> CREATOR = new Parcelable.Creator<ImageAndUrl>() {
        @Override
        public ImageAndUrl createFromParcel(Parcel source) {
            ImageAndUrl urlModel = new ImageAndUrl();
            urlModel.imageUrl = source.readString();
            urlModel.fileName = source.readString();
            return urlModel;
        }

        @Override
        public ImageAndUrl[] newArray(int size) {
            return new ImageAndUrl[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    public ImageAndUrl() {

    }

    public String getFileName() {
        return fileName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

}
