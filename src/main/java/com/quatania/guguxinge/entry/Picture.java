package com.quatania.guguxinge.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A picture of a moment or a match album. The screens hand lists of these to the photo viewer
 * both as a parcelable list and as a serializable one, so it is both.
 */
public class Picture implements Parcelable, Serializable {
    /**
     * 图片地址
     */
    private String url;
    /**
     * 上传时间
     */
    private int timestamp;

    public Picture() {
    }

    private Picture(Parcel in) {
        url = in.readString();
        timestamp = in.readInt();
    }

    public String getUrl() {
        return url;
    }

    public int getTimestamp() {
        return timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(timestamp);
    }

    public static final Creator<Picture> CREATOR = new Creator<Picture>() {
        @Override
        public Picture createFromParcel(Parcel in) {
            return new Picture(in);
        }

        @Override
        public Picture[] newArray(int size) {
            return new Picture[size];
        }
    };
}
