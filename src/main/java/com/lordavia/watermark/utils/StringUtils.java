/*
 * String helpers: locale number formatting, Play Store links, unescaping of Java-style escapes,
 * and image file names built from a fixed prefix with either a temp marker or a timestamp.
 */
package com.lordavia.watermark.utils;

import android.content.Context;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

    /**
     * 格式化数字字符串
     *
     * @param value 数值
     * @return 按默认区域格式化后的字符串
     */
    public static final String formatNumber(double value) {
        // Uses the default locale's grouping and decimal marks, so 1234.5 prints as 1,234.5 in an
        // English locale.
        return NumberFormat.getNumberInstance(Locale.getDefault()).format(value);
    }

    public static String getMarketUrl(Context context) {
        return "market://details?id=" + context.getPackageName();
    }

    public static String getShareUrl(Context context, boolean asWebUrl) {
        // The market scheme opens the store app; asWebUrl true switches to the https store page
        // for the same package id.
        String shareUrl = getMarketUrl(context);
        if (asWebUrl) {
            shareUrl = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        }

        return shareUrl;
    }

    public static String unescapeJava(String s) {
        char[] chars = new char[40];
        if (s != null) {
            int len = s.length();
            int count = 0;
            int unicodeCount = 0;
            int unicode = 0;
            boolean hadSlash = false;
            boolean inUnicode = false;
            int i = 0;
            while (i < len) {
                char ch = s.charAt(i);
                i++;
                // Checked before each character is handled, so chars always has room for the
                // write; capacity starts at 40 and doubles.
                if (count == chars.length) {
                    char[] additionalChars = new char[count * 2];
                    System.arraycopy(chars, 0, additionalChars, 0, count);
                    chars = additionalChars;
                }
                if (inUnicode) {
                    int value = Character.digit(ch, 16);
                    if (value >= 0) {
                        // Accumulates hex digits; after the fourth the char is written and normal
                        // parsing resumes.
                        unicode = (unicode << 4) + value;
                        unicodeCount += 1;
                        if (unicodeCount < 4) {
                            continue;
                        }
                    } else if (unicodeCount <= 4) {
                        throw new IllegalArgumentException("Invalid Unicode sequence: illegal character");
                    }
                    chars[count] = (char) unicode;
                    count += 1;
                    inUnicode = false;
                    continue;
                }
                if (hadSlash) {
                    hadSlash = false;
                    switch (ch) {
                        case '\n':
                            // 续行, 跳过换行符
                            continue;
                        case '\r':
                            continue;
                        case 'b':
                            ch = '\b';
                            break;
                        case 'f':
                            ch = '\f';
                            break;
                        case 'n':
                            ch = '\n';
                            break;
                        case 'r':
                            ch = '\r';
                            break;
                        case 't':
                            ch = '\t';
                            break;
                        case 'u':
                            unicodeCount = 0;
                            unicode = 0;
                            inUnicode = true;
                            continue;
                        default:
                            break;
                    }
                } else {
                    switch (ch) {
                        case '\\':
                            hadSlash = true;
                            continue;
                        default:
                            break;
                    }
                }
                chars[count] = ch;
                count += 1;
            }
            if (inUnicode && unicodeCount <= 4) {
                throw new IllegalArgumentException("Invalid Unicode sequence: expected format \\uxxxx");
            }
            return new String(chars, 0, count);
        } else {
            return null;
        }
    }

    /**
     * 产生一个文件名
     *
     * @param isTemporary 是否为临时文件
     */
    public static String generateFileName(boolean isTemporary) {
        return buildFileName(isTemporary, ".jpg");
    }

    /**
     * 产生一个指定后缀的文件名
     *
     * @param isTemporary 是否为临时文件
     * @param extension 后缀名
     */
    public static String buildFileName(boolean isTemporary, String extension) {
        // Names start with WaterMark_, then either temp, so every temporary file gets the same
        // name, or the current local time as yyyy-MM-dd-HH-mm-ss with US digits, then the
        // extension as given, dot included. Two names built within one second are equal.
        String name = "";
        name = "WaterMark_";

        if (isTemporary) {
            name += "temp";
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
            name += simpleDateFormat.format(new Date());
        }

        name += extension;

        return name;
    }
}
