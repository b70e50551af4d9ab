/*
 * Loads emoji groups from the emojis.xml asset through StringArrayParser and keeps them in a
 * static list that every later call returns; each group pairs a name with its list of emoji
 * strings.
 */
package com.lordavia.watermark.provider;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import com.lordavia.watermark.support.StringArrayParser;

public class EmojiGroup {
    static List<EmojiGroup> groups;
    private String name;
    private List<String> emojis;

    public static List<EmojiGroup> loadGroups(Context context) {
        if (groups != null) {
            return groups;
        }
        // On a parse or read failure the error is only printed, groups stays null and null is
        // returned, so the next call reads the asset again.
        try {
            InputStream in = context.getResources().getAssets().open("emojis.xml");
            groups = new StringArrayParser().parse(in);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return groups;
    }

    public List<String> getEmojis() {
        return emojis;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmojis(List<String> emojis) {
        this.emojis = emojis;
    }

    public String getName() {
        return name;
    }
}
