/*
 * Inflates a zlib buffer in 1 KB steps into a byte stream whose initial capacity is the input
 * length, and returns whatever was produced.
 */
package com.quatania.guguxinge.utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * zlib helpers: the score-live bodies arrive as Base64 of zlib-compressed data.
 */
public class ZLibUtils {

    /**
     * 解压缩 zlib 数据
     *
     * @param data zlib 压缩的数据
     * @return 解压后的数据；数据无法解压时返回已解出的部分（通常为空）
     */
    public static byte[] decompress(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.reset();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        try {
            byte[] buf = new byte[1024];
            while (!inflater.finished()) {
                int count = inflater.inflate(buf);
                // Zero output while more input or a dictionary is needed means the data cannot go
                // on, so the loop stops instead of spinning and returns the part already inflated.
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buf, 0, count);
            }
            return out.toByteArray();
        } catch (DataFormatException e) {
            e.printStackTrace();
            return out.toByteArray();
        } finally {
            // end frees the inflater's native memory on every path, including errors.
            inflater.end();
        }
    }
}
