package com.lordavia.watermark.provider;

public class Thumbnail extends Resource {
    private int index = 1;
    private long timestamp;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String toThumbUrl() {
        return "thumb://" + id + "/" + index;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
