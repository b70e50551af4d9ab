/*
 * Reads an Android-style resources XML stream into EmojiGroup objects, one for each "string-array"
 * element, named by its name attribute and holding the texts of its "item" children. parse finds
 * the "resources" root, readResources walks the arrays and readStringArray collects the items.
 * Each reader starts on its element's start tag and stops on its end tag so the caller's next()
 * continues correctly, and skipElement consumes unknown elements whole.
 */
package com.lordavia.watermark.support;

import android.util.Xml;

import com.lordavia.watermark.provider.EmojiGroup;
import com.lordavia.watermark.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StringArrayParser {
    private List<EmojiGroup> readResources(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        List<EmojiGroup> entries = new ArrayList<EmojiGroup>();

        parser.require(XmlPullParser.START_TAG, null, "resources");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("string-array")) {
                    // A missing name attribute leaves the group name null rather than failing.
                    String groupName = parser.getAttributeValue(null, "name");
                    List<String> emojis = readStringArray(parser);
                    EmojiGroup group = new EmojiGroup();
                    group.setName(groupName);
                    group.setEmojis(emojis);
                    entries.add(group);
                } else {
                    skipElement(parser);
                }
            }
        }

        return entries;
    }

    private List<String> readStringArray(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        List<String> list = new ArrayList<String>();
        parser.require(XmlPullParser.START_TAG, null, "string-array");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("item")) {
                    String text = readItemText(parser);
                    text = StringUtils.unescapeJava(text.trim().replaceAll("\\\\u", "\\u"));
                    list.add(text);
                } else {
                    skipElement(parser);
                }
            }
        }
        return list;
    }

    private String readItemText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // Empty items give ""; otherwise nextTag moves from the text to the item's end tag, where
        // the calling loop expects to be.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    private void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        int numOfElem;
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        numOfElem = 1;
        // Counting depth from 1 consumes the whole subtree, nested elements included, and leaves
        // the parser on the skipped element's own end tag.
        while (numOfElem != 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    numOfElem++;
                    break;
                case XmlPullParser.END_TAG:
                    numOfElem--;
                    break;
                default:
                    break;
            }
        }
    }

    public List<EmojiGroup> parse(InputStream in) throws IOException, XmlPullParserException {
        List<EmojiGroup> result = new ArrayList<EmojiGroup>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // With namespace processing off, tag names are matched as written; input without a
            // "resources" root returns an empty list.
            while ((parser.next() != XmlPullParser.END_TAG) && (parser.getEventType() != XmlPullParser.END_DOCUMENT)) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("resources")) {
                        result = readResources(parser);
                    } else {
                        skipElement(parser);
                    }
                }
            }
        } finally {
            // Closed in finally, so the stream is closed even when parsing throws.
            in.close();
        }
        return result;
    }
}
