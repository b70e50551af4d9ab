package com.lordavia.watermark.provider;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable sticker entry with a name, a visibility flag and an order.
 */
public class StickerItem implements Parcelable {
    public static final Creator<StickerItem> CREATOR = new Creator() {
        public StickerItem newStickerItem(Parcel p_in) {
            return new StickerItem(p_in);
        }

        public StickerItem[] newStickerItemArray(int p_size) {
            return new StickerItem[p_size];
        }

        @Override
        public StickerItem createFromParcel(Parcel p_in) {
            return newStickerItem(p_in);
        }

        @Override
        public StickerItem[] newArray(int p_size) {
            return newStickerItemArray(p_size);
        }
    };
    private String name;
    private boolean visible = true;
    private int order = 0;

    /**
     * Read order must match writeToParcel: name, then visibility byte, then order.
     */
    protected StickerItem(Parcel p_in) {
        this.name = p_in.readString();
        // Any nonzero byte is read as visible; writeToParcel only writes 1 or 0.
        this.visible = p_in.readByte() != 0;
        this.order = p_in.readInt();
    }

    /**
     * Visible defaults to true and order to 0 when not given.
     */
    public StickerItem(String p_name) {
        this.name = p_name;
    }

    public StickerItem(String p_name, boolean p_visible) {
        this(p_name);
        this.visible = p_visible;
    }

    public String getName() {
        return this.name;
    }

    public void setOrder(int p_order) {
        this.order = p_order;
    }

    public void setVisible(boolean p_visible) {
        this.visible = p_visible;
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

    public void writeToParcel(Parcel p_dest, int p_flags) {
        p_dest.writeString(this.name);
        p_dest.writeByte(this.visible ? (byte) 1 : (byte) 0);
        p_dest.writeInt(this.order);
    }
}
