/*
 * Builds solid-colour image files on disk for tests. write() fills an ARGB bitmap with one colour
 * and hands it to Android's encoder. writeGif() assembles a GIF89a byte by byte in memory: the
 * header, a 256-entry palette, a graphic control block, then the image data as uncompressed LZW
 * codes. The private Bits packer turns those 9-bit codes into bytes, and writeGif() cuts its
 * output into length-prefixed sub-blocks. The finished bytes are written to the file in one go.
 */
package com.lordavia.watermark;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image files for tests: PNG and JPEG through Android's encoder, GIF written here.
 */
public final class TestImages {
    private TestImages() {
    }

    /**
     * Returns the same File it was given, so a call can be nested where a path is needed.
     */
    public static File write(File file, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Any name not ending in ".png" gets JPEG at quality 95, which is lossy, so pixels
            // read back may differ slightly from color.
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * A GIF whose left half is the colour and right half palette entry 1, which is see-through
     * when transparent is set.
     */
    public static File writeGif(File file, int width, int height, int color, boolean transparent) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("GIF89a".getBytes("US-ASCII"));
        // The logical screen size, little-endian and 16 bits each, so the sizes must stay below
        // 65536.
        short16(out, width);
        short16(out, height);
        // The packed byte announces the global palette the loop below writes: exactly 256 RGB
        // triples, with entry 0 holding color and all others white.
        out.write(new byte[]{(byte) 0xF7, 0, 0});
        for (int i = 0; i < 256; i++) {
            int c = i == 0 ? color : Color.WHITE;
            out.write(new byte[]{(byte) Color.red(c), (byte) Color.green(c), (byte) Color.blue(c)});
        }
        // Graphic control extension whose transparency flag follows the argument and whose
        // transparent index is 1, the index every right-half pixel uses.
        out.write(new byte[]{0x21, (byte) 0xF9, 4, (byte) (transparent ? 1 : 0), 0, 0, 1, 0});
        // Image descriptor covering the whole screen from origin 0,0; the zero after it means
        // there is no local palette.
        out.write(0x2C);
        short16(out, 0);
        short16(out, 0);
        short16(out, width);
        short16(out, height);
        out.write(0);
        // Minimum LZW code size 8: codes start at 9 bits, 256 is the clear code and 257 is
        // end-of-information.
        out.write(8);
        // 9-bit codes, with a clear code often enough that the code size never grows
        Bits bits = new Bits();
        // Starting at 200 makes the very first pixel emit a clear code. The decoder adds one table
        // entry per code from 258 upward, so 200 codes reach about 457, below 512, and 9 bits
        // always suffice.
        int sinceClear = 200;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (sinceClear == 200) {
                    bits.add(256);
                    sinceClear = 0;
                }
                // Every pixel is its own literal code. For width 5, width / 2 is 2, so x 0 and 1
                // use index 0 and x 2 to 4 use index 1.
                bits.add(x < width / 2 ? 0 : 1);
                sinceClear++;
            }
        }
        bits.add(257);
        byte[] data = bits.bytes();
        // GIF data goes in sub-blocks of at most 255 bytes, each led by its length; 600 bytes
        // become blocks of 255, 255 and 90.
        for (int i = 0; i < data.length; i += 255) {
            int n = Math.min(255, data.length - i);
            out.write(n);
            out.write(data, i, n);
        }
        // A zero-length block ends the image data, and 0x3B is the file trailer.
        out.write(0);
        out.write(0x3B);
        try (FileOutputStream file_out = new FileOutputStream(file)) {
            file_out.write(out.toByteArray());
        }
        return file;
    }

    private static void short16(ByteArrayOutputStream out, int value) {
        out.write(value & 0xFF);
        // High byte second; this assumes value fits in 16 bits.
        out.write(value >> 8);
    }

    /**
     * Packs 9-bit codes least-significant bit first, the order GIF's LZW stream uses.
     */
    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int buffer, count;

        void add(int code) {
            // The new code sits above the count pending bits. After the loop count is at most 7,
            // so the buffer never holds more than 16 live bits.
            buffer |= code << count;
            count += 9;
            while (count >= 8) {
                out.write(buffer & 0xFF);
                buffer >>>= 8;
                count -= 8;
            }
        }

        /**
         * Flushes a last partial byte, whose unused high bits are zero.
         */
        byte[] bytes() {
            if (count > 0) {
                out.write(buffer & 0xFF);
            }
            return out.toByteArray();
        }
    }
}
