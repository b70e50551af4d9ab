/*
 * Turns a sticker catalog XML stream into StickerGroup objects holding StickerResource entries
 * whose paths point into the app's assets. parse finds the root "list" element, readStickers reads
 * each "sticker" child's attributes, and readStickerItems turns each "item" text into an asset
 * URI. Every reader starts on its element's start tag and stops on that element's end tag, so the
 * enclosing loop's next() carries on correctly; skipElement follows the same rule for unknown
 * elements.
 */
package com.lordavia.watermark.support;

import android.util.Xml;

import com.lordavia.watermark.provider.StickerGroup;
import com.lordavia.watermark.provider.StickerResource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StickerParser {
    private String buildAssetUri(String folder, String resource) {
        return String.format("file:///%1$s/%2$s/%3$s", "android_asset", folder, resource);
    }

    private List<StickerGroup> readStickers(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        List<StickerGroup> entries = new ArrayList<StickerGroup>();

        parser.require(XmlPullParser.START_TAG, null, "list");
        // Each child read below stops on its own end tag, so the next END_TAG seen at this level
        // is the one that closes "list".
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("sticker")) {
                    String thumbnail = parser.getAttributeValue(null, "thumbnail");
                    String foldername = parser.getAttributeValue(null, "name");
                    // Boolean.parseBoolean gives true only for "true" in any letter case, and
                    // false for a missing attribute; the flag goes to each sticker's setVisible
                    // and the group's setSelected.
                    boolean locked = Boolean.parseBoolean(parser.getAttributeValue(null, "locked"));
                    // The version attribute must be present and numeric, or parseInt throws
                    // NumberFormatException and the whole parse fails; its value becomes the
                    // group's row count.
                    int col = Integer.parseInt(parser.getAttributeValue(null, "version"));
                    String padding = parser.getAttributeValue(null, "padding");
                    int p = padding != null ? Integer.parseInt(padding) : 0;
                    // Must run while the parser is still on this sticker's start tag, which
                    // readStickerItems checks with require.
                    List<StickerResource> stickers = readStickerItems(parser, foldername);
                    for (StickerResource sticker : stickers) {
                        sticker.setVisible(locked);
                        sticker.setPosition(p);
                    }

                    StickerGroup group = new StickerGroup();
                    group.setSelected(locked);
                    group.setDescription(foldername);
                    group.setName(buildAssetUri(foldername, thumbnail));
                    group.setStickers(stickers);
                    group.setRowCount(col);
                    entries.add(group);
                } else {
                    skipElement(parser);
                }
            }
        }

        return entries;
    }

    private List<StickerResource> readStickerItems(XmlPullParser parser, String groupName)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "sticker");
        List<StickerResource> list = new ArrayList<StickerResource>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("item")) {
                    String resName = readItemText(parser);
                    list.add(new StickerResource(buildAssetUri(groupName, resName)));
                } else {
                    skipElement(parser);
                }
            }
        }
        return list;
    }

    private String readItemText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // Text content leaves the parser on TEXT, and nextTag then moves to the item's end tag. An
        // empty item returns END_TAG at once, so the result stays "" and the parser is already on
        // the end tag.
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
        // Depth counter: for <a><b/></a> it goes 1, then 2 on b's start, 1 on b's end and 0 on a's
        // end, leaving the parser on a's end tag.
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

    public List<StickerGroup> parse(InputStream in) throws IOException, XmlPullParserException {
        List<StickerGroup> result = new ArrayList<StickerGroup>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // Stops at the first top-level END_TAG or at END_DOCUMENT; a document without a "list"
            // root yields the empty list.
            while ((parser.next() != XmlPullParser.END_TAG) && (parser.getEventType() != XmlPullParser.END_DOCUMENT)) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("list")) {
                        result = readStickers(parser);
                    } else {
                        skipElement(parser);
                    }
                }
            }
        } finally {
            // Closed in finally, so the caller's stream is closed after every call, including
            // failed ones.
            in.close();
        }
        return result;
    }
}
