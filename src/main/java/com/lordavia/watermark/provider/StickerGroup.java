/*
 * Loads sticker groups from the stickers.xml asset through StickerParser and caches them in a
 * static list shared by every caller. Each group holds a name, a description, its StickerResource
 * list, a selected flag and a row count that starts at 1.
 */
package com.lordavia.watermark.provider;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import com.lordavia.watermark.support.StickerParser;

public class StickerGroup {
    static List<StickerGroup> groups;
    private boolean selected = false;
    private String name;
    private String description;
    private List<StickerResource> stickers;
    private int rowCount = 1;

    public static List<StickerGroup> loadGroups(Context context) {
        // Once loaded, the same list and group objects are returned on every call, so changes made
        // to a group through its setters are seen by every caller.
        if (groups != null) {
            return groups;
        }
        // Parse and read errors are only printed; groups stays null, null is returned and the next
        // call reads the asset again.
        try {
            InputStream in = context.getResources().getAssets().open("stickers.xml");
            groups = new StickerParser().parse(in);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return groups;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setStickers(List<StickerResource> stickers) {
        this.stickers = stickers;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<StickerResource> getStickers() {
        return stickers;
    }

    public String getDescription() {
        return description;
    }

}
