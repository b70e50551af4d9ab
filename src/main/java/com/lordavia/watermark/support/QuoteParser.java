package com.lordavia.watermark.support;

import com.lordavia.watermark.provider.EmojiGroup;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the quotes of assets/quotes.xml, a resources file of string arrays: every item of every
 * array, in document order.
 */
public class QuoteParser {
    public List<String> parse(InputStream in) throws IOException, XmlPullParserException {
        List<String> quotes = new ArrayList<>();
        // Each string array comes back as an EmojiGroup; its items are taken as quotes, array
        // after array.
        for (EmojiGroup group : new StringArrayParser().parse(in)) {
            quotes.addAll(group.getEmojis());
        }
        return quotes;
    }
}
