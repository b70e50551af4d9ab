package com.lordavia.watermark.support;

import com.lordavia.watermark.utils.AppInitializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The fonts a text mark can use: those shipped in the assets' fonts folder, and local ones the
 * user picked, which the database keeps.
 */
public class FontRepository {

    /**
     * @return a font for each file in assets/fonts, by file name, with the path TextMark loads
     * ("assets:/fonts/name.ttf")
     */
    public static List<FontItem> getBuiltInFonts() {
        List<FontItem> fonts = new ArrayList<>();
        try {
            // list gives bare file names in assets/fonts, not paths, so the asset path is built
            // below.
            String[] files = AppInitializer.getAppContext().getAssets().list("fonts");
            if (files != null) {
                for (String file : files) {
                    // dot > 0 keeps a name with no dot, or one that starts with its only dot,
                    // whole: "Roboto.ttf" gives "Roboto", ".ttf" stays ".ttf".
                    int dot = file.lastIndexOf('.');
                    fonts.add(new FontItem(dot > 0 ? file.substring(0, dot) : file, "assets:/fonts/" + file));
                }
            }
        } catch (IOException e) {
            // A failed listing gives an empty list rather than an error.
            e.printStackTrace();
        }
        return fonts;
    }

    public static class FontItem {
        private final String name;
        private final String path;
        /**
         * A font file the user picked on the device.
         */
        public boolean isLocal = false;
        /**
         * Kept in the database.
         */
        public boolean attached = false;

        public FontItem(String name, String path) {
            this.name = name;
            this.path = path;
        }

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }
    }
}
