/*
 * A plain holder for an id, name and url; id is protected so subclasses such as Thumbnail can read
 * it directly when building strings.
 */
package com.lordavia.watermark.provider;

public class Resource {
    protected long id;
    private String name;
    private String url;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
