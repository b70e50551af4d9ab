package com.lordavia.watermark;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Reads a GIF image: its header tells whether the first frame has a transparent colour, and
 * Android's decoder gives that first frame, the only one the editor uses.
 */
public class GifDecoder {
    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;

    private byte[] data;
    private boolean transparent;
    private int framePointer = -1;

    /**
     * @return STATUS_OK when the data is a GIF whose first image block was found, else
     * STATUS_FORMAT_ERROR
     */
    public int read(byte[] data) {
        // Cleared first, so a failed read leaves getFrame returning null rather than the previous
        // image.
        this.data = null;
        framePointer = -1;
        // 13 bytes are the 6-byte header plus the 7-byte logical screen descriptor.
        if (data == null || data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            return STATUS_FORMAT_ERROR;
        }
        // The logical screen descriptor's packed byte tells the size of the global colour table.
        int pos = 13;
        int packed = data[10] & 0xFF;
        if ((packed & 0x80) != 0) {
            // The table holds 2^(n+1) entries of 3 bytes each; packed 0x87 gives 3 × 256 = 768, so
            // blocks start at 781.
            pos += 3 * (1 << ((packed & 0x07) + 1));
        }
        transparent = false;
        while (pos < data.length) {
            int block = data[pos++] & 0xFF;
            // An image descriptor means the first frame exists, so reading stops here.
            if (block == 0x2C) {
                this.data = data;
                return STATUS_OK;
            } else if (block == 0x21 && pos < data.length) {
                int label = data[pos++] & 0xFF;
                // A graphic control extension before the first image: bit 0 of its packed byte
                // is the transparency flag.
                if (label == 0xF9 && pos + 1 < data.length) {
                    // The byte at pos is the block size and pos + 1 the packed byte; a later
                    // control extension overrides an earlier one.
                    transparent = (data[pos + 1] & 0x01) != 0;
                }
                // Skip the extension's sub-blocks, up to the zero-length terminator.
                while (pos < data.length && (data[pos] & 0xFF) != 0) {
                    pos += (data[pos] & 0xFF) + 1;
                }
                pos++;
            } else {
                // Any other byte, the trailer included, ends the search without an image.
                break;
            }
        }
        return STATUS_FORMAT_ERROR;
    }

    /**
     * Moves to the next frame; the first call moves to the first one.
     */
    public void advance() {
        framePointer++;
    }

    /**
     * @return the current frame, or null before advance, after the first frame or when nothing
     * was read
     */
    public Bitmap getFrame() {
        // Only frame 0 is served; BitmapFactory decodes just the first frame of the whole data.
        if (data == null || framePointer != 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public boolean hasAlpha() {
        return transparent;
    }
}
