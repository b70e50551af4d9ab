/*
 * Reads an InputStream to its end into a byte array.
 */
package com.lordavia.watermark.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    /**
     * 将 InputStream对象 转为byte数组
     *
     * @param input 输入流.
     * @return 字节数组.
     * @throws IOException 如果读取数据时发生错误.
     */
    public static byte[] readStreamBytes(InputStream input) throws IOException {
        // Reads 16 KB at a time until read returns -1, blocking as the stream does; the input is
        // left open for the caller to close, and an empty stream gives a zero-length array.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 16];
        while (true) {
            final int numBytes = input.read(buffer, 0, buffer.length);
            if (numBytes == -1) {
                break;
            }
            output.write(buffer, 0, numBytes);
        }

        output.flush();
        byte[] byteArray = output.toByteArray();

        return byteArray;
    }

}
