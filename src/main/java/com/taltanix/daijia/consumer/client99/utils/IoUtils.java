/*
 * Reads a whole input stream into memory and decodes it as UTF-8 text, closing the stream when
 * done.
 */
package com.taltanix.daijia.consumer.client99.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IoUtils {
    public static String readInputStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        try {
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // Closed even when a read fails, so callers must not reuse the stream.
            in.close();
        }
        // Decoding after all bytes are buffered keeps characters split across 4096-byte reads
        // intact.
        return out.toString("UTF-8");
    }
}
