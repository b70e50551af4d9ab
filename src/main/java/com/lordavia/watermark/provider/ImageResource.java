/*
 * A selectable list entry describing an image album: a label, a position index, a description, a
 * cover Thumbnail, a tag and an ad flag. Its values are only stored and returned here; the
 * selected state comes from Selectable.
 */
package com.lordavia.watermark.provider;

public class ImageResource extends Selectable {
    private String label;
    /**
     * A plain int set by the caller; nothing here checks it against other entries.
     */
    private int index;
    private String description;
    private Thumbnail thumbnail;
    private String tag;
    private boolean ad;

    public String getLabel() {
        return label;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setThumbnail(Thumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getIndex() {
        return index;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public Thumbnail getThumbnail() {
        return thumbnail;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * An ad entry holds no album; its row shows the native ad instead.
     */
    public void setAd(boolean ad) {
        this.ad = ad;
    }

    public boolean isAd() {
        return ad;
    }
}
