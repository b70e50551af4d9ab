/*
 * Describes one sticker by its path, a visible flag that defaults to true and an int position that
 * defaults to 0, and can travel in a Parcel. writeToParcel and the Parcel constructor must keep
 * the same order: path, visible as one byte, then position.
 */
package com.lordavia.watermark.provider;

import android.os.Parcel;
import android.os.Parcelable;

public class StickerResource implements Parcelable {
    private String path;
    private boolean visible = true;
    private int position = 0;

    protected StickerResource(Parcel in) {
        path = in.readString();
        // Any non-zero byte counts as visible; writeToParcel writes only 1 or 0.
        visible = in.readByte() != 0;
        position = in.readInt();
    }

    public StickerResource(String path) {
        this.path = path;
    }

    /**
     * Chains to the path constructor, so position stays 0 and only visible is overridden.
     */
    public StickerResource(String path, boolean visible) {
        this(path);
        this.visible = visible;
    }

    public static final Creator<StickerResource> CREATOR = new Creator<StickerResource>() {
        @Override
        public StickerResource createFromParcel(Parcel in) {
            return new StickerResource(in);
        }

        @Override
        public StickerResource[] newArray(int size) {
            return new StickerResource[size];
        }
    };

    public String getPath() {
        return path;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeInt(position);
    }
}
