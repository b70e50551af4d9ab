package com.squareup.picasso;

/**
 * The project's own helper, placed in Picasso's package because Picasso 2.5 keeps its memory
 * cache package-private.
 */
public class PicassoTools {
    public static void clearCache(Picasso picasso) {
        // Only the memory cache is cleared.
        picasso.cache.clear();
    }
}
