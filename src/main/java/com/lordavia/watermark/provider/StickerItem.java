/*
 * A named sticker entry with a visibility flag (true by default) and an integer order (0 by
 * default) that can be sent between Android components as a Parcel.
 */
package com.lordavia.watermark.provider;

import android.os.Parcel;
import android.os.Parcelable;

public class StickerItem implements Parcelable {
    /**
     * Rebuilds items through the protected Parcel constructor.
     */
    public static final Creator<StickerItem> CREATOR = new Creator<StickerItem>() {
        @Override
        public StickerItem createFromParcel(Parcel in) {
            return new StickerItem(in);
        }

        @Override
        public StickerItem[] newArray(int size) {
            return new StickerItem[size];
        }
    };
    private String name;
    private boolean visible = true;
    private int order = 0;

    /**
     * Reads the name, the visibility byte and the order in exactly the order writeToParcel writes
     * them. Changing one side without the other shifts every later field.
     */
    protected StickerItem(Parcel in) {
        this.name = in.readString();
        this.visible = in.readByte() != 0;
        this.order = in.readInt();
    }

    public StickerItem(String name) {
        this.name = name;
    }

    public StickerItem(String name, boolean visible) {
        this(name);
        this.visible = visible;
    }

    public String getName() {
        return this.name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public int getOrder() {
        return this.order;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // The flag travels as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        dest.writeByte(this.visible ? (byte) 1 : (byte) 0);
        dest.writeInt(this.order);
    }
}
